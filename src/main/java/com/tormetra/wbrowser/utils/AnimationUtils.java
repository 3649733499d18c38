/*
 * Builds short, fixed-length view animations: a scale-and-fade of a container around a pivot
 * placed over an anchor view, a slide-down entry, and alpha fades. Hiding animations set the view
 * GONE when they end and restore its scale and alpha, so a later show starts from full values.
 */
package com.tormetra.wbrowser.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animations of the page's video player and of small buttons.
 */
public class AnimationUtils {
    private static final int DURATION = 300;

    /** Grows the player's container out of the anchor button; listener gets the set's callbacks. */
    public static void animateShow(View player, View container, View anchor, Animator.AnimatorListener listener) {
        pivotAt(container, anchor);
        // Visibility is set before starting so the container is drawn from its first frames as it
        // grows from scale 0.
        container.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(container, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(container, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(container, "alpha", 0f, 1f));
        set.setDuration(DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /** Shrinks the player's container into the anchor button and hides it. */
    public static void animateHide(View player, final View container, View anchor, Animator.AnimatorListener listener) {
        pivotAt(container, anchor);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(container, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(container, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(container, "alpha", 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restoring scale and alpha after hiding means a later plain
                // setVisibility(VISIBLE) shows the container at full size.
                container.setVisibility(View.GONE);
                container.setScaleX(1f);
                container.setScaleY(1f);
                container.setAlpha(1f);
            }
        });
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /** Shows a view that starts hidden, sliding it down from above its place. */
    public static void animateEnter(View view) {
        view.setVisibility(View.VISIBLE);
        // Before layout the height is 0, so the slide then starts 48 dp above the final place.
        float from = view.getHeight() > 0 ? -view.getHeight() : -AppUtils.dp2px(48);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", from, 0f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(DURATION);
        set.start();
    }

    /** Fades a view in, or out and then GONE. */
    public static void animateVisibility(final View view, final boolean visible) {
        // Cancelling stops an earlier fade, so the new one starts from the current alpha.
        view.animate().cancel();
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                // Only a view that wasn't visible starts from alpha 0; an already visible one
                // fades from its current alpha.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            // setListener(null) matters because a view's animator keeps its listener across
            // animate() calls. Without it, an earlier fade-out's listener would set the view GONE
            // at the end of this fade-in.
            view.animate().alpha(1f).setDuration(DURATION).setListener(null).start();
        } else {
            // An INVISIBLE or GONE view has nothing to fade out, so it is left as it is.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /** Puts the view's scale pivot over the anchor's centre. */
    private static void pivotAt(View view, View anchor) {
        if (anchor == null) {
            return;
        }
        int[] viewPos = new int[2];
        int[] anchorPos = new int[2];
        view.getLocationOnScreen(viewPos);
        anchor.getLocationOnScreen(anchorPos);
        // The pivot is in the view's own coordinates: a container at (0, 100) with a 40x40 anchor
        // at (300, 500) gets pivot (320, 420).
        view.setPivotX(anchorPos[0] - viewPos[0] + anchor.getWidth() / 2f);
        view.setPivotY(anchorPos[1] - viewPos[1] + anchor.getHeight() / 2f);
    }
}
