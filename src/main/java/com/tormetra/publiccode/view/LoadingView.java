/*
 * Shows a looping bounce with optional prompt text below it. A shape view drops while an indicator
 * under it widens; it then changes shape and rises with a half turn while the indicator narrows.
 * Each animator set's end listener starts the other set, so the loop runs until the shared stopped
 * flag is set. Showing the view posts startRunnable after delay milliseconds. Hiding or detaching
 * calls stop, which cancels both sets and any pending start.
 */
package com.tormetra.publiccode.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;

import anim.compat.view.ViewAnimHelper;

@SuppressWarnings("unused")
public class LoadingView extends LinearLayout {
    /**
     * This field is static, so every instance shares one value. Each init overwrites it with 54dp
     * in pixels, and the animators read it only when they are built.
     */
    private static float slideDistance = 200;
    private ShapeLoadingView shapeLoadingView;
    private ImageView indication;
    private TextView promptTextView;
    /**
     * Both end listeners read this flag to break the loop; stop sets it and startRunnable clears
     * it.
     */
    private boolean stopped = false;

    /**
     * Each set is created on first use and reused every cycle. stop sets them to null, so the next
     * start builds new sets with new listeners.
     */
    private AnimatorSet upAnimatorSet, downAnimatorSet;

    /**
     * Milliseconds to wait before the loop starts on becoming visible; the layout attribute
     * defaults it to 80.
     */
    private int delay;

    public LoadingView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(11)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        slideDistance = dpToPx(context, 54f);
        LayoutInflater.from(context).inflate(R.layout.load_view, this, true);
        shapeLoadingView = findViewById(R.id.shapeLoadingView);
        indication = findViewById(R.id.indication);
        promptTextView = findViewById(R.id.promptTV);
        // The narrow starting width matches the 0.2 start value of the down animation's indicator
        // scale.
        ViewAnimHelper.setScaleX(indication, 0.2f);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        String loadingText = typedArray.getString(R.styleable.LoadingView_loadingText);
        // A value of -1 means no text appearance was given, so the prompt keeps its layout style.
        int textAppearanceId = typedArray.getResourceId(R.styleable.LoadingView_loadingTextAppearance, -1);
        delay = typedArray.getInteger(R.styleable.LoadingView_delay, 80);
        typedArray.recycle();

