// Stand-in for the STT ad SDK's feed load listener.
package com.browser.sdk.interfaces.feedlist;

import com.browser.sdk.interfaces.STTAdError;

import java.util.List;

public interface STTFeedListNativeAdListener {

    void onAdError(STTAdError error);

    void onAdLoaded(List<STTNativeAdData> ads);
}
