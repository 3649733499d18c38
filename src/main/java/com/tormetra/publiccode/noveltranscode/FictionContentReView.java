/*
 * Lays out one chapter as a vertical pair of text views: a bold title over the body, padded 16dp
 * on every side. The text size is read from NovelTranscodeState when the view is made and written
 * back there through changeTextSize, which clamps it. setContent fills both views and tags the
 * view with the chapter address, so a caller can tell which page shows which chapter. Text colour
 * comes from applyTextColor, while the background always stays transparent.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 阅读页里的一章：标题和正文
 */
public class FictionContentReView extends LinearLayout {
    /**
     * Each change moves the body size by 2sp, for example 18 to 20, before NovelTranscodeState
     * clamps it to 12-30.
     */
    private static final int TEXT_SIZE_STEP = 2;

    private final TextView titleView;
    private final TextView contentView;
    /**
     * Last size applied and the base that changeTextSize counts from; it is the stored, clamped
     * value, not necessarily the requested one.
     */
    private int textSize;

    public FictionContentReView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = new TextView(context);
        // Adds 6dp of extra space between body lines on top of the normal line height.
        contentView.setLineSpacing(dp(6), 1f);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = padding;
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, contentParams);
        setTvViewSize(NovelTranscodeState.getTextSize(context));
    }

    /**
     * @param url 本章地址，记在 tag 上
     */
    public void setContent(String url, String title, String text) {
        setTag(url);
        titleView.setText(title);
        contentView.setText(text);
    }

    /**
     * @param size 正文字号（sp），标题大 4sp
     */
    public void setTvViewSize(int size) {
        textSize = size;
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 4);
    }

    /**
     * 字号减小（0）或增大（其他值）一档，并保存到设置里。每一章都从自己当前的字号算起，所以
     * 逐章调用时各章得到同一个字号，只保存一次变化。
     */
    public void changeTextSize(int flag) {
        int size = flag == 0 ? textSize - TEXT_SIZE_STEP : textSize + TEXT_SIZE_STEP;
        // Uses the clamped value that setTextSize returns, so at 30sp another increase stays at 30
        // instead of going past the limit.
        setTvViewSize(NovelTranscodeState.setTextSize(getContext(), size));
    }

    /**
     * Pages are see-through: the reader's theme background, which FictionReaderFragment sets on
     * its root for the mode, shows behind the text, so a theme change needs no page update. The
     * type, image and mode arguments change nothing here.
     */
    public void updateBackground(int type, ImageView backgroundImage, boolean night) {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * @param colorRes 标题和正文颜色的资源 id，已按日间/夜间选好
     */
    public void applyTextColor(boolean night, int colorRes) {
        int color = getResources().getColor(colorRes);
        titleView.setTextColor(color);
        contentView.setTextColor(color);
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density, cutting off any fraction; at density 2,
        // dp(16) is 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
