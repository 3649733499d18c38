/*
 * A ScrollView that reports scroll progress to one NovelScrollListener and tracks whether the user
 * is scrolling. Each finger move sets the flag, and each scroll change reschedules a 200 ms
 * message that clears it. Each scroll change also checks for being near the bottom, for the
 * direction of the move and for the top.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.tormetra.publiccode.noveltranscode.NovelScrollListener;
import com.tormetra.publiccode.util.DensityUtils;

/**
 * 小说阅读自定义ScrollView
 */
public class SmartNovelScrollView extends ScrollView {

    private final int scrollIdleMessage = 101;

    private boolean scrolling = false;

    private Context context;

    private Handler scrollIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrolling = false;
        }
    };

    public boolean getViewScrolling() {
        return scrolling;
    }

    public SmartNovelScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public SmartNovelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SmartNovelScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private NovelScrollListener scrollListener;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Removing every pending message before posting a new one leaves a single timer, so
        // scrolling clears 200 ms after the last scroll change, not the first.
        scrollIdleHandler.removeCallbacksAndMessages(null);
        scrollIdleHandler.sendEmptyMessageDelayed(scrollIdleMessage, 200);
        View view = getChildAt(0);
        // Fires when the visible bottom is within half a screen of the child's end: with a 5000 px
        // child and a 2000 px screen the limit is 4000, so an 1800 px view triggers once scrollY
        // reaches 2200, and both calls repeat on every change inside that zone.
        if (view != null && (view.getMeasuredHeight() - (DensityUtils.getScreenHeight(context) / 2) <= getScrollY() + getHeight())) {
            if (scrollListener != null) {
                scrollListener.onReachBottom();
                scrollListener.onLoadMore();
            }
        }
        if (scrollListener == null) {
            return;
        }
        // Moves of 2 dp or less report no direction; if dp2px gives 6 px, a 5 px change calls
        // neither method.
        if (oldt < t) {
            if (t - oldt > DensityUtils.dp2px(context, 2)) {
                scrollListener.onScrollUp(t);
            }
        } else if (oldt > t) {
            if (oldt - t > DensityUtils.dp2px(context, 2)) {
                scrollListener.onScrollDown();
            }
        }
        if (getScrollY() == 0) {
            scrollListener.onScrollTop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrolling = true;
        }
        return super.onTouchEvent(ev);
    }

    public void setScanScrollChangedListener(NovelScrollListener listener) {
        this.scrollListener = listener;
    }

}
