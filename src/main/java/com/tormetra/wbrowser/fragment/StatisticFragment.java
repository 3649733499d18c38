/*
 * Fragment base class that keeps the Context passed to onAttach in a protected field, so
 * subclasses can reach it once the fragment is attached.
 */
package com.tormetra.wbrowser.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the plain page fragments (HotFragment): keeps the Context it is attached to.
 */
public class StatisticFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
