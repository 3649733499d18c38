/*
 * Static helpers that read device identity (Wi-Fi MAC, ANDROID_ID), make random tokens, tidy URLs
 * and build mobile or desktop user agents. Most of the rest hand straight on to CommonUtil,
 * DensityUtils, ScreenUtils and the BrowserUtil preferences file. Apart from newsEmpty and the
 * shared SecureRandom, the methods keep no state and can be called in any order.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.security.SecureRandom;

public class AppUtils {

    /** Set when the last news page came back empty. */
    public static boolean newsEmpty = false;

    private static final String KEY_SPLASH_BLOCKED = "splash_blocked";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One generator serves every randomString call. SecureRandom may be shared across threads, so
     * no lock is needed here.
     */
    private static final SecureRandom random = new SecureRandom();

    /** The Wi-Fi MAC address as the system reports it, or "" when it can't be read. */
    public static String getMacAddress(Context context) {
        try {
            // Each step of the lookup may give null: no Wi-Fi service, or no connection info. Any
            // null along the way ends in "", so callers never get null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device's ANDROID_ID, or "" when there is none. */
    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is missing. That is mapped to ""
        // so the result can be URL-encoded or concatenated directly.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** length random lower-case letters and digits. */
    public static String randomString(int length) {
        // A length of 0 gives ""; a negative length makes the StringBuilder constructor throw
        // NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(36) picks an index from 0 to 35, so each of the 26 letters and 10 digits is
            // equally likely.
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** Whether the splash ad is switched off. */
    public static boolean isSplashBlocked(Context context) {
        // The key lives in the shared "browser_util" file, and nothing stored means the splash is
        // not blocked.
        return BrowserUtil.getPrefs(context).getBoolean(KEY_SPLASH_BLOCKED, false);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        CommonUtil.startActivitySafely(context, intent);
    }

    /** Same as {@link #startActivitySafely(Context, Intent)}. */
    public static void startActivity(Context context, Intent intent) {
        CommonUtil.startActivitySafely(context, intent);
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current configuration, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /** Adds "http://" to a URL written without a scheme; null becomes "". */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        return url.contains("://") ? url : "http://" + url;
    }

    /** The system WebView's own (mobile) user agent. */
    public static String getMobileUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The mobile user agent made to look like a desktop browser: the Android platform part
     * becomes a Linux desktop one and the "Mobile" token is dropped.
     */
    public static String getDesktopUserAgent(Context context) {
        String ua = getMobileUserAgent(context);
        // Only the first parenthesised group that contains "Android" is swapped, e.g. "(Linux;
        // Android 13; wv)" becomes "(X11; Linux x86_64)". Every " Mobile" is then removed, and
        // also the first " Version/" token with its digits and dots, e.g. " Version/4.0".
        return ua.replaceFirst("\\([^)]*Android[^)]*\\)", "(X11; Linux x86_64)")
                .replace(" Mobile", "")
                .replaceFirst(" Version/[0-9.]+", "");
    }
}
