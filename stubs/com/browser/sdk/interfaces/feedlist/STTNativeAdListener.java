// Stand-in for the STT ad SDK's listener for one bound feed ad.
package com.browser.sdk.interfaces.feedlist;

import com.browser.sdk.interfaces.STTAdError;

public interface STTNativeAdListener {

    void onADExposed();

    void onADClicked();

    void onAdError(STTAdError error);
}
