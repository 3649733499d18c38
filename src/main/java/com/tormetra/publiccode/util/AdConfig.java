/*
 * Holds feed-ad settings in static fields whose built-in defaults stand until refreshConfig copies
 * in the stored values. Readers see the defaults until refreshConfig has run once, and later
 * changes to the file take effect only at the next refresh.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Feed-ad settings, loaded from the SharedPreferences file "ad_config" by refreshConfig. The
 * orders (1 to 3) give each ad source's place in a group of feed ads.
 */
public class AdConfig {

    private static final String PREFS_NAME = "ad_config";

    public static int gdtOrder = 1;
    public static int csjOrder = 2;
    public static int sttOrder = 3;
    public static boolean sttEnabled = true;
    public static boolean gdtDisabled = false;
    public static boolean csjDisabled = false;
    /** 1: ads reload with every news page; 2: when two thirds of the ads are used up. */
    private static int refreshStrategy = 2;

    public static void refreshConfig(Context context) {
        // Each key falls back to the same default as its field, so a key missing from the file
        // resets a changed field to its default.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gdtOrder = prefs.getInt("gdt_order", 1);
        csjOrder = prefs.getInt("csj_order", 2);
        sttOrder = prefs.getInt("stt_order", 3);
        sttEnabled = prefs.getBoolean("stt_enabled", true);
        gdtDisabled = prefs.getBoolean("gdt_disabled", false);
        csjDisabled = prefs.getBoolean("csj_disabled", false);
        refreshStrategy = prefs.getInt("refresh_strategy", 2);
    }

    /**
     * How feed ads reload while paging: 0 never, when the ad network failed and no csj slot is
     * left to load from; otherwise the configured strategy.
     */
    public static int getRefreshStrategy(boolean adNetworkFailed, boolean hasCsjSlot) {
        // Example: when the network failed but a csj slot is left, the stored strategy still
        // applies, which is 2 by default.
        if (adNetworkFailed && !hasCsjSlot) {
            return 0;
        }
        return refreshStrategy;
    }
}
