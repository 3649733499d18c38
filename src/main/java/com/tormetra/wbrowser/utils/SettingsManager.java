/*
 * A stateless singleton that forwards to the shared preference file and to AdStats:
 * setUrlListEmpty writes one flag, and the two URL getters return AdStats' values unchanged.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.stats.AdStats;

/**
 * Server settings and list state under the names the bookmark screens use; the server values
 * are AdStats'.
 */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    public void setUrlListEmpty(boolean empty) {
        // Uses BrowserApplication.appContext, which must be set before this is called.
        PrefUtils.prefs(BrowserApplication.appContext).edit().putBoolean("url_list_empty", empty).apply();
    }

    public String getReplacementUrl() {
        return AdStats.getInstance().getPictureUrl();
    }

    public String getFilmUrl(Context context) {
        return AdStats.getInstance().getFilmUrl(context);
    }
}
