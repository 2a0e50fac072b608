/*
 * Renders a whiteboard as an ordered list of Stroke objects, each drawn with its own Path and
 * Paint, and turns local finger input into batches of points while also drawing batches fed back
 * in. Touch events pass through onTouchDown, extendStroke and onTouchUp, which grow writePath,
 * queue points in pendingPoints and flush them to the listener through sendPoints. drawPoints
 * takes batches back, either for this user's own strokes (writePath, writeTransactionId) or for
 * remote ones (readPath, readTransactionId), and starts a new Stroke whenever the transaction id
 * changes. undo and redo move the latest local strokes between strokes and redoStack, and
 * finishScribble either discards a short in-progress stroke or ends it as a touch up would.
 * setListener must be called before the view is drawn or touched, because onDraw and the touch
 * path call the listener without a null check.
 */
package com.norsanix.android.ui.doodleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;
import com.norsanix.android.ui.whiteboard.Stroke;
import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class DrawingView extends View {
    // drawing path
    private Path readPath;
    /**
     * Receives moveTo, quadTo and lineTo both from local touch handling and from drawPoints when
     * ownWrite is true. It is replaced by a new Path after each touch up, on brush colour or
     * eraser changes, and when an own batch carries a new transaction id.
     */
    private Path writePath;
    // drawing paints
    private Paint readPaint;

    /**
     * Rebuilt as a new Paint by createWritePaint on every colour, size or eraser change; each
     * Stroke is given the paint that is current when the stroke begins.
     */
    private Paint writePaint;
    // initial color
    private int writeColor = 0xFF000000;
    /**
     * Opaque black in ARGB; a remote colour of opaque white turns the read paint into an eraser.
     */
    private int readColor = 0xFF000000;


    // flag for eraser mode
    private boolean readEraserMode, writeEraser = false;


    /**
     * Id of the remote stroke that drawPoints last extended; a batch with a different id starts a
     * new readPath and Stroke, and clearing it forces the next batch to start fresh.
     */
    private String readTransactionId;
    /**
     * Id of the own stroke last extended by drawPoints; undo, redo and clearCanvas clear it so the
     * next own batch always starts a new Stroke, even if its id matches the one just undone.
     */
    private String writeTransactionId;

    private static  final  String logTag = DrawingView.class.getSimpleName();

    private float readStrokeWidth;
    private float writeStrokeWidth;
    /**
     * 2 dp converted to pixels and truncated to an int; on a display with density 1.5 this gives 3
     * px.
     */
    public final int thinStrokeWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2,
            getResources().getDisplayMetrics());
    public final int mediumStrokeWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4,
            getResources().getDisplayMetrics());
    /**
     * 16 dp; used only as the fixed width of the write eraser in createWritePaint.
     */
    private final int thickStrokeWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16,
            getResources().getDisplayMetrics());
    WhiteboardParcel whiteboardParcel;
    /**
     * True between an accepted down and the matching up; move and up events are ignored while it
     * is false.
     */
    private boolean touchActive = false;
    /**
     * Drawn in list order by onDraw, so later strokes paint over earlier ones; local strokes carry
     * selected true and remote strokes false.
     */
    private ArrayList<Stroke> strokes;
    /**
     * Strokes taken out by undo; the last element is the first one redo restores. Any new local
     * stroke clears it.
     */
    private ArrayList<Stroke> redoStack;
    /**
     * Locally captured points not yet handed to the listener; flushed once 11 are queued and again
     * at touch up.
     */
    private ArrayList<CoordinateParcel> pendingPoints;
    private ArrayList<CoordinateParcel> incomingPoints;
    private Paint layerPaint;
    /**
     * Half the write brush width when the write paint has a transfer mode set (eraser), otherwise
     * 0; added to every own incoming coordinate before scaling.
     */
    private int incomingCount, strokeOffset;
    /**
     * When true, sendPoints does not put the previous batch's last point in front of the next
     * batch, so a stroke's first batch begins at its own first point.
     */
    private boolean newTransaction;
    private boolean isScaled;



    // coordinates for consecutive touch moved events
    private int lastX;
    /**
     * lastX/lastY hold the touch-down position used for tap detection; drawPoints reuses them, and
     * curX/curY, as the previous point while rebuilding own strokes.
     */
    private int lastY;
    private int endX;
    private int endY;
    /**
     * Last point accepted into writePath; extendStroke measures movement from it and onTouchUp
     * ends the path there.
     */
    private int curX;
    private int curY;
    private int lastReadX;
    /**
     * Read-side counterparts of lastX and curX, kept separate so remote batches don't disturb the
     * own stroke's smoothing state.
     */
    private int midReadX;
    private int lastReadY;
    private int midReadY;
    /**
     * Stays true from touch down until a move of at least 4 px is accepted; onTouchUp uses it to
     * decide between a dot and a line.
     */
    private boolean tapGesture;


    // listener which is notified when the finished stroke is available
    private DrawingViewListener listener;

    /**
     * Points accepted into the current stroke, including its first one; finishScribble discards
     * strokes with fewer than 33.
     */
    private  long scribblePointCount;
    private Context context;
    /**
     * Time of the previous flush (or of stroke start); passed along with each batch.
     */
    private  long lastSendTime;
    /**
     * Last point of the previous batch; prepended to the next batch of the same stroke so the
     * receiver can join consecutive batches.
     */
    private  CoordinateParcel lastSentPoint;

    public interface DrawingViewListener {
        /**
         * The list passed is pendingPoints itself, and sendPoints clears it as soon as this
         * returns, so an implementation that keeps the points has to copy them.
         */
        void onPointsReady(ArrayList<CoordinateParcel> pendingPoints, long lastSendTime, boolean writeEraser);
        void onDrawingChanged(boolean transactionEnded);
        void onTransactionEnded();
        void onStrokeEnded();
        void onStrokeVisibilityChanged(String strokeNotification, boolean undo, boolean isErased);
        void onStrokesChanged(ArrayList<Stroke> strokes);
        void onScribbleDiscarded();
        void onDrawn();
    }

    public DrawingView(Context context) {
        super(context);
        init(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * initPaints runs first because the brush setters it calls need writePath and readPath to
     * exist; the id fields begin empty so the first incoming id that differs from them starts a
     * new stroke.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        initPaints();
        whiteboardParcel = new WhiteboardParcel();
        strokes = new ArrayList<>();
        redoStack = new ArrayList<>();
        readTransactionId = "";
        writeTransactionId = "";
        pendingPoints = new ArrayList<>();
        layerPaint = new Paint(Paint.DITHER_FLAG);
        layerPaint.setAntiAlias(true);
        layerPaint.setFilterBitmap(true);
        // A hardware layer gives the view its own buffer, so the CLEAR transfer mode of eraser
        // paints removes pixels in this layer rather than drawing through to what lies beneath the
        // view.
        setLayerType(LAYER_TYPE_HARDWARE, layerPaint);

    }




    public void setListener(DrawingViewListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every stroke in list order on each pass, then notifies the listener that a frame was
     * drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.vf(logTag, "::onDraw::");
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }


        listener.onDrawn();


    }


    /**
     * Always returns true so the view keeps receiving the rest of the gesture after the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.vf(logTag, "::onTouchEvent:: "
                        + "shouldEnableTouchUp: %s "
                        + "Is action pointer down?:%s", touchActive,
                event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN);

        // get pen coordinates
        final int pointX = (int) event.getX();
        final int pointY = (int) event.getY();

        // The coordinates above come from the first pointer, so a second finger going down while
        // no stroke is active starts a new stroke at the first finger's position.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // A further finger landing during an active stroke is ignored; the stroke keeps
                // following the first pointer.
                if (touchActive && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    break;
                }
                onTouchDown(pointX, pointY);
                touchActive = true;
                break;
            // Lifting any finger ends the stroke, including a secondary one while the first is
            // still down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Up and move are ignored until a down has been seen, and again after an up,
                // clearCanvas or finishScribble drops touchActive.
                if (touchActive) {
                    onTouchUp(pointX, pointY);
                    touchActive = false;
                    listener.onDrawingChanged(true);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActive) {
                    extendStroke(pointX, pointY);
                    Log.d(logTag, "Calling invalidate on Move");
                    invalidate();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Makes the next sendPoints skip prepending lastSentPoint, as onTouchUp does after each
     * stroke.
     */
    public void markNewTransaction() {
        newTransaction = true;
    }


    /**
     * Records the start point in lastX/lastY, which onTouchUp later compares with the end point to
     * recognise a tap.
     */
    private void onTouchDown(final int x, final int y) {
        lastX = x;
        lastY = y;
        tapGesture = true;
        startStroke(lastX, lastY);
        Log.d(logTag, "Calling invalidate in down");
        invalidate();
    }



    /**
     * Finishes the current stroke: closes writePath at the last accepted point, flushes the
     * remaining points, draws a dot for taps, then resets per-stroke state for the next gesture.
     */
    private void onTouchUp(int x, int y) {
        writePath.lineTo(curX, curY);
        endX = x;
        endY = y;
        if (!tapGesture) {
            // A moved stroke queues curX/curY, the end of the drawn path rather than the raw up
            // position, so the final batch ends where the local path ends; for a tap the single
            // point from startStroke is already queued.
            pendingPoints.add(new CoordinateParcel(curX, curY));
        }

        // Points are sent before drawDot runs, so a tap goes out as one point and the dot shape
        // exists only in the local path.
        sendPoints();
        // a tap without movement is drawn as a small dot
        if (Math.abs(lastX - endX) < 4 &&  (Math.abs(lastY - endY) <= 4) && tapGesture) {
            drawDot();

        }
        invalidate();
        listener.onDrawingChanged(true);
        // A newly finished stroke makes earlier undone strokes unreachable by redo.
        redoStack.clear();
        listener.onTransactionEnded();
        listener.onStrokeEnded();
        // Ensures the next stroke's first batch does not begin with this stroke's last point.
        newTransaction = true;
        Log.d(logTag, "New transaction ID generated");

        listener.onStrokesChanged(strokes);

        // The next stroke starts on a fresh Path, and scribblePointCount restarts at zero for
        // finishScribble's threshold.
        writePath = new Path();
        scribblePointCount = 0;
    }


    /**
     * The Stroke is added at the start of the gesture, so it is already in strokes and drawn by
     * onDraw while the finger is still moving; its label comes from
     * WhiteBoardActivity.currentTransactionId.
     */
    private void startStroke(final int x, final int y) {
        writePath.moveTo(x, y);
        lastSendTime = System.currentTimeMillis();
        strokes.add(new Stroke(writePath, writePaint, true, WhiteBoardActivity.currentTransactionId));
        pendingPoints.add(new CoordinateParcel(x, y));
        scribblePointCount++;

        curX = x;
        curY = y;
    }

    /**
     * Moves of less than 4 px on both axes are dropped. Accepted points are smoothed with a
     * quadratic curve whose control point is the previous point and whose end is the midpoint;
     * e.g. cur (10,10) and new (20,14) give quadTo(10,10,15,12) and cur becomes (20,14).
     */
    private void extendStroke(final int x, final int y) {
        int dx = Math.abs(x - curX);
        int dy = Math.abs(y - curY);
        if (dx >= 4 || dy >= 4) {
            tapGesture = false;
            int midX = (curX + x) / 2;
            int midY = (curY + y) / 2;
            writePath.quadTo(curX, curY, midX, midY);
            pendingPoints.add(new CoordinateParcel(x, y));
            scribblePointCount++;
            curX = x;
            curY = y;
            // A stroke's first flush sends 11 points; later flushes get lastSentPoint prepended
            // and so send 12, which matches the 12-point case in drawPoints.
            if (pendingPoints.size() == 11) {
                sendPoints();
            }
        }

    }

    // setup initial drawing environment
    private void initPaints() {
        readPath = new Path();
        writePath = new Path();
        setWriteBrushSize(this.thinStrokeWidth, 1);
        setReadBrushSize(this.thinStrokeWidth, 1);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse. Opaque white,
     * e.g. "#ffffff" parsing to 0xFFFFFFFF, switches the write brush to eraser, which
     * createWritePaint then widens to the thick width.
     */
    public void setBrushColorWrite(String newColor) {
        writePath = new Path();
        this.writeColor = Color.parseColor(newColor);
        if (this.writeColor == 0xFFFFFFFF) {
            writeEraser = true;
        } else {
            writeEraser = false;
        }
        createWritePaint();
    }

    /**
     * A white read colour is turned into an erasing paint by createReadPaint, not here.
     */
    public void setBrushColorRead(String newColor) {
        readPath = new Path();
        this.readColor = Color.parseColor(newColor);

        createReadPaint();
    }

    public String getPaintColorWrite() {
        // Masking drops the alpha byte, so a paint colour of 0xFF1A2B3C is reported as "#1A2B3C";
        // in eraser mode the paint is white and this gives "#FFFFFF".
        return String.format("#%06X", 0xFFFFFF & this.writePaint.getColor());
    }

    public float getPaintBrushSizeWrite() {
        return writeStrokeWidth;
    }

    /**
     * Scales the requested size with no cap, unlike the write side.
     */
    public void setReadBrushSize(float newSize, float scaleFactor) {

        this.readStrokeWidth = scaleFactor * newSize;
        createReadPaint();

    }

    /**
     * The exact thin and medium sizes are scaled as they are; any other size is scaled and then
     * capped at scaled medium. Example at density 2 (thin 4, medium 8): size 20 with scale 1.5
     * gives 30, capped to 12.
     */
    public void setWriteBrushSize(float newSize, float scaleFactor) {
        float toolSize = 0;
        if (newSize == thinStrokeWidth) {
            toolSize = scaleFactor * thinStrokeWidth;
        } else if (newSize == mediumStrokeWidth) {
            toolSize = scaleFactor * mediumStrokeWidth;
        } else {
            float mediumStrokeWidth = scaleFactor * this.mediumStrokeWidth;
            float scaledSize = scaleFactor * newSize;
            toolSize = scaledSize > mediumStrokeWidth ? mediumStrokeWidth : scaledSize;
        }


        // Any size change turns eraser mode off, so eraser has to be re-enabled through
        // setWriteEraser or a white colour afterwards.
        writeEraser = false;
        writeStrokeWidth = toolSize;

        createWritePaint();

    }

    public float getPaintWidthForShapes() {
        // In eraser mode this reports the thin width rather than the thick eraser width.
        return writeEraser ? thinStrokeWidth : writePaint.getStrokeWidth();
    }

    public String getPaintColorForShapes() {
        // Color.TRANSPARENT is 0, so in eraser mode the masked value is 0 and the result is
        // "#000000".
        return writeEraser ? String.format("#%06X", 0xFFFFFF & Color.TRANSPARENT) : String.format("#%06X", 0xFFFFFF & this.writePaint.getColor());
    }


    /**
     * Leaves writeColor as it is; createWritePaint supplies the thick width, white colour and
     * CLEAR mode.
     */
    public void setWriteEraser() {

        writeEraser = true;
        writePath = new Path();
        createWritePaint();
    }

    public boolean isWriteEraser() {
        return writeEraser;
    }


    /**
     * Walks back from the end and removes only the most recent local (selected) stroke, skipping
     * remote ones; with no local strokes nothing happens. The erased flag sent to the listener is
     * true when that stroke's paint is white, which is how eraser paints are built.
     */
    public void undo(boolean sendWhiteboardCommand) {
        int i=  strokes.size() - 1;
        while (i >= 0) {
            Stroke stroke = strokes.get(i);
            if (stroke.selected) {
                redoStack.add(stroke);
                if (sendWhiteboardCommand) {
                    listener.onStrokeVisibilityChanged(stroke.label, true, stroke.paint.getColor() == Color.WHITE);
                }
                writeTransactionId = "";
                strokes.remove(i);
                invalidate();
                break;

            }
            i--;
        }
    }

    /**
     * Restores the most recently undone stroke at the end of strokes, so it is drawn above any
     * strokes added since the undo; an empty stack does nothing.
     */
    public void redo(boolean sendWhiteboardCommand) {
        int s = redoStack.size();
        if (s > 0) {
            Stroke stroke = redoStack.get(s - 1);
            if (sendWhiteboardCommand) {
                listener.onStrokeVisibilityChanged(stroke.label, false, stroke.paint.getColor() == Color.WHITE);
            }
            redoStack.remove(s - 1);
            strokes.add(stroke);
            writeTransactionId = "";
            invalidate();
            listener.onDrawingChanged(true);



        }

    }

    /**
     * Removes only the most recent stroke with selected false, then stops; local strokes are never
     * touched.
     */
    public void clearRemoteStrokes() {
            int i = strokes.size() - 1;
        while (i >= 0) {
            if (!strokes.get(i).selected) {
                strokes.remove(i);
                readPath.reset();
                readTransactionId = "";
                invalidate();
                break;
            }
            i--;
        }
    }

    /**
     * Dropping touchActive makes the rest of a gesture that is in progress be ignored until the
     * next down.
     */
    public void clearCanvas() {
       strokes.clear();
       redoStack.clear();
       writePath.reset();
        touchActive = false;
        readPath.reset();

        readTransactionId = "";
        writeTransactionId = "";
        Log.d(logTag, "clear canvas");

        invalidate();
    }

    /**
     * setWriteBrushSize also turns eraser mode off and rebuilds the paint with the black colour
     * set just before.
     */
    public void resetBrush() {
        writePath = new Path();

        this.writeColor = Color.parseColor("#000000");

        setWriteBrushSize(this.thinStrokeWidth, 1);
    }

    /**
     * A new Paint is built instead of changing the old one, so the Paint object already given to
     * earlier remote strokes is not altered.
     */
    private void createReadPaint() {
        readPaint = new Paint();
        // setup paint and brush
        readPaint.setAntiAlias(true);
        readPaint.setStyle(Paint.Style.STROKE);
        readPaint.setStrokeJoin(Paint.Join.ROUND);
        readPaint.setStrokeCap(Paint.Cap.ROUND);
        readPaint.setStrokeWidth(readStrokeWidth);
        readPaint.setFilterBitmap(true);


        // An opaque white remote colour becomes an eraser: CLEAR removes pixels from the layer,
        // and the white colour is what undo checks to report a stroke as erased.
        if (Color.WHITE == readColor) {
            readPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            readEraserMode = true;
            readPaint.setColor(Color.WHITE);
        } else {
            readPaint.setColor(readColor);
            readEraserMode = false;
        }

    }

    /**
     * The width is adjusted before it is applied: eraser mode forces the thick width, and leaving
     * eraser mode while the width is still thick drops it back to thin, e.g. 16 dp to 2 dp.
     */
    private void createWritePaint() {
        writePaint = new Paint();
        // setup paint and brush
        writePaint.setAntiAlias(true);
        writePaint.setStyle(Paint.Style.STROKE);
        writePaint.setStrokeJoin(Paint.Join.ROUND);
        writePaint.setStrokeCap(Paint.Cap.ROUND);
        writePaint.setFilterBitmap(true);


        if (writeEraser) {
            writeStrokeWidth = thickStrokeWidth;
            writePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            writePaint.setColor(Color.WHITE);
        } else {
            writePaint.setColor(writeColor);
            if (writeStrokeWidth == thickStrokeWidth) {
                writeStrokeWidth = this.thinStrokeWidth;
            }
        }
        writePaint.setStrokeWidth(writeStrokeWidth);

    }


    /**
     * While a stroke is continuing, the previous batch's last point goes first, so a call with
     * nothing queued still sends that one point; only when nothing is queued and nothing is
     * prepended does the listener hear nothing.
     */
    private void sendPoints() {
        if (lastSentPoint != null && !newTransaction) {
            pendingPoints.add(0, lastSentPoint);
        }
        Log.vf(logTag, "::sendData:: list size: %d",
                pendingPoints.size());
        if (!pendingPoints.isEmpty()) {
            lastSentPoint = pendingPoints.get(pendingPoints.size() - 1);
            newTransaction = false;
            listener.onPointsReady(pendingPoints, lastSendTime, writeEraser);
            // Updated after the callback, so each batch carries the time of the flush before it.
            lastSendTime = System.currentTimeMillis();
            pendingPoints.clear();
        }
    }

    /**
     * Replaces the stroke's path with a dot at (lastX-1, lastY-1). The loops run 3 × 2 = 6 times
     * and each adds the same 1 px vertical segment from that point; with the round caps set on the
     * paint this shows as a dot about the brush width across.
     */
    private void drawDot() {
        writePath.reset();
        int startX = lastX - 1;
        int startY = lastY - 1;
        for (int x = startX; x <= lastX + 1; x++) {
            for (int y = startY; y <= lastY; y++) {
                writePath.moveTo(startX,startY);
                writePath.quadTo(startX, startY, startX, startY + 1);
            }
        }
    }

    public void clearRedoStack() {
        redoStack.clear();
    }


    /**
     * Extends either the own stroke (ownWrite) or the remote stroke with a batch of points,
     * switching brush settings only when they differ. A transaction id different from the last one
     * starts a new path, which is added as a new Stroke at the end. One point starting a stroke
     * becomes a dot; one point continuing a stroke becomes a lineTo; a 12-point batch is smoothed
     * with quadratic curves; any other count is smoothed the same way but ends with a lineTo to
     * its last point.
     */
    public void drawPoints(final ArrayList<CoordinateParcel> points, final String transactionId,
                           final String colorValue, final int lineSize, final float scaleFactor, final boolean ownWrite) {
        // The list is kept by reference and read in place; an empty list goes through the
        // multi-point branches and adds no segments.
        incomingPoints = points;
        incomingCount  =   incomingPoints.size();
        // Any scale other than exactly 1 selects the scaled branches, which multiply each
        // coordinate after the offset is added.
        isScaled = scaleFactor != 1;

        if (ownWrite) {
            if (this.writeStrokeWidth != lineSize) {
                setWriteBrushSize(lineSize, scaleFactor);
            }

            if (this.writeColor != Color.parseColor(colorValue)) {
                setBrushColorWrite(colorValue);
            }

            if (!writeTransactionId.equalsIgnoreCase(transactionId)) {
                writePath = new Path();

            }
            // Example of the offset: an eraser width of 32 px gives offset 16, so the point
            // (100,50) with scale 1.5 is drawn at ((100+16)*1.5, (50+16)*1.5) = (174, 99).
            if (writePaint.getXfermode() != null) {
                this.strokeOffset = (int) (getPaintBrushSizeWrite() / 2);
            } else {
                this.strokeOffset = 0;
            }

            // A lone point opening a stroke is drawn as drawDot draws a tap, without strokeOffset;
            // scaled, cp (10,20) with scale 2 gives a segment from (18,38) to (18,39), the 1 px
            // added after scaling.
            if (1 == incomingCount && (!writeTransactionId.equalsIgnoreCase(transactionId))) {

                if (isScaled) {
                    CoordinateParcel cp = incomingPoints.get(0);
                    int startX = cp.x - 1;
                    int startY = cp.y - 1;
                    for (int x = startX; x <= cp.x + 1; x++) {
                        for (int y = startY; y <= cp.y; y++) {
                            writePath.moveTo(startX * scaleFactor,startY * scaleFactor);
                            writePath.quadTo(startX * scaleFactor, startY * scaleFactor, startX * scaleFactor, startY * scaleFactor + 1);
                        }
                    }
                } else {
                    CoordinateParcel cp = incomingPoints.get(0);
                    int startX = cp.x - 1;
                    int startY = cp.y - 1;
                    for (int x = startX; x <= cp.x + 1; x++) {
                        for (int y = startY; y <= cp.y; y++) {
                            writePath.moveTo(startX,startY);
                            writePath.quadTo(startX, startY, startX, startY + 1);
                        }
                    }
                }

            } else {
                if (isScaled) {
                    // A lone point continuing the stroke is joined to the path with a straight
                    // line.
                    if (1 == incomingCount) {
                        writePath.lineTo((incomingPoints.get(0).x + strokeOffset) * scaleFactor, (incomingPoints.get(0).y + strokeOffset) * scaleFactor);
                    } else if (12 == incomingCount) {
                        for (int i = 0; i < incomingCount; i++) {
                            // Only the first batch of a new transaction moves the pen;
                            // continuation batches attach to where the path already is.
                            if (i == 0 && (!writeTransactionId.equalsIgnoreCase(transactionId))) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;
                                writePath.moveTo((lastX + strokeOffset) * scaleFactor, (lastY + strokeOffset) * scaleFactor);
                            } else if (i == 0 && writeTransactionId.equalsIgnoreCase(transactionId)) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;


                            } else {
                                curX = (lastX + incomingPoints.get(i).x) / 2;
                                curY = (lastY + incomingPoints.get(i).y) / 2;
                                writePath.quadTo((lastX + strokeOffset) * scaleFactor, (lastY + strokeOffset) * scaleFactor, (curX + strokeOffset) * scaleFactor, (curY + strokeOffset) * scaleFactor);
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;

                            }

                        }
                    } else {
                        // Other counts, such as a stroke's 11-point first batch or its final
                        // batch, end with a straight line so the path reaches the last point
                        // exactly.
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!writeTransactionId.equalsIgnoreCase(transactionId))) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;
                                writePath.moveTo((lastX + strokeOffset) * scaleFactor, (lastY + strokeOffset) * scaleFactor);
                            } else if (i == 0 && writeTransactionId.equalsIgnoreCase(transactionId)) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;


                            } else if (i == incomingCount - 1) {
                                writePath.lineTo((incomingPoints.get(i).x + strokeOffset) * scaleFactor, (incomingPoints.get(i).y + strokeOffset) * scaleFactor);
                            } else {
                                curX = (lastX + incomingPoints.get(i).x) / 2;
                                curY = (lastY + incomingPoints.get(i).y) / 2;
                                writePath.quadTo((lastX + strokeOffset) * scaleFactor, (lastY + strokeOffset) * scaleFactor, (curX + strokeOffset) * scaleFactor, (curY + strokeOffset) * scaleFactor);
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;

                            }

                        }


                    }

                } else {
                    if (1 == incomingCount) {
                        writePath.lineTo(incomingPoints.get(0).x + strokeOffset, incomingPoints.get(0).y + strokeOffset);
                    } else if (12 == incomingCount) {
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!writeTransactionId.equalsIgnoreCase(transactionId))) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;
                                writePath.moveTo(lastX + strokeOffset, lastY + strokeOffset);
                            } else if (i == 0 && writeTransactionId.equalsIgnoreCase(transactionId)) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;


                            } else {
                                curX = (lastX + incomingPoints.get(i).x) / 2;
                                curY = (lastY + incomingPoints.get(i).y) / 2;
                                writePath.quadTo(lastX + strokeOffset, lastY + strokeOffset, curX + strokeOffset, curY + strokeOffset);
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;

                            }

                        }
                    } else {
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!writeTransactionId.equalsIgnoreCase(transactionId))) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;
                                writePath.moveTo(lastX + strokeOffset, lastY + strokeOffset);
                            } else if (i == 0 && writeTransactionId.equalsIgnoreCase(transactionId)) {
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;


                            } else if (i == incomingCount - 1) {
                                writePath.lineTo(incomingPoints.get(i).x + strokeOffset, incomingPoints.get(i).y + strokeOffset);
                            } else {
                                curX = (lastX + incomingPoints.get(i).x) / 2;
                                curY = (lastY + incomingPoints.get(i).y) / 2;
                                writePath.quadTo(lastX + strokeOffset, lastY + strokeOffset, curX + strokeOffset, curY + strokeOffset);
                                lastX = incomingPoints.get(i).x;
                                lastY = incomingPoints.get(i).y;

                            }

                        }
                    }
                }
            }




            // Own strokes are added with selected true, so undo can take them back. A redo entry
            // with the same label is dropped so a stroke that has come back through the stream
            // cannot also be restored by redo; only the first match is removed.
            if (!writeTransactionId.equalsIgnoreCase(transactionId)) {
                strokes.add(new Stroke(writePath, writePaint ,true, transactionId));
                Stroke matchingStroke = null;
                for (Stroke s : redoStack) {
                    if (transactionId.equalsIgnoreCase(s.label)){
                        matchingStroke = s;
                        break;
                    }
                }
                if (matchingStroke != null) {
                    redoStack.remove(matchingStroke);
                }
            }
            // Recorded after drawing, so all the branches above compare against the id of the
            // previous batch.
            writeTransactionId = transactionId;
        } else {
            // The remote side applies no strokeOffset and keeps its smoothing state in
            // lastReadX/lastReadY, separate from the own side.
            if (readStrokeWidth != lineSize) {
                setReadBrushSize(lineSize, scaleFactor);
            }
            if (readColor != Color.parseColor(colorValue)) {
                setBrushColorRead(colorValue);
            }

            if (!readTransactionId.equalsIgnoreCase(transactionId)) {
                readPath = new Path();

            }



            if (1 == incomingCount && (!readTransactionId.equalsIgnoreCase(transactionId))) {
                if (isScaled) {
                    CoordinateParcel cp = incomingPoints.get(0);
                    int startX = cp.x - 1;
                    int startY = cp.y - 1;
                    for (int x = startX; x <= cp.x + 1; x++) {
                        for (int y = startY; y <= cp.y; y++) {
                            readPath.moveTo(startX * scaleFactor,startY * scaleFactor);
                            // Unlike the write side, the end point here scales startY + 1, so with
                            // scale 2 the segment is 2 px long instead of 1.
                            readPath.quadTo(startX * scaleFactor, startY * scaleFactor, startX * scaleFactor, (startY + 1) * scaleFactor);
                        }
                    }
                } else {
                    CoordinateParcel cp = incomingPoints.get(0);
                    int startX = cp.x - 1;
                    int startY = cp.y - 1;
                    for (int x = startX; x <= cp.x + 1; x++) {
                        for (int y = startY; y <= cp.y; y++) {
                            readPath.moveTo(startX,startY);
                            readPath.quadTo(startX, startY, startX, startY + 1);
                        }
                    }
                }

            } else {
                if (isScaled) {
                    if (1 == incomingCount) {
                        readPath.lineTo((incomingPoints.get(0).x * scaleFactor), incomingPoints.get(0).y * scaleFactor);
                    } else if (12 == incomingCount) {
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!readTransactionId.equalsIgnoreCase(transactionId))) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;
                                readPath.moveTo(lastReadX * scaleFactor, lastReadY * scaleFactor);
                            } else if (i == 0 && readTransactionId.equalsIgnoreCase(transactionId)) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;


                            } else {
                                midReadX = (lastReadX + incomingPoints.get(i).x) / 2;
                                midReadY = (lastReadY + incomingPoints.get(i).y) / 2;
                                readPath.quadTo((lastReadX) * scaleFactor, (lastReadY) * scaleFactor, (midReadX) * scaleFactor, (midReadY) * scaleFactor);
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;

                            }

                        }
                    } else {
                        // As on the write side, counts other than 12 finish with a lineTo to the
                        // final point.
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!readTransactionId.equalsIgnoreCase(transactionId))) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;
                                readPath.moveTo(lastReadX * scaleFactor, lastReadY * scaleFactor);
                            } else if (i == 0 && readTransactionId.equalsIgnoreCase(transactionId)) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;


                            } else if (i == incomingCount - 1) {
                                readPath.lineTo((incomingPoints.get(i).x * scaleFactor), incomingPoints.get(i).y * scaleFactor);
                            } else {
                                midReadX = (lastReadX + incomingPoints.get(i).x) / 2;
                                midReadY = (lastReadY + incomingPoints.get(i).y) / 2;
                                readPath.quadTo((lastReadX) * scaleFactor, (lastReadY) * scaleFactor, (midReadX) * scaleFactor, (midReadY) * scaleFactor);
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;

                            }

                        }


                    }

                } else {
                    if (1 == incomingCount) {
                        readPath.lineTo(incomingPoints.get(0).x, incomingPoints.get(0).y);
                    } else if (12 == incomingCount) {
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!readTransactionId.equalsIgnoreCase(transactionId))) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;
                                readPath.moveTo(lastReadX, lastReadY);
                            } else if (i == 0 && readTransactionId.equalsIgnoreCase(transactionId)) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;


                            } else {
                                midReadX = (lastReadX + incomingPoints.get(i).x) / 2;
                                midReadY = (lastReadY + incomingPoints.get(i).y) / 2;
                                readPath.quadTo(lastReadX, lastReadY, midReadX, midReadY);
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;

                            }

                        }
                    } else {
                        for (int i = 0; i < incomingCount; i++) {
                            if (i == 0 && (!readTransactionId.equalsIgnoreCase(transactionId))) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;
                                readPath.moveTo(lastReadX, lastReadY);
                            } else if (i == 0 && readTransactionId.equalsIgnoreCase(transactionId)) {
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;


                            } else if (i == incomingCount - 1) {
                                readPath.lineTo(incomingPoints.get(i).x, incomingPoints.get(i).y);
                            } else {
                                midReadX = (lastReadX + incomingPoints.get(i).x) / 2;
                                midReadY = (lastReadY + incomingPoints.get(i).y) / 2;
                                readPath.quadTo(lastReadX, lastReadY, midReadX, midReadY);
                                lastReadX = incomingPoints.get(i).x;
                                lastReadY = incomingPoints.get(i).y;

                            }

                        }
                    }
                }
            }


            if (!readTransactionId.equalsIgnoreCase(transactionId)) {
                // Remote strokes get selected false, so undo skips them and clearRemoteStrokes
                // targets them.
                strokes.add(new Stroke(readPath, readPaint ,false, transactionId));
            }
            readTransactionId = transactionId;
        }
        // Invalidates once per batch, whichever side and branch was taken.
        invalidate();


    }

    public void clearRedoHistory() {
            redoStack.clear();
    }

    /**
     * Ends a scribble from outside the touch stream; with no queued points it does nothing at all,
     * not even clearing touchActive.
     */
    public void finishScribble() {

        if (pendingPoints.isEmpty()) {
            Log.vf(logTag, "::clearDrawingCache:: returning");
        } else {
            Log.vf(logTag, "::clearDrawingCache:: scribble points :%d", scribblePointCount);
            // With fewer than 33 accepted points the scribble is thrown away and its unsent points
            // are never delivered.
            if (scribblePointCount < 33) {
                Log.vf(logTag, "::clearDrawingCache:: Clearing the drawing cache");

                listener.onScribbleDiscarded();

                    writePath.reset();

                    int lastStrokeIndex = strokes.size() - 1;
                    Log.vf(logTag,
                            "::clearDrawingCache:: mStrokeList size: %d index: %d",
                            strokes.size(), lastStrokeIndex);
                    // Removes the last entry in strokes, which is the scribble that startStroke
                    // added as long as no other stroke has been appended since.
                    if (lastStrokeIndex != -1) {
                        strokes.remove(lastStrokeIndex);
                    }
            } else {
                Log.vf(logTag,
                        "::clearDrawingCache:: Not clearing the drawing "
                                + "cache.");
                // The last queued point serves as the end position, and onTouchUp sends the
                // remaining points and finishes the stroke normally.
                final CoordinateParcel cp = pendingPoints.get(pendingPoints.size() - 1);
                onTouchUp(cp.x, cp.y);

            }
            listener.onTransactionEnded();
            scribblePointCount = 0;
            pendingPoints.clear();
            // Clearing touchActive makes the remaining move and up events of this gesture be
            // ignored until the next down.
            touchActive = false;
            Log.d(logTag, "Clearing cache");
            invalidate();

        }
    }

    }
