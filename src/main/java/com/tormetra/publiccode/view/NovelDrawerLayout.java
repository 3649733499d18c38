/*
 * A DrawerLayout that intercepts a touch only once it has moved past the touch slop in a clearly
 * horizontal direction, leaving vertical and diagonal drags to its children. It also swallows
 * IllegalArgumentException from the base touch handling and returns false. The position saved on
 * ACTION_DOWN is the reference point for every later move.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.drawerlayout.widget.DrawerLayout;

public class NovelDrawerLayout extends DrawerLayout {
    private float downX;
    private float downY;
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public NovelDrawerLayout(Context context) {
        this(context, null);
    }

    public NovelDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            float moveX = ev.getX();
            float moveY = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = moveX;
                    downY = moveY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int absX = (int) Math.abs(moveX - downX);
                    int absY = (int) Math.abs(moveY - downY);
                    // Squared distances are compared to avoid a square root. With a slop of 16, a
                    // move of 12 by 12 gives 288, which is above 256, so it counts as a move.
                    boolean shouldMove = (absX * absX + absY * absY) > (touchSlop * touchSlop);
                    // 移动超过阈值后，只拦截明显的横向滑动
                    if (shouldMove) {
                        // Horizontal travel must exceed four times the vertical travel: 40 by 9
                        // intercepts since 40 > 36, while 40 by 10 returns false.
                        return absX > absY * 4;
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ignore) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ignore) {
            return false;
        }
    }
}
