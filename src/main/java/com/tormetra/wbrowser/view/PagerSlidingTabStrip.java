/*
 * Keeps a horizontally scrolling row of title views, one per page of a ViewPager, and paints a
 * full-width underline plus an indicator under the selected title. The inner PageListener writes
 * the current position and scroll offset that onDraw and updateTabs read, scrolls the row to keep
 * the current title in view, and forwards every pager event to an optional delegate. Styling
 * setters may come before or after setViewPager: updateTabs reapplies layout, size, colour and
 * selection to whatever titles exist, and the indicator setters only redraw.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of page titles above a ViewPager. Tapping a title selects its page; the indicator under
 * the titles follows the pager while it scrolls. Sizes are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * Gets every pager event after the strip has handled it; null means none.
     */
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Index of the page the indicator starts from; during a scroll it is the left page of the
     * pair.
     */
    private int currentPosition;
    /**
     * Fraction 0..1 of the way from currentPosition towards the next page, reset to 0 when a page
     * is selected.
     */
    private float currentOffset;
    /**
     * True gives every title an equal share of the width; false sizes each to its text.
     */
    private boolean shouldExpand;
    /**
     * Null keeps the TextView's default colour, since updateTabs only applies a non-null list.
     */
    private ColorStateList textColor;
    private int textSize;
    private int indicatorColor = Color.BLUE;
    private int indicatorHeight;
    private int indicatorInterval;
    private int underlineColor = Color.LTGRAY;
    private int underlineHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // The strip paints in onDraw, which a ViewGroup skips unless this flag is cleared.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Together with setFillViewport(true) the container is at least as wide as the strip, so
        // expanded titles can share its width.
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults: a 2dp indicator, a 1dp underline and 14sp text, all turned into pixels.
        indicatorHeight = (int) (2 * density);
        underlineHeight = (int) density;
        textSize = (int) (14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before setViewPager there are no titles, so only the flag is stored and later applied by
        // updateTabs.
        updateTabs();
    }

    /**
     * @param resId a colour or colour-state-list resource; the selected tab takes its selected colour
     */
    public void setTextColorResource(int resId) {
        textColor = ContextCompat.getColorStateList(getContext(), resId);
        updateTabs();
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabs();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    /**
     * @param intervalPx space left between the indicator and each side of its tab
     */
    public void setIndicatorInteval(int intervalPx) {
        indicatorInterval = intervalPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    /**
     * Builds one title per page of the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager's adapter is read directly, so a pager without one throws here.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            // Reads the field, not the parameter, so a later setViewPager call points existing
            // clicks at the new pager.
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            tabsContainer.addView(tab);
        }
        // The strip starts at the pager's page without waiting for a page event.
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Expanded titles get width 0 with weight 1, so three titles on a 900px strip are
            // 300px each.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The size is applied in pixels, not scaled again as sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            // Selection drives the colour-state list, so the current title takes its selected
            // colour.
            tab.setSelected(i == currentPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the container, which may be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        // Without titles only the underline is drawn.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // The indicator slides from the current tab towards the next one by the scroll offset.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Current title at 0..200, next at 200..400, offset 0.25: the indicator spans 50..250.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        // The interval is cut from both sides, so a 16px interval narrows a 200px indicator to
        // 168px.
        canvas.drawRect(left + indicatorInterval, height - indicatorHeight,
                right - indicatorInterval, height, paint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Puts the current title a third of the strip's width in from its left edge;
                // smoothScrollTo keeps the result within range.
                smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
            }
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0;
            // Selection refreshes every title's selected state and redraws the indicator at the
            // new page.
            updateTabs();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
