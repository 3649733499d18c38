/*
 * Every getter reads one key from the shared preferences file and falls back to a fixed default
 * when nothing is stored, so the defaults set how a fresh install behaves. Setters write with
 * apply(). Several methods are second names for the same switch or check and must stay in step
 * with it. Two identifiers are kept: one per installation in the file, and one per process in a
 * static field.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The browser's switches and identifiers, kept in the SharedPreferences file "browser_util".
 * The switches stand for the server's configuration; each has the default the app runs with
 * when nothing has been stored.
 */
public class BrowserUtil {

    /**
     * Package-private so AppUtils and LaunchUtils read and write their own keys in this same file
     * through getPrefs.
     */
    static final String PREFS_NAME = "browser_util";

    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_STT_SDK_ENABLED = "stt_sdk_enabled";
    private static final String KEY_ADS_DISABLED = "ads_disabled";
    private static final String KEY_REPORT_ENABLED = "report_enabled";
    private static final String KEY_RETURN_INTERVAL = "return_ad_interval";
    private static final String KEY_NO_IMAGE_MODE = "no_image_mode";
    private static final String KEY_BROWSER_USER_ID = "browser_user_id";

    /** One id per process start, sent with the news requests. */
    private static String launchId;

    static SharedPreferences getPrefs(Context context) {
        // Going through the application context means any Activity or Service context opens the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True once the user has accepted the privacy agreement; false on the first run. */
    public static boolean isPrivacyAgreed(Context context) {
        return getPrefs(context).getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /** Stores the user's answer to the privacy agreement. */
    public static void setPrivacyAgreed(Context context, boolean agreed) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        getPrefs(context).edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    /** Whether the STT ad SDK is started. */
    public static boolean isSttSdkEnabled(Context context) {
        // Defaults to true, so the SDK starts unless a false has been stored.
        return getPrefs(context).getBoolean(KEY_STT_SDK_ENABLED, true);
    }

    /** Same switch as {@link #isSttSdkEnabled(Context)}. */
    public static boolean isSdkEnabled(Context context) {
        return isSttSdkEnabled(context);
    }

    /** True when no ads may be loaded or shown. */
    public static boolean isAdDisabled(Context context) {
        // Defaults to false, so ads are allowed until told otherwise.
        return getPrefs(context).getBoolean(KEY_ADS_DISABLED, false);
    }

    /** Same switch as {@link #isAdDisabled(Context)}. */
    public static boolean shouldBlockAds(Context context) {
        return isAdDisabled(context);
    }

    /** Whether usage reports (opens, returns, ad clicks) are sent. */
    public static boolean isReportEnabled(Context context) {
        // Defaults to true. The open and return checks below read this same key and have no switch
        // of their own.
        return getPrefs(context).getBoolean(KEY_REPORT_ENABLED, true);
    }

    /** Whether the "open" report is sent when the browser starts. */
    public static boolean shouldReportOpen(Context context) {
        return isReportEnabled(context);
    }

    /** Whether the "return" report is sent when the browser comes back from the background. */
    public static boolean shouldReportReturn(Context context) {
        return isReportEnabled(context);
    }

    /** Minutes in the background after which the return ad is shown. */
    public static int getReturnInterval(Context context) {
        // Defaults to 30. The stored value is returned as is, without any range check.
        return getPrefs(context).getInt(KEY_RETURN_INTERVAL, 30);
    }

    /** No-image mode: "-1" off, "1" images on Wi-Fi only, "2" no images. */
    public static String getNoImageMode(Context context) {
        return getPrefs(context).getString(KEY_NO_IMAGE_MODE, "-1");
    }

    public static void setNoImageMode(Context context, String mode) {
        // The value is not checked. ThemeUtil treats any string other than "1" or "2" as images
        // shown.
        getPrefs(context).edit().putString(KEY_NO_IMAGE_MODE, mode).apply();
    }

    /** A random id made on first use and kept for this installation. */
    public static String getBrowserUserId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String id = prefs.getString(KEY_BROWSER_USER_ID, null);
        // Only the first call stores an id; later calls return the stored one until the app's data
        // is cleared.
        if (id == null) {
            // A UUID has 36 characters, and removing its four dashes leaves 32 hex digits.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_BROWSER_USER_ID, id).apply();
        }
        return id;
    }

    /** A random id made once per process start. */
    public static synchronized String getLaunchId(Context context) {
        // Kept only in memory, so a new process gets a new id. The synchronized method makes
        // concurrent first calls share one value.
        if (launchId == null) {
            launchId = UUID.randomUUID().toString().replace("-", "");
        }
        return launchId;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }

    /** Same check as {@link #isNetworkConnected(Context)}. */
    public static boolean hasNetworkAccess(Context context) {
        return NetworkUtil.isConnected(context);
    }

    /** Opens the system share sheet with the URL as plain text. */
    public static void share(Context context, String url, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser has a null title. startActivitySafely adds FLAG_ACTIVITY_NEW_TASK when the
        // context is not an Activity.
        CommonUtil.startActivitySafely(context, Intent.createChooser(intent, null));
    }
}
