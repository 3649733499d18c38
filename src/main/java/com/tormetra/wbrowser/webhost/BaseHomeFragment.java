/*
 * Stores the attaching Context in a protected field that subclasses read; onAttach sets it each
 * time the fragment attaches.
 */
package com.tormetra.wbrowser.webhost;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * 起始页和阅读页 Fragment 的基类：保存所在的 Activity 作为 context
 */
public class BaseHomeFragment extends Fragment {
    protected Context context;

    /**
     * context is set before super.onAttach, which calls the subclasses' onAttach(Activity).
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }
}
