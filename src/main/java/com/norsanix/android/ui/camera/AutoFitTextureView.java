/*
 * A TextureView that, once given a width:height ratio, measures itself to the largest size of that
 * ratio fitting the space its parent offers, and otherwise takes the whole space.
 */
package com.norsanix.android.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    /**
     * Sets the width:height ratio the view keeps; only the proportion of the two values matters.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    // Fits the view inside the measured space while keeping the ratioWidth:ratioHeight aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // The view is width-limited when the full height would need more width than is
            // available. With ratio 4:3 in 1080x1920 the full height needs 2560 wide, so the
            // result is 1080x810, and integer division truncates the computed side.
            if (width < height*ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width*ratioHeight/ratioWidth);
            } else {
                setMeasuredDimension(height*ratioWidth / ratioHeight, height);
            }
        }
    }
}
