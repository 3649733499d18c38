/*
 * Callbacks for a scrolling novel view's bottom, load-more, direction and top events.
 */
package com.tormetra.publiccode.noveltranscode;

/**
 * SmartNovelScrollView 的滚动回调
 */
public interface NovelScrollListener {
    void onReachBottom();

    void onLoadMore();

    void onScrollUp(int scrollY);

    void onScrollDown();

    void onScrollTop();
}
