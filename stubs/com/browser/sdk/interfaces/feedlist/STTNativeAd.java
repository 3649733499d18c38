// Stand-in for the STT ad SDK's feed loader: load() hands the listener the asked number of placeholder ads,
// on the main thread.
package com.browser.sdk.interfaces.feedlist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class STTNativeAd {

    private final int count;
    private final STTFeedListNativeAdListener listener;

    public STTNativeAd(String posId, int count, STTFeedListNativeAdListener listener) {
        this.count = count;
        this.listener = listener;
    }

    public void load(Activity activity) {
        List<STTNativeAdData> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(count, 1); i++) {
            ads.add(new STTNativeAdData());
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ads));
    }
}
