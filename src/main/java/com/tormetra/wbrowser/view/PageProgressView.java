/*
 * Draws a single filled rectangle from the left edge whose width follows the last clamped
 * progress, in a fixed colour. Each setProgress call redraws.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar showing how far the current page has loaded: the filled part is progress percent of the
 * width. Visibility is left to the caller.
 */
public class PageProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public PageProgressView(Context context) {
        this(context, null);
    }

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3F8FF7"));
    }

    /**
     * @param progress 0..100; values outside are clamped
     */
    public void setProgress(int progress) {
        // For example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps fractional widths: width 720 at progress 35 fills 252px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
