/*
 * Singleton Handler on the main looper that runs controller actions after a delay. The screen
 * posts a resource id with a delay, and posting the same id again restarts the timer.
 * handleMessage maps each id to hiding the tip, exiting, or the back timeout. getInstance returns
 * null until init has run.
 */
package com.tormetra.wbrowser.tips;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.BrowserController;

/**
 * 延时提示与按键消息。
 * A main-thread handler for the browser screen's delayed messages. The message ids are the
 * integer resources the screen posts (res/values/public.xml pins them).
 */
public class TipManager extends Handler {
    /** Hides the fullscreen tip (BrowserController.onHomeRefresh hides the tip layout). */
    private static final int MSG_HIDE_TIP = R.integer.tip_fullscreen_gesture;
    /** Second back press: leaves the browser. */
    private static final int MSG_EXIT = R.integer.msg_exit_browser;
    /** The back-press window has passed: disarms the exit (openSettings clears the count). */
    private static final int MSG_BACK_TIMEOUT = R.integer.msg_reset_back_press;

    private static TipManager instance;

    private final BrowserController controller;
    private final Activity activity;

    private TipManager(BrowserController controller, Activity activity) {
        super(Looper.getMainLooper());
        this.controller = controller;
        this.activity = activity;
    }

    public static void init(BrowserController controller, Activity activity) {
        if (instance != null) {
            // Pending messages of the previous instance are dropped so they can't act on a
            // replaced controller or activity.
            instance.removeCallbacksAndMessages(null);
        }
        instance = new TipManager(controller, activity);
    }

    public static TipManager getInstance() {
        return instance;
    }

    /** Takes down the tip the caller has just shown, after delay ms. */
    public void showTip(int what, int delay) {
        sendMessageDelayed(what, delay);
    }

    public void sendMessageDelayed(int what, long delay) {
        // Removing first keeps at most one pending message per id, so each post restarts its
        // countdown instead of adding another.
        removeMessages(what);
        sendEmptyMessageDelayed(what, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is finishing are ignored.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_HIDE_TIP:
                controller.onHomeRefresh();
                break;
            case MSG_EXIT:
                controller.exitBrowser();
                break;
            case MSG_BACK_TIMEOUT:
                controller.openSettings();
                break;
            default:
                break;
        }
    }
}
