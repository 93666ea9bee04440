/*
 * Draws a progress ring: a light grey full circle as the track, with a pink arc over it that
 * starts at twelve o'clock and sweeps clockwise in proportion to progress out of max.
 */
package com.eltevik.club.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor = 0xFFE5E5E5;
    private final int progressColor = 0xFFF264AB;
    private final float roundWidth;
    private final int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 6 dp converted to pixels.
        roundWidth = 6 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..100, e.g. 150 becomes 100; postInvalidate allows the call from a non-UI
        // thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = roundWidth / 2;
        // Insetting by half the stroke keeps the drawn stroke inside the padding.
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float size = Math.min(oval.width(), oval.height());
        // Shrinks to a centred square so the arc is a circle, e.g. a 200x100 area becomes 100x100
        // centred horizontally.
        oval.inset((oval.width() - size) / 2, (oval.height() - size) / 2);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
