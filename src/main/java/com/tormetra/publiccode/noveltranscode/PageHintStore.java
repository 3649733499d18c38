/*
 * Keeps one flag, hint_played, in the reader's shared preferences file. Step 1 sets it for good;
 * any other step only reads it and answers whether auto-paging may go on.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

/**
 * 阅读模式提示图的轮播进度，保存在设置里：提示图自动翻完一遍之后就不再自动翻页
 */
public class PageHintStore {
    private static final String KEY_PLAYED = "hint_played";

    /**
     * @param step 0 问能否再自动翻一页，1 记下提示图已经翻完
     * @return step 0：还没翻完时为 true；step 1：总是 true
     */
    public static boolean update(Context context, int step) {
        if (step == 1) {
            NovelTranscodeState.prefs(context).edit().putBoolean(KEY_PLAYED, true).apply();
            return true;
        }
        return !NovelTranscodeState.prefs(context).getBoolean(KEY_PLAYED, false);
    }
}
