/*
 * Replaces the drawing of a determinate ProgressBar, capped at 100, with a ring track, an arc for
 * the progress and the percentage in the centre. onDraw never calls the superclass, so the stock
 * horizontal bar does not appear.
 */
package com.belretro.im.imapp.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Download progress (0..100) drawn as a ring with an arc and the percentage in its middle.
 */
public class CircleProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is the determinate one: progress is ignored in the default style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 4;
        // The 4dp stroke is centred on the radius, so subtracting a whole stroke leaves half a
        // stroke of margin; a 100x100 view at density 2 gives stroke 8 and radius 42.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.parseColor("#36ADCF"));
        // Starts at -90 degrees, the top, and sweeps clockwise in proportion, so progress 25 of
        // 100 draws a 90 degree arc.
        canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so moving the baseline by half of ascent plus descent centres the
        // text vertically on cy.
        canvas.drawText(getProgress() + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
