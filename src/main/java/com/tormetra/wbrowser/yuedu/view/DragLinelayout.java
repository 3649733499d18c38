/*
 * Makes a LinearLayout, filled from an inflated layout, draggable inside its parent. On the first
 * ACTION_DOWN with a parent attached, onInterceptTouchEvent records the press point and caches the
 * parent's bounds. Once a move passes the slop, it takes over the gesture so that onTouchEvent
 * receives the moves. onTouchEvent then shifts the view with setX/setY and clamps it to the cached
 * bounds. The bounds are read lazily because the parent is not yet measured during construction.
 */
package com.tormetra.wbrowser.yuedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.ActivityUtils;

public class DragLinelayout extends LinearLayout {
	private int maxHeight = 0;
	private int parentTop = 0;

	/** 父窗口宽度  */
	private int parentWidth = 0;

	/** 按下X,Y坐标  */
	private float startX=0;
	private float startY=0;

	/**
	 * Fixed pixel threshold, not scaled by screen density, that a move must exceed on either axis
	 * before children lose the gesture.
	 */
	private int touchSlop=20;

	/**
	 * Bounds are cached once; if the first DOWN finds no parent, the next DOWN tries again.
	 */
	private boolean initialized;

	public DragLinelayout(Context context) {
		this(context, null);
	}

	public DragLinelayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLinelayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.read_background_adjustment_layout, this);
	}

	/**
	 * 分发事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				/** DOWN事件，刷新startX,startY  */
				startX = ev.getX();
				startY = ev.getY();
				if(!initialized){
					ViewGroup parent= (ViewGroup) this.getParent();
					if(parent!=null){
						// Keeps the bottom 160dp of the parent out of reach, e.g. a 1920px parent
						// at 3x density gives maxHeight 1440.
						maxHeight=parent.getMeasuredHeight()-ActivityUtils.dp2px(160);
						parentWidth=parent.getMeasuredWidth();
						parentTop=parent.getTop();
						initialized=true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx=ev.getX()-startX;
				float dy=ev.getY()-startY;
				// Returning true here steals the gesture from a child, e.g. a button, so a small
				// jitter still counts as a tap.
				if(Math.abs(dx)>touchSlop||Math.abs(dy)>touchSlop){
					return true;
				}

				break;
			case MotionEvent.ACTION_UP:
				break;
		}

		return false;
	}

	/**
	 * View的处理事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_MOVE){
			// The press point, taken into the parent's frame (x) and its container's frame (y, as parentTop).
			float px=getX()+startX, py=parentTop+getY()+startY;
			if(px<0||py<parentTop||px>parentWidth||py>(parentTop+maxHeight)){
				/**
				 * 区域超出上下边界，不再偏移
				 */
				super.onTouchEvent(event);
				return true;
			}
			/** MOVE事件中，仅处理该事件  */
			/**
			 * 横向坐标偏移值
			 */
			float x=event.getX()-startX;
			/**
			 * 纵向坐标偏移值
			 */
			float y=event.getY()-startY;

			/** 获取以偏移的X、Y坐标  */
			float nx=getX();
			float ny=getY();

			nx+=x;
			ny+=y;

			/** 计算调整偏移最大值  */
			float maxX=parentWidth-getWidth();
			// With maxHeight 1440 and a 300px tall view, the top may go no lower than 1140.
			float maxY=maxHeight-getHeight();
			if(nx<0f){
				nx=0f;
			}else if(nx>maxX){
				nx=maxX;
			}
			if(ny<0f){
				ny=0f;
			}else if(ny>maxY){
				ny=maxY;
			}
			/** 重新设置偏移  */
			setX(nx);
			setY(ny);
		}

		super.onTouchEvent(event);

		// Consuming every action keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
