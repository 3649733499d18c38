/*
 * A pull-down header view built the same way as RefreshFooter: it inflates the listview_footer
 * layout and starts the loading_browser GIF in iv_loading. Its callbacks only change that image's
 * visibility: 㮽 (for None and PullUpToLoad) and ک make it visible, and ᰘ sets it to GONE, so after
 * a finish it stays hidden until one of those two shows it again. ᅨ passes false to the kernel,
 * and the remaining callbacks do nothing.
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
import com.scwang.smartrefresh.layout.u393f.u44d4;
import com.scwang.smartrefresh.layout.u393f.u68a;

/**
 * 顶部刷新组件
 */
public class RefreshHeader extends RelativeLayout implements u68a {

    public RefreshHeader(Context context) {
        this(context, null);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TextView loadMoreText;
    private ImageView loadingImage;

    public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same layout, ids and GIF as RefreshFooter, so header and footer look alike until their
        // callbacks change visibility.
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
        // With ᰘ hiding the image, entering None is one of the two ways it becomes visible again
        // before the next pull.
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
        // The image shows again whenever this runs.
        ViewUtils.setViewVisibility(loadingImage, View.VISIBLE);
    }

    @Override
    public void 㼦(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void அ(float percent, int offset, int height) {

    }

    @Override
    public int ᰘ(@NonNull u44d4 refreshLayout, boolean success) {
        // The header hides its image here, while the footer keeps its own visible. 500 is
        // returned whatever success is.
        ViewUtils.setViewVisibility(loadingImage, View.GONE);
        return 500;
    }

    @Override
    public void ᅨ(@NonNull u39bb kernel, int headerHeight, int maxDragHeight) {
        // As in the footer, both heights are ignored and false goes through the kernel's 㼦() to அ.
        kernel.㼦().அ(false);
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
