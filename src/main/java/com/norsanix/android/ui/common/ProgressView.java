/*
 * Draws a thin rounded bar with a filled circle riding along it at a progress fraction from 0 to
 * 1. onSizeChanged lays out the bar and the rider's start position from the size and padding.
 * setProgress moves the rider from that start and redraws, and onDraw paints both shapes, under a
 * matrix if one was set.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

/**
 * Horizontal bar with a round rider that moves along it according to the progress (0..1).
 */
public class ProgressView extends View {

    private static final String logTag=ProgressView.class.getSimpleName();

    /**
     * Rider at progress 0; riderRect is rebuilt from it on each change so offsets never add up.
     */
    RectF riderRect=new RectF();
    RectF riderStartRect=new RectF();
    RectF barRect=new RectF();


    private float progress;

    Paint riderPaint;
    Paint barPaint;
    private Matrix matrix;
    private float riderSize;

    public ProgressView(Context context) {
        super(context);
        init(context,null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }


    private void init(Context context, AttributeSet attrs){

        riderSize=context.getResources().getDimension(R.dimen.progressview_rider_dimen);


        riderPaint=new Paint(Paint.DITHER_FLAG);
        riderPaint.setAntiAlias(true);
        riderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        riderPaint.setColor(getResources().getColor(R.color.progress_view_rider));

        barPaint=new Paint(riderPaint);
        barPaint.setColor(getResources().getColor(R.color.progress_view_hor_bar));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.vf(logTag, "::onSizeChanged::");


        riderStartRect.set(getPaddingLeft(),h/2-(riderSize/2),getPaddingLeft()+riderSize,h/2+(riderSize/2));
        riderRect=new RectF(riderStartRect);
        // Travel is the padded width minus the diameter, which keeps the rider inside the bar at
        // 1: w=200, 10px padding each side, riderSize=20 and progress 0.5 give an offset of 80, so
        // the rider spans 90..110.
        riderRect.offset((w-getPaddingLeft()-getPaddingRight()-riderSize)*progress,0);

        // The bar is a quarter of the rider diameter tall and vertically centred.
        barRect=new RectF(getPaddingLeft(),h/2-riderSize/8,w-getPaddingRight(),h/2+riderSize/8);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.vf(logTag,"::onMeasure:: (%d,%d)",MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
        // Height ignores the spec and is the rider diameter plus vertical padding, e.g. 20+4+4=28;
        // width takes the offered size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),(int)(riderSize)+
                getPaddingTop()+
                getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(matrix!=null){
             canvas.setMatrix(matrix);
        }

        canvas.drawRoundRect(barRect, riderSize / 10, riderSize / 10, barPaint);
        canvas.drawOval(riderRect, riderPaint);
    }


    public float getProgress(){
        return progress;
    }

    public void setMatrix(Matrix m){
        this.matrix=m;
    }

    public void setProgress(float progress){
        // Out-of-range values are ignored, keeping the previous progress.
        if(progress>1 || progress<0){
            return;
        }
        this.progress=progress;
        this.riderRect=new RectF(riderStartRect);
        // barRect.width() equals the padded width, so this matches the offset computed in
        // onSizeChanged.
        float off=(barRect.width()-riderSize)*progress;
        riderRect.offset(off,0);
        invalidate();
    }
}
