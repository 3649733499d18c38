/*
 * Static helpers for the browser's screens. They cover unit conversion and screen size,
 * orientation and theme, toasts and analytics events, connectivity, URL forms and titles, an
 * element-hiding script, weather and date text, launching apps, and serializing small objects into
 * the app's files folder. Members that take no Context go through context(), which prefers
 * BrowserApplication.appContext and falls back to the context saved by init. If the application's
 * field can still be null, init must run before those members are used. Settings are read through
 * PrefUtils.prefs, and the search prefix comes from AdStats.
 */
package com.tormetra.wbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Toast;

import com.tormetra.publiccode.util.NetworkUtil;
import com.tormetra.publiccode.util.NightModeUtils;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.stats.AdStats;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 浏览器常用工具方法。
 */
public class AppUtils {
    private static final String HOME_URL = "file:///android_asset/home/";
    /**
     * Written only by init, and read by context() only when BrowserApplication.appContext is null.
     */
    private static Context appContext;

    /** Keeps the application context for the members that take none. */
    public static void init(Context context) {
        // The application context is kept, not the one passed in, so a passed activity is not held
        // after it finishes.
        appContext = context.getApplicationContext();
    }

    private static Context context() {
        // Returns null when the application field is unset and init never ran.
        return BrowserApplication.appContext != null ? BrowserApplication.appContext : appContext;
    }

