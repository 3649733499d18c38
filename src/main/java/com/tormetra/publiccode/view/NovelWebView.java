/*
 * A web view that reports taps to an OnTapListener, split by whether the finger lifted in the
 * bottom quarter of the screen. onTouchEvent saves the raw down position. On up, it counts a tap
 * when the finger moved under 10 raw pixels on each axis. setMyOnClick installs the listener and
 * reads the screen height used for the split.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.tormetra.publiccode.util.DensityUtils;

public class NovelWebView extends MyWebView {
    private float downX, downY;
    /**
     * Stays 0 until setMyOnClick runs; no tap is reported before then because the listener is
     * still null.
     */
    public int screenHeight = 0;
    private OnTapListener tapListener;
    private Context context;

    public NovelWebView(Context context) {
        super(context);

        this.context = context;
    }

    public NovelWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public NovelWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getRawX();
                float upY = event.getRawY();
                //判断是否为点击
                if (tapListener != null && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) { //根据按下到抬起的距离判断是一次点击
                    // Uses integer arithmetic: for a height of 1920 the dividing line is 1440, so
                    // a tap lifting at y 1500 reports area 2.
                    if (upY > (screenHeight / 4) * 3) {
                        tapListener.onTap(2); //点击底栏区域
                    } else {
                        tapListener.onTap(1);
                    }
                }
                break;
        }
        // Events always continue to the WebView, so tap detection never consumes the gesture.
        return super.onTouchEvent(event);
    }

    public void setMyOnClick(OnTapListener tapListener) {
        this.tapListener = tapListener;
        screenHeight = DensityUtils.getScreenHeight(context);
    }

    public interface OnTapListener {
        void onTap(int area); //1:点击底栏以外区域  2：点击底栏
    }
}
