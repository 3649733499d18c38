/*
 * A SeekBar that paints its own rounded track and five evenly spaced white tick dots beneath the
 * standard progress and thumb. onDraw draws the track, then the dots, and only then calls the
 * superclass, so the stock seek bar renders on top of both.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.util.DensityUtils;

public class FictionSeekBar extends AppCompatSeekBar {
    private Context context;

    public FictionSeekBar(Context context) {
        super(context);
        this.context = context;
    }

    public FictionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FictionSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制seekBar的背景颜色
        Paint trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.fiction_view_bg_night));
        trackPaint.setStrokeWidth(4);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        // The track is inset 8dp on the left and right and 4dp on the top and bottom, with 13dp
        // corner radii.
        canvas.drawRoundRect(new RectF(DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 4),
                getWidth() - DensityUtils.dip2px(context, 8), getHeight() - DensityUtils.dip2px(context, 4)), DensityUtils.dip2px(context, 13), DensityUtils.dip2px(context, 13), trackPaint);

        //绘制seekBar的刻度
        Paint dotPaint = new Paint();
        dotPaint.setColor(getResources().getColor(R.color.white));
        float y = getHeight() / 2;
        // The first dot sits 20dp in, and the fifth lands 20dp from the right edge, because four
        // gaps of dx span the width minus 40dp. For a 340-pixel width where 40dp is 40 pixels, dx
        // is 75 and the dots fall at 20, 95, 170, 245 and 320.
        float x = DensityUtils.dip2px(context, 20);
        float dx = (getWidth() - DensityUtils.dip2px(context, 40)) / 4;
        float radius = DensityUtils.dip2px(context, 4);
        for (int i = 0; i < 5; i++) {
            if (i != 0) {
                x += dx;
            }
            canvas.drawCircle(x, y, radius, dotPaint);
        }

        super.onDraw(canvas);
    }
}
