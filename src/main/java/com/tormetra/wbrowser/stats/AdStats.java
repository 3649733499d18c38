/*
 * Singleton over the app's shared preferences. getInstance counts one launch each time it first
 * sees a new application context, and recordLaunch keeps the launch counter and a streak of
 * consecutive days. The other methods read or write the reward state, the saved version code, the
 * search URL and a JSON configuration map stored as one string. URLs taken from the configuration
 * fall back to defaults built from the base URL.
 */
package com.tormetra.wbrowser.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 使用统计与服务端配置。
 * Counts launches and consecutive days of use (one launch per application start, recorded on the
 * first use after it), keeps the reward state, and holds the key/value configuration that the
 * server and web pages hand to the app.
 */
public class AdStats {
    private static final String DEFAULT_BASE_URL = "http://settings.browser.example";
    private static final String DEFAULT_SEARCH_URL = "https://m.baidu.com/s?word=";
    private static final AdStats instance = new AdStats();

    /** The application context whose start was last counted. */
    private Context countedContext;

    public static synchronized AdStats getInstance() {
        // Comparing with the last counted context makes counting happen once per process start.
        // Nothing is counted until the application context is set, since prefs() reads it.
        if (BrowserApplication.appContext != null && instance.countedContext != BrowserApplication.appContext) {
            instance.countedContext = BrowserApplication.appContext;
            instance.recordLaunch();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PrefUtils.prefs(BrowserApplication.appContext);
    }

    private void recordLaunch() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        String lastDay = prefs().getString("stats_last_use_day", "");
        long days = prefs().getLong("stats_usage_days", 0L);
        // Example: last use yesterday with 4 days stored gives 5, and last use today leaves the
        // value unchanged. Any older or empty last day restarts the streak at 1. Calendar.add
        // handles month and year boundaries.
        if (!today.equals(lastDay)) {
            days = yesterday.equals(lastDay) ? days + 1 : 1;
        }
        // getLaunchCount reads the value before this edit, so the counter always goes up by
        // exactly one.
        prefs().edit()
                .putLong("stats_launch_count", getLaunchCount() + 1)
                .putLong("stats_usage_days", days)
                .putString("stats_last_use_day", today)
                .apply();
    }

    public long getLaunchCount() {
        return prefs().getLong("stats_launch_count", 0L);
    }

    /** Consecutive days the app was used, today included. */
    public long getUsageDays() {
        return prefs().getLong("stats_usage_days", 0L);
    }

    public int getRewardState() {
        return prefs().getInt("stats_reward_state", 0);
    }

    public void setRewardState(int state) {
        prefs().edit().putInt("stats_reward_state", state).apply();
    }

    /** Starts counting launches and usage days again from today. */
    public void reset() {
        prefs().edit()
                .putLong("stats_launch_count", 0L)
                .putLong("stats_usage_days", 1L)
                .putString("stats_last_use_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .apply();
    }

    public int getSavedVersionCode(Context context) {
        return PrefUtils.prefs(context).getInt("stats_version_code", 0);
    }

    /** Stores the running version code, so the next start compares against it. */
    public void onVersionChanged(Context context) {
        int versionCode = 0;
        // When the package lookup fails, 0 is stored, the same value getSavedVersionCode returns
        // when nothing was ever saved.
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefUtils.prefs(context).edit().putInt("stats_version_code", versionCode).apply();
    }

    // ---- configuration ----

    private JSONObject config() {
        // The map is re-parsed from preferences on every call. A missing or unparsable string
        // gives an empty object, so lookups fall back to their defaults.
        try {
            return new JSONObject(prefs().getString("stats_config", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Read-modify-write of the whole JSON string. It is synchronized so that two concurrent puts
     * don't each overwrite the other's key.
     */
    public synchronized void putValue(String key, String value) {
        JSONObject config = config();
        try {
            config.put(key, value);
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putString("stats_config", config.toString()).apply();
    }

    /** The whole configuration as a JSON object string. */
    public String getConfig() {
        return config().toString();
    }

    public String getConfig(String key, String defValue) {
        return config().optString(key, defValue);
    }

    /** Scheme and host of the app's settings server. */
    public String getBaseUrl() {
        return getConfig("baseurl", DEFAULT_BASE_URL);
    }

    /** Search URL prefix; the query is appended to it. */
    public String getSearchUrl(Context context) {
        return PrefUtils.prefs(context).getString("search_url", DEFAULT_SEARCH_URL);
    }

    /** Chooses the search engine by its URL prefix. */
    public void setSearchUrl(Context context, String url) {
        PrefUtils.prefs(context).edit().putString("search_url", url).apply();
    }

    /** Forgets the chosen search engine, so the default one is used again. */
    public void resetSearchUrl(Context context) {
        PrefUtils.prefs(context).edit().remove("search_url").apply();
    }

    public String getPictureUrl() {
        // The default is the base URL plus "/picture.aspx", so a server-set baseurl also moves
        // this page unless pictureurl is set.
        return getConfig("pictureurl", getBaseUrl() + "/picture.aspx");
    }

    public String getFilmUrl(Context context) {
        return getConfig("filmurl", getBaseUrl() + "/film.aspx");
    }
}
