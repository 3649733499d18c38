/*
 * Every event goes to the same server path with the same four parameters. The version comes from
 * CommonUtils, the device id from AppUtils and the install id from BrowserUtil. Every value goes
 * through encode, so a missing value becomes an empty parameter instead of "null".
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URLs of the stats log server for one event. The URL already carries a query, so
 * callers append their own parameters with "&".
 */
public class TrackingUtil {

    /**
     * Ends in "/" so the event name is added straight after it as the path.
     */
    private static final String STATS_URL = "http://log.stats.example:81/";

    /**
     * For example "http://log.stats.example:81/open?browsertype=com.tormetra.wbrowser&version=1.0
     * &device=...&browseruserid=...".
     */
    public static String getTrackingUrl(Context context, String event) {
        // Event "open" gives the base URL + "open?browsertype=...". Each value is encoded, so a
        // package name or id with reserved characters cannot break the query.
        return STATS_URL + event
                + "?browsertype=" + encode(context.getPackageName())
                + "&version=" + encode(CommonUtils.getVersionName(context))
                + "&device=" + encode(AppUtils.getDeviceId(context))
                + "&browseruserid=" + encode(BrowserUtil.getBrowserUserId(context));
    }

    /** Same as {@link #getTrackingUrl(Context, String)}. */
    public static String getReportUrl(Context context, String event) {
        return getTrackingUrl(context, event);
    }

    /** Same as {@link #getTrackingUrl(Context, String)}. */
    public static String buildTrackingUrl(Context context, String event) {
        return getTrackingUrl(context, event);
    }

    /** Same as {@link #getTrackingUrl(Context, String)}. */
    public static String buildEventUrl(Context context, String event) {
        return getTrackingUrl(context, event);
    }

    /**
     * Form encoding: "a b&c" becomes "a+b%26c", and null becomes "".
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
