/*
 * Releases all video players, clears the shared video-playing flag and empties Glide's memory
 * cache. A failure while releasing the players is only printed and does not stop the flag reset or
 * the cache clear.
 */
package com.tormetra.wbrowser.utils;

import com.bumptech.glide.Glide;
import com.tormetra.wbrowser.BrowserApplication;

import cn.jzvd.Jzvd;

/**
 * Frees what the browser screen holds when it closes: the video players and the image memory
 * cache. Runs on the main thread.
 */
public class ResourceCleaner {

    public static void clean() {
        try {
            Jzvd.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeatureFlags.videoPlaying = false;
        // The cache clear is skipped while the application context is not set.
        if (BrowserApplication.appContext != null) {
            Glide.get(BrowserApplication.appContext).clearMemory();
        }
    }
}
