/*
 * Buffers recommendation actions in a static JSON array and sends them all at once.
 * addNeedReportNews appends under the class lock. trackShow swaps in a fresh array under the same
 * lock, then sends the old one outside it. Actions queued during a send go into the new array, so
 * none is sent twice.
 */
package com.tormetra.publiccode.dgAd;

import android.content.Context;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Collects user actions on recommended news (ability type "4") and sends them in one request
 * to the recommendation service's action log on the stats server.
 */
public class ParadigmAPIUtil {

    private static final String REPORT_URL = "http://log.stats.example:81/recommendaction";

    private static JSONArray pending = new JSONArray();

    /**
     * Queues one action: item id ("1_" + news id), action type ("rec_show", "rec_click"), the
     * request id of the list the item came in, the time spent on it and how far it was read.
     */
    public static synchronized void addNeedReportNews(Context context, String itemId, String actionType, String requestId, int duration, int depth) {
        try {
            JSONObject item = new JSONObject();
            item.put("itemId", itemId);
            item.put("actionType", actionType);
            // A null request id is stored as an empty string so every entry has the same fields.
            item.put("requestId", requestId == null ? "" : requestId);
            item.put("duration", duration);
            item.put("depth", depth);
            // The time of the action, taken when it is queued, not when it is sent.
            item.put("actionTime", System.currentTimeMillis());
            pending.put(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the queued actions, if any, and empties the queue. */
    public static void trackShow(Context context) {
        JSONArray items;
        synchronized (ParadigmAPIUtil.class) {
            if (pending.length() == 0) {
                return;
            }
            items = pending;
            pending = new JSONArray();
        }
        try {
            // Fire-and-forget: the queue is already emptied, so if this request fails those
            // actions are not retried. The device id and the JSON array are URL-encoded into the
            // query.
            NewsHttpClient.request(context, REPORT_URL
                    + "?userId=" + URLEncoder.encode(AppUtils.getDeviceId(context), "UTF-8")
                    + "&actions=" + URLEncoder.encode(items.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
