/*
 * Draws an upper half ring whose green part shows value out of max. setSesameValues stores the two
 * values and requests a redraw, and onDraw sizes the ring to the view on every pass.
 */
package com.brisatec.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 半圆进度条：灰色半圆底，绿色弧表示 value / max。
 */
public class SemicircleProgressView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int value = 0;
    private int max = 0;

    public SemicircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 设置当前值和最大值并重绘
     */
    public void setSesameValues(int value, int max) {
        this.value = value;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a sixteenth of the width but at least 4 px; a 320 px wide view gets a 20
        // px stroke.
        float stroke = Math.max(4, getWidth() / 16f);
        // The radius must fit half the width and the full height; with 320 × 200 and a 20 px
        // stroke it is min(160, 200) - 20 = 140.
        float radius = Math.min(getWidth() / 2f, getHeight()) - stroke;
        float cx = getWidth() / 2f;
        // The center sits half a stroke above the bottom edge, so the flat end of the ring is not
        // clipped.
        float cy = getHeight() - stroke / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(224, 224, 224));
        // Angles are measured clockwise from 3 o'clock, so starting at 180 and sweeping 180 traces
        // the upper half from left to right.
        canvas.drawArc(oval, 180, 180, false, paint);
        // Skipping max 0 avoids a division by zero, and zero or negative values draw no green arc.
        if (max > 0 && value > 0) {
            paint.setColor(Color.rgb(67, 160, 71));
            // The value is capped at max; value 30 of max 60 sweeps 90°, and 80 of 60 sweeps the
            // full 180°.
            canvas.drawArc(oval, 180, 180f * Math.min(value, max) / max, false, paint);
        }
    }
}
