/*
 * Claims every touch on itself, tracks fingers that land in an adjustable region anchored at the
 * top-left, and forwards them to a TouchEventDispatcher as rewritten MotionEvents. A finger's up
 * or cancel, and its down when it is the only one in the region, are sent as one-pointer events;
 * while two fingers are tracked, moves carrying only those two are sent for zoom or drag. A
 * primary down on the square handle at the region's bottom-right corner starts a drag that resizes
 * the region. The inner child view creates drawingArea and resizeAnchor on its first size change
 * and draws them, so layout and a dispatcher must both come before touches.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsanix.Utilities.LogUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

public class PalmRestView extends FrameLayout {
    private static final String TAG = PalmRestView.class.getSimpleName();
    /**
     * Static, so shared by every instance; each init sets both to the button_height dimension in
     * pixels, which makes the handle a square.
     */
    private static int anchorWidth;
    private static int anchorHeight;
    Path verticalGuidePath;
    Path horizontalGuidePath;
    Path cornerPath;
    /**
     * Region, in view coordinates, whose touches are tracked and forwarded; it always starts at
     * (0, 0), so only right and bottom change. Null until the child view's first size change.
     */
    RectF drawingArea;
    /**
     * Square handle kept at drawingArea's bottom-right corner and rebuilt whenever the region is
     * resized; it lies inside the region.
     */
    RectF resizeAnchor;
    int gridColor;
    int primaryColor;
    PalmRestChildView childView;
    /**
     * Receives every forwarded event; must be set before a finger lands in the region.
     */
    TouchEventDispatcher dispatcher;
    private int buttonHeight;
    /**
     * Raw screen position recorded on the handle's down and after each resize, used as the start
     * of the next delta.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Current size of the child view, the upper bound for the region's right and bottom edges.
     */
    private int drawingWidth;
    private int drawingHeight;
    /**
     * True from a primary down on the handle until the next UP or CANCEL; onDraw also uses it to
     * color the handle.
     */
    private boolean dragging = false;
    /**
     * Ids of the first two tracked fingers, in the order they went down; read only while
     * zoomDragEnabled.
     */
    private int[] zoomPointerIds = new int[2];
    List<Integer> pointerIds = new ArrayList<>();
    /**
     * Ids of fingers that went down inside drawingArea and have not yet lifted, in down order.
     */
    List<Integer> trackedPointerIds = new ArrayList<>();
    private Paint gridPaint;
    private Paint anchorPaint;
    private Paint backgroundPaint;
    private Paint cornerPaint;
    ResizeMode resizeMode = ResizeMode.NONE;
    /**
     * True while more than one finger is tracked; recomputed after every non-move action, since
     * only those change the tracked list.
     */
    private boolean zoomDragEnabled;

    public PalmRestView(Context context) {
        super(context);
        init(context, null);
    }

    public PalmRestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attr) {

        // The child fills this view, and its onSizeChanged supplies the region's bounds.
        childView = new PalmRestChildView(context);
        addView(childView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.button_height);
        anchorWidth = anchorHeight = buttonHeight;

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeCap(Paint.Cap.SQUARE);
        gridPaint.setColor(getResources().getColor(R.color.palm_rest_grid_color));
        float strokeWidth = getResources().getDimension(R.dimen.palm_rest_grid_stroke);
        gridPaint.setStrokeWidth(strokeWidth);
        // Guides are dashed: 10 px drawn, then 20 px skipped, repeating.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        anchorPaint = new Paint();
        anchorPaint.setAntiAlias(true);
        anchorPaint.setColor(getResources().getColor(R.color.palm_rest_grid_color));
        // Copies anchorPaint's color and antialiasing, then switches to round-ended strokes for
        // the corner ticks.
        cornerPaint = new Paint(anchorPaint);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setStrokeWidth(strokeWidth);
        horizontalGuidePath = new Path();
        verticalGuidePath = new Path();
        cornerPath = new Path();

        gridColor = getResources().getColor(R.color.palm_rest_grid_color);
        primaryColor = getResources().getColor(R.color.primary);

        backgroundPaint = new Paint(Paint.DITHER_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.palm_rest_bg));
    }

    public void setTouchEventDispatcher(TouchEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Always claims the gesture, so the child view never receives touches and onTouchEvent below
     * sees them all.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int pointerCount = event.getPointerCount();
        MotionEvent iMotionEvent = null;
        final int action = event.getActionMasked();
        MotionEvent.PointerProperties[] pointerProperties;
        MotionEvent.PointerCoords[] pointerCoords;

        Log.vf(TAG, "::onTouchEvent:: action: %s, pointer count: %d",
                LogUtils.logMotionEventAction(action), pointerCount);

        // Down, up and cancel actions change which fingers are tracked; moves are handled in the
        // else branch.
        if (MotionEvent.ACTION_MOVE != action) {
            Log.vf(TAG, "::onTouchEvent:: Touch action is not MOVE");

            // For these actions the action index names the finger that went down or up.
            final int actionIndex = event.getActionIndex();
            final int touchedPointerId = event.getPointerId(actionIndex);
            final float touchX, touchY;
            touchX = event.getX(actionIndex);
            touchY = event.getY(actionIndex);

            // The handle is tested first because it lies inside the region. Only the primary
            // ACTION_DOWN starts a drag; a later finger landing on the handle is ignored.
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
                // Touch is down
                if (resizeAnchor.contains(touchX, touchY)) {
                    // If the touch is on resize anchor
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        dragging = true;
                    }
                } else if (drawingArea.contains(touchX, touchY)) {
                    // Add it to our list of tracked points
                    Log.vf(TAG, "::onTouchEvent:: adding pointer: %d", touchedPointerId);
                    // Every finger landing in the region is tracked, even while a drag is in
                    // progress.
                    trackedPointerIds.add(touchedPointerId);

                    // Counts every pointer now inside the region, including this one. Example: the
                    // first finger there gives 1 and is sent alone as ACTION_DOWN; a second gives
                    // 2, and the original POINTER_DOWN with all its pointers is forwarded
                    // unchanged.
                    if (countPointersInDrawingArea(event) == 1) {
                        iMotionEvent = generateMotionEvent(event, actionIndex);
                    } else {
                        iMotionEvent = event;
                    }
                    dispatcher.dispatchEvent(iMotionEvent);
                }
            } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                // Touch up
                Log.vf(TAG, "::onTouchEvent:: touch up. tracked ptrs : %d contains: %s",
                        trackedPointerIds.size(), trackedPointerIds.contains(touchedPointerId));
                // A cancel is forwarded only when a finger was tracked, rebuilt for the
                // action-index pointer with the CANCEL action kept.
                if (action == MotionEvent.ACTION_CANCEL && !trackedPointerIds.isEmpty()) {
                    // A cancel ends the whole gesture, so every tracked finger is dropped.
                    trackedPointerIds.clear();
                    iMotionEvent = generateMotionEvent(event, actionIndex);
                    dispatcher.dispatchEvent(iMotionEvent);
                // If we're currently tracking this finger, let it lift
                } else if (!trackedPointerIds.isEmpty() && trackedPointerIds.contains(touchedPointerId)) {
                    Log.vf(TAG, "::onTouchEvent:: removing pointer: %d", touchedPointerId);
                    // Boxing selects List.remove(Object); remove(int) would drop the entry at that
                    // position instead of this id.
                    trackedPointerIds.remove(Integer.valueOf(touchedPointerId));

                    // Sent as a one-pointer UP for this finger alone.
                    iMotionEvent = generateMotionEvent(event, actionIndex);
                    dispatcher.dispatchEvent(iMotionEvent);
                }
            }
            // Example: with tracked ids [3, 5], zoomPointerIds becomes {3, 5}; lifting 3 leaves
            // [5] and turns zoom/drag off.
            if (trackedPointerIds.size() > 1) {
                // If there are two pointers touching zoom/drag should be enabled
                zoomDragEnabled = true;
                zoomPointerIds[0] = trackedPointerIds.get(0);
                zoomPointerIds[1] = trackedPointerIds.get(1);

            } else {
                zoomDragEnabled = false;
            }

        } else {

            // For a move the action index is 0, so this is the first pointer's id; it is only
            // logged.
            final int pointerIndex = event.getActionIndex();
            final int actionPointerId = event.getPointerId(pointerIndex);
            Log.vf(TAG, "::action_move:: pointers: %d pointerid: %d zoom ids: (%d,%d)",
                    pointerCount, actionPointerId, zoomPointerIds[0], zoomPointerIds[1]);

            // Send moves for zoom and drag only
            if (zoomDragEnabled) {

                // Zoom fingers are copied in the event's own pointer order, not the order of
                // zoomPointerIds.
                List<MotionEvent.PointerProperties> ptrProps = new ArrayList<>();
                List<MotionEvent.PointerCoords> touches = new ArrayList<>();
                for (int i = 0; i < pointerCount; i++) {
                    int id = event.getPointerId(i);
                    if (id == zoomPointerIds[0] || id == zoomPointerIds[1]) {
                        MotionEvent.PointerProperties pointerProperty = new MotionEvent.PointerProperties();
                        event.getPointerProperties(i, pointerProperty);
                        ptrProps.add(pointerProperty);

                        // Touch point for the tracked finger
                        MotionEvent.PointerCoords zoom_touch_point = new MotionEvent.PointerCoords();
                        event.getPointerCoords(i, zoom_touch_point);
                        touches.add(zoom_touch_point);
                    }
                }

                Log.vf(TAG, "::onTouchEvent:: prop size: %d", ptrProps.size());
                pointerProperties = new MotionEvent.PointerProperties[ptrProps.size()];
                pointerCoords = new MotionEvent.PointerCoords[ptrProps.size()];

                for (int i = 0; i < ptrProps.size(); i++) {
                    pointerProperties[i] = ptrProps.get(i);
                    pointerCoords[i] = touches.get(i);
                }

                // Both zoom fingers must still be in the event; with only one, nothing is sent for
                // this move.
                if (ptrProps.size() > 1) {
                    iMotionEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action, ptrProps.size(),
                            pointerProperties, pointerCoords, event.getMetaState(), event.getButtonState(), event.getXPrecision(),
                            event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());

                    dispatcher.dispatchEvent(iMotionEvent);

                }

                // Returns even when nothing was sent, so during zoom/drag no resize or drag
                // happens on a move.
                return true;
            } else {
                // Check if we are dragging
                if (dragging) {
                    // While dragging, every move resizes the region and no touch is forwarded.
                    resizeDrawingArea(event);
                    return true;
                }
            }
            Log.vf(TAG, "::onTouchEvent:: Touch action is MOVE pointer count: %d zoomDragEnabled: %s",
                    pointerCount, zoomDragEnabled);
            // Send over only the tracked fingers
            List<MyMotionEvent> pointers = new ArrayList<>();
            // Reached only while at most one finger is tracked, so at most one pointer is
            // collected and each move sends a single one-pointer event.
            for (int ptrIndex = 0; ptrIndex < pointerCount; ptrIndex++) {

                float touchX = event.getX(ptrIndex);
                float touchY = event.getY(ptrIndex);

                // A pointer over the handle also resizes here, using the raw delta since lastRawX
                // and lastRawY.
                if (resizeAnchor.contains(touchX, touchY)) {
                    Log.vf(TAG, "::onTouchEvent:: touch event in resize anchor");
                    resizeDrawingArea(event);

                } else if (isInsideDrawingArea(touchX, touchY)) {

                    Log.vf(TAG, "::onTouchEvent:: touch event for drawing area");
                    // Only tracked fingers inside the region are forwarded; a tracked finger that
                    // has moved outside is left out of this move.
                    if (trackedPointerIds.contains(event.getPointerId(ptrIndex))) {

                        MyMotionEvent myMotionEvent = new MyMotionEvent();
                        event.getPointerProperties(ptrIndex, myMotionEvent.properties);
                        event.getPointerCoords(ptrIndex, myMotionEvent.coords);
                        pointers.add(myMotionEvent);
                        Log.vf(TAG, "::onTouchEvent:: my motion events: %d", pointers.size());


                        if (!pointers.isEmpty()) {
                            Log.vf(TAG, "::onTouchEvent:: Drawing area motion event dispatched");
                            pointerProperties = new MotionEvent.PointerProperties[pointers.size()];
                            pointerCoords = new MotionEvent.PointerCoords[pointers.size()];
                            for (int idx = 0; idx < pointers.size(); idx++) {
                                pointerProperties[idx] = pointers.get(idx).properties;
                                pointerCoords[idx] = pointers.get(idx).coords;
                            }
                            // Keeps the original MOVE action and timing but holds only the
                            // collected pointers.
                            iMotionEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action,
                                    pointers.size(), pointerProperties,
                                    pointerCoords, event.getMetaState(), event.getButtonState(), event.getXPrecision(),
                                    event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(), event.getSource(),
                                    event.getFlags());

                            dispatcher.dispatchEvent(iMotionEvent);
                        }
                    }
                }
            }
        }

        // Check if its a touch up event of resize anchor
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {

            // Ending a drag redraws the handle in the grid color instead of the primary color.
            if (dragging) {
                dragging = false;
                childView.invalidate();
            }
        }

        // Every touch is consumed, whichever branch ran.
        return true;
    }

    /**
     * Counts all pointers in the event whose position lies inside drawingArea, tracked or not.
     */
    private int countPointersInDrawingArea(MotionEvent event) {
        int pointers = 0;
        int nPointers = event.getPointerCount();
        for (int i = 0; i < nPointers; i++) {
            float touchX = event.getX(i);
            float touchY = event.getY(i);
            if (drawingArea.contains(touchX, touchY)) {
                pointers++;
            }
        }
        return pointers;
    }

    /**
     * Full-size child that records the view size, creates the region on first layout and draws the
     * guides, background and handle from the outer view's fields.
     */
    class PalmRestChildView extends View {

        public PalmRestChildView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateBounds(w, h);
        }

        public void reset() {

        }

        /**
         * Records the view size and creates the drawing area and resize anchor
         * on the first size change.
         * @param l view width
         * @param r view height
         */
        private void updateBounds(int l, int r) {

            drawingWidth = l;
            drawingHeight = r;

            // Created only once; later size changes update only drawingWidth and drawingHeight.
            // Example: a 900 by 600 view with a 48 px handle gives a region (0, 0, 600, 400) and
            // handle (552, 352, 600, 400).
            if(drawingArea == null) {
                drawingArea = new RectF(0, 0, l * (2f / 3), r * (2f / 3));
                resizeAnchor = new RectF(drawingArea.width() - anchorWidth, drawingArea.height() - anchorHeight,
                        drawingArea.width(), drawingArea.height());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Log.vf(TAG, "::onDraw::");

            // The handle is split in thirds: with a 48 px handle barLen is 16, and the filled
            // inner square runs from left + 16 to right - 16 and from top + 16 to bottom - 16.
            float barLen = resizeAnchor.width() / 3;
            float rightX = resizeAnchor.right - barLen;
            float leftX = resizeAnchor.left + barLen;
            float topY = resizeAnchor.top + barLen;
            float bottomY = resizeAnchor.bottom - barLen;

            // Shifting by half the stroke width puts the dashed line's right edge on rightX; the
            // horizontal guide's bottom edge likewise sits on bottomY.
            float verticalPathOffset = gridPaint.getStrokeWidth() / 2;
            float verticalPathX = rightX - verticalPathOffset;
            verticalGuidePath.reset();
            // The vertical guide runs from the top of the view down to the inner square, so the
            // visible border lies barLen inside drawingArea's true right edge.
            verticalGuidePath.moveTo(verticalPathX, 0);
            verticalGuidePath.lineTo(verticalPathX, topY);

            float horzPathOffset = gridPaint.getStrokeWidth() / 2;
            float horzPathY = bottomY - horzPathOffset;
            horizontalGuidePath.reset();
            horizontalGuidePath.moveTo(0, horzPathY);
            horizontalGuidePath.lineTo(rightX, horzPathY);

            // The two rectangles paint the L-shaped area below and to the right of the guides; the
            // region itself is left unpainted.
            canvas.drawRect(0, horzPathY, drawingWidth, drawingHeight, backgroundPaint);
            canvas.drawRect(verticalPathX, 0, drawingWidth, horzPathY, backgroundPaint);

            canvas.drawPath(verticalGuidePath, gridPaint);
            canvas.drawPath(horizontalGuidePath, gridPaint);

            cornerPath.reset();
            // Corner ticks stop grad, four stroke widths, short of the inner square; a 2 px stroke
            // leaves an 8 px gap.
            float grad = cornerPaint.getStrokeWidth() * 4;
            // First pair: short bars from the handle's left and top edges toward the inner
            // square's top-left corner.
            cornerPath.moveTo(resizeAnchor.left, topY);
            cornerPath.lineTo(leftX - grad, topY);
            cornerPath.moveTo(leftX, resizeAnchor.top);
            cornerPath.lineTo(leftX, topY - grad);

            // Second pair: bars right of and below the inner square's bottom-right corner, each
            // stopping grad short of the handle's right or bottom edge.
            cornerPath.moveTo(rightX + grad, bottomY);
            cornerPath.lineTo(resizeAnchor.right - grad, bottomY);
            cornerPath.moveTo(rightX, bottomY + grad);
            cornerPath.lineTo(rightX, resizeAnchor.bottom - grad);

            canvas.drawPath(cornerPath, cornerPaint);

            // Primary color while dragging, grid color otherwise.
            anchorPaint.setColor(dragging?primaryColor:gridColor);
            canvas.drawRect(leftX, topY, rightX, bottomY, anchorPaint);
        }
    }

    public void reset() {
        childView.reset();
    }

    /**
     * Pairs one pointer's properties with its coordinates so both arrays are filled in the same
     * order.
     */
    class MyMotionEvent {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    }

    /**
     * Builds a one-pointer copy of the pointer at pointerIndex, keeping the source's timing, state
     * and flags; callers pass the action index, so a match is found.
     */
    private MotionEvent generateMotionEvent(MotionEvent event, int pointerIndex) {
        Log.vf(TAG, "::generateMotionEvent::");
        MotionEvent iMotionEvent = null;
        // ONLY send the MotionEvent for the pointer at pointerIndex.
        MotionEvent.PointerProperties[] pointerProperties;
        MotionEvent.PointerCoords[] pointerCoords;
        int pointerCount = event.getPointerCount();

        // Ignore the touches from the other fingers
        for (int touchPoint = 0; touchPoint < pointerCount; touchPoint++) {
            if (pointerIndex == touchPoint) {
                // Found the finger. Add only that info
                MotionEvent.PointerProperties pointerProperty = new MotionEvent.PointerProperties();
                MotionEvent.PointerCoords pointerCoordinate = new MotionEvent.PointerCoords();
                event.getPointerProperties(pointerIndex, pointerProperty);
                event.getPointerCoords(pointerIndex, pointerCoordinate);
                pointerProperties = new MotionEvent.PointerProperties[1];
                pointerProperties[0] = pointerProperty;
                pointerCoords = new MotionEvent.PointerCoords[1];
                pointerCoords[0] = pointerCoordinate;
                // Found it, stop looking
                iMotionEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), getActionType(event),
                        1, pointerProperties,
                        pointerCoords, event.getMetaState(), event.getButtonState(), event.getXPrecision(),
                        event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(), event.getSource(),
                        event.getFlags());
                return iMotionEvent;

            }
        }

        return iMotionEvent;
    }

    /**
     * The rebuilt event holds only the acting pointer, so POINTER_DOWN becomes DOWN and POINTER_UP
     * becomes UP. Example: a second finger's POINTER_DOWN is sent as a plain DOWN.
     */
    private int getActionType(MotionEvent event) {
        final int action;
        final int actionType = event.getActionMasked();
        if (actionType == MotionEvent.ACTION_POINTER_DOWN) {
            action = MotionEvent.ACTION_DOWN;
        } else if (actionType == MotionEvent.ACTION_POINTER_UP) {
            action = MotionEvent.ACTION_UP;
        } else {
            // getAction keeps any index bits; for DOWN, UP, MOVE and CANCEL they are zero.
            action = event.getAction();
        }
        return action;
    }

    /**
     * Moves the region's right and bottom edges by how far the first pointer's raw screen position
     * moved since lastRawX and lastRawY.
     */
    private void resizeDrawingArea(MotionEvent event) {
        // Prevent dragging outside bounds
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float difY = lastRawY - rawY;
        float difX = lastRawX - rawX;

        float right = drawingArea.right - difX;
        float bottom = drawingArea.bottom - difY;

        Log.vf(TAG, "::onTouchEvent:: Width bound: %d  right : %.2f", drawingWidth, right);

        // An edge that would pass the view's size keeps its old value instead of stopping at the
        // limit. Example: right 600 and a 30 px move right give 630; with a 620 px view width,
        // right stays 600.
        if(right> drawingWidth) {
            right = drawingArea.right;
        }
        if(bottom> drawingHeight) {
            bottom = drawingArea.bottom;
        }
        // Both edges share one minimum of four handle widths from the origin; a 48 px handle gives
        // 192.
        float minWidth = resizeAnchor.width() * 4;
        if(right < minWidth) {
            right = minWidth;
        }
        if(bottom < minWidth) {
            bottom = minWidth;
        }

        // The region stays pinned at the origin, and the handle follows its new bottom-right
        // corner.
        drawingArea.set(0, 0, right, bottom);
        resizeAnchor.set(drawingArea.right - anchorWidth, drawingArea.bottom - anchorHeight,
                drawingArea.right, drawingArea.bottom);

        childView.invalidate();

        // Saved after the update so the next delta is measured from this event.
        lastRawX = rawX;
        lastRawY = rawY;
    }

    private boolean isInsideDrawingArea(float touchX, float touchY) {
        boolean isInside = drawingArea.contains(touchX, touchY);
        Log.vf(TAG, "::inSideDrawingArea:: %s",isInside);
        return isInside;
    }

    /**
     * Receives the rewritten events in this view's coordinates.
     */
    public interface TouchEventDispatcher {
        void dispatchEvent(MotionEvent motionEvent);
    }

    public enum ResizeMode {
        VERTICAL_RESIZE,
        HORIZONTAL_RESIZE,
        NONE
    }
}
