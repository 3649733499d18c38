/*
 * Pairs MobclickAgent.onPageStart and onPageEnd with resume and pause, under the simple name of
 * the runtime class, so every subclass reports itself without extra code.
 */
package com.tormetra.wbrowser;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the browser screen: Umeng counts it as a page, named after the screen's class, for as
 * long as it is in front.
 */
public class UmengStatisticsBaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same name as onResume, so each start is matched by its end.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
