package com.tormetra.wbrowser.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormetra.publiccode.util.DensityUtils;
import com.tormetra.wbrowser.BrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts on the content of a data message: a JSON object with a "url" (the key Xiaomi's
 * notifications carry) opens that page in the browser, the way a tapped Xiaomi notification does.
 * Any other content is only shown, by the notification the service posts.
 */
public class PushHandler {

    public static void handle(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String url;
        try {
            url = new JSONObject(content).optString("url");
        } catch (JSONException e) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        DensityUtils.startActivity(context, intent);
    }
}
