/*
 * Pop-up menu panel that inflates more_icon_menu into itself and slides its wv_main content up or
 * down while fading a separate backdrop view given through setAlphaView. menuShown is the shared
 * state: animateMenu flips it and picks the direction from it, and hideMenu, hideMenuNow and the
 * backdrop's touch listener act only while it is true. setAlphaView must run before any animation,
 * because animateMenu uses the backdrop in both directions.
 */
package com.tormetra.wbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.tormetra.wbrowser.utils.Logger;

import org.adblockplus.libadblockplus.R;

public class BaseMoreMenuBar extends RelativeLayout{
    private final String TAG = BaseMoreMenuBar.class.getSimpleName();
    protected Context context;
    /**
     * Becomes true when a show animation starts and false when a hide animation starts, not when
     * either one finishes.
     */
    protected boolean menuShown = false;
    protected View contentView;
    private View alphaView;

    public BaseMoreMenuBar(Context context) {
        super(context);
        init(context);
    }
    public BaseMoreMenuBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BaseMoreMenuBar(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void initView() {	
        LayoutInflater.from(context).inflate(R.layout.more_icon_menu, this);
        contentView = findViewById(R.id.wv_main);
        // The content starts fully transparent, and showAlphaMenu makes it opaque before the first
        // slide-in.
        contentView.setAlpha(0f);
    }

    private void init(Context context) {
        this.context = context;
        initView();
    }
    
    public void hideMenu(){
    	// Only a shown menu is toggled, so calling this on a hidden menu never opens it.
    	if (menuShown){
    		animateMenu(300, null);
    	}
    }
    
    public void hideMenuNow(){
        if (menuShown){
            // A 1 ms duration closes the menu almost at once; animateMenu has already cleared
            // menuShown by the time the next line runs.
            animateMenu(1, null);
    		menuShown = false;
        }
    }
    
    protected void showAlphaMenu(int animTime){
    	// Opacity is restored first because initView left the content at alpha 0. The panel opens
    	// only while the bar is GONE or INVISIBLE, because a VISIBLE bar with menuShown false
    	// makes animateMenu return early.
    	contentView.setAlpha(1f);
        animateMenu(300, null);
    }
    
    // Toggles the menu: slides it out when shown, slides it in otherwise.
    protected void animateMenu(int animTime, AnimatorListenerAdapter listener)
    {
        // A GONE bar is made visible so it can slide in. A VISIBLE bar that is not shown counts as
        // settled, so calls made while a hide is still sliding out do nothing.
        if (getVisibility() == View.GONE)
        {
            setVisibility(View.VISIBLE);
        }
        else if (getVisibility() == View.VISIBLE && !menuShown)
        {
            return;
        }

    	try{
            // If setAlphaView was never called, this line throws and the catch only logs it, but
            // the visibility change above has already happened.
            alphaView.setVisibility(View.VISIBLE);

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator move;
            ObjectAnimator fade;
            if (menuShown)
    		{
                // Hiding moves the content down by its own height, for example from 0 to 480 px
                // for a 480 px panel.
                move = ObjectAnimator.ofFloat(contentView, "translationY", 0, contentView.getHeight());
                fade = ObjectAnimator.ofFloat(alphaView, "alpha", 1f, 0f);
                menuShown = false;

                move.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The whole bar becomes GONE only after the slide ends, so the next
                        // animateMenu call takes the GONE path and shows it again.
                        setVisibility(View.GONE);
                        // The faded backdrop goes too, so it no longer lies over the page.
                        alphaView.setVisibility(View.GONE);
                    }
                });
    		}
    		else {
                // Showing starts the content one full height below its resting place and slides it
                // up to 0.
                move = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0);
                fade = ObjectAnimator.ofFloat(alphaView, "alpha", 0, 1f);
                menuShown = true;
    		}

            // The caller's listener is added to the whole set, so it is told when both animations
            // end together.
            if (listener != null) {
                set.addListener(listener);
            }
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(animTime);
            set.playTogether(move, fade);
            set.start();
    	}catch(Exception ex){
            // Any failure is only logged; no exception reaches the caller.
            Logger.log(TAG, ex.toString());
    	}
    }

    public void setAlphaView(View v) {
        alphaView = v;
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down on the backdrop while the menu is shown closes the menu and
                // consumes the touch. Every other event returns false, so the touch passes through
                // to what lies below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (menuShown) {
                        animateMenu(300, null);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