        if (textAppearanceId != -1) {
            // The single-argument setTextAppearance exists from API 23; earlier releases need the
            // context variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                promptTextView.setTextAppearance(textAppearanceId);
            } else {
                promptTextView.setTextAppearance(getContext(), textAppearanceId);
            }
        }

        setLoadingText(loadingText);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 54dp at density 2.75 is 148.5,
     * which becomes 149.
     */
    private int dpToPx(Context context, float dps) {
        return (int) (dps * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Does nothing while the up or down animation is running. Otherwise it clears any pending
     * start, so repeated calls queue only one. A delay of zero or less still waits for the next
     * pass of the message loop.
     */
    private void scheduleStart(long delayMillis) {
        if ((downAnimatorSet != null && downAnimatorSet.isRunning())
                || (upAnimatorSet != null && upAnimatorSet.isRunning())) {
            return;
        }

        removeCallbacks(startRunnable);
        if (delayMillis > 0) {
            postDelayed(startRunnable, delayMillis);
        } else {
            post(startRunnable);
        }
    }

    /**
     * Sets the shape at the top with a 180-degree rotation, which is the pose the up animation
     * ends in, and narrows the indicator. It then clears stopped and begins with a fall.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            ViewAnimHelper.setRotation(shapeLoadingView, 180f);
            ViewAnimHelper.setTranslationY(shapeLoadingView, 0f);
            ViewAnimHelper.setScaleX(indication, 0.2f);
            stopped = false;
            animateDown();
        }
    };

    /**
     * stopped is set before cancelling because cancelling runs the end listeners, which would
     * otherwise chain into the next animation. Listeners are then removed from each set and its
     * children, and the sets are dropped. Any pending start is also removed, so a delayed post
     * cannot restart the loop after hiding.
     */
    private void stop() {
        stopped = true;
        if (upAnimatorSet != null) {
            if (upAnimatorSet.isRunning()) {
                upAnimatorSet.cancel();
            }
            upAnimatorSet.removeAllListeners();
            for (Animator animator : upAnimatorSet.getChildAnimations()) {
                animator.removeAllListeners();
            }

            upAnimatorSet = null;
        }

        if (downAnimatorSet != null) {
            if (downAnimatorSet.isRunning()) {
                downAnimatorSet.cancel();
            }
            downAnimatorSet.removeAllListeners();
            for (Animator animator : downAnimatorSet.getChildAnimations()) {
                animator.removeAllListeners();
            }

            downAnimatorSet = null;
        }

        removeCallbacks(startRunnable);
    }

    public int getDelay() {
        return delay;
    }

    public CharSequence getLoadingText() {
        return promptTextView.getText();
    }

    /**
     * Leaving the window ends the loop and clears any pending start.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * A view inflated as visible starts its loop here after delay; a view shown later starts
     * through setVisibility.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getVisibility() == View.VISIBLE) {
            scheduleStart(delay);
        }
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Null or empty text sets the prompt to GONE so it takes no space.
     */
    public void setLoadingText(CharSequence loadingText) {
        if (TextUtils.isEmpty(loadingText)) {
            promptTextView.setVisibility(GONE);
        } else {
            promptTextView.setVisibility(VISIBLE);
        }
        promptTextView.setText(loadingText);
    }

    /**
     * Every call routes through applyVisibility with the stored delay, so VISIBLE starts the loop
     * and any other value stops it.
     */
    @Override
    public void setVisibility(int visibility) {
        applyVisibility(visibility, delay);
    }

    /**
     * Rises from slideDistance back to zero while the indicator shrinks from 1.0 to 0.2 scale.
     * When it ends, it calls animateDown unless stopped is set.
     */
    public void animateUp() {

        if (upAnimatorSet == null) {

            ObjectAnimator translateUp = ObjectAnimator.ofFloat(shapeLoadingView, "translationY", slideDistance, 0);
            ObjectAnimator scaleUp = ObjectAnimator.ofFloat(indication, "scaleX", 1.0f, 0.2f);

            ObjectAnimator rotationUp = null;

            // Each of the three listed shapes gets the same 0-to-180 rotation.
            switch (shapeLoadingView.getShape()) {
                case SHAPE_RECT:
                    rotationUp = ObjectAnimator.ofFloat(shapeLoadingView, "rotation", 0, 180);
                    break;
                case SHAPE_CIRCLE:
                    rotationUp = ObjectAnimator.ofFloat(shapeLoadingView, "rotation", 0, 180);
                    break;
                case SHAPE_TRIANGLE:
                    rotationUp = ObjectAnimator.ofFloat(shapeLoadingView, "rotation", 0, 180);
                    break;
            }
            upAnimatorSet = new AnimatorSet();
            upAnimatorSet.playTogether(translateUp, rotationUp, scaleUp);
            // The rise decelerates and the fall accelerates, 500 ms each, so one full bounce takes
            // 1000 ms.
            upAnimatorSet.setDuration(500);
            upAnimatorSet.setInterpolator(new DecelerateInterpolator(1.2f));

            upAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!stopped) {
                        animateDown();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        }
        upAnimatorSet.start();
    }

    /**
     * Calls super.setVisibility directly, because the overridden setVisibility would call back
     * into this method. Unlike setVisibility, this method lets the caller choose the start delay.
     */
    public void applyVisibility(int visibility, int delay) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            scheduleStart(delay);
        } else {
            stop();
        }
    }

    /**
     * Falls from zero to slideDistance while the indicator widens from 0.2 to 1.0 scale.
     */
    public void animateDown() {

        if (downAnimatorSet == null) {
            ObjectAnimator translateDown = ObjectAnimator.ofFloat(shapeLoadingView, "translationY", 0, slideDistance);
            ObjectAnimator scaleDown = ObjectAnimator.ofFloat(indication, "scaleX", 0.2f, 1.0f);

            downAnimatorSet = new AnimatorSet();
            downAnimatorSet.playTogether(translateDown, scaleDown);
            downAnimatorSet.setDuration(500);
            downAnimatorSet.setInterpolator(new AccelerateInterpolator(1.2f));
            downAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!stopped) {
                        // The shape changes at the bottom of each fall, so every bounce rises as
                        // the next shape.
                        shapeLoadingView.changeShape();
                        animateUp();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
        }
        downAnimatorSet.start();
    }
}
