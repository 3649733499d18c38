// Stand-in for the Tencent GDT ad SDK's feed ad loader: loadAD(n) hands the listener n placeholder views,
// on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    private final Context context;
    private final ADSize size;
    private final NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.listener = listener;
    }

    /** Placeholder views play no video. */
    public void setVideoOption(VideoOption option) {
    }

    /** Placeholder views play no video. */
    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * Unlike the GDT SDK, which requests ads for posId from its server and may answer with onNoAD,
     * this always hands over placeholder views, one even for a count of 0 or less.
     */
    public void loadAD(int count) {
        List<NativeExpressADView> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(count, 1); i++) {
            ads.add(new NativeExpressADView(context, size, listener));
        }
        handler.post(() -> listener.onADLoaded(ads));
    }

    public interface NativeExpressADListener {
        void onADClicked(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADLoaded(List<NativeExpressADView> adList);

        void onADOpenOverlay(NativeExpressADView adView);

        void onNoAD(AdError adError);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);
    }
}
