/*
 * Passes a caught Throwable on to the MobclickAgent analytics SDK through its reportError call.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class ErrorReporter {

    /** Sends a caught error to the analytics service. */
    public static void report(Context context, Throwable error) {
        MobclickAgent.reportError(context, error);
    }
}
