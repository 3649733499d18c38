/*
 * Watches every touch passing through the layout and reports gestures through two optional
 * callbacks while always handing the event on to its children. The down event records the start
 * point and which edge it began on; move events compare vertical travel against a moving reference
 * to show or hide the toolbars; the up event decides whether the whole gesture was an edge swipe.
 * toolbarsShown remembers the last reported state so the callback fires only on a real change.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds the page area and watches the touches that pass through it, without taking them from its
 * children. Dragging the content up asks for the toolbars to hide, dragging it down asks for them
 * back; a swipe in from the left edge asks for the home page and one in from the right edge for
 * the web page.
 */
public class MyNestedScrollParent extends LinearLayout {

    public interface OnChangePageCallback {
        /**
         * @param currentPageType 0 for the home page, 1 for the web page
         */
        void onChangePage(int currentPageType);
    }

    public interface OnShowHideAnimationCallback {
        /**
         * @param visibility View.VISIBLE to show the toolbars, View.GONE to hide them
         */
        void onShowHide(int visibility);
    }

    private OnChangePageCallback changePageCallback;
    private OnShowHideAnimationCallback showHideCallback;
    /**
     * The platform's scaled touch slop, used times three as the vertical threshold.
     */
    private final int touchSlop;
    /**
     * Width of the edge strip, 24dp in pixels, where a page-change swipe must begin.
     */
    private final int edgeWidth;
    /**
     * downX and downY hold where the gesture started; lastY is the vertical reference, moved each
     * time the toolbars flip.
     */
    private float downX, downY, lastY;
    private boolean fromLeftEdge, fromRightEdge;
    /**
     * Starts true so the first upward drag reports a hide and a first downward drag reports
     * nothing.
     */
    private boolean toolbarsShown = true;

    public MyNestedScrollParent(Context context) {
        this(context, null);
    }

    public MyNestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeWidth = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnChangePageCallback(OnChangePageCallback callback) {
        changePageCallback = callback;
    }

    public void setOnShowHideAnimationCallback(OnShowHideAnimationCallback callback) {
        showHideCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // The edges are judged only at the down event; a finger that later moves over an
                // edge does not count.
                fromLeftEdge = downX < edgeWidth;
                fromRightEdge = downX > getWidth() - edgeWidth;
                break;
            case MotionEvent.ACTION_MOVE:
                // Three slops of mostly vertical movement since the last change flip the toolbars
                // once; the reference point then moves, so a long drag reports only once.
                float dy = ev.getY() - lastY;
                // With a slop of 8px the drag must exceed 24px and also exceed the horizontal
                // travel from the down point; a positive dy, finger moving down, shows the
                // toolbars.
                if (Math.abs(dy) > touchSlop * 3 && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    setToolbarsShown(dy > 0);
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Measured from the down point to the lift, so only the net movement of the whole
                // gesture counts.
                float dx = ev.getX() - downX;
                // An edge swipe must cross a third of the width and be mostly horizontal.
                if (Math.abs(dx) > getWidth() / 3f && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)
                        && changePageCallback != null) {
                    // On a 900px wide view, a left-edge swipe of +400px with 100px vertical drift
                    // passes (400 > 300 and 400 > 200) and asks for the home page.
                    if (fromLeftEdge && dx > 0) {
                        changePageCallback.onChangePage(0);
                    } else if (fromRightEdge && dx < 0) {
                        changePageCallback.onChangePage(1);
                    }
                }
                break;
            default:
                break;
        }
        // The gesture is only observed; the event always goes on to the children and their result
        // is returned.
        return super.dispatchTouchEvent(ev);
    }

    private void setToolbarsShown(boolean shown) {
        // Repeated requests for the same state are dropped, so a long drag reports once.
        if (shown == toolbarsShown) {
            return;
        }
        toolbarsShown = shown;
        if (showHideCallback != null) {
            showHideCallback.onShowHide(shown ? View.VISIBLE : View.GONE);
        }
    }
}
