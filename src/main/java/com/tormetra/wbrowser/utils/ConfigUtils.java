/*
 * Forwards the settings calls of the download and bookmark screens to PrefUtils, so both screens
 * read and write the same stored values.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;

/**
 * Settings under the names the download and bookmark lists use; they are PrefUtils' settings.
 */
public class ConfigUtils {

    public static String getString(Context context, String key, String defValue) {
        return PrefUtils.getString(context, key, defValue);
    }

    public static boolean isNewsEnabled(Context context) {
        return PrefUtils.isHomeNewsEnabled(context);
    }

    /** The download badge (PrefUtils.setHasNewDownload). */
    public static void setRefreshFlag(Context context, boolean flag) {
        PrefUtils.setHasNewDownload(context, flag);
    }

    /** Number of saved bookmark URLs, as last stored. */
    public static int getUrlCount(Context context) {
        // 0 when nothing was stored. It is the number last written under "url_count", not a live
        // count of the bookmarks.
        return PrefUtils.prefs(context).getInt("url_count", 0);
    }
}
