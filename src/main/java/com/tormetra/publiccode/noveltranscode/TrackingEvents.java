/*
 * Sends string-named analytics events through MobclickAgent, using a context that init stores.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 阅读模式的统计事件
 */
public class TrackingEvents {
    public static final String MENU_SHOW = "novel_menu_show";
    public static final String MENU_HIDE = "novel_menu_hide";

    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept, not the caller's, so the static field holds no
        // activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Events before init are dropped.
     */
    public static void track(String event) {
        if (appContext != null) {
            MobclickAgent.onEvent(appContext, event);
        }
    }
}
