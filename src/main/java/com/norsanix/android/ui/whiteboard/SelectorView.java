/*
 * Wraps one whiteboard item view in a frame that can draw a dotted selection rectangle with eight
 * round resize handles around it. The frame is measured as the child's size plus anchorRadius on
 * every side. onSizeChanged rebuilds the touch regions and handle rectangles from the new size.
 * resolveResizeDirection maps a touch to one of those regions and remembers the result until
 * setShowSelector clears it. setModel positions the frame and sizes the child from the model's
 * bounds.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

public class SelectorView extends FrameLayout implements WhiteboardItemView {

  public static final String TAG = SelectorView.class.getSimpleName();

  /**
   * The model last passed to setModel; its id is also stored as this view's tag.
   */
  WhiteboardViewModel model;
  private Paint fillPaint;
  private Paint highlightPaint;
  private Paint strokePaint;
  private RectF selectionRect;
  /**
   * Half the anchor dimension in pixels, and the inset between the frame's edge and the child. For
   * example, a 24 px dimension gives 12.
   */
  int anchorRadius;
  /**
   * Reused on each touch test to hold this view's bounds in parent coordinates.
   */
  Rect hitRect;
  RectF leftEdge;
  RectF rightEdge;
  RectF topEdge;
  RectF bottomEdge;
  RectF topLeftCorner;
  RectF topRightCorner;
  RectF bottomLeftCorner;
  RectF bottomRightCorner;
  RectF leftHandle;
  RectF rightHandle;
  RectF topHandle;
  RectF bottomHandle;
  RectF topLeftHandle;
  RectF topRightHandle;
  RectF bottomLeftHandle;
  RectF bottomRightHandle;


  /**
   * Built in onSizeChanged; while it is null, drawSelector draws nothing.
   */
  private RectF[] handles;
  /**
   * The last region hit by resolveResizeDirection. It is null after setShowSelector.
   */
  private ResizeDirection resizeDirection;
  boolean selectorShown;

  public SelectorView(Context context) {
    super(context);
    initPaints(context, null);
  }

  private void initPaints(Context context, AttributeSet attributeSet) {
    // The right shift halves the dimension, for example 24 becomes 12.
    anchorRadius = getResources().getDimensionPixelSize(R.dimen.selector_anchor_dimen) >> 1;
    hitRect = new Rect();
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    fillPaint.setColor(getResources().getColor(R.color.shape_selector_rectangle));


    highlightPaint = new Paint(fillPaint);
    highlightPaint.setAntiAlias(true);
    highlightPaint.setColor(getResources().getColor(R.color.shape_selector_rectangle));


    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setColor(getResources().getColor(R.color.shape_selector_anchor));
    float strokeWidth = getResources().getDimension(R.dimen.shape_selector_line_stroke);
    strokePaint.setStrokeWidth(strokeWidth);
    // The dash pattern is strokeWidth/4 on and strokeWidth*2 off, with round caps, which gives a
    // dotted line. For example, a width of 4 gives 1 px on and 8 px off.
    strokePaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth /4f, strokeWidth*2}, 0));
  }

  /**
   * Each touch region is a 2×anchorRadius square at an edge midpoint or a corner of the frame. For
   * width 200, height 100 and anchorRadius 10, leftEdge is (0,40,20,60) and topRightCorner is
   * (180,0,200,20).
   */
  @Override protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    super.onSizeChanged(width, height, oldw, oldh);
    Log.vf(TAG, "onSizeChanged new : (%d,%d)", width, height);
    int halfHeight = height >> 1;
    int halfWidth = width >> 1;
    int verticalVerticalHalfSize = halfHeight - anchorRadius;
    int horizontalHalfSize = halfWidth - anchorRadius;
    leftEdge = new RectF(0f, verticalVerticalHalfSize,  anchorRadius*2, halfHeight + anchorRadius);
    rightEdge = new RectF(width -(anchorRadius*2), verticalVerticalHalfSize,  width, halfHeight + anchorRadius);
    topEdge = new RectF( horizontalHalfSize,0f,  halfWidth + anchorRadius, anchorRadius*2);
    bottomEdge = new RectF(horizontalHalfSize, height -(anchorRadius*2),
        halfWidth + anchorRadius, height);

    topLeftCorner = new RectF(0f,0f,
        0f + (anchorRadius*2), 0f + (anchorRadius*2));
    bottomLeftCorner = new RectF(0f,
        height-(anchorRadius*2), (anchorRadius*2),height);
    bottomRightCorner = new RectF(width -(anchorRadius*2),
        height-(anchorRadius*2),  width, height);
    topRightCorner = new RectF(width -(anchorRadius*2),0f,
        0f + width, 0f + (anchorRadius*2));



    int _anchorRadius = anchorRadius;
    int width_anchorRadius = width - anchorRadius;
    int height_anchorRadius = height - anchorRadius;
    // The selection outline runs through the centres of the anchor squares, which is the child's
    // border, because the child sits anchorRadius in from each side.
    selectionRect =  new RectF(_anchorRadius,_anchorRadius,width_anchorRadius,height_anchorRadius);
    float dimen = getResources().getDimension(R.dimen.shape_selector_anchor_size);
    // Each handle is a square of half-side dimen centred on a point of selectionRect, so it
    // straddles the child's border.
    leftHandle = new RectF(_anchorRadius - dimen,halfHeight - dimen,
        _anchorRadius + dimen, halfHeight + dimen);
    rightHandle = new RectF(width_anchorRadius - dimen,halfHeight - dimen,width_anchorRadius + dimen,halfHeight + dimen);
    topHandle = new RectF(halfWidth-dimen,_anchorRadius - dimen,halfWidth + dimen,_anchorRadius + dimen);
    bottomHandle = new RectF(halfWidth - dimen,height_anchorRadius - dimen,halfWidth + dimen, height_anchorRadius + dimen);

    topLeftHandle = new RectF(_anchorRadius - dimen,_anchorRadius - dimen,
        _anchorRadius + dimen, _anchorRadius + dimen);
    bottomLeftHandle = new RectF(_anchorRadius - dimen,height_anchorRadius - dimen,
        _anchorRadius + dimen, height_anchorRadius + dimen);
    bottomRightHandle = new RectF(width_anchorRadius - dimen,height_anchorRadius - dimen,
        width_anchorRadius + dimen, height_anchorRadius + dimen);
    topRightHandle = new RectF(width_anchorRadius - dimen,_anchorRadius - dimen,
        width_anchorRadius + dimen, _anchorRadius + dimen);
    // Only the drawing loop reads this array; resolveResizeDirection tests the edge and corner
    // regions instead.
    handles = new RectF[]{leftHandle, rightHandle, bottomHandle, topHandle,
      topLeftHandle,bottomLeftHandle,bottomRightHandle,topRightHandle};


  }

  /**
   * Needs a child from setSelectedView first, because the size is taken from the child's measured
   * size. For a 100×60 child and anchorRadius 10, the frame is 120×80.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    View child = getSelectedView();
    int childWidth = child.getMeasuredWidth();
    int childHeight = child.getMeasuredHeight();

    setMeasuredDimension(childWidth + (anchorRadius*2), childHeight + (anchorRadius*2));
  }

  /**
   * The selector is drawn after the children so that it appears on top of the item.
   */
  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    Log.vf(TAG, "dispatchDraw: %s", selectorShown);
    drawSelector(canvas);
  }

  private void drawSelector(Canvas canvas) {
    if (!selectorShown) {
      return;
    }

    if(selectionRect == null || handles == null){
      return;
    }

    canvas.drawRect(selectionRect, strokePaint);

    // A handle is drawn with highlightPaint only when the last resolved direction is LEFT.
    for(RectF rectF : handles){
      canvas.drawOval(rectF,
          resizeDirection == ResizeDirection.LEFT ? highlightPaint : fillPaint);
    }

  }
  /**
   * Keeps at most one child, because getSelectedView and onMeasure read only child 0.
   */
  public void setSelectedView(View child) {
    if (getChildCount() > 0) {
      removeAllViews();
    }

    addView(child);
  }

  public View getSelectedView(){
    return getChildAt(0);
  }
  /**
   * Returns anchorRadius, which is half the anchor dimension and also the inset around the child.
   */
  public int getSelectorWidth(){
    return anchorRadius;
  }


  public enum ResizeDirection {
    LEFT, LEFT_TOP, TOP, TOP_RIGHT,
    RIGHT, RIGHT_BOTTOM,
    BOTTOM, BOTTOM_LEFT
  }



  /**
   * Expects ev in the parent's coordinates and converts it to local coordinates by subtracting the
   * hit rect's origin. The checks run in order, so a later match overwrites an earlier one:
   * corners win over edges where they overlap. If nothing matches, the previous direction,
   * possibly null, is returned.
   */
  public ResizeDirection resolveResizeDirection(MotionEvent ev) {
    getHitRect(hitRect);

    Log.vf(TAG, "shouldResize for motion event? : (%.2f,%.2f)", ev.getX(), ev.getY());

    float motionEventX = ev.getX() - hitRect.left;
    float motionEventY = ev.getY() - hitRect.top;


    if (leftEdge.contains(motionEventX, motionEventY)) {
      Log.vf(TAG, "resize direction left");
      resizeDirection = ResizeDirection.LEFT;
    }
    if (rightEdge.contains(motionEventX, motionEventY)) {
      Log.vf(TAG, "resize direction right");

      resizeDirection = ResizeDirection.RIGHT;
    }
    if (topEdge.contains(motionEventX, motionEventY)) {
      Log.vf(TAG, "resize direction top");

      resizeDirection = ResizeDirection.TOP;
    }

    if (bottomEdge.contains(motionEventX, motionEventY)) {
      Log.vf(TAG, "resize direction bottom");

      resizeDirection = ResizeDirection.BOTTOM;
    }

    // The corner squares overlap the edge squares only when the frame is at most 4×anchorRadius on
    // a side. In that case these later assignments take priority.
    if (topLeftCorner.contains(motionEventX, motionEventY)) {
      Log.vf(TAG, "resize left top");

      resizeDirection = ResizeDirection.LEFT_TOP;
    }
    if(topRightCorner.contains(motionEventX, motionEventY)){
      Log.vf(TAG, "resize right top");

      resizeDirection = ResizeDirection.TOP_RIGHT;
    }

    if (bottomLeftCorner.contains(motionEventX, motionEventY)) {
      Log.vf(TAG, "resize left bottom");

      resizeDirection = ResizeDirection.BOTTOM_LEFT;
    }
    if(bottomRightCorner.contains(motionEventX, motionEventY)){
      Log.vf(TAG, "resize right bottom");

      resizeDirection = ResizeDirection.RIGHT_BOTTOM;
    }

    return resizeDirection;
  }

  /**
   * Clears the remembered direction so that a new selection does not highlight or resize using the
   * previous hit.
   */
  public void setShowSelector(boolean showSelector) {
    this.selectorShown = showSelector;
    resizeDirection = null;
    invalidate();
  }

  /**
   * This view has no transform of its own, so it returns null and ignores set calls.
   */
  public Matrix getTransformMatrix() {
    return null;
  }

  public void setTransformMatrix(Matrix transformMatrix) {

  }

  public WhiteboardViewModel getModel() {
    return model;
  }

  /**
   * Positions the frame by margins inside a RelativeLayout. For model left 100 and anchorRadius
   * 10, the frame margin is 90 and the child's inner margin is 10, so the child lands at x=100.
   */
  @Override
  public void setModel(WhiteboardViewModel model) {
    Log.d(TAG, "setting the model to the view"+model.toDebugString());
    this.model = model;
    this.setTag(model.id);

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    layoutParams.setMargins(
        model.getLeft() - anchorRadius,
        model.getTop() - anchorRadius,
        0, 0
    );

    setLayoutParams(layoutParams);

    View child = getSelectedView();
    if(child != null && child instanceof WhiteboardItemView){
      ((WhiteboardItemView)child).setModel(model);
      LayoutParams childLayoutParams = (LayoutParams) child.getLayoutParams();
      childLayoutParams.width = model.getRight() - model.getLeft();
      childLayoutParams.height = model.getBottom() - model.getTop();
      // Sizes the child to at least model.size in each direction, so that a zero-width line or a
      // tiny shape still gets a visible, touchable area.
      if(childLayoutParams.width < model.size){
        childLayoutParams.width = model.size;
      }

      if(childLayoutParams.height < model.size){
        childLayoutParams.height = model.size;
      }
      childLayoutParams.setMargins(anchorRadius, anchorRadius, 0,0);
      child.setLayoutParams(childLayoutParams);
    }
  }
}
