/*
 * Static formatting and feedback helpers for list screens, mostly passing work on to AppUtils and
 * FileUtils. Its own logic is the URL stripping shared by getDisplayUrl and formatTitle.
 */
package com.tormetra.wbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Display helpers of the download and bookmark lists.
 */
public class ActivityUtils {

    public static int dp2px(int dp) {
        return AppUtils.dp2px(dp);
    }

    public static String getHost(String url) {
        return AppUtils.getHost(url);
    }

    /** A URL as lists show it: without scheme, "www." and trailing slash. */
    public static String getDisplayUrl(Context context, String url) {
        // Null gives an empty string here, unlike formatTitle, so callers of this method always
        // get text.
        return url == null ? "" : strip(url);
    }

    /** A title or URL cleaned for a favourite's title; null for null. */
    public static String formatTitle(String text) {
        return text == null ? null : strip(text);
    }

    private static String strip(String text) {
        String s = text.trim();
        if (s.startsWith("http://")) {
            s = s.substring(7);
        } else if (s.startsWith("https://")) {
            s = s.substring(8);
        }
        if (s.startsWith("www.")) {
            s = s.substring(4);
        }
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    /** "3.25MB/10.00MB". */
    public static String formatProgressSize(long downloaded, long total) {
        return FileUtils.formatFileSize(downloaded) + "/" + FileUtils.formatFileSize(total);
    }

    /** Bytes gained since the last progress update, as a speed. */
    public static String formatSpeed(long bytes) {
        return FileUtils.formatFileSize(bytes) + "/s";
    }

    /** A size that may be negative: "-1.50KB". */
    public static String formatSizeWithSign(long size) {
        // The sign is added by hand because formatFileSize gets only the absolute value; e.g.
        // -1536 gives "-" followed by the formatting of 1536.
        return (size < 0 ? "-" : "") + FileUtils.formatFileSize(Math.abs(size));
    }

    /** true on Wi-Fi, false on another network, null without a connection. */
    public static Boolean getNetworkState(Context context) {
        return AppUtils.isWifi(context);
    }

    public static void showToast(String text) {
        AppUtils.showToast(text);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String text, int duration) {
        AppUtils.showToast(activity, text, duration);
    }
}
