/*
 * Typed getters and setters over the default SharedPreferences, each fixing one key and the
 * default returned while that key is absent. Every write passes through the private put overloads,
 * which use apply: the in-memory value changes at once and reaches disk in the background, so a
 * get after a set already sees the new value. A key has to be read with the same type it was
 * written with, since SharedPreferences throws ClassCastException on a mismatch. A few methods
 * derive rather than store, such as the install date cached on first use and the stale-tab list
 * kept as comma-joined text.
 */
package com.tormetra.wbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 应用设置读写。
 * All settings live in the app's one preference file, the default SharedPreferences, which also
 * holds "browser_model" and "noCacheOpen" written by the menus. Keys are named after what they
 * hold.
 */
public class PrefUtils {

    /**
     * Looks the file up on every call; every accessor here, PrefsLoader and SettingsManager all go
     * through it, so they share one file and see each other's writes.
     */
    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each put opens its own editor and applies it alone, so two setters called in a row make two
     * separate writes; nothing is batched across setters.
     */
    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The long overload serves timestamps such as leave_time and the weather expiry; those keys
     * must then be read with getLong, not getInt.
     */
    private static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * SharedPreferences treats putString with a null value as a removal, so after a null set the
     * matching get returns its default again.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- plain strings ----

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, never as null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        // defValue comes back only when the key is absent; a stored empty string is returned as it
        // is.
        return prefs(context).getString(key, defValue);
    }

    // ---- screen ----

    /** 0 follows the system, 1 locks portrait, 2 locks landscape (see AppUtils.applyScreenSetting). */
    public static int getScreenSetting(Context context) {
        return prefs(context).getInt("screen_orientation", 0);
    }

    public static void setScreenSetting(Context context, int setting) {
        // Stored as given, with no check that the value is 0, 1 or 2.
        put(context, "screen_orientation", setting);
    }

    public static void setScreenWidth(Context context, int width) {
        put(context, "screen_width", width);
    }

    public static void setScreenHeight(Context context, int height) {
        put(context, "screen_height", height);
    }

    /** The width saved at start-up, or the current display width before anything was saved. */
    public static int getScreenWidth(Context context) {
        // The fallback argument is evaluated before getInt runs, so AppUtils.getScreenWidth is
        // called on every read, even when a width was saved.
        return prefs(context).getInt("screen_width", AppUtils.getScreenWidth(context));
    }

    public static boolean isWindowWidthSaved(Context context) {
        return prefs(context).getBoolean("window_width_saved", false);
    }

    public static void setWindowWidthSaved(Context context, boolean saved) {
        // This flag is its own key: setWindowWidth does not set it, so a caller saving a width
        // sets both.
        put(context, "window_width_saved", saved);
    }

    public static void setWindowWidth(Context context, int width) {
        put(context, "window_width", width);
    }

    /** Page shade level, 0..153; 153 is full brightness. */
    public static int getBrightness(Context context) {
        return prefs(context).getInt("brightness", 153);
    }

    public static void setBrightness(Context context, int brightness) {
        put(context, "brightness", brightness);
    }

    public static int getTextZoom(Context context) {
        return prefs(context).getInt("text_zoom", 100);
    }

    public static void setTextZoom(Context context, int zoom) {
        put(context, "text_zoom", zoom);
    }

    /** The menu's fullscreen mode as last switched; the menu takes it up again at start-up. */
    public static boolean isFullscreen(Context context) {
        return prefs(context).getBoolean("fullscreen", false);
    }

    public static void setFullscreen(Context context, boolean fullscreen) {
        put(context, "fullscreen", fullscreen);
    }

    public static void setFullscreenButtonX(Context context, int x) {
        put(context, "fullscreen_button_x", x);
    }

    public static void setFullscreenButtonY(Context context, int y) {
        put(context, "fullscreen_button_y", y);
    }

    public static boolean isFullscreenTipShown(Context context) {
        return prefs(context).getBoolean("fullscreen_tip_shown", false);
    }

    public static void setFullscreenTipShown(Context context, boolean shown) {
        put(context, "fullscreen_tip_shown", shown);
    }

    // ---- launch, version and rating ----

    public static void setStartState(Context context, int state) {
        put(context, "start_state", state);
    }

    public static void setExitState(Context context, int state) {
        put(context, "exit_state", state);
    }

    /**
     * Install time as "yyyy-MM-dd HH:mm:ss". Taken from the package on first use and kept; "0" when
     * the package cannot be read.
     */
    public static String getInstallDate(Context context) {
        // A stored date is returned at once, so the package lookup and the formatting run only
        // until the first call that succeeds.
        String date = prefs(context).getString("install_date", null);
        if (date != null) {
            return date;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Formatted in the device's default time zone, so the stored text is the local time as
            // it was at the first successful call.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.firstInstallTime));
        } catch (Exception e) {
            // "0" is returned without being saved, so the next call tries the package lookup
            // again.
            return "0";
        }
        put(context, "install_date", date);
        return date;
    }

    public static int getLastVersionCode(Context context) {
        // Reads 0 until a version code is saved for the first time.
        return prefs(context).getInt("last_version_code", 0);
    }

    public static void setLastVersionCode(Context context, int versionCode) {
        put(context, "last_version_code", versionCode);
    }

    public static void setCommentDialogTime(Context context, String time) {
        put(context, "comment_dialog_time", time);
    }

    /** The rate prompt shows only in mode 2. */
    public static int getRatePromptMode(Context context) {
        // With nothing stored the default 2 applies, and that is the mode in which the prompt
        // shows.
        return prefs(context).getInt("rate_prompt_mode", 2);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        put(context, "rated", rated);
    }

    public static String getLastRatePromptTime(Context context) {
        // Kept as text; reads "0" until a prompt time is saved.
        return prefs(context).getString("last_rate_prompt_time", "0");
    }

    public static void setLastRatePromptTime(Context context, String time) {
        put(context, "last_rate_prompt_time", time);
    }

    public static void setRatePromptState(Context context, int state) {
        put(context, "rate_prompt_state", state);
    }

    public static int getRatePromptTimes(Context context) {
        return prefs(context).getInt("rate_prompt_times", 0);
    }

    public static void increaseRatePromptTimes(Context context) {
        // Reads the count, adds one and writes it back: a stored 3 becomes 4, and the first call,
        // with nothing stored, writes 1.
        put(context, "rate_prompt_times", getRatePromptTimes(context) + 1);
    }

    public static boolean isPermissionCheckRequired(Activity activity) {
        return prefs(activity).getBoolean("permission_check_required", false);
    }

    // ---- background and return ----

    /** Records when the app went to the background; getLeaveTime reads it back on return. */
    public static void onEnterBackground(Activity activity) {
        // Wall-clock milliseconds, so changing the device clock while the app is away shifts the
        // absence measured on return.
        put(activity, "leave_time", System.currentTimeMillis());
    }

    public static long getLeaveTime(Context context) {
        // Returns 0 both before the first onEnterBackground and after clearLeaveTime.
        return prefs(context).getLong("leave_time", 0L);
    }

    public static void clearLeaveTime(Context context) {
        // Removes the key instead of writing 0, so the default applies again.
        prefs(context).edit().remove("leave_time").apply();
    }

    public static void setReturnAdShown(Context context, boolean shown) {
        put(context, "return_ad_shown", shown);
    }

    // ---- tabs ----

    /** "^url^url...", as BrowserController.showHome writes it; "^" when nothing was saved. */
    public static String getTabUrls(Context context) {
        return prefs(context).getString("tab_urls", "^");
    }

    public static void setTabUrls(Context context, String urls) {
        put(context, "tab_urls", urls);
    }

    public static boolean hasSavedTabs(Context context) {
        // tabs_saved, tab_count and current_tab_index are separate keys, each applied on its own,
        // so they are written one after another rather than as one unit.
        return prefs(context).getBoolean("tabs_saved", false);
    }

    public static void setTabsSaved(Context context, boolean saved) {
        put(context, "tabs_saved", saved);
    }

    public static int getTabCount(Context context) {
        return prefs(context).getInt("tab_count", 0);
    }

    public static void setTabCount(Context context, int count) {
        put(context, "tab_count", count);
    }

    public static int getCurrentTabIndex(Context context) {
        // Not bounded by getTabCount here; reads 0 before anything is saved.
        return prefs(context).getInt("current_tab_index", 0);
    }

    public static void setCurrentTabIndex(Context context, int index) {
        put(context, "current_tab_index", index);
    }

    public static int getUninstallState(Context context) {
        return prefs(context).getInt("uninstall_state", 0);
    }

    public static boolean isRestoreTabsEnabled(Context context) {
        // Defaults to true until the setting is first saved.
        return prefs(context).getBoolean("restore_tabs", true);
    }

    public static void setRestoreTabsEnabled(Context context, boolean enabled) {
        put(context, "restore_tabs", enabled);
    }

    /** Hash codes of tabs to reload once; the returned list may be changed and saved back. */
    public static List<String> getStaleTabIds(Context context) {
        String ids = prefs(context).getString("stale_tab_ids", "");
        // A new ArrayList on every call, not the fixed-size Arrays.asList view, so callers can add
        // and remove entries before saving the list back.
        List<String> list = new ArrayList<>();
        // Without this check an empty value would split into one empty id; with it, "12,34" gives
        // [12, 34] and "" gives an empty list.
        if (!TextUtils.isEmpty(ids)) {
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }

    public static void saveStaleTabIds(Context context, List<String> ids) {
        // The inverse of getStaleTabIds: an empty list stores "", which reads back as an empty
        // list. Ids must not contain commas, or they come back split apart.
        put(context, "stale_tab_ids", TextUtils.join(",", ids));
    }

    // ---- browsing ----

    /** 1 is the mobile user agent, 2 the desktop one. */
    public static int getUserAgentMode(Context context) {
        return prefs(context).getInt("user_agent_mode", 1);
    }

    public static void setUserAgentMode(Context context, int mode) {
        put(context, "user_agent_mode", mode);
    }

    public static boolean isLongPressMenuEnabled(Context context) {
        return prefs(context).getBoolean("long_press_menu", true);
    }

    public static void setLongPressMenuEnabled(Context context, boolean enabled) {
        put(context, "long_press_menu", enabled);
    }

    public static boolean isExitConfirmEnabled(Context context) {
        // Defaults to false, so no exit confirmation until the setting is switched on.
        return prefs(context).getBoolean("exit_confirm", false);
    }

    public static void setExitConfirmEnabled(Context context, boolean enabled) {
        put(context, "exit_confirm", enabled);
    }

    public static boolean isFeedbackCheckEnabled(Context context) {
        return prefs(context).getBoolean("feedback_check", true);
    }

    public static void setFeedbackCheckEnabled(Context context, boolean enabled) {
        put(context, "feedback_check", enabled);
    }

    /** Whether the menu's gaming accelerator carries its lock mark. */
    public static boolean isFeatureEnabled(Context context) {
        // Defaults to true, so the lock mark shows before anything is stored.
        return prefs(context).getBoolean("accelerator_lock", true);
    }

    /** Cleared on low-end devices at start-up. */
    public static void setAdvancedFeaturesEnabled(Context context, boolean enabled) {
        put(context, "advanced_features", enabled);
    }

    /** 2 is the default download folder, 3 the custom root that PrefsLoader reads. */
    public static int getStorageMode(Context context) {
        return prefs(context).getInt("storage_mode", 2);
    }

    public static void setStorageMode(Context context, int mode) {
        put(context, "storage_mode", mode);
    }

    // ---- home page ----

    public static boolean isSplashEnabled(Context context) {
        // Defaults to true until the setting is first saved.
        return prefs(context).getBoolean("splash_enabled", true);
    }

    /** The home page's news switch, the one the header's button toggles (isNewsSwitchOn). */
    public static boolean isHomeNewsEnabled(Context context) {
        return isNewsSwitchOn(context);
    }

    /**
     * Writes the same key as setNewsSwitchOn, so either setter changes what both getters return.
     */
    public static void setHomeNewsEnabled(Context context, boolean enabled) {
        setNewsSwitchOn(context, enabled);
    }

    public static boolean isNewsSwitchOn(Context context) {
        return prefs(context).getBoolean("news_switch", true);
    }

    public static void setNewsSwitchOn(Context context, boolean on) {
        put(context, "news_switch", on);
    }

    public static boolean hasGameList(Context context) {
        // True only for a stored list that is not empty; a missing key and an empty string both
        // count as no list, and the content itself is not parsed.
        return !TextUtils.isEmpty(prefs(context).getString("game_list", ""));
    }

    public static boolean shouldResetLabels(Context context) {
        // Defaults to false, and only setShouldResetLabels turns it on.
        return prefs(context).getBoolean("reset_labels", false);
    }

    public static void setShouldResetLabels(Context context, boolean reset) {
        put(context, "reset_labels", reset);
    }

    // ---- weather and location ----

    public static long getWeatherExpireTime(Context context) {
        // 0 before the first save, which is earlier than any real expiry time.
        return prefs(context).getLong("weather_expire_time", 0L);
    }

    public static void setWeatherExpireTime(Context context, long time) {
        put(context, "weather_expire_time", time);
    }

    /** "city" or "area,city"; "" when none was chosen. */
    public static String getSelectedCity(Context context) {
        return prefs(context).getString("selected_city", "");
    }

    public static void setSelectedCity(Context context, String city) {
        // Stores the text as given; a caller that wants "area,city" joins the two parts itself.
        put(context, "selected_city", city);
    }

    public static void setLocationCity(Context context, String city) {
        // A separate key from selected_city, so saving a located city never overwrites the city
        // the user chose.
        put(context, "location_city", city);
    }

    // ---- badges and red dots ----

    /** Download badge; read back by isDownloadHintOn. */
    public static void setHasNewDownload(Context context, boolean hasNew) {
        put(context, "download_hint", hasNew);
    }

    public static boolean isDownloadHintOn(Context context) {
        return prefs(context).getBoolean("download_hint", false);
    }

    /** The image notice: a saved image's red dot, which the bottom bar's badge shows too. */
    public static boolean isUpdateHintOn(Context context) {
        return isImageRedDot(context);
    }

    public static String getDownloadCount(Context context) {
        // Stored as text; "0" before any count is saved.
        return prefs(context).getString("download_count", "0");
    }

    public static boolean isImageRedDot(Context context) {
        return prefs(context).getBoolean("image_red_dot", false);
    }

    public static void setImageRedDot(Context context, boolean shown) {
        put(context, "image_red_dot", shown);
    }

    public static void setIncognitoCount(Context context, String count) {
        // Kept as text and compared textually by isNoCacheBadgeShown, so only exactly "0" hides
        // the badge; "00" or " 0" would still show it.
        put(context, "incognito_count", count);
    }

    /** The no-cache badge shows while the incognito count is not "0". */
    public static boolean isNoCacheBadgeShown(Context context) {
        return !"0".equals(prefs(context).getString("incognito_count", "0"));
    }

    // ---- account ----

    /** 0 means not logged in. */
    public static long getUserId(Context context) {
        return prefs(context).getLong("user_id", 0L);
    }

    public static String getAvatarUrl(Context context) {
        return prefs(context).getString("avatar_url", "");
    }

    /** Logs out: the user id goes back to 0 and the avatar is forgotten. */
    public static void clearUser(Context context) {
        // Both removals share one editor and one apply, so the id and the avatar go together;
        // afterwards getUserId returns 0 and getAvatarUrl returns "".
        prefs(context).edit().remove("user_id").remove("avatar_url").apply();
    }
}
