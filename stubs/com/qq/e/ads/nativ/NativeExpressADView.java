// Stand-in for the Tencent GDT ad SDK's feed ad view: a plain grey box. render() reports success and exposure;
// a tap reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    private static final int DEFAULT_HEIGHT_DP = 80;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int height = size.height > 0 ? size.height : DEFAULT_HEIGHT_DP;
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (height * density));
        setOnClickListener(v -> listener.onADClicked(this));
    }

    /**
     * This always reports success and then exposure, whereas the GDT SDK renders the ad first and
     * may report onRenderFail.
     */
    public void render() {
        handler.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }
}
