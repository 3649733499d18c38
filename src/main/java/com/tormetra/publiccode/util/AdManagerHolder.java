/*
 * Keeps one TTAdManager in a static field that init creates on first call; later init calls keep
 * the first manager, and the shared lock makes init and get agree across threads.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/** Starts the Pangle (csj) ad SDK once and hands out its manager. */
public class AdManagerHolder {

    private static TTAdManager manager;

    public static synchronized void init(Context context) {
        if (manager == null) {
            manager = new TTAdManager();
        }
    }

    /** The SDK's manager, or null before {@link #init(Context)}. */
    public static synchronized TTAdManager get() {
        return manager;
    }

    /** Same as {@link #get()}. */
    public static TTAdManager getManager() {
        return get();
    }
}
