// Stand-in for the STT ad SDK's feed ad: a placeholder with no text or image. bindView() makes the app's
// own row the ad: taps on the given views report clicks, and showing it reports an exposure.
package com.browser.sdk.interfaces.feedlist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class STTNativeAdData {

    STTNativeAdData() {
    }

    /** Placeholder ads are never recycled. */
    public boolean isRecycled() {
        return false;
    }

    public String getDesc() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    /** Needed by a real ad to open its landing page; the placeholder has none. */
    public void bindActivity(Activity activity) {
    }

    /**
     * Returns rootView itself: the placeholder adds no badge of its own, so container and params
     * (where a real ad puts its badge) are not used.
     */
    public View bindView(View rootView, ViewGroup container, FrameLayout.LayoutParams params,
                         List<View> clickableViews, STTNativeAdListener listener) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> listener.onADClicked());
        }
        new Handler(Looper.getMainLooper()).post(listener::onADExposed);
        return rootView;
    }
}
