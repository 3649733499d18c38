/*
 * A pass-through to NetworkUtil for connectivity, plus the report sent when the user is taken to
 * the app store.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }

    /** Reports that the user was sent to the app store to rate the browser. */
    public static void onMarketOpened(Context context) {
        // Sent only while usage reports are on, which is the default when nothing is stored.
        if (BrowserUtil.isReportEnabled(context)) {
            // The event name "gomarket" becomes the path of the stats URL.
            NewsHttpClient.request(context, TrackingUtil.getTrackingUrl(context, "gomarket"));
        }
    }
}
