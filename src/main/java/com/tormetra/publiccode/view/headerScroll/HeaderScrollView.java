/*
 * A LinearLayout whose first child is a collapsible header, scrolled out of view by scrolling the
 * layout itself by up to maxScrollY pixels. onMeasure makes the layout taller by that amount, so
 * content below the header still fills the screen once the header is collapsed. dispatchTouchEvent
 * follows the finger, moves the layout during a vertical drag and starts a Scroller fling on
 * release. computeScroll then advances the fling, and passes the remaining upward speed to
 * ScrollContainer once the header is fully collapsed. dispatchTouchEvent sets the gesture state
 * (down point, verticalDrag, downOnHeader) before onInterceptTouchEvent reads it for the same
 * event. scrollTo and scrollBy clamp every move to the header range and report it to
 * OnScrollListener.
 */
package com.tormetra.publiccode.view.headerScroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.tormetra.publiccode.R;

/**
 * 可以折叠头部的页面
 * XML说明
 * top_offset 设置距离顶部距离
 */
public class HeaderScrollView extends LinearLayout {

    /**
     * Finger y of the previous MOVE. The per-move delta is lastY minus the new y: from 500 to 480
     * gives +20, which scrolls up and collapses the header.
     */
    private float lastY;
    private float downX;
    private float downY;

    /**
     * Gives access to the inner scrollable content: whether it sits at its top, and where a
     * leftover fling is handed.
     */
    private ScrollContainer scrollContainer;
    private OnScrollListener scrollListener;

    /**
     * 顶部视图
     */
    private View headView;


    /**
     * 是否屏蔽此次事件
     */
    private boolean touchIgnored;
    /**
     * Set in dispatchTouchEvent once vertical travel passes touchSlop and exceeds horizontal
     * travel. It is cleared when horizontal travel dominates.
     */
    private boolean verticalDrag;
    /**
     * Gates finger scrolling and flings. setCurrentScrollableContainer sets it back to true.
     */
    private boolean scrollEnabled = true;


    private int touchSlop;
    /** 最小滑动速度 */
    private int minFlingVelocity;
    /** 最大滑动速度 */
    private int maxFlingVelocity;

    /** 底部最滑动距离 */
    private int minScrollY = 0;
    /**
     * Scroller y at the previous computeScroll frame, used to move by per-frame deltas during a
     * downward fling.
     */
    private int lastScrollY;
    /**
     * The clamped y last passed to scrollTo. isAtTop and the fling stop test compare against it.
     */
    private int currentScrollY;
    /**
     * 距离顶部的偏移量（像素）
     */
    private int topOffset = 0;

	/*
     * 滑动方向：0 水平，1 竖直
	 */
    int scrollDirection = 0;

    /** 头部高度 */
    private int headHeight;
    /** 顶部最滑动距离 */
    private int maxScrollY = 0;


    /** The Scroller for scrolling */
    private Scroller scroller;

    /** 按下位置是否在头部视图内 */
    private boolean downOnHeader;

    /** Object of {@link VelocityTracker} for detecting gesture */
    private VelocityTracker velocityTracker;

    /** Constant of {@link #scrollState} : fling upward */
    private static final int SCROLL_STATE_FLING_UP = 0x01;

    /** Constant of {@link #scrollState} : fling downward */
    private static final int SCROLL_STATE_FLING_DOWN = 0x02;

    /** SDK version */
    private int sdkVersion;

    /** stores current status of scrolling */
    private int scrollState;

    /**
     * Held only while the top offset is read in the constructor, and recycled right after.
     */
    private TypedArray styleAttrs;

    public HeaderScrollView(Context context) {
        this(context, null);
    }

