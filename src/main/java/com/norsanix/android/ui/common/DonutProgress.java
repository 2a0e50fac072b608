/*
 * Draws a light grey full ring, then a blue arc from twelve o'clock that sweeps 360 times
 * progress/max degrees, and the integer percentage centred inside. setMax accepts only positive
 * values, so onDraw's divisions by max never divide by zero. setProgress clamps into 0..max, and
 * setProgressWithAnimation drives setProgress from 0 to the target over one second.
 */
package com.norsanix.android.ui.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress/max and shows the percentage in its middle.
 */
public class DonutProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max. For example, with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Fills the ring from 0 up to progress.
     */
    public void setProgressWithAnimation(int progress) {
        // Each frame's animated value goes through setProgress, so it is clamped and redrawn
        // there.
        ValueAnimator animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shorter side sets the drawing size, anchored at the top-left corner.
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the size, and the oval is inset by half the stroke so the ring
        // stays within bounds. For example, a size of 200 gives a stroke of 20 and an oval from 10
        // to 190.
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(66, 145, 241));
        // -90 degrees is twelve o'clock. For example, progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
        textPaint.setTextSize(size / 4f);
        // Integer division truncates, so 1 of 3 shows "33%". The y offset subtracts half of
        // descent plus ascent to centre the text vertically.
        canvas.drawText(progress * 100 / max + "%", size / 2,
                size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
