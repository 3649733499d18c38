/*
 * Keeps two process-wide flags in static fields and applies them to whichever Activity is passed
 * in. fullScreen follows FLAG_FULLSCREEN on the window, and modeEnabled follows the immersive
 * system-UI flags on the decor view. Because the flags are static they outlive any one window, so
 * each new window needs them applied again, which refreshBrowserState does.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.PrefUtils;

/**
 * Window states of the browser screen: fullscreen (no status bar) and the immersive reading mode
 * that also hides the navigation bar until the user swipes it back.
 */
public class BrowserUtils {
    /**
     * Mirrors only what enterFullScreen or exitFullScreen last did; it is never read back from a
     * window.
     */
    private static boolean fullScreen = false;
    private static boolean modeEnabled = false;
    /**
     * The LAYOUT_ flags keep the content laid out behind the bars. IMMERSIVE_STICKY lets a swipe
     * show the bars for a while without clearing the hide flags.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = true;
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = false;
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    /** Puts back the orientation the user chose, after a video or page changed it. */
    public static void restoreScreen(Activity activity) {
        AppUtils.applyScreenSetting(activity, PrefUtils.getScreenSetting(activity));
    }

    public static boolean isModeEnabled() {
        return modeEnabled;
    }

    public static void enableMode(Activity activity) {
        modeEnabled = true;
        refreshBrowserState(activity);
    }

    /** Applies the immersive mode again, e.g. after a resume; does nothing while it is off. */
    public static void refreshBrowserState(Context context) {
        if (modeEnabled && context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            // ORs into the current visibility, so unrelated flags already set on the decor view
            // are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS);
        }
    }

    public static void restoreMode(Activity activity) {
        modeEnabled = false;
        View decor = activity.getWindow().getDecorView();
        // Clears only the immersive bits and leaves other decor flags alone. Unlike
        // refreshBrowserState it acts whether or not the mode was on.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~IMMERSIVE_FLAGS);
    }

    /** The page progress strip stands in for the hidden bars while the immersive mode is on. */
    public static boolean isProgressVisible() {
        return modeEnabled;
    }
}
