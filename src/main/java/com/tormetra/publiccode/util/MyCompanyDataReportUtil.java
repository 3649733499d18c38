/*
 * Callers queue items with addNeedReportNewsForMyCompany, and trackShow swaps the queue for a new
 * one and sends the taken items as one URL-encoded JSON array. Adding and swapping lock the same
 * class monitor, so an item goes either into the batch being sent or into the next one, never into
 * both.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects news shows and clicks and sends them in one request to the company's news log
 * service. Items are collected only while isStartAddReportItem is true.
 */
public class MyCompanyDataReportUtil {

    private static final String REPORT_URL = "https://service.browser-stats.example/service/addnewsreportlog";

    /**
     * Public and checked only when an item is added. Turning it off stops new items but leaves
     * queued ones to be sent.
     */
    public static boolean isStartAddReportItem = true;
    /**
     * Not final, because trackShow swaps in a new array instead of clearing this one.
     */
    private static JSONArray pending = new JSONArray();

    /**
     * Queues one item: channel, news id, action ("show" or "click") and whether the news is a
     * video ("1") or not.
     */
    public static synchronized void addNeedReportNewsForMyCompany(String channel, String newsId, String action, String isVideo) {
        if (!isStartAddReportItem) {
            return;
        }
        try {
            JSONObject item = new JSONObject();
            // Null channel and news id become "", and a null video flag becomes "0", so every item
            // has the same keys.
            item.put("channel", channel == null ? "" : channel);
            item.put("newsid", newsId == null ? "" : newsId);
            item.put("action", action);
            item.put("isvideo", isVideo == null ? "0" : isVideo);
            // Milliseconds since the epoch at queue time, not at send time.
            item.put("time", System.currentTimeMillis());
            pending.put(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the queued items, if any, and empties the queue. */
    public static void trackShow(Context context) {
        JSONArray items;
        // The same class monitor as the synchronized add method, so the check, take and swap
        // cannot interleave with an add.
        synchronized (MyCompanyDataReportUtil.class) {
            if (pending.length() == 0) {
                return;
            }
            items = pending;
            // Items queued from here on go into the new array and wait for the next call.
            pending = new JSONArray();
        }
        // The request is made outside the lock, so adds are not blocked while it is issued. Two
        // queued items are sent as data=[{...},{...}] after URL encoding.
        NewsHttpClient.request(context, REPORT_URL
                + "?packagename=" + TrackingUtil.encode(context.getPackageName())
                + "&device=" + TrackingUtil.encode(AppUtils.getDeviceId(context))
                + "&data=" + TrackingUtil.encode(items.toString()));
    }
}
