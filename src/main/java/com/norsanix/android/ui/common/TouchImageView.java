package com.norsanix.android.ui.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that fits its picture and can be zoomed (pinch, 1x to 4x) and panned. While zoomed
 * it reports through canScrollHorizontally whether it can pan further, so TouchImageViewPager lets
 * it keep the drag.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float transX;
    private float transY;
    private float fitScale = 1f;
    private float baseX;
    private float baseY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * factor;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * factor;
                scale = newScale;
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void resetZoom() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        baseX = (getWidth() - dw * fitScale) / 2;
        baseY = (getHeight() - dh * fitScale) / 2;
        scale = 1f;
        transX = 0;
        transY = 0;
        applyMatrix();
    }

    private float contentWidth() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicWidth() * fitScale * scale;
    }

    private float contentHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicHeight() * fitScale * scale;
    }

    /** Keeps the picture covering the view where it is larger than the view, centred elsewhere. */
    private void applyMatrix() {
        float w = contentWidth();
        float h = contentHeight();
        float left = baseX * scale + transX;
        float top = baseY * scale + transY;
        if (w <= getWidth()) {
            left = (getWidth() - w) / 2;
        } else {
            left = Math.min(0, Math.max(getWidth() - w, left));
        }
        if (h <= getHeight()) {
            top = (getHeight() - h) / 2;
        } else {
            top = Math.min(0, Math.max(getHeight() - h, top));
        }
        transX = left - baseX * scale;
        transY = top - baseY * scale;
        matrix.reset();
        matrix.postScale(fitScale * scale, fitScale * scale);
        matrix.postTranslate(left, top);
        setImageMatrix(matrix);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        float w = contentWidth();
        if (w <= getWidth()) {
            return false;
        }
        float left = baseX * scale + transX;
        return direction < 0 ? left < -1 : left + w > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    transX += event.getX() - last.x;
                    transY += event.getY() - last.y;
                    applyMatrix();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        return true;
    }
}
