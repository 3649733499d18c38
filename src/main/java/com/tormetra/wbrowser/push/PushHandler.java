/*
 * Parses pushed message content as JSON to pull out a page address. NotificationHelper calls url()
 * when it builds the notification's tap intent.
 */
package com.tormetra.wbrowser.push;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the content of a data message: a JSON object whose "url" (the key Xiaomi's notifications
 * carry) names a page. Nothing is opened when a message arrives; the page opens when the user taps
 * the message's notification (NotificationHelper).
 */
public class PushHandler {

    public static void handle(Context context, String content) {
    }

    /**
     * The "url" of the content, or null when the content is not JSON or has none.
     */
    public static String url(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // optString yields an empty string for a missing key, which becomes null just like
            // empty or non-JSON content; e.g. {"url":""} gives null.
            String url = new JSONObject(content).optString("url");
            return TextUtils.isEmpty(url) ? null : url;
        } catch (JSONException e) {
            return null;
        }
    }
}
