/*
 * Density and screen-height helpers, an activity-start pass-through, and the manifest channel
 * lookup. No state is kept; each call reads the current resources or package info.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DensityUtils {

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /** dp to pixels, rounded: 8 dp at density 3 gives 24. */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds halves up: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0,
        // which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Same as {@link #dp2px(Context, int)}. */
    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static void startActivity(Context context, Intent intent) {
        CommonUtil.startActivitySafely(context, intent);
    }

    /** The distribution channel from the manifest's "UMENG_CHANNEL" meta-data, or "". */
    public static String getChannel(Context context) {
        try {
            // Without GET_META_DATA, info.metaData would be left null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            // toString covers values the manifest stores as numbers: an integer channel 1001 comes
            // back as "1001".
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
