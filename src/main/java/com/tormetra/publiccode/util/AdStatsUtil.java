/*
 * Keeps one counter per type and updates it by reading it, adding one and writing it back; all
 * three public methods raise the same counter.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts clicks per type in the SharedPreferences file "ad_stats", under "click_<type>" (type 5
 * is the feed).
 */
public class AdStatsUtil {

    private static final String PREFS_NAME = "ad_stats";

    /**
     * Synchronized so that two clicks on different threads cannot read the same old count and lose
     * one. Example: click_5 at 4 becomes 5, and apply saves it in the background.
     */
    public static synchronized void recordClick(Context context, int type) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "click_" + type;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** Same count as {@link #recordClick(Context, int)}. */
    public static void recordAdClick(Context context, int type) {
        recordClick(context, type);
    }

    /** Same count as {@link #recordClick(Context, int)}. */
    public static void recordEvent(Context context, int type) {
        recordClick(context, type);
    }
}
