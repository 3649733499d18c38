/*
 * Loads a full-screen video ad through the csj SDK and shows it on the activity's UI thread once
 * its media is cached. State is guarded by this object's lock. Each showAd raises a generation
 * number, and a load result is kept only if no newer showAd or release came in the meantime, so at
 * most one ad waits in pendingAd. The ad is taken out of pendingAd before it is shown, so a second
 * cache callback shows nothing.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tormetra.publiccode.R;

/**
 * Shows the full-screen video ad the browser puts up on its own (type 2: coming back after a
 * long absence). A loaded ad is shown as soon as it is cached.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();
    private TTFullScreenVideoAd pendingAd;
    /** Bumped by release, so loads started before it are not shown. */
    private int generation;

    public static AdManager getInstance() {
        return instance;
    }

    public synchronized void showAd(final Activity activity, int type) {
        // Returning here leaves the generation unchanged, so a load that is already running can
        // still be shown.
        if (activity == null || BrowserUtil.isAdDisabled(activity)) {
            return;
        }
        TTAdManager manager = AdManagerHolder.get();
        if (manager == null) {
            return;
        }
        // Read under the lock; a later showAd or release raises generation, and this load's result
        // is then thrown away.
        final int loadGeneration = ++generation;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.csj_fullscreenvideo_id))
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        TTAdNative adNative = manager.createAdNative(activity);
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                synchronized (AdManager.this) {
                    if (loadGeneration == generation) {
                        pendingAd = ad;
                    }
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                final TTFullScreenVideoAd ad;
                synchronized (AdManager.this) {
                    ad = pendingAd;
                    pendingAd = null;
                }
                // Checked again when the media is cached, because loading takes time and the
                // activity may have finished in the meantime.
                if (ad != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> ad.showFullScreenVideoAd(activity));
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    /** Drops an ad that is loaded but not shown yet and ignores loads still running. */
    public synchronized void release() {
        pendingAd = null;
        generation++;
    }
}