    // ---- screen ----

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** px to dp, for ad SDKs that take sizes in dp. */
    public static int convertWidth(int px) {
        // The same rounding in the other direction: 100 px at density 3 gives 33.33 + 0.5, which
        // becomes 33 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int scaleTextSize(float sp) {
        // The cast truncates rather than rounds: 14 sp at scaled density 2.5 gives 35 px, and 13.9
        // sp gives 34.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Setting 1 locks portrait, 2 locks landscape, anything else follows the system. */
    public static void applyScreenSetting(Activity activity, int setting) {
        if (setting == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (setting == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /** Applies the saved day or night theme to the activity; run after the theme was switched. */
    public static void applyTheme(Activity activity) {
        ThemeManager themeManager = new ThemeManager(activity);
        if (NightModeUtils.isNightMode(activity)) {
            themeManager.applyNightMode();
        } else {
            themeManager.applyDayMode();
        }
    }

    public static Bitmap captureWebView(Activity activity, WebView webView) {
        // A view that has not been laid out yet reports 0, and createBitmap rejects a zero size,
        // so the screen size is used instead.
        int width = webView.getWidth() > 0 ? webView.getWidth() : getScreenWidth(activity);
        int height = webView.getHeight() > 0 ? webView.getHeight() : getScreenHeight(activity);
        // RGB_565 has no alpha and takes two bytes per pixel, so a 1080x1920 capture needs about 4
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- messages and events ----

    public static void showToast(String text) {
        Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
    }

    /** Durations of 3 s or more use the long toast. */
    public static void showToast(Context context, String text, long duration) {
        // 2999 ms gives the short toast and 3000 ms the long one; the exact duration is used for
        // nothing else.
        Toast.makeText(context, text, duration >= 3000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Analytics event. */
    public static void onEvent(String eventId) {
        // Throwable is caught, not just Exception, so no failure inside analytics ever reaches the
        // caller.
        try {
            MobclickAgent.onEvent(context(), eventId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Analytics event for a tap on a home-page site: type 2 the shortcut row, 5 the sort grid. */
    public static void reportClick(int type, int siteId, Context context) {
        // Both values are sent as strings: type 5 and site 12 become "5" and "12".
        Map<String, String> values = new HashMap<>();
        values.put("type", String.valueOf(type));
        values.put("siteid", String.valueOf(siteId));
        try {
            MobclickAgent.onEvent(context, "home_site_click", values);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean hasSettingsRedDot(Context context) {
        return PrefUtils.prefs(context).getBoolean("settings_red_dot", false);
    }

    /** The more-menu icon carries a badge while any entry inside the menu has one. */
    public static boolean hasMoreMenuBadge(Context context) {
        // Any one of the four flags lights the badge; it clears only when all four are false.
        return PrefUtils.isImageRedDot(context) || PrefUtils.isDownloadHintOn(context)
                || PrefUtils.isNoCacheBadgeShown(context) || hasSettingsRedDot(context);
    }

    // ---- network ----

    /** true on Wi-Fi, false on another network, null without a connection. */
    public static Boolean isWifi(Context context) {
        NetworkInfo info = NetworkUtil.getConnectedNetwork(context);
        // The three-way result lets callers tell no connection (null) from a mobile network
        // (false); unboxing it directly would throw when there is no connection.
        return info == null ? null : info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any connected network counts, Wi-Fi or not.
        return isWifi(context) != null;
    }

    // ---- URLs ----

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Uri.parse does no validation, so text without a scheme, such as "example.com/a", has a
        // null host and gives "".
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** The form a URL is stored in the history: trimmed, without fragment or a bare trailing slash. */
    public static String normalizeUrl(Context context, String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        // The fragment is cut off before parsing so that the slash check below sees the real end
        // of the URL.
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        Uri uri = Uri.parse(url);
        if ("/".equals(uri.getPath()) && uri.getQuery() == null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static boolean isSearchUrl(String url) {
        // The prefix is read from AdStats on every call, so a change of search engine takes effect
        // at once, and URLs of the previous engine no longer match.
        return url != null && url.startsWith(AdStats.getInstance().getSearchUrl(context()));
    }

    public static void resetSearchEngine(Context context) {
        AdStats.getInstance().resetSearchUrl(context);
    }

    /** Prefix of the built-in home page URLs. */
    public static String getHomeUrl() {
        return HOME_URL;
    }

    /** Text for the title bar: the home page's name for home-page URLs, the text itself otherwise. */
    public static String getDisplayTitle(Context context, String text) {
        if (text == null) {
            return "";
        }
        // This uses contains, not startsWith, so text that only embeds the home prefix also gets
        // the home title.
        if (text.contains(HOME_URL)) {
            return context.getString(R.string.utils_home_title);
        }
        return text;
    }

    /**
     * Script that hides every element whose src or href is one of the given addresses. The list is
     * written as a JSON array, so the addresses cannot break out of the script.
     */
    public static String buildAdFilterScript(ArrayList<String> sources) {
        // An empty list gives "[]", so the script still runs but hides nothing.
        String list = new JSONArray(sources).toString();
        // Each element is checked against both its raw attribute and its resolved src or href
        // property. A relative address in the page therefore matches an absolute entry in the
        // list, and the other way round.
        return "(function(){var s=" + list + ";"
                + "var e=document.querySelectorAll('[src],[href]');"
                + "for(var i=0;i<e.length;i++){"
                + "var a=e[i].getAttribute('src')||e[i].getAttribute('href');"
                + "if(s.indexOf(a)>=0||s.indexOf(e[i].src)>=0||s.indexOf(e[i].href)>=0){e[i].style.display='none';}"
                + "}})();";
    }

    // ---- weather ----

    /** The district to show, or "" when it is missing or names the city itself. */
    public static String getAreaName(String city, String district) {
        // equals is case-sensitive, and a null city with a non-empty district returns the
        // district.
        if (TextUtils.isEmpty(district) || district.equals(city)) {
            return "";
        }
        return district;
    }

    /** Writes the name to show into the reply's "currentArea"; a reply that is no JSON object is kept. */
    public static String fixWeatherJson(String json, String cityName) {
        if (json == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(json);
            // Any "currentArea" the reply already had is overwritten; a null name is written as
            // "".
            object.put("currentArea", cityName == null ? "" : cityName);
            return object.toString();
        } catch (Exception e) {
            return json;
        }
    }

    // ---- dates ----

    private static Date parseDate(String date) throws ParseException {
        // The full pattern is tried first; text with only a date fails it and is read as local
        // midnight of that day. A new formatter is made on each call because SimpleDateFormat
        // keeps parse state.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        }
    }

    /** Whole days since a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" date; 0 when it does not parse. */
    public static long daysSince(String date) {
        // The cast truncates toward zero: 1.9 days gives 1, and a date less than a day in the
        // future also gives 0.
        return (long) daysSinceExact(date);
    }

    public static double daysSinceExact(String date) {
        try {
            // The difference is divided by 86,400,000 ms as a double, so a future date gives a
            // negative value.
            return (System.currentTimeMillis() - parseDate(date).getTime()) / (24d * 60 * 60 * 1000);
        } catch (Exception e) {
            // Null, empty and unparsable text all give 0, the same as a date of right now.
            return 0;
        }
    }

    /** "刚刚", "N分钟前", "N小时前", then "MM-dd"; text that is no date is shown as it is. */
    public static String formatNewsDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date time = parseDate(date);
            // Minutes are truncated: 59.9 minutes gives "59分钟前" and 150 minutes gives 2 hours. A
            // future date gives negative minutes, which also show as "刚刚".
            long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            } else if (minutes < 24 * 60) {
                return minutes / 60 + "小时前";
            }
            // From 24 hours on, only month and day are shown, without the year.
            return new SimpleDateFormat("MM-dd").format(time);
        } catch (Exception e) {
            return date;
        }
    }

    // ---- apps and device ----

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher activity; false when it has none. */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because the context may be the application context, which cannot start an
        // activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void openWeChat(Context context) {
        // The result of launchApp is dropped, so a missing app leads to nothing the user sees.
        launchApp(context, "com.tencent.mm");
    }

    /** 0 never plays a found video by itself, 1 only when asked to, 2 always. */
    public static int getAutoPlayMode(Context context) {
        // A value that was never saved reads as 0.
        return PrefUtils.prefs(context).getInt("video_auto_play", 0);
    }

    public static void setAutoPlayMode(Context context, int mode) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        PrefUtils.prefs(context).edit().putInt("video_auto_play", mode).apply();
    }

    // ---- small stored objects ----

    public static Object readObject(String name, Context context) {
        // name is relative to the app's private files folder. A missing file gives null with no
        // log; a read or class error gives null after printing the trace.
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveObject(String name, Context context, Object object) {
        File file = new File(context.getFilesDir(), name);
        // The file is overwritten. A write that fails partway leaves a partial file, which
        // readObject then returns as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
