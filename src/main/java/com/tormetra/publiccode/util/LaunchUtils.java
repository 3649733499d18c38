/*
 * Starts activities with no animation. It also reads two startup-check switches from the shared
 * "browser_util" file, both on by default when nothing is stored.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;

public class LaunchUtils {

    private static final String KEY_STARTUP_CHECK = "startup_check_enabled";
    private static final String KEY_CHECK_IN_BACKGROUND = "startup_check_in_background";

    /** Starts the activity without a transition animation. */
    public static void start(Activity activity, Intent intent) {
        CommonUtil.startActivitySafely(activity, intent);
        // overridePendingTransition applies to the transition just requested, so it has to follow
        // the start call directly. It runs even when the start failed quietly.
        activity.overridePendingTransition(0, 0);
    }

    /** Whether the rating and comment prompts are checked at startup. */
    public static boolean isStartupCheckEnabled(Context context) {
        // No setter is in this class; the value is whatever has been stored under this key, or
        // true.
        return BrowserUtil.getPrefs(context).getBoolean(KEY_STARTUP_CHECK, true);
    }

    /** Whether those checks wait for a network check on a background thread first. */
    public static boolean shouldCheckInBackground(Context context) {
        return BrowserUtil.getPrefs(context).getBoolean(KEY_CHECK_IN_BACKGROUND, true);
    }
}
