/*
 * Draws one whiteboard shape from a model: a rectangle, ellipse, triangle, line, arc or right
 * triangle. setModel builds a stroke paint from the model's size and colour, then picks a shape
 * setter. Each setter builds a ShapeDrawable and copies that paint into it. The path-based setters
 * also compute drawable bounds that start half a stroke in from the view's corner. onSizeChanged
 * keeps an inset rectangle for the rectangle and oval shapes. onDraw either draws the drawable or,
 * when the view is no bigger than the stroke, fills it with the stroke colour.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;

public class ShapeView extends View implements WhiteboardItemView {

  public static final String TAG = ShapeView.class.getSimpleName();

  /**
   * Set to false in initView; no other shown code reads or writes it.
   */
  boolean initialized;

  Paint basePaint;
  private Paint strokePaint;
  /**
   * Copied from model.size in setModel; half of it is the inset used for bounds and offsets.
   */
  int strokeWidth;
  private Rect bounds;
  private WhiteboardViewModel model;
  private ShapeDrawable shapeDrawable;
  private Matrix transformMatrix;

  public ShapeView(Context context) {
    super(context);
    initView(context, null);
  }


  private void initView(Context context, AttributeSet attributeSet) {
    initialized = false;
    basePaint = new Paint();
  }


  /**
   * Insets the bounds by half the stroke width so that the stroke stays inside the view. For
   * 100×50 with stroke 6, the bounds are (3,3,97,47).
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    Log.vf(TAG, "onSizeChanged  %d,%d  %d,%d", w, h, oldw, oldh);
    super.onSizeChanged(w, h, oldw, oldh);
    int strokeW = strokeWidth >> 1;
    bounds = new Rect(strokeW, strokeW, w - strokeW , h - strokeW );
  }


  /**
   * setBounds here replaces any bounds a path setter chose, whenever the view is large enough to
   * draw the shape.
   */
  @Override protected void onDraw(Canvas canvas) {
    if(shapeDrawable == null){
      return;
    }

    //expected the bounds to be not null

    if(bounds.width() > model.size && bounds.height() > model.size){
      shapeDrawable.setBounds(bounds);
      shapeDrawable.draw(canvas);
    }else{
      canvas.drawColor(strokePaint.getColor());
    }


  }


  public void setTransformMatrix(Matrix transformMatrix) {
    this.transformMatrix = transformMatrix;
  }

  public Matrix getTransformMatrix() {
    return transformMatrix;
  }

  /**
   * Needs strokePaint, so it must run after setModel has built it; setModel calls it itself.
   */
  public void setRectShape() {
    shapeDrawable = new ShapeDrawable(new RectShape());
    shapeDrawable.getPaint().set(strokePaint);
  }

  public void setOvalShape() {
    shapeDrawable = new ShapeDrawable(new OvalShape());
    shapeDrawable.getPaint().set(strokePaint);
  }

  /**
   * Builds the line in offset coordinates. A zero width or height is replaced by strokeWidth as
   * PathShape's standard size, because PathShape scales by bounds size divided by that standard
   * size. For a line (10,20)-(90,20) with stroke 6: the standard size is 80×6, the rect becomes
   * (10,17,90,23), and after offsetTo it is (3,3,83,9).
   */
  public void setLineShape(){
    Path path = new Path();
    path.moveTo(model.getStartPointOffset().x, model.getStartPointOffset().y);
    path.lineTo(model.getEndPointOffset().x, model.getEndPointOffset().y);
    RectF rectF = new RectF();
    path.computeBounds(rectF, false);
    Log.vf(TAG, "Line bounds width: %f height: %f", rectF.width(), rectF.height());
    float width = rectF.width() == 0 ? strokeWidth : rectF.width();
    float height = rectF.height()==0? strokeWidth: rectF.height();
    shapeDrawable = new ShapeDrawable(new PathShape(path, width, height));
    Rect rect = new Rect();
    rectF.round(rect);

    // widen a vertical or horizontal line's bounds by the stroke width
    if (rect.width() == 0) {
      rect.left -=  (strokeWidth / 2);
      rect.right += (strokeWidth / 2);
    }

    if (rect.height() == 0) {
      rect.top -= (strokeWidth / 2);
      rect.bottom += (strokeWidth / 2);
    }

    // Moves the drawable's top-left corner to half the stroke in from the view's corner, matching
    // the onSizeChanged inset.
    rect.offsetTo( strokeWidth / 2, strokeWidth / 2);
    shapeDrawable.setBounds(rect);
    shapeDrawable.getPaint().set(strokePaint);

  }

  /**
   * Makes a triangle with its apex at the start point: the third point mirrors the end's x across
   * the start's x. For start (50,10) and end (90,80), the third point is (10,80) and the bounds
   * are 80×70.
   */
  public void setTriangleShape() {
    Path pathShape = new Path();
    Point mirrorStartPoint = model.getStartPointPadded();
    pathShape.moveTo(mirrorStartPoint.x, mirrorStartPoint.y);
    Point endPointOffset = model.getEndPointPadded();
    pathShape.lineTo(endPointOffset.x, endPointOffset.y);
    int midLinePoint = endPointOffset.x - mirrorStartPoint.x;
    int topLeftPoint = mirrorStartPoint.x - midLinePoint;
    pathShape.lineTo(topLeftPoint, endPointOffset.y);
    pathShape.close();

    RectF rectF = new RectF();
    pathShape.computeBounds(rectF, false);

    shapeDrawable = new ShapeDrawable(new PathShape(pathShape, rectF.width(), rectF.height()));
    Rect rect = new Rect();
    rectF.round(rect);
    rect.offsetTo(strokeWidth / 2, strokeWidth / 2);
    shapeDrawable.setBounds(rect);
    shapeDrawable.getPaint().set(strokePaint);
  }

  /**
   * The right angle sits at (start.x, end.y), below or above the start point.
   */
  public void setRightTriangleShape() {
    Path path = new Path();
    Point mirrorStartPoint = model.getStartPointPadded();
    Point endPointOffset = model.getEndPointPadded();
    path.moveTo(mirrorStartPoint.x, mirrorStartPoint.y);
    path.lineTo(mirrorStartPoint.x, endPointOffset.y);
    path.lineTo(endPointOffset.x, endPointOffset.y);
    path.close();

    RectF rectF = new RectF();
    path.computeBounds(rectF, false);

    shapeDrawable = new ShapeDrawable(new PathShape(path, rectF.width(), rectF.height()));
    Rect rect = new Rect();
    rectF.round(rect);
    rect.offsetTo( strokeWidth / 2, strokeWidth / 2);
    shapeDrawable.setBounds(rect);
    shapeDrawable.getPaint().set(strokePaint);
  }

  /**
   * Draws a quadratic curve from start to end with its control point at (end.x, start.y). It is
   * measured with exact bounds because the control point may lie outside the curve.
   */
  public void setArcShape() {
    Path pathShape = new Path();
    Point mirrorStartPoint = model.getStartPointPadded();
    Point endPointOffset = model.getEndPointPadded();
    pathShape.moveTo(mirrorStartPoint.x, mirrorStartPoint.y);
    pathShape.quadTo(endPointOffset.x, mirrorStartPoint.y, endPointOffset.x, endPointOffset.y);

    RectF rectF = new RectF();
    pathShape.computeBounds(rectF, true);
    shapeDrawable = new ShapeDrawable(new PathShape(pathShape, rectF.width(), rectF.height()));
    shapeDrawable.getPaint().set(strokePaint);

    Rect rect = new Rect();
    rectF.round(rect);
    rect.offsetTo( strokeWidth / 2, strokeWidth / 2);
    shapeDrawable.setBounds(rect);
  }


  /**
   * The paint must be ready before the shape switch, because every setter copies strokePaint, and
   * the path setters read model and strokeWidth. Color.parseColor throws IllegalArgumentException
   * for a colour string it cannot parse.
   */
  @Override
  public void setModel(WhiteboardViewModel model) {
    int strokeWidth = model.size;
    this.strokeWidth = strokeWidth;
    this.model = model;
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setColor(Color.parseColor(model.color));

    WhiteboardConstants.ShapeType shapeType = model.shapeType;
    switch (shapeType){
      case RECT:
          setRectShape();
          break;
      case ELLIPSE:
        setOvalShape();
        break;
      case TRIANGLE:
        setTriangleShape();
        break;
      case LINE:
        setLineShape();
        break;
      case ARC:
        setArcShape();
        break;
      case RIGHTTRIANGLE:
        setRightTriangleShape();
        break;
      default:
        throw new IllegalArgumentException(String.format("Shape type %s is not supported", shapeType.toString()));
    }

    requestLayout();
    // invalidate may only be called on the UI thread; from any other thread the redraw is posted
    // instead.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      invalidate();
    } else {
      postInvalidate();
    }

  }

  public WhiteboardViewModel getModel() {
    return model;
  }
}
