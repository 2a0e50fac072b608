package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.doodleview.DrawingView;
import com.norsanix.student.R;

/**
 * Scaled-down overview of the attachment layout. A red lense rectangle marks the region currently
 * shown, and dragging the lense reports the movement back in layout coordinates.
 */
public class BirdEyeView extends View implements AttachmentLayout.OnPostDrawListener {
  public static final String TAG = BirdEyeView.class.getSimpleName();
  Bitmap contentBitmap;
  Bitmap drawingBitmap;
  Canvas contentCanvas;
  Canvas drawingCanvas;
  Paint paint;
  GestureDetector gestureDetector;
  Matrix invertedMatrix = new Matrix();
  LenseMoveEvents lenseMoveEvents;
  RectF viewRect = new RectF();
  RectF lenseRect = new RectF();
  private float[] matrixValues;
  /**
   * Stays 1 until the first drawChildren with the current canvases, then becomes view height / layout height,
   * e.g. 200 / 1000 = 0.2. The value 1 also means "not scaled yet".
   */
  private float scale = 1;

  private boolean enabled = true;
  /**
   * Lense move events interface for listeners interested in events when the
   * lense is moved within the {@link BirdEyeView}
   */
  public interface LenseMoveEvents {
    /**
     * Invoked when the lense is moved by the specified delta in x and y
     *
     * @param dX lense movement in x
     * @param dY lense movement in y
     */
    void onLenseMoved(float dX, float dY);
  }

  public BirdEyeView(Context context) {
    super(context);
    init();
  }

  public BirdEyeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BirdEyeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    paint = new Paint();
    paint.setColor(0xffff0000);
    paint.setStrokeWidth(getResources().getDimensionPixelSize
        (R.dimen.shape_selector_line_stroke));
    paint.setStyle(Paint.Style.STROKE);

