/*
 * Hosts whiteboard attachments (shapes, text and images) as SelectorView children, each wrapping a
 * content view and a WhiteboardViewModel, and lets the user select, drag and resize them.
 * setModel() applies incoming create, update, remove and remove-all actions, finding children with
 * findViewWithTag on the model id. All touches are intercepted here. A down selects the topmost
 * child under the finger, and moves go to handleScroll(), which either resizes along a direction
 * reported by the selector or moves the whole child, limited by isWithinBounds(). An up after
 * movement sends the edited geometry out as a WhiteboardParcel through the ResizeListener. After
 * children are drawn, dispatchDraw() notifies an optional post-draw listener.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;
import com.norsanix.android.ui.doodleview.DrawingView;

import java.util.ArrayList;

public class AttachmentLayout extends RelativeLayout {
    final static String TAG = AttachmentLayout.class.getSimpleName();
    DrawingView.DrawingViewListener drawingViewListener;
    SelectorView selectedView;
    /**
     * 0 means no move has been applied since the last down; 1 means at least one has. On up or
     * cancel a value of 1 triggers sending the parcel, and the field is reset to 0.
     */
    int moveState;
    ResizeListener resizeListener;
    /**
     * Last touch position. It is updated after every handled move, so each move's delta is
     * measured from the previous event, not from the first down.
     */
    float downX, downY;
    OnPostDrawListener postDrawListener;

    /**
     * Gates move handling in onTouchEvent. selectView() sets it, and the up/cancel branch
     * recomputes it.
     */
    boolean isSelecting = false;
    private Rect hitRect;
    /**
     * Remembered so a resize keeps its direction when the finger drifts out of the selector's edge
     * zone during the same gesture.
     */
    private SelectorView.ResizeDirection lastResizeDirection;
    private boolean wasResizing;
    GestureDetector gestureDetector;
    /**
     * Pixels of a child that must stay inside the board on an edge it is pushed past; see
     * isWithinBounds().
     */
    private int boundaryPadding = 40;
    volatile boolean isLocked = false;

    public AttachmentLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public AttachmentLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        hitRect = new Rect();
        moveState = 0;
        gestureDetector = new GestureDetector(context, new ShapeGestureListener());
    }

    private class ShapeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * GestureDetector calls this for the down event before the ACTION_DOWN branch of
         * onTouchEvent runs. It clears the selection unless a child is under the finger and one is
         * already selected; onTouchEvent then hit-tests again and selects the child under the
         * finger.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.vf(TAG, "on touch down");
            SelectorView viewAt = findSelectorAt(e.getX(), e.getY());

            if (viewAt == null || selectedView == null) {
                Log.vf(TAG, "no child selected, clearing selection");
                clearSelection();
            } else {
                Log.vf(TAG, "requesting drawing selector");
                selectView(viewAt);
            }


            return true;


        }


    }

    /**
     * Starts from a copy of the model's parcel and overwrites the board size, corners and size, so
     * the listener receives the edited geometry. resizeListener must be set before any drag ends.
     */
    private void sendWhiteboardParcel(WhiteboardViewModel model) {

        WhiteboardParcel whiteboardParcel = new WhiteboardParcel();
        whiteboardParcel.copy(model.whiteboardParcel);

        whiteboardParcel.mBoardWidth = model.boardWidth;
        whiteboardParcel.mBoardHeight = model.boardHeight;
        whiteboardParcel.mStartPoint = model.startPoint;
        whiteboardParcel.mEndPoint = model.endPoint;
        whiteboardParcel.mSize = model.size;

        resizeListener.onResized(whiteboardParcel);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken by this layout, so children never receive touch events and all
        // selection, move and resize logic runs in onTouchEvent.
        return true;
    }

    /**
     * Only SelectorView children have their selector hidden; other children are untouched.
     */
    public void clearSelection() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof SelectorView) {
                SelectorView selector = (SelectorView) childAt;
                selector.setShowSelector(false);
            }
        }
        this.selectedView = null;


    }

    /**
     * Casts every child that is not a DrawingView to SelectorView, so the layout may hold only
     * these two kinds of children.
     */
    private void selectView(SelectorView childView) {

        Log.vf(TAG, "enableResizeMove");
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!(getChildAt(i) instanceof DrawingView)) {
                SelectorView t = (SelectorView) getChildAt(i);
                t.setShowSelector(childView == t);
            }
        }
        this.selectedView = childView;
        this.isSelecting = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.vf(TAG, "::onDraw::");


    }

    /**
     * Works on a copy of the model and moves both corners by the same delta. A rejected move still
     * sets the copy, marked UPDATE, with unchanged geometry.
     */
    public void moveView(SelectorView view, float deltaX, float deltaY) {
        Log.vf(TAG, "onMove: (%.2f,%.2f)", deltaX, deltaY);
        WhiteboardViewModel model = view.getModel().copy();
        model.setActionType(WhiteboardConstants.ActionType.UPDATE);
        boolean withinBounds = isWithinBounds(model, deltaX, deltaY);
        if (withinBounds) {
            model.moveStart(deltaX, deltaY);
            model.moveEnd(deltaX, deltaY);
        }


        view.setModel(model);
    }

    /**
     * A child may hang partly past an edge as long as at least padding pixels remain inside. For
     * example, with width 1000 and padding 40, left 900 and right 1000: deltaX 70 gives right 1070
     * > 1000 and left 970 > 960, so it is rejected, while deltaX 50 gives left 950, which passes.
     */
    private boolean isWithinBounds(WhiteboardViewModel model, float deltaX, float deltaY) {
        int width = model.boardWidth;
        int height = model.boardHeight;
        int startX = model.getLeft();
        int endX = model.getRight();
        int startY = model.getTop();
        int endY = model.getBottom();
        int padding = boundaryPadding;

        if (endX + deltaX > width && startX + deltaX > width - padding)
            return false;
        if (startX + deltaX < 0 && endX + deltaX < padding)
            return false;
        if (startY + deltaY < 0 && endY + deltaY < padding)
            return false;
        if (endY + deltaY > height && startY + deltaY > height - padding)
            return false;
        return true;
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    /**
     * Deltas are rounded with Math.round, so 2.6 becomes 3 and -0.5 becomes 0. The bounds test
     * shifts the whole current rectangle by both displacements, even when only one edge will move.
     */
    public void resizeView(SelectorView view, SelectorView.ResizeDirection direction, float deltaX, float deltaY) {
        Log.vf(TAG, "on resize: Direction: %s displacemet: %.2f",
                direction, deltaX);
        WhiteboardViewModel model = view.getModel().copy();
        model.setActionType(WhiteboardConstants.ActionType.UPDATE);
        int displacementX = Math.round(deltaX);
        int displacementY = Math.round(deltaY);

        boolean withinBounds = isWithinBounds(model, displacementX, displacementY);
        if (withinBounds) {
            switch (direction) {
                case BOTTOM:
                    model.offsetBottom(displacementY);
                    break;

                case TOP:
                    model.offsetTop(displacementY);
                    break;
                case LEFT:
                    model.offsetLeft(displacementX);
                    break;
                case RIGHT:
                    model.offsetRight(displacementX);
                    break;
                case LEFT_TOP:
                    model.offsetLeft(displacementX);
                    model.offsetTop(displacementY);
                    break;
                case RIGHT_BOTTOM:
                    model.offsetRight(displacementX);
                    model.offsetBottom(displacementY);
                    break;
                case TOP_RIGHT:
                    model.offsetRight(displacementX);
                    model.offsetTop(displacementY);
                    break;
                case BOTTOM_LEFT:
                    model.offsetLeft(displacementX);
                    model.offsetBottom(displacementY);
                    break;
            }
        }
        view.setModel(model);
    }

    /**
     * A child matches when its top-left plus half its size equals startPoint and its bottom-right
     * minus half its size equals endPoint. For example, left 10, top 20 and size 4 need a
     * startPoint of (12, 22).
     */
    public boolean findViewAtPoints(CoordinateParcel startPoint, CoordinateParcel endPoint) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof SelectorView) {
                SelectorView t = (SelectorView) childAt;
                WhiteboardViewModel model = t.getModel();
                CoordinateParcel startPointOfModel = new CoordinateParcel(model.getLeft(), model.getTop());
                CoordinateParcel endPointOfModel = new CoordinateParcel(model.getRight(), model.getBottom());

                Log.d(TAG, "startPoint : " + startPoint);
                Log.d(TAG, "endPoint : " + endPoint);
                Log.d(TAG, "startPointOfModel : " + (startPointOfModel.x - model.size / 2) + " " + (startPointOfModel.y - model.size / 2));
                Log.d(TAG, "endPointOfModel : " + (endPointOfModel.x - model.size / 2) + " " + (endPointOfModel.x - model.size / 2));

                if (startPointOfModel.x + model.size / 2 == startPoint.x &&
                        startPointOfModel.y + model.size / 2 == startPoint.y &&
                        endPointOfModel.x - model.size / 2 == endPoint.x &&
                        endPointOfModel.y - model.size / 2 == endPoint.y) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears any selection before applying the action and works on a copy of the incoming model.
     * drawingViewListener is called on every path, so setListener() must come first. Action types
     * other than the four handled change no views.
     */
    public void setModel(WhiteboardViewModel model) {
        if(findSelectorByTag(model.id)!=null){
            Log.d("OLD MODEL",findSelectorByTag(model.id).getModel().toDebugString());
        }
        WhiteboardViewModel actionModel = model.copy();
        clearSelection();
        Log.d("Start and EndPoint",model.startPoint+" "+model.endPoint);
        Log.vf(TAG, "--------------------------------");
        Log.vf(TAG, "Set model called with :%s", actionModel);
        Log.vf(TAG, "Number of views in layout before command: %d", getChildCount());
        WhiteboardConstants.ActionType actionType = actionModel.actionType;
        switch (actionType) {
            case CREATE:
            case UPDATE:
                addOrUpdateView(actionModel);
                break;
            case REMOVE:
                removeModelView(actionModel);
                break;
            case REMOVEALL:
                removeAllSelectors();
                break;
        }
        Log.vf(TAG, "Number of views in layout after command: %d", getChildCount());

        drawingViewListener.onDrawn();
    }

    public void setListener(DrawingView.DrawingViewListener drawingViewListener) {
        this.drawingViewListener = drawingViewListener;
    }

    /**
     * An existing child with the model's id is updated in place; otherwise a new one is created,
     * so repeated CREATE actions for one id do not duplicate views.
     */
    private void addOrUpdateView(WhiteboardViewModel actionModel) {
        SelectorView selectorByTag = findSelectorByTag(actionModel.id);
        if (selectorByTag != null) {
            Log.d("OLD MODEL 2", selectorByTag.getModel().toDebugString());
        }
        if (selectorByTag == null) {
            Log.d("Model", "Creating");
            createView(actionModel);
        } else {
            Log.d("Model", "Updating");
            updateView(actionModel);
        }
    }

    private void createView(WhiteboardViewModel actionObject) {
        Log.v(TAG, "Creating new attachment view");
        // All geometric shape types share a ShapeView; a shape type not listed creates no child.
        switch (actionObject.shapeType) {
            case RECT:
            case ELLIPSE:
            case TRIANGLE:
            case RIGHTTRIANGLE:
            case LINE:
            case ARC:
                addShapeView(actionObject);
                break;
            case TEXT:
                addTextView(actionObject);
                break;
            case IMAGE:
                addImageView(actionObject);
                break;


        }
    }


    private void updateView(WhiteboardViewModel model) {
        Log.d(TAG, "Updating view with tag : " + model.id);
        SelectorView selectorByTag = findSelectorByTag(model.id);
        selectorByTag.setModel(model);
    }

    private void addShapeView(WhiteboardViewModel model) {
        Log.vf(TAG, "adding shape view for id : %s", model.id);
        SelectorView selectorView = new SelectorView(getContext());
        ShapeView shapeView = new ShapeView(getContext());
        selectorView.setSelectedView(shapeView);
        selectorView.setModel(model);
        addView(selectorView);
    }


    /**
     * Needs an image URL or path and throws NullPointerException when both are null. Given
     * children [image, shape, text], the previous image sits at index 0, so the new one goes in at
     * index 1.
     */
    private void addImageView(WhiteboardViewModel model) {
        Log.vf(TAG, "adding image view for id : %s", model.id);
        if (model.imageUrl == null && model.imagePath == null) {
            throw new NullPointerException();
        }
        WhiteboardImageView whiteboardImageView = new WhiteboardImageView(getContext());
        SelectorView selectorView = new SelectorView(getContext());
        selectorView.setSelectedView(whiteboardImageView);
        selectorView.setModel(model);
        // Images are stacked right above the last image, below other attachments.
        addView(selectorView, getIndexOfPreviousImage() != -1 ? getIndexOfPreviousImage() + 1 : 0);
    }

    /**
     * Scans from the top of the child order down and returns the highest index whose selector
     * wraps an ImageView, or -1 when there is none.
     */
    private int getIndexOfPreviousImage() {
        for (int i = getChildCount(); i > 0; i--) {
            if (getChildAt(i - 1) instanceof SelectorView &&
                    ((SelectorView) getChildAt(i - 1)).getSelectedView() instanceof ImageView) {
                return i - 1;
            }
        }
        return -1;
    }

    private void addTextView(WhiteboardViewModel model) {
        Log.vf(TAG, "adding text view for id : %s", model.id);
        WhiteboardTextView whiteboardTextView = new WhiteboardTextView(getContext());
        SelectorView selectorView = new SelectorView(getContext());
        selectorView.setSelectedView(whiteboardTextView);
        selectorView.setModel(model);
        addView(selectorView);
    }

    private SelectorView findSelectorByTag(String tag) {

        return (SelectorView) findViewWithTag(tag);
    }

    public void removeModelView(final WhiteboardViewModel actionObject) {
        SelectorView selectorView = findSelectorByTag(actionObject.id);
        removeView(selectorView);
    }

    /**
     * Children are collected first and removed afterwards, because removing while walking the
     * indices would shift later children and skip some. Non-selector children such as a
     * DrawingView stay.
     */
    public void removeAllSelectors() {

        int childCount = getChildCount();
        Log.d(TAG,"Child Count"+String.valueOf(getChildCount()));
        ArrayList<View> toBeRemoved = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SelectorView) {
                toBeRemoved.add(child);
            }
        }

        for (int i = 0; i < toBeRemoved.size(); i++) {
            removeView(toBeRemoved.get(i));
        }
    }

    /**
     * Overridden so that clearing the layout removes only the attachments and keeps other
     * children.
     */
    @Override
    public void removeAllViews() {
        removeAllSelectors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.gestureDetector != null) {
            // Fed first, so ShapeGestureListener.onDown runs before the switch below handles
            // ACTION_DOWN.
            gestureDetector.onTouchEvent(event);
        }

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        Log.vf("Touch", "onTouchEvent: at (%.2f,%.2f)", (float) x, (float) y);


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A down on empty space tells the listener nothing is selected; a down on a child
                // selects it but sends no selection callback.
                if (findSelectorAt(x, y) == null) {
                    resizeListener.onSelectionChanged(false);
                    clearSelection();
                } else {
                    selectView(findSelectorAt(x,y));
                    Log.d("Touched model", findSelectorAt(x, y).getModel().toString());
                }
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a drag, isSelecting becomes false because selectedView is non-null at that
                // point, so further moves need a new down. After a tap on a selected child it
                // stays true.
                if (selectedView != null && moveState == 1) {
                    sendWhiteboardParcel(selectedView.getModel());
                    moveState = 0;
                    isSelecting = selectedView == null;
                } else if (selectedView != null && moveState == 0) {
                    isSelecting = selectedView != null;
                }
                wasResizing = false;
                moveState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isSelecting) {
                    // Deltas are previous minus current, and handleScroll negates them back. For
                    // example, downX 100 and x 110 give dx -10, and the child moves by +10.
                    handleScroll(event, downX - x, downY - y);
                    downX = x;
                    downY = y;
                    moveState = 1;
                }


        }
        return true;
    }

    /**
     * Asks the selector for a resize direction at the touch point. Once a resize has started, it
     * sticks to the last direction. Otherwise it moves the child, but only when this gesture has
     * not resized and the finger is inside the child's bounds.
     */
    private void handleScroll(MotionEvent e, float dx, float dy) {
        Log.vf(TAG, "onScroll. (%.2f,%.2f)", dx, dy);


        if (selectedView != null) {
            SelectorView.ResizeDirection resizeDirection = selectedView.resolveResizeDirection(e);

            Log.vf(TAG, "Resize direction: %s", resizeDirection);

            // Keep resizing in the last direction once a resize has started.
            if (resizeDirection == null && wasResizing)
                resizeDirection = lastResizeDirection;

            Log.d("SELECTED MODEL", selectedView.getModel().toString());

            if (resizeDirection != null) {
                lastResizeDirection = resizeDirection;
                switch (resizeDirection) {
                    case BOTTOM:
                        // Edge directions pass only the axis they move, so a vertical edge ignores
                        // horizontal motion and the reverse.
                        resizeView(selectedView, resizeDirection, 0, -1 * dy);
                        break;

                    case TOP:
                        resizeView(selectedView, resizeDirection, 0, -1 * dy);
                        break;
                    case LEFT:
                        resizeView(selectedView, resizeDirection, -1 * dx, 0);
                        break;
                    case RIGHT:
                        resizeView(selectedView, resizeDirection, -1 * dx, 0);
                        break;
                    case LEFT_TOP:
                        resizeView(selectedView, resizeDirection, -1 * dx, -1 * dy);
                        break;
                    case RIGHT_BOTTOM:
                        resizeView(selectedView, resizeDirection, -1 * dx, -1 * dy);
                        break;
                    case TOP_RIGHT:
                        resizeView(selectedView, resizeDirection, -1 * dx, -1 * dy);
                        break;
                    case BOTTOM_LEFT:
                        resizeView(selectedView, resizeDirection, -1 * dx, -1 * dy);
                        break;
                }

                wasResizing = true;
                invalidate();
            } else {
                if (!wasResizing) {
                    updateHitRect(selectedView, hitRect);
                    if (hitRect.contains(Math.round(e.getX()), Math.round(e.getY())))

                        moveView(selectedView, -1 * dx, -1 * dy);

                }

                invalidate();
            }
        }
    }


    public void selectModel(WhiteboardViewModel model){
        selectView(findSelectorByTag(model.id));
    }
    /**
     * getHitRect fills the rectangle with the child's bounds in this layout's coordinates, which
     * match the touch coordinates here.
     */
    private Rect updateHitRect(View v, Rect hitRect) {

        v.getHitRect(hitRect);
        return hitRect;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ResizeListener {
        void onResized(WhiteboardParcel parcel);

        void onSelectionChanged(boolean didSelect);
    }



    public WhiteboardViewModel getSelectedModel() {
        return selectedView != null ? selectedView.getModel() : null;
    }

    /**
     * Walks from the last child to the first, so the topmost overlapping child wins. DrawingView
     * children are skipped, and any other hit child is cast to SelectorView.
     */
    private SelectorView findSelectorAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v instanceof DrawingView) continue;
            updateHitRect(v, hitRect);
            if (hitRect.contains(Math.round(x), Math.round(y))) {
                return (SelectorView) v;
            }
        }
        return null;
    }




    /**
     * Runs after the children are drawn, passing this layout to the listener.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (postDrawListener != null) {
            Log.vf(TAG, "::dispatchDraw::");
            postDrawListener.onDrawFinished(this);
        } else {
            Log.vf(TAG, "::dispatchDraw:: not called");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Any direct call to this method throws, so it cannot be used to render this layout into a
        // canvas.
        throw new IllegalAccessError("Calling draw on this view will cause infinite " +
                "loop as we call onPostDrawListener.onDrawFinished() in dispatchDraw().");
    }

    public void setOnPostDrawListener(OnPostDrawListener onPostDrawListener) {
        this.postDrawListener = onPostDrawListener;
    }

    /**
     * Call back once the view is re-drawn on the canvas *
     */

    public interface OnPostDrawListener {
        /**
         * Called when view is drawn onto the canvas with all the child view on it *
         */
        void onDrawFinished(ViewGroup viewGroup);
    }
}
