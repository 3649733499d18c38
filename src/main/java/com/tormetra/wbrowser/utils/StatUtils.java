/*
 * Builds a log address from the event type, the encoded page URL and the package name, then sends
 * it with HttpUtils.get on the shared pool, so the caller never waits on the network.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tormetra.publiccode.util.TrackingUtil;

/**
 * Usage logs sent to the stats server.
 */
public class StatUtils {
    private static final String LOG_URL = "https://service.browser-stats.example/service/addvideolog";

    /** Logs one event of the given type (1: a page video started) for url, in the background. */
    public static void record(Context context, int type, String url) {
        // A null or empty url sends nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String logUrl = LOG_URL + "?type=" + type + "&url=" + TrackingUtil.encode(url)
                + "&packagename=" + context.getPackageName();
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.get(logUrl);
                } catch (Exception e) {
                    // A failed send is only printed, and the event is not sent again.
                    e.printStackTrace();
                }
            }
        });
    }
}
