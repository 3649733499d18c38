/*
 * A RelativeLayout that follows the finger while dragged inside its parent and, when released,
 * bounces back to whichever side edge is nearer. All of this happens in dispatchTouchEvent before
 * the event reaches children. ACTION_DOWN caches the parent's size and window top, which
 * ACTION_MOVE uses to clamp the position and ACTION_UP uses to pick a side. ACTION_UP also sets
 * the shared static DisplayUtil.isDragged to mark the gesture as a drag or a tap.
 */
package com.ld.app.yiliubagame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.ld.app.yiliubagame.util.DisplayUtil;

public class MyRelativeLayout extends RelativeLayout {
    /**
     * Parent measurements are refreshed on every ACTION_DOWN and stay zero until the first touch.
     */
    int parentWidth = 0;
    int parentHeight = 0;
    int parentTopInWindow = 0;

    /**
     * Updated only by accepted moves, so at ACTION_UP it holds the last in-band finger position.
     */
    float lastRawX;//参照物为屏幕的坐标
    float lastRawY;
    float targetY = 0;
    /**
     * Kept from ACTION_DOWN to measure total vertical travel for the drag flag.
     */
    float downRawY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下
                lastRawX = rawX;
                lastRawY = rawY;
                downRawY = rawY;
                ViewGroup parent = (ViewGroup) getParent();
                if (null != parent) {
                    int[] location = new int[2];
                    //得到在window的坐标
                    parent.getLocationInWindow(location);
                    //得到父布局的高度
                    parentHeight = parent.getMeasuredHeight();
                    //得到父布局的宽度
                    parentWidth = parent.getMeasuredWidth();

                    parentTopInWindow = location[1];
                }

                break;
            case MotionEvent.ACTION_UP://手指抬起
                int parentCenterX = parentWidth / 2;
                // Compares the screen X with half the parent width, e.g. width 1080 gives 540, so
                // a finger at 600 sends the view to the right edge.
                if (lastRawX <= parentCenterX) {
                    animate()
                            .setInterpolator(new BounceInterpolator())
                            .setDuration(500)
                            .x(DisplayUtil.dpToPx(14, context))
                            .start();
                } else {
                    animate()
                            .setInterpolator(new BounceInterpolator())
                            .setDuration(500)
                            .x(parentWidth - getWidth() - DisplayUtil.dpToPx(14, context))
                            .start();
                }
                // Only vertical travel of more than 30 pixels counts as a drag, and horizontal
                // movement is ignored.
                if (Math.abs(rawY - downRawY) > 30) {
                    DisplayUtil.isDragged = true;
                } else {
                    DisplayUtil.isDragged = false;
                }

                break;
            case MotionEvent.ACTION_MOVE://手指拖动
                // 只在父布局的纵向范围内跟随手指移动
                if (rawY >= parentTopInWindow && rawY <= parentHeight + parentTopInWindow) {
                    float dx = rawX - lastRawX;
                    float dy = rawY - lastRawY;
                    float newX = getX() + dx;
                    float newY = getY() + dy;
                    float maxX = parentWidth - getWidth();
                    float maxY = parentHeight - getHeight();
                    // 限制在父布局范围内
                    if (newX < 0) {
                        newX = 0;
                    } else if (newX > maxX) {
                        newX = maxX;
                    }
                    if (newY < 0) {
                        newY = 0;
                    } else if (newY > maxY) {
                        newY = maxY;
                    }
                    setX(newX);
                    String log = "dispatchTouchEvent: " + newY + "     "
                            + (parentHeight - DisplayUtil.dpToPx(18, context));
                    // This 18dp floor is applied after the clamp, so at density 3 a newY of 20
                    // becomes 54.
                    if (newY < DisplayUtil.dpToPx(18, context)) {
                        targetY = DisplayUtil.dpToPx(18, context);
                    } else {
                        targetY = newY;
                    }
                    setY(targetY);
                    lastRawX = rawX;
                    lastRawY = rawY;
                }
                break;
        }
        // Forwarding every event keeps children receiving touches, and their result is returned.
        return super.dispatchTouchEvent(event);
    }



    /**
     * Kept for the dp-to-pixel conversions.
     */
    private Context context;

    public MyRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
