/*
 * Tracks a zoom-and-pan Matrix from touch gestures and hands copies of it, along with every touch
 * event, to a ZoomDragDispatchHandler for each child. All touches are intercepted and fed first to
 * a ScaleGestureDetector, which zooms around the pinch focus within a 1x to 3x range, then to a
 * GestureDetector, which pans only on multi-finger scrolls. Changes from the gesture listeners go
 * through applyMatrix, which dispatches and invalidates. After each draw, boundMatrix pulls the
 * translation back inside the zoomed content. scale mirrors the matrix's zoom and is reset
 * together with it.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.norsanix.Utilities.logging.Log;

/**
 * Layout that supports gesture-based zooming/dragging. Does not actually perform
 * these gestures on the children of this layout but dispatches the matrix and touch events to them.
 */
public class ZoomDragLayout extends RelativeLayout implements ZoomDragView {

    public static final String TAG = ZoomDragLayout.class.getSimpleName();

    private ScaleGestureDetector scaleDetector;
    /**
     * Accumulated zoom factor, kept between 1 and 3 by onScale; boundMatrix uses it to size the
     * allowed pan range.
     */
    private float scale = 1;
    private GestureDetector gestureDetector;
    private ZoomDragDispatchHandler dispatchHandler;
    /**
     * Scratch buffer for matrix.getValues; index 2 holds the x translation and index 5 the y
     * translation.
     */
    float[] mvalues = new float[9];
    private Matrix matrix;
    private ScaleListener scaleListener;
    private float scrollDx;
    private float scrollDy;

