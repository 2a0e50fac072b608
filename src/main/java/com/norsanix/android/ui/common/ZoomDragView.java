package com.norsanix.android.ui.common;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the handler contract through which ZoomDragLayout hands each child a matrix copy and touch
 * events. The layout does not transform children itself.
 */
public interface ZoomDragView {

    /**
     * Allows us to spread drawing operations evenly to children and possibly meddle with touch
     * events.
     */
    public interface ZoomDragDispatchHandler {

        /**
         * Fired when the view wishes to dispatch the matrix.
         */
        void onApplyMatrix(View childView, Matrix subMatrix);

        /**
         * Fired when the view wishes to dispatch a touch event to children.
         */
        void onDispatchTouch(View childView, MotionEvent event);
    }
}
