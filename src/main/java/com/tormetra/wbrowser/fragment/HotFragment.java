/*
 * Shows the activity_hottest layout as a fragment: onCreateView inflates it against the activity
 * with no parent, and onViewCreated adds nothing beyond the base StatisticFragment call.
 */
package com.tormetra.wbrowser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormetra.wbrowser.R;

public class HotFragment extends StatisticFragment{
    private boolean visibleOnStart = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.activity_hottest, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
