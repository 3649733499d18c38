/*
 * Writes debug-level logcat lines; String.valueOf turns a null message into "null" instead of
 * failing.
 */
package com.tormetra.wbrowser.utils;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
