/*
 * A Scroller that ignores any duration a caller asks for and always runs for 800 ms with its
 * interpolator. attachTo puts it into a ViewPager through reflection, and from then on the pager's
 * scrolls use this timing.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 提示图翻页的滚动器：以给定的插值器、固定 800ms 慢慢翻到下一张
 */
public class PageTransformer extends Scroller {
    private static final int DURATION = 800;

    public PageTransformer(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is thrown away, so a short move and a long jump both take 800 ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    /**
     * ViewPager has no setter for its scroller, so its private field is replaced. On failure the
     * pager keeps its own scroller.
     */
    public void attachTo(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
