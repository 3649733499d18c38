/*
 * Turns raw scroll offsets and touches into reader events. onScrollChanged reports when a scroll
 * starts, reports bottom, direction and top events, and leaves the end of the scroll to a 200 ms
 * idle task. onTouchEvent follows the finger, so the idle task can tell drag scrolls from others
 * and a touch that never leaves the slop counts as a tap.
 */
package com.tormetra.publiccode.noveltranscode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.tormetra.publiccode.noveltranscode.ScrollListener;

/**
 * 小说阅读页的 ScrollView：报告滚动（到底、滚动、停止、到顶）和点击的区域
 */
public class SmartScrollView extends ScrollView {
    private static final long IDLE_DELAY = 200;

    private ScrollListener scrollListener;
    private ScrollCallback tapCallback;
    /**
     * Distance in pixels that a finger may drift and still count as a tap, taken from the
     * platform's scaled touch slop.
     */
    private final int touchSlop;
    private float downX, downY;
    /** a finger is down */
    private boolean touching;
    /** the finger moved beyond the touch slop since the last down */
    private boolean moved;
    /** a finger drag scrolled the content and its stop has not been reported yet */
    private boolean dragScroll;
    /**
     * True from the first scroll change until idleCheck runs, so onScrollStateChanged(1) fires
     * once per burst of scrolling, not on every pixel.
     */
    private boolean scrolling;

    /**
     * Runs 200 ms after the last scroll change. The stop is reported to onScrollStopped only for
     * scrolls a finger started; paging by tap or volume key does not count.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            if (scrollListener == null) {
                return;
            }
            scrollListener.onScrollStateChanged(0);
            if (dragScroll) {
                dragScroll = false;
                scrollListener.onScrollStopped();
            }
        }
    };

    public interface ScrollCallback {
        /**
         * @param mode 2 点击了底部四分之一，1 点击了其他区域
         */
        void onTap(int mode);
    }

    public SmartScrollView(Context context) {
        this(context, null);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScanScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setMyOnClick(ScrollCallback callback) {
        this.tapCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        if (!scrolling) {
            scrolling = true;
            scrollListener.onScrollStateChanged(1);
        }
        if (touching) {
            // A change while the finger is down marks the scroll as a drag; a fling that goes on
            // after the finger lifts keeps the flag that was set earlier.
            dragScroll = true;
        }
        // Removing before posting keeps only one check pending, so the stop is reported 200 ms
        // after the last change, not after the first.
        removeCallbacks(idleCheck);
        postDelayed(idleCheck, IDLE_DELAY);
        // Less than half a viewport of content left below the visible part.
        View child = getChildAt(0);
        // Example: content 3000 px tall in a 1000 px view gives 2500 <= t + 1000, which holds from
        // t = 1500. It then fires again on every later change, so listeners must cope with
        // repeats.
        if (child != null && child.getMeasuredHeight() - getHeight() / 2 <= t + getHeight()) {
            scrollListener.onScrolledToBottom();
            scrollListener.onLoadMore();
        }
        int dy = t - oldt;
        // The limit is 2dp in pixels; smaller steps, such as the last frames of a fling, are not
        // reported.
        if (Math.abs(dy) > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics())) {
            scrollListener.onScrolled(dy);
        }
        if (t == 0) {
            scrollListener.onScrolledToTop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touching = true;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!moved && tapCallback != null) {
                    // The split point uses integer math: with a height of 1000 px it is 750, so a
                    // release at y 751 reports 2 and a release at y 750 reports 1.
                    tapCallback.onTap(ev.getY() > getHeight() * 3 / 4 ? 2 : 1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
