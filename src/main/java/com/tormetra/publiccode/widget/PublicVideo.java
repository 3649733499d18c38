/*
 * A JzvdStd video player that keeps the base setup and only swaps in its own layout resource.
 */
package com.tormetra.publiccode.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.tormetra.publiccode.R;

public class PublicVideo extends JzvdStd {

    public PublicVideo(Context context) {
        super(context);
    }

    public PublicVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public int getLayoutId() {
        // The base class inflates this layout, so its views must match the ids the base class
        // looks up.
        return R.layout.layout_video;
    }
}
