/*
 * Static helpers that forward the fullscreen calls to BrowserUtils and push the stored page modes
 * into a web view's settings.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;

import com.tormetra.publiccode.util.ThemeUtil;
import com.tormetra.wbrowser.utils.PrefUtils;

/**
 * The menu's fullscreen switch (the state is BrowserUtils', so both agree) and its page modes as
 * a tab's web view takes them.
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

    /**
     * Gives a tab's web view the stored page modes: user agent mode 1 is the mobile agent, any
     * other the desktop one (as the menu's switch); no-image mode "2" blocks network pictures,
     * "1" (smart) blocks them when not on Wi-Fi, "-1" lets them load.
     */
    public static void applyPageModes(Context context, WebSettings settings) {
        // The modes are read on every call, so a tab only picks up a changed setting when this
        // runs again for its settings.
        settings.setUserAgentString(PrefUtils.getUserAgentMode(context) == 1
                ? com.tormetra.publiccode.util.AppUtils.getMobileUserAgent(context)
                : com.tormetra.publiccode.util.AppUtils.getDesktopUserAgent(context));
        // Image blocking follows ThemeUtil.isTextOnlyMode: true blocks network images, false lets
        // them load.
        settings.setBlockNetworkImage(ThemeUtil.isTextOnlyMode(context));
    }
}
