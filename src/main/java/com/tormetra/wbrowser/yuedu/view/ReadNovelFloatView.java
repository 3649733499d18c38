/*
 * Provides a floating read-aloud control that is placed in a window through WindowManager. Its
 * pause and close buttons post string events through MessageEvent. Dragging moves the window: DOWN
 * records where inside the view the finger landed, and MOVE keeps that spot under the finger. UP
 * snaps the window to the left or right screen edge and saves the position with ContextHolder.
 * setParams must supply the window's LayoutParams before a drag, since every move and release
 * writes into them.
 */
package com.tormetra.wbrowser.yuedu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormetra.publiccode.util.ContextHolder;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.event.MessageEvent;

//朗读设置框
public class ReadNovelFloatView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Static and overwritten by each construction, so all instances share the size of the latest
	 * one. The value is taken from the inflated root's declared layout params, so it may be a
	 * MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
	 */
	public static int layoutWidth;
	public static int layoutHeight;

	private LinearLayout layout;

	private float rawX, rawY; // 屏幕位置坐标

	private float offsetX, offsetY; // 移动时偏移量

	private float downRawX, downRawY; // 按下时的屏幕位置坐标

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;
	private Context context;

	private ImageView pauseButton;
	private ImageView closeButton;

	public ReadNovelFloatView(Context context) {
		super(context);

		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		View view = LayoutInflater.from(context).inflate(R.layout.read_background_adjustment_layout, this);
		layoutWidth = getChildAt(0).getLayoutParams().width;
		layoutHeight = getChildAt(0).getLayoutParams().height;
		layout = view.findViewById(R.id.read_bg_adjustment_layout);
		closeButton = view.findViewById(R.id.read_qu_speech_close_image_view);
		pauseButton = view.findViewById(R.id.read_qu_speech_pause_image_view);

		pauseButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}


	//用于更新悬浮窗显示
	private void updatePosition() {
		try {
			// Offsets subtract the in-view touch point, e.g. finger at raw 500 pressed 40px into
			// the view gives x=460.
			layoutParams.x = (int) (rawX - offsetX);
			layoutParams.y = (int) (rawY - offsetY);
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//窗口的点击事件，比如暂停可以继续
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.read_qu_speech_pause_image_view: // 暂停或继续朗读
				MessageEvent.post("readAloudPause");
				break;

			case R.id.read_qu_speech_close_image_view: // 停止朗读
				MessageEvent.post("readAloudClose");
				break;
			default:
		}
	}

	// 拖动窗口
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				offsetX = event.getX();
				offsetY = event.getY();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				rawX = event.getRawX();
				rawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				rawX = event.getRawX();
				rawY = event.getRawY();
				updatePosition();
				break;
			case MotionEvent.ACTION_UP:
				// Snaps by the last finger position, not the window's centre: on a 1080px display,
				// releasing at raw x 539 goes left and 540 goes right.
				if (rawX < (windowManager.getDefaultDisplay().getWidth() / 2)) {
					// 移到最左边
					layoutParams.x = 0;
					layoutParams.y = (int) (rawY - offsetY);
					windowManager.updateViewLayout(this, layoutParams);
					// The snapped coordinates are persisted, and the y value is the same one the
					// last MOVE produced.
					ContextHolder.saveX(context, layoutParams.x);
					ContextHolder.saveY(context, layoutParams.y);
				} else {
					// 移到最右边
					layoutParams.x = windowManager.getDefaultDisplay().getWidth();
					layoutParams.y = (int) (rawY - offsetY);
					windowManager.updateViewLayout(this, layoutParams);
					ContextHolder.saveX(context, layoutParams.x);
					ContextHolder.saveY(context, layoutParams.y);
				}
				break;
		}
		// Returning true for every action, DOWN included, keeps MOVE and UP arriving here.
		return true;
	}

	//用于给悬浮窗管理器设置样式
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}
}
