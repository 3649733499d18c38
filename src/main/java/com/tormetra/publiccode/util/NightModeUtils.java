/*
 * Reads the day or night browser mode from the default shared preferences, not from the
 * "browser_util" file.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class NightModeUtils {

    /** True when the browser mode stored by the menu ("browser_model") is "night". */
    public static boolean isNightMode(Context context) {
        // A missing key defaults to "day", and any stored value other than "night" counts as day.
        return "night".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("browser_model", "day"));
    }
}
