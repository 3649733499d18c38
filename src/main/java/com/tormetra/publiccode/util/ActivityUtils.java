/*
 * Starts an activity by passing the call on to CommonUtil.startActivitySafely.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Context context, Intent intent) {
        CommonUtil.startActivitySafely(context, intent);
    }
}
