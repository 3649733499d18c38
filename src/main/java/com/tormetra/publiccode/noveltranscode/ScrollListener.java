package com.tormetra.publiccode.noveltranscode;

/**
 * 阅读页滚动回调（SmartScrollView）
 */
public interface ScrollListener {
    /** 滑到距底部不足半屏 */
    void onScrolledToBottom();

    /** 与 onScrolledToBottom 同时回调，用于加载下一章 */
    void onLoadMore();

    /** 手指拖动的滚动停下来了 */
    void onScrollStopped();

    /** 滚动超过 2dp，dy 为本次滚动的距离（向下阅读为正） */
    void onScrolled(int dy);

    /** 回到顶部 */
    void onScrolledToTop();

    /** 1 开始滚动，0 停止 */
    void onScrollStateChanged(int key);
}
