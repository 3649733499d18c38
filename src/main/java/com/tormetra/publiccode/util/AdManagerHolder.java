package com.tormetra.publiccode.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tormetra.publiccode.R;

/** Starts the Pangle (csj) ad SDK once and hands out its manager. */
public class AdManagerHolder {

    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        Context app = context.getApplicationContext();
        TTAdSdk.init(app, new TTAdConfig.Builder()
                .appId(app.getString(R.string.publiccode_csj_appid))
                .appName(app.getString(R.string.app_name))
                .build());
        initialized = true;
    }

    /** The SDK's manager, or null before {@link #init(Context)}. */
    public static synchronized TTAdManager get() {
        return initialized ? TTAdSdk.getAdManager() : null;
    }

    /** Same as {@link #get()}. */
    public static TTAdManager getManager() {
        return get();
    }
}