    matrixValues = new float[9];
    gestureDetector = new GestureDetector(getContext(), new ScrollDetector());
    // viewRect is still empty here, so the lense stays empty until onSizeChanged gives it the full
    // view size.
    setMatrix(new Matrix());
  }
  /**
   * Set the lense move event listener
   */
  public void setLenseMoveEvents(LenseMoveEvents lenseMoveEvents) {
    this.lenseMoveEvents = lenseMoveEvents;
  }

  /**
   * @inheritDoc
   */
  @Override
  protected void onDraw(Canvas canvas) {
    Log.vf(TAG, "::onDraw::");
    if(contentBitmap != null) {canvas.drawBitmap(contentBitmap, 0, 0, paint);}
    if(drawingBitmap != null){canvas.drawBitmap(drawingBitmap, 0, 0, paint);}
    // Drawn last so the lense sits on top of both bitmaps.
    canvas.drawRect(lenseRect, paint);
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Log.vf(TAG, "::onTouchEvent::");
    float x = event.getX();
    float y = event.getY();

    // Pass onto the gesture detector only if the touch is within the lense
    if (lenseRect.contains(x, y)) {
      gestureDetector.onTouchEvent(event);
    }
    // Always consumes the event so the view keeps getting the rest of the gesture. Only events
    // inside the lense reach the detector.
    return true;
  }

  /**
   * @inheritDoc
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
    viewRect.set(0, 0, w, h);
    // The lense is reset to the whole view. The bitmaps are recreated, so nothing shows until the
    // next onDrawFinished redraws them.
    lenseRect.set(viewRect);
    contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    drawingBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
    contentCanvas = new Canvas(contentBitmap);
    drawingCanvas = new Canvas(drawingBitmap);
    // The new canvases are unscaled, so let the next drawChildren scale them again.
    scale = 1;
  }

  /**
   * Renders DrawingView children into drawingBitmap and all other children into contentBitmap.
   * Does nothing before onSizeChanged has created both canvases.
   */
  private void drawChildren(ViewGroup layout) {
    if(drawingCanvas != null && contentCanvas != null) {
      // CLEAR mode wipes to transparent whatever the colour.
      contentCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
      drawingCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

      // Canvas scaling is cumulative, so applying it on every redraw would shrink the content each
      // time.
      if(scale == 1) {//Scale only for the first time
        scale = (float)getHeight() / layout.getHeight();
        drawingCanvas.scale(scale, scale);
        contentCanvas.scale(scale, scale);
      }
        int childCount = layout.getChildCount();
      for(int n=0; n<childCount; n++) {
        View child = layout.getChildAt(n);
        if(child instanceof DrawingView) {
          // Drawn at the canvas origin, without the child's left/top offset.
          child.draw(drawingCanvas);
        } else {
          contentCanvas.save();
          // View.draw paints in the child's own coordinates, so move the canvas to the child's
          // position first.
          contentCanvas.translate(child.getLeft(), child.getTop());
          child.draw(contentCanvas);
          contentCanvas.restore();
        }
      }
      invalidate();
    }
  }

  /**
   * Adjust the position of the lense to reflect the results of any scaling and
   * panning transformation that is in force.
   *
   * @param matrix the result of any scaling and panning transformation.
   */
  public void setMatrix(Matrix matrix) {
    if(enabled) {
      invertedMatrix.reset();
      // If the matrix cannot be inverted, invertedMatrix keeps the identity from reset().
      matrix.invert(invertedMatrix);
      invertedMatrix.getValues(matrixValues);
      // Scale the translation down to the size of this view
      matrixValues[Matrix.MTRANS_X] *= scale;
      matrixValues[Matrix.MTRANS_Y] *= scale;
      invertedMatrix.setValues(matrixValues);
      lenseRect.set(viewRect);
      invertedMatrix.mapRect(lenseRect);
      invalidate();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDrawFinished(ViewGroup attachmentLayout) {
    if(enabled) {
      drawChildren(attachmentLayout);
    }
  }

  /**
   * Simple scroll gesture listener to detect if any scroll operations happened.
   * (scroll operations being simple 1 finger scroll) - we don't care about anything else
   */
  private class ScrollDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
      Log.vf(TAG, "::onScroll:: (%.2f, %.2f)", distanceX, distanceY);
      float lenseWidth = lenseRect.width();
      float lenseHeight = lenseRect.height();
      // Hold on to the old lense pos for computing the delta
      RectF oldLenseRect = new RectF(lenseRect);
      // Move the lense
      lenseRect.offset(-distanceX, -distanceY);

      // Ensure the lense does not go past the edges
      if (lenseRect.left < 0) {
        lenseRect.left = 0;
        lenseRect.right = lenseRect.left+lenseWidth;
      }
      if (lenseRect.top < 0) {
        lenseRect.top = 0;
        lenseRect.bottom = lenseRect.top+lenseHeight;
      }
      // Right and bottom are checked after left and top. A lense larger than the view therefore
      // ends pinned to the right/bottom edge.
      if (lenseRect.right > getWidth()) {
        lenseRect.right = getWidth();
        lenseRect.left = lenseRect.right-lenseWidth;
      }
      if (lenseRect.bottom > getHeight()) {
        lenseRect.bottom = getHeight();
        lenseRect.top = lenseRect.bottom-lenseHeight;
      }

      // Propagate the event
      if (lenseMoveEvents != null) {
        // Measured after clamping, so listeners get the movement that actually happened. Old minus
        // new: dragging right gives a negative dX.
        float dX = oldLenseRect.left - lenseRect.left;
        float dY = oldLenseRect.top  - lenseRect.top;
        Log.vf(TAG, "::onScroll:: move (%.2f,%.2f)", dX, dY);
        // Converts to layout units: 10 view px at scale 0.2 is 50 px.
        lenseMoveEvents.onLenseMoved(dX*(1/scale), dY*(1/scale));
      }

      // Restarts the countdown, so the view hides 3 s after the last scroll.
      getHandler().removeCallbacks(hideRunnable);
      postDelayed(hideRunnable ,3000);
      // Blocks outside visibility changes until hideRunnable runs.
      scrolling = true;
      invalidate();
      return true;
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Must hide before clearing the flag, because setVisibility ignores every call once enabled is
    // false.
    if(!enabled) {
      setVisibility(GONE);
    }
    this.enabled = enabled;
  }
  boolean scrolling = false;
  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      // Cleared first, otherwise the GONE below would be ignored.
      scrolling = false;
      setVisibility(GONE);
    }
  };

  @Override
  public void setVisibility(int visibility) {
    // Visibility changes are dropped while disabled or while the user is scrolling.
    if(enabled && !scrolling) {//if scrolling do not respect external visibility changes
      super.setVisibility(visibility);
    }
  }
}
