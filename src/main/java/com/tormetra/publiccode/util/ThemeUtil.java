/*
 * Theme checks: night mode comes from NightModeUtils, and text-only mode combines the stored
 * no-image mode with the current network type.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

public class ThemeUtil {

    public static boolean isNightMode(Context context) {
        return NightModeUtils.isNightMode(context);
    }

    /**
     * True when images are not to be shown: no-image mode "2", or mode "1" (images on Wi-Fi
     * only) while not on Wi-Fi.
     */
    public static boolean isTextOnlyMode(Context context) {
        String mode = BrowserUtil.getNoImageMode(context);
        // Mode "1" on mobile data gives true and on Wi-Fi false. With no network at all, isWifi is
        // false, so "1" gives true. "-1" or any other value gives false.
        return "2".equals(mode) || ("1".equals(mode) && !NetworkUtil.isWifi(context));
    }
}
