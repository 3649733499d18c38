/*
 * Reads the display height in pixels from the context's resources.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

public class ScreenUtils {

    /** Height of the display in pixels. */
    public static int getScreenHeight(Context context) {
        // The value follows the current configuration, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