    public ZoomDragLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ZoomDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        // Disable quick scale besides double tap, single tap after double should not scale up
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
          scaleDetector.setQuickScaleEnabled(false);
        }
        gestureDetector = new GestureDetector(context, new DragListener());
        matrix = new Matrix();
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.vf("debug", "::onDraw::" + " with matrix [" + matrix + "]");
        // Concatenates the static matrix with the one on the context.
        if (matrix != null && !matrix.isIdentity()) {
            canvas.concat(matrix);
        }
    }

    public void setZoomDragDispatchHandler(ZoomDragDispatchHandler handler) {
        this.dispatchHandler = handler;
    }

    /**
     * Claiming every event keeps children from receiving touches directly; they only see them
     * through onDispatchTouch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each event reaches both detectors, so a two-finger gesture can zoom and pan at once.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        int count = getChildCount();
        if (dispatchHandler != null) {
            for (int i = 0; i < count; i++) {
                dispatchHandler.onDispatchTouch(getChildAt(i), ev);
            }
        }
        return true;
    }

    /**
     * Change the matrix so that it is always bound:
     *
     * 1. Left is not < 0
     * 2. Right is not > the parent view right edge
     * 3. Same as 1 and 2 but for top & bottom.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn before bounding, so a correction appears on the next frame through
        // the invalidate that applyMatrix issues.
        super.dispatchDraw(canvas);
        boundMatrix();
    }

    private void boundMatrix() {
        if (matrix != null && !matrix.isIdentity()) {
            matrix.getValues(mvalues);
            android.util.Log.d(TAG, "handleBounds() called with: " + "drawMatrix = [" + matrix + "]");
            boolean matrixChanged = false;
            // Too far left
            if (mvalues[2] * -1 < 0 || (scale == 1 && mvalues[2] < -1)) {
                Log.vf(TAG, "Bounding the left edge by %.2f", -mvalues[5]);
                // figure out the correct distance to be translated
                float dx = 0 - (mvalues[2]);
                matrix.postTranslate(dx, 0);
                matrixChanged = true;
            } else if (scale != 1 && (mvalues[2] * -1) > (scale - 1) * getWidth()) {
                // Too far right
                float dx = ((mvalues[2] * -1) - ((scale - 1) * getWidth()));
                // Content may move left by at most (scale - 1) * width; e.g. scale 2, width 500
                // and x translation -600 give dx = 600 - 500 = 100, which moves it to -500.
                Log.vf(TAG, "Bounding the right edge by %.2f", -mvalues[5]);
                matrix.postTranslate(dx, 0);
                matrixChanged = true;
            }
            // Too far to the top
            if (mvalues[5] * -1 < 0 || (scale == 1 && mvalues[5] < -1)) {
                Log.vf(TAG, "Bounding the top edge by %.2f", -mvalues[5]);
                // Translating by the negated y value puts the top edge back at 0.
                matrix.postTranslate(0, -mvalues[5]);
                matrixChanged = true;
            } else if ((scale != 1 && (mvalues[5] * -1) > (scale - 1) * getHeight())) {
                // Too far to the bottom
                float dy = ((mvalues[5] * -1) - ((scale - 1) * getHeight()));
                // Same limit as the right edge, using (scale - 1) * height.
                Log.vf(TAG, "Bounding the bottom edge by %.2f", dy);
                matrix.postTranslate(0, dy);
                matrixChanged = true;
            }
            // Only a correction triggers another dispatch and invalidate, so a bounded matrix
            // redraws once and then stops.
            if (matrixChanged) {
                applyMatrix();
            }
        }
    }

    /**
     * Adopts the given instance rather than a copy, so later changes by the caller affect this
     * layout; scale is left unchanged.
     */
    public void setMatrix(Matrix newMatrix) {
        this.matrix = newMatrix;
        applyMatrix();
    }

    private void applyMatrix() {
        Log.vf(TAG, "::apply::");
        if (dispatchHandler != null) {
            dispatchToChildren();
        }
        invalidate();
    }

    private void dispatchToChildren() {
        int i = 0;
        int count = getChildCount();
        for (; i < count; i++) {
            // Each child gets its own copy, so a handler that modifies it cannot alter the
            // layout's matrix or another child's.
            dispatchHandler.onApplyMatrix(getChildAt(i), new Matrix(matrix));
        }
    }

    /**
     * Clears zoom, pending scroll and pinch focus together, then sends the identity matrix to
     * children.
     */
    public void reset() {
        Log.vf("debug", "::reset::");
        matrix.reset();
        scale = 1;
        scrollDx = 0;
        scrollDy = 0;
        scaleListener.resetFocus();
        if (dispatchHandler != null) {
            dispatchToChildren();
        }
        invalidate();
    }

    public void move(float dx, float dy) {
        Log.vf(TAG, "::move::");
        // dx and dy are multiplied by scale, so at 2x a move of 10 shifts the matrix by 20.
        matrix.postTranslate(dx * scale, dy * scale);
        dispatchToChildren();
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.vf(TAG, "::onScaleBegin::");
            // Seeding the last focus here means the first onScale of a gesture adds no pan.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.vf(TAG, "::onScale:: scaling factor: %.2f detector: %,2f", scale, detector.getScaleFactor());
            float newScale = scale * detector.getScaleFactor();
            Matrix subMatrix = new Matrix();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            subMatrix.postTranslate(-focusX, -focusY);
            scale = newScale;
            // Scale between 1 and 3*original.
            if (scale < 1 || scale > 3) {
                // Out of range, the step is undone by dividing the factor back out and the matrix
                // is left alone; e.g. scale 2.9 with factor 1.1 would reach 3.19, so scale returns
                // to 2.9.
                scale /= detector.getScaleFactor();
            } else {
                // Scales about the focus: translate the focus to the origin, scale, then translate
                // back plus the focus movement since the last event, so moving the pinch also
                // pans.
                subMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor());
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;
                subMatrix.postTranslate(focusX + dx, focusY + dy);
                matrix.postConcat(subMatrix);
                lastFocusX = focusX;
                lastFocusY = focusY;
                applyMatrix();
            }
            return true;
        }

        public void resetFocus() {
            lastFocusX = 0;
            lastFocusY = 0;
        }
    }

    private class DragListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Single-finger scrolls do not pan; only two or more pointers move the matrix.
            if (e2.getPointerCount() < 2) {
                Log.vf(TAG, "::onScroll:: single finger - not scrolling");
            } else {
                scrollDx += distanceX;
                scrollDy += distanceY;

                if (Math.abs(scrollDx) > 0 || Math.abs(scrollDy) > 0) {
                    Log.vf(TAG, "::onScroll:: (%.2f,%.2f)", -distanceX, -distanceY);
                    // GestureDetector reports distances as previous minus current position, so
                    // translating by their negation makes the content follow the fingers.
                    matrix.postTranslate(-scrollDx, -scrollDy);
                    scrollDx = 0;
                    scrollDy = 0;
                    applyMatrix();
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
