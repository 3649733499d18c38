/*
 * Moves the top bar and the content container together, either at once or with matching
 * view-property animations. It also sets their padding offsets, converted from dp. hideTopBar also
 * records on the tab that its toolbar is hidden.
 */
package com.tormetra.wbrowser.utils;

import android.view.View;

import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.view.MyNestedScrollParent;

/**
 * Offsets and slides of the browser screen's top bar and content. Offsets are in dp.
 */
public class AnimUtils {

    /** Space kept free above the view's content, e.g. 48 for the title bar, 96 with the copy strip. */
    public static void setTopOffset(View view, int dp) {
        // Only the top padding changes; the other three sides keep their current values.
        view.setPadding(view.getPaddingLeft(), AppUtils.dp2px(dp), view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Space kept free below the content, 48 while the bottom bar shows. */
    public static void setBottomOffset(MyNestedScrollParent parent, int dp) {
        parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getPaddingRight(), AppUtils.dp2px(dp));
    }

    /** Slides the top bar, and the content under it, back into place. */
    public static void showTopBar(MyNestedScrollParent parent, View topBar, int duration) {
        slide(parent, topBar, 0, duration);
    }

    /**
     * Slides the top bar up out of sight and the content up with it, and marks the tab's toolbar
     * hidden. isStop ends any slide under way first, so the bar lands at once.
     */
    public static void hideTopBar(MyNestedScrollParent parent, View topBar, int duration, Tab tab, boolean isStop) {
        if (isStop) {
            // Cancelling first stops a running slide from overwriting the translation that is set
            // right after.
            topBar.animate().cancel();
            parent.animate().cancel();
        }
        // Before layout the height is 0, so 48 dp is used as the bar's height.
        int height = topBar.getHeight() > 0 ? topBar.getHeight() : AppUtils.dp2px(48);
        slide(parent, topBar, -height, isStop ? 0 : duration);
        if (tab != null) {
            tab.setToolbarHidden(true);
        }
    }

    private static void slide(View parent, View topBar, float y, int duration) {
        // Both views get the same translation so the content stays flush with the bar.
        if (duration <= 0) {
            topBar.setTranslationY(y);
            parent.setTranslationY(y);
            return;
        }
        topBar.animate().translationY(y).setDuration(duration).start();
        parent.animate().translationY(y).setDuration(duration).start();
    }
}
