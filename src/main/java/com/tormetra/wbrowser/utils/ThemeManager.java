/*
 * Switches the activity between its day and night looks. applyDayMode and applyNightMode set the
 * shared night flag first and then colour the status bar to match. setColor lays a view over the
 * whole content and tints it. That overlay is created on the first setColor and reused afterwards,
 * so later calls only change its colour.
 */
package com.tormetra.wbrowser.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;

/**
 * 日间/夜间主题切换。
 * BrowserApplication.nightMode is the tree's night-mode flag that views read when they pick
 * their icons and colours; this class sets it and colours the window's status bar to match.
 */
public class ThemeManager {
    private final Activity activity;
    private android.view.View overlay;

    public ThemeManager(Activity activity) {
        this.activity = activity;
    }

    public void applyDayMode() {
        BrowserApplication.nightMode = false;
        applyStatusBar(R.color.utils_day_background, true);
    }

    public void applyNightMode() {
        BrowserApplication.nightMode = true;
        applyStatusBar(R.color.utils_night_background, false);
    }

    /**
     * Shades the whole screen with a colour such as "#80000000" (the brightness setting).
     */
    public void setColor(String color) {
        if (overlay == null) {
            overlay = new android.view.View(activity);
            android.view.ViewGroup content = activity.findViewById(android.R.id.content);
            // Added as the last child of the content view, so it draws above everything already
            // there, and MATCH_PARENT makes it cover the whole content area.
            content.addView(overlay, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // parseColor accepts "#RRGGBB" or "#AARRGGBB"; the alpha byte sets how much of the page
        // shows through, and a malformed string throws IllegalArgumentException.
        overlay.setBackgroundColor(android.graphics.Color.parseColor(color));
    }

    private void applyStatusBar(int colorRes, boolean lightBar) {
        Window window = activity.getWindow();
        // setStatusBarColor exists only from Lollipop on, so on older systems only the night flag
        // changes and the bar keeps its look.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        // The light-status-bar flag, which gives a light bar dark icons, exists from Marshmallow
        // on; it is set for day and cleared for night, and the other visibility flags are left as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            if (lightBar) {
                flags |= android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