    public HeaderScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        styleAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.CTTourHeaderScrollView);
        // Dimension read in pixels. The current value, 0, is the default when the attribute is
        // absent.
        topOffset = styleAttrs.getDimensionPixelSize(R.styleable.CTTourHeaderScrollView_top_offset, topOffset);
        styleAttrs.recycle();

        scroller = new Scroller(context);
        scrollContainer = new ScrollContainer();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
    }


    /**
     * Returns the tracker to the system pool. The next event lazily obtains a fresh one through
     * trackVelocity.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int difference(int minuend, int subtrahend) {
        return minuend - subtrahend;
    }

    /**
     * Update the flag of downOnHeader
     */
    private void updateDownOnHeader(final int downY, final int headerLayoutHeight, final int scrollY) {
        // downY is relative to the view, so adding scrollY gives a content position. Example:
        // header 300, scrolled 200, touch at 90 gives 290, which is at most 300, so the touch is
        // on the header.
        downOnHeader = downY + scrollY <= headerLayoutHeight;
    }

    /**
     * From API 14 on, this returns the Scroller's current speed and ignores the arguments. Before
     * that, it returns the remaining distance divided by the remaining milliseconds.
     */
    @SuppressLint("NewApi")
    private int getScrollVelocity(final int diff, final int duration) {
        if (scroller == null) {
            return 0;
        }
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (int) scroller.getCurrVelocity();
        }

        return diff / duration;
    }

    /**
     * Every dispatched event is added, so the tracker covers the whole gesture from DOWN to UP.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }


    // 判断网络是否连接
    public  static boolean isNetworkAvailable(Context context) {
        // Returns true when the connectivity service reports an active network. A null context, or
        // no active network, gives false.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {// 判断所有网络是否可用
                return true;
            }
        }
        return false;
    }

    /**
     * Called while drawing for each animation frame, until the Scroller reports it has finished.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int scrollY = scroller.getCurrY();

            // Upward fling: the layout follows the Scroller until the header is fully collapsed.
            // At that point the remaining distance and time go to the inner container, and this
            // animation stops.
            if (scrollState == SCROLL_STATE_FLING_UP) {
                if (isAtTop()) {
                    // Distance still to travel is the final y minus the current y. The remaining
                    // time is the total duration minus the elapsed time.
                    final int diff = difference(scroller.getFinalY(), scrollY);
                    final int duration = difference(scroller.getDuration(), scroller.timePassed());

                    scrollContainer.fling(getScrollVelocity(diff, duration), diff, duration);
                    scroller.abortAnimation();
                    return;
                } else {
                    scrollTo(0, scrollY);
                    invalidate();
                }
            } else {
                // 如果顶部可见，则让它滚动
                if (scrollContainer.isContainerAtTop() || downOnHeader) {
                    final int diff = scrollY - lastScrollY;
                    scrollTo(0, getScrollY() + diff);

                    // Stops once the header is fully revealed, because clamping would otherwise
                    // keep the animation running with no visible effect.
                    if (currentScrollY <= minScrollY) {
                        scroller.abortAnimation();
                        return;
                    }
                }

                invalidate();
            }

            // Kept for the next frame's delta. It is skipped on the paths that abort and return.
            lastScrollY = scrollY;
        }
    }

    /**
     * Android calls this from super.dispatchTouchEvent, after dispatchTouchEvent below has already
     * updated verticalDrag for this event. Returning true takes the gesture away from the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        final float dx = Math.abs(x - downX);
        final float dy = Math.abs(y - downY);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIgnored = false;
                verticalDrag = false;
                downX = x;
                downY = y;
                lastY = y;
                updateDownOnHeader((int) downY, headHeight, getScrollY());
                scroller.abortAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchIgnored) {
                    lastY = y;

                    if (dx > touchSlop && dx > dy) {
                        scrollDirection = 0;
                    } else if (dy > touchSlop && dy > dx) {
                        scrollDirection = 1;
                    }
                    // The same test as the scrolling condition in dispatchTouchEvent. A vertical
                    // drag is taken from the children when the layout is able to move the header.
                    if (verticalDrag && (!isAtTop() || scrollContainer.isContainerAtTop() || (downOnHeader))) {
                        if (scrollDirection > 0)
                            return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Sees every event before the children or onInterceptTouchEvent do, so the header keeps
     * scrolling even when a child would consume the touch. dx and dy are measured from the last
     * DOWN point.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();

        final float dx = Math.abs(x - downX);
        final float dy = Math.abs(y - downY);

        trackVelocity(ev);

        switch (ev.getAction()) {
            //按下事件
            case MotionEvent.ACTION_DOWN:
                touchIgnored = false;
                verticalDrag = false;
                downX = x;
                downY = y;
                lastY = y;
                updateDownOnHeader((int) downY, headHeight, getScrollY());
                scroller.abortAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchIgnored) {
                    float offsetY = lastY - y;
                    lastY = y;

                    if (dx > touchSlop && dx > dy) {
                        verticalDrag = false;
                    } else if (dy > touchSlop && dy > dx) {
                        verticalDrag = true;
                    }

                    // Scrolling is allowed while the header is not fully collapsed, while the
                    // inner content is at its top (so pulling down reveals the header), or while
                    // the touch began on the header.
                    if (verticalDrag && (!isAtTop() || scrollContainer.isContainerAtTop() || (downOnHeader))) {
                        if (scrollEnabled) {
                            // Rounds the offset to nearest in both directions; scrollBy clamps the
                            // result to the header range.
                            scrollBy(0, Math.round(offsetY));
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (verticalDrag && scrollEnabled) {
                    // calculate velocity
                    final float velocityY;
                    // Velocity is in pixels per 800 ms, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(800, maxFlingVelocity);
                    velocityY = velocityTracker.getYVelocity();

                    // send the scroller running
                    scrollState = velocityY > 0 ? SCROLL_STATE_FLING_DOWN : SCROLL_STATE_FLING_UP;
                    // Velocity is negated because the scroll offset grows opposite to finger
                    // motion. The bounds are effectively unlimited, so scrollTo does the clamping
                    // during computeScroll.
                    scroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0,-Integer.MAX_VALUE, Integer.MAX_VALUE);

                    lastScrollY = getScrollY();
                    invalidate();

                    // After a real drag involving the header, the children get CANCEL instead of
                    // UP, so they do not treat the release as a click. The original action is
                    // restored on the event afterwards.
                    if ((dx > touchSlop || dy > touchSlop) && (downOnHeader || !isAtTop())) {
                        final int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean handled = super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        recycleVelocityTracker();
                        return handled;
                    }
                }
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Any exception from child dispatch is printed and swallowed. Returning true keeps this
        // layout receiving the rest of the gesture.
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * Scroll distance at which the header counts as collapsed: header height minus topOffset.
     */
    public int getMaxY() {
        return maxScrollY;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The first child is the header. Making it clickable ensures touches on it take part in
        // the gesture.
        headView = getChildAt(0);
        if (headView != null && !headView.isClickable()) {
            headView.setClickable(true);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires at least one child. The header is measured at the given width and an
        // unconstrained height offset of 0.
        headView = getChildAt(0);
        measureChildWithMargins(headView, widthMeasureSpec, 0, 0, 0);
        headHeight = headView.getMeasuredHeight();
        // Example: a 400 px header with topOffset 100 gives maxScrollY 300. A 1000 px parent
        // height is then measured as exactly 1300.
        maxScrollY = headHeight - topOffset;

        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxScrollY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollBy(int x, int y) {
        // The relative move is turned into an absolute target, clamped, and turned back. Example:
        // scrollY 250, max 300, y 80 gives a target of 330, clamped to 300, so the actual move is
        // 50.
        y += getScrollY();

        if (y >= maxScrollY) {
            y = maxScrollY;
        } else if (y <= minScrollY) {
            y = minScrollY;
        }

        y -= getScrollY();

        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to the range minScrollY to maxScrollY, so callers and flings can overshoot
        // without moving the header past its ends.
        if (y >= maxScrollY) {
            y = maxScrollY;
        } else if (y <= minScrollY) {
            y = minScrollY;
        }

        currentScrollY = y;

        // The listener gets the clamped y on every call, including repeated values, before the
        // view actually moves.
        if (scrollListener != null) {
            scrollListener.onScroll(y, maxScrollY);
        }

        super.scrollTo(x, y);
    }

    /**
     * Switches which inner content the fling hand-off and top checks use.
     */
    public void setCurrentScrollableContainer(ScrollContainer.ContainerListener container) {
        scrollContainer.setContainerListener(container);
        scrollEnabled = true;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * maxScrollY is recomputed only in onMeasure, so a new offset takes effect at the next measure
     * pass.
     */
    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    /**
     * True when the header is fully collapsed, leaving only topOffset pixels visible. Before the
     * first measure, both values are 0, so it is true.
     */
    public boolean isAtTop() {
        return currentScrollY == maxScrollY;
    }


    //滑动监听
    public interface OnScrollListener {

        /**
         * currentY runs from minScrollY to maxY.
         */
        void onScroll(int currentY, int maxY);
    }

}
