// Stand-in for the mini-game module's display helper (com.ld.app.yiliubagame.util).
package com.ld.app.yiliubagame.util;

import android.content.Context;

public class DisplayUtil {

    /** Set by MyRelativeLayout: whether the last touch moved it more than 30 px up or down. */
    public static boolean isDragged;

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
