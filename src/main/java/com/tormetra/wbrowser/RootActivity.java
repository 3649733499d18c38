/*
 * Template base for list screens: each subclass supplies a layout resource id, and onCreate
 * inflates it right after the framework's own setup.
 */
package com.tormetra.wbrowser;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the small list screens: each names its layout, which is set before its own onCreate
 * code looks up views.
 */
public abstract class RootActivity extends FragmentActivity {

    /**
     * Called from onCreate before the subclass body runs, so it must not rely on fields the
     * subclass sets there.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
