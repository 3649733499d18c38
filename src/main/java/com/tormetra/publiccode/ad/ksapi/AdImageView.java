/*
 * An ImageView that reports touch-down and touch-up coordinates to a listener and treats a short
 * press as a click. onTouchEvent always returns true without calling super, so it consumes every
 * gesture and the ImageView's own click handling never runs. The touch listener is the only way to
 * learn about presses.
 */
package com.tormetra.publiccode.ad.ksapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Calendar;

public class AdImageView extends ImageView {
    private Context context;
    private long downTime;
    private long upTime;

    public interface ImageTouchListener {

        void onClick();

        void onTouchDown(float x, float y, float rawX, float rawY);

        void onTouchUp(float x, float y, float rawX, float rawY);

    }

    private ImageTouchListener touchListener;

    public AdImageView(Context context) {
        super(context);
        this.context = context;
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (touchListener != null){
                touchListener.onTouchDown(event.getX(),event.getY(),event.getRawX(),event.getRawY());
            }
            // The down time is recorded even with no listener set, so a listener attached
            // mid-press still measures from this press.
            downTime = Calendar.getInstance().getTimeInMillis();
        }
        if (event.getAction() == MotionEvent.ACTION_UP){
            if (touchListener != null){
                touchListener.onTouchUp(event.getX(),event.getY(),event.getRawX(),event.getRawY());
            }
            if (touchListener != null){
                upTime = Calendar.getInstance().getTimeInMillis();
                // For example, down at 1000 ms and up at 1350 ms gives 350, which is under 500, so
                // onClick fires. Up at 1600 ms gives 600, and no click fires. Finger movement is
                // not checked, so a quick drag also counts as a click.
                long pressDuration = upTime - downTime;
                if (pressDuration < 500){
                    touchListener.onClick();
                }
            }
        }
        // Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
        return true;
    }

    public void setOnTouchScreenListener(ImageTouchListener touchListener){
        this.touchListener = touchListener;
    }
}
