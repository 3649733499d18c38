/*
 * A VideoView with the same press-timing click rule as AdImageView plus playback callbacks. start
 * begins a once-per-second progress loop posted on this view. It reports onPlay only for the first
 * start after construction or after a pause. pause stops the loop through isPaused and reports
 * onPause.
 */
package com.tormetra.publiccode.ad.ksapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.Calendar;

public class AdVideoView extends VideoView {

    private Context context;
    private long downTime;
    private long upTime;

    public boolean isCompleted = false;
    /**
     * Read by progressUpdater on each tick; once true, the loop stops reposting itself.
     */
    public boolean isPaused = false;
    /**
     * True initially and after every pause. start clears it, so repeated start calls without a
     * pause in between report onPlay once.
     */
    private boolean isPlayPending = true;

    interface PlayStateListener {

        void onProgress(int currentPosition);
        void onPlay();
        void onPause();
    }

    private PlayStateListener playStateListener;

    /**
     * Reports the current position, then reposts itself 1000 ms later on the UI thread. start
     * posts it only when a play-state listener is set.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (isPaused){
                return;
            }
            int progress = getCurrentPosition();
            getDuration();
            playStateListener.onProgress(progress);
            postDelayed(this, 1000);
        }
    };

    public interface VideoTouchListener {

        void onClick();

        void onTouchDown(float x, float y, float rawX, float rawY);

        void onTouchUp(float x, float y, float rawX, float rawY);

    }

    private VideoTouchListener touchListener;

    public AdVideoView(Context context) {
        super(context);
        this.context = context;
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (touchListener != null){
                touchListener.onTouchDown(event.getX(),event.getY(),event.getRawX(),event.getRawY());
            }
            // As in AdImageView, under 500 ms between down and up counts as a click.
            downTime = Calendar.getInstance().getTimeInMillis();
        }
        if (event.getAction() == MotionEvent.ACTION_UP){
            if (touchListener != null){
                touchListener.onTouchUp(event.getX(),event.getY(),event.getRawX(),event.getRawY());
            }
            if (touchListener != null){
                upTime = Calendar.getInstance().getTimeInMillis();
                long pressDuration = upTime - downTime;
                if (pressDuration < 500){
                    touchListener.onClick();
                }
            }
        }
        // Always consumes the event, so VideoView's own touch handling never runs.
        return true;
    }

    public void setOnTouchScreenListener(VideoTouchListener touchListener){
        this.touchListener = touchListener;
    }

    public void setPlayPauseListener(PlayStateListener listener){
        this.playStateListener = listener;
    }


    @Override
    public void pause() {
        super.pause();
        // Setting this ends the progress loop at its next tick and arms onPlay for the next start.
        isPaused = true;
        isPlayPending = true;
        if (playStateListener != null){
            playStateListener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        isPaused = false;
        // Removing any pending run first keeps a second start from running two loops, which would
        // report progress twice per second.
        removeCallbacks(progressUpdater);
        if (playStateListener != null) {
            post(progressUpdater);
        }
        if (playStateListener != null && isPlayPending) {
            isPlayPending = false;
            playStateListener.onPlay();
        }
    }
}
