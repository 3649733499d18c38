/*
 * A single reporter, made on first use, times the gaps between background events with the
 * monotonic elapsedRealtime clock, so changes to the wall clock do not affect the result. Each
 * call resets the start time and raises a background_count kept in BrowserUtil's preferences. A
 * request is sent only when reporting is enabled, but the count grows either way.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.os.SystemClock;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;

/**
 * Reports each time the app goes to the background, with the seconds since the previous report
 * (or since the reporter was made) and the running count of such reports.
 */
public class AppSessionReporter {

    private static AppSessionReporter instance;
    private final Context context;
    private long sessionStart;

    private AppSessionReporter(Context context) {
        this.context = context.getApplicationContext();
        this.sessionStart = SystemClock.elapsedRealtime();
    }

    public static synchronized AppSessionReporter getInstance(Context context) {
        if (instance == null) {
            instance = new AppSessionReporter(context);
        }
        return instance;
    }

    public synchronized void onAppBackground(String packageName) {
        long now = SystemClock.elapsedRealtime();
        // Integer division drops partial seconds: 61500 ms gives 61.
        long seconds = (now - sessionStart) / 1000;
        // Reset before the report is sent, so each duration covers only the time since the
        // previous call.
        sessionStart = now;
        int count = BrowserUtil.getPrefs(context).getInt("background_count", 0) + 1;
        BrowserUtil.getPrefs(context).edit().putInt("background_count", count).apply();
        if (BrowserUtil.isReportEnabled(context)) {
            NewsHttpClient.request(context, TrackingUtil.getTrackingUrl(context, "appbackground")
                    + "&packagename=" + TrackingUtil.encode(packageName)
                    + "&duration=" + seconds + "&count=" + count);
        }
    }
}
