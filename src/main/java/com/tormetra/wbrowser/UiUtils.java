package com.tormetra.wbrowser;

import android.app.Activity;

/**
 * The menu's fullscreen switch; the state is BrowserUtils', so both agree.
 */
public class UiUtils {

    public static void enterFullscreen(Activity activity) {
        BrowserUtils.enterFullScreen(activity);
    }

    public static void exitFullscreen(Activity activity) {
        BrowserUtils.exitFullScreen(activity);
    }

    public static boolean isFullscreen() {
        return BrowserUtils.isFullScreen();
    }
}
