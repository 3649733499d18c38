/*
 * A ViewPager whose paging by touch can be switched off. When disabled, it neither intercepts nor
 * handles touches, so they pass on to other handlers.
 */
package com.tormetra.publiccode.view.headerScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewpagerNewsTab extends ViewPager {
    private boolean vpScrollEnabled = true;   // 是否可以滚动

    public ViewpagerNewsTab(Context context) {
        super(context);
    }

    public ViewpagerNewsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so ViewPager's own handling does not run while disabled.
        return vpScrollEnabled && super.onInterceptTouchEvent(event);
    }

    // onInterceptTouchEvent 父ViewGroup
    // onTouchEvent 当前视图
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return vpScrollEnabled && super.onTouchEvent(event);
    }

    /**
     * 外部设置是否可以滚动
     *
     * @param enabled
     */
    public void setVpScanScroll(boolean enabled) {
        // Takes effect from the next touch event.
        vpScrollEnabled = enabled;
    }
}
