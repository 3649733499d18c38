/*
 * A SeekBar that draws white marks for the cached positions of the current video, with positions
 * treated as percentages of the bar width from 0 to 100. markCached records positions in a static
 * map keyed by video id, makes that video the one drawn, and posts a redraw through a handler.
 * onDraw reads the current video's set under the same class lock and paints the marks before the
 * normal bar.
 */
package com.tormetra.publiccode.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.util.DensityUtils;

import java.util.HashMap;
import java.util.HashSet;

public class CacheSeekBar extends AppCompatSeekBar {

    /**
     * White fill for the cache marks. It is set up once in initPaint.
     */
    Paint paint;

    float lastWidth = 0;
    private float scale;

    int barHeight = 0;
    /**
     * Mark height. initPaint sets it to 2 dp in pixels.
     */
    int barThickness = 6;

    /**
     * Static, so every instance shares it and cached positions persist across bars for the same
     * video id.
     */
    public static HashMap<String, HashSet<Integer>> cacheMap= new HashMap<>();
    private String currentKey = "";

    public CacheSeekBar(Context context) {
        super(context);
        initPaint(context);
    }

    public CacheSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CacheSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        barThickness = DensityUtils.dp2px(context, 2);
        paint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        synchronized (CacheSeekBar.class) {
            if(currentKey != null && cacheMap != null){
                HashSet<Integer> cachedSecond = cacheMap.get(currentKey);
                if(cachedSecond != null && cachedSecond.size()>0) {

                    if (lastWidth != 0f && lastWidth != getWidth()) {
                        scale = getWidth() / lastWidth;
                    }
                    lastWidth = getWidth();

                    barHeight = getHeight();
                    // Centers the mark vertically. Example: height 30 and thickness 6 give a top
                    // of 12 and a bottom of 18.
                    int topPadding = (barHeight - barThickness) / 2;
                    int bottomPadding = (barHeight - barThickness) / 2 + barThickness;

                    // Width of one percent step, so a position value is a percentage of the bar.
                    float per = lastWidth / 100;
                    for (Integer second : cachedSecond) {
                        // 确保密集情况下，仍然画出断点
                        int minX = second - 1;
                        if (minX < 0) minX = 0;
                        int maxX = second + 2;
                        if (maxX > 100) maxX = 100;

                        canvas.drawRect(per * minX, topPadding, per * maxX, bottomPadding, paint);
                    }
                }
            }
        }
        // Drawn after the marks, so the track and thumb paint over them.
        super.onDraw(canvas);
    }

    /**
     * 标记某秒已缓存
     *
     * @param second
     */
    public void markCached(String videoId, int second) {
        // Marking also makes this video the one drawn; repeated positions are absorbed by the set.
        // The shared map and its sets are touched only under the class lock, which onDraw holds
        // too.
        synchronized (CacheSeekBar.class) {
            this.currentKey = videoId;
            HashSet<Integer> cachedSecond = cacheMap.get(videoId);
            if(cachedSecond == null){
                cachedSecond = new HashSet<>();
            }
            cachedSecond.add(second);
            cacheMap.put(videoId, cachedSecond);
        }
        // The redraw is posted rather than called directly, so invalidate runs on the handler's
        // thread.
        invalidateHandler.sendEmptyMessage(0);
    }

    @SuppressLint("HandlerLeak")
    private Handler invalidateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };
}
