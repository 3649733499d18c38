package com.tormetra.wbrowser.adapter;

import android.view.View;

/**
 * Told when the action area of a finished download's row is tapped.
 */
public interface ItemClickListener {

    /**
     * @param hasCache true when the row is a video whose copy in the video cache exists, false
     *                 for a file, or a video whose downloaded file is the only copy
     */
    void onItemClick(View view, int position, boolean hasCache);
}
