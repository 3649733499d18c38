/*
 * A pull-up footer view for the refresh layout library: the constructor inflates listview_footer
 * into this RelativeLayout and starts the loading_browser GIF in iv_loading, and the callbacks
 * after that only change the image's visibility. 㮽 (for None and PullUpToLoad), ک and ᰘ all set
 * the image visible, so no method here ever hides it. ᅨ passes false to the kernel, and getView
 * hands the layout this same object.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.util.ViewUtils;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.u393f.u39bb;
import com.scwang.smartrefresh.layout.u393f.u3bb7;
import com.scwang.smartrefresh.layout.u393f.u44d4;

/**
 * 底部刷新组件
 */
public class RefreshFooter extends RelativeLayout implements u3bb7 {

    public RefreshFooter(Context context) {
        this(context, null);
    }

    public RefreshFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TextView loadMoreText;
    private ImageView loadingImage;

    /**
     * Inflating with this as the root attaches the layout's views as children, so findViewById on
     * the returned view finds them; the GIF is loaded only once, here.
     */
    public RefreshFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = View.inflate(context, R.layout.listview_footer, this);
        loadingImage = view.findViewById(R.id.iv_loading);
        loadMoreText = view.findViewById(R.id.pull_to_refresh_loadmore_text);
        ViewUtils.loadGifImage(loadingImage, context, R.drawable.loading_browser);
    }

    @Override
    public boolean ⅿ() {
        return false;
    }

    @Override
    public void Ⱌ(@NonNull u44d4 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void 㮽(@NonNull u44d4 refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only None and PullUpToLoad act; every other new state leaves the image as it is, and
        // oldState is never read.
        switch (newState) {
            case None:
            case PullUpToLoad:
                ViewUtils.setViewVisibility(loadingImage, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void ک(@NonNull u44d4 refreshLayout, int height, int maxDragHeight) {
        ViewUtils.setViewVisibility(loadingImage, View.VISIBLE);
    }

    @Override
    public void 㼦(boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void அ(float percent, int offset, int height) {

    }

    @Override
    public int ᰘ(@NonNull u44d4 refreshLayout, boolean success) {
        // Unlike the header, the footer keeps its image visible here. The same 500 is returned
        // whatever success is.
        ViewUtils.setViewVisibility(loadingImage, View.VISIBLE);
        return 500;
    }

    @Override
    public void ᅨ(@NonNull u39bb kernel, int footerHeight, int maxDragHeight) {
        // Both heights are ignored; every call sends false through the kernel's 㼦() to அ.
        kernel.㼦().அ(false);
    }

    @Override
    public boolean 㤿(boolean noMoreData) {
        // Returns false for every noMoreData value and stores nothing, so this footer keeps no
        // no-more-data state.
        return false;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }
}
