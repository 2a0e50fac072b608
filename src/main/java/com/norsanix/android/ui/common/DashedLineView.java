/*
 * Draws one dashed stroke through the middle of the view, horizontal or vertical. Dash length,
 * gap, stroke width, color and orientation come from the DashedLineView styleable, and the
 * constructor configures a single Paint that every onDraw reuses.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norsanix.student.R;

public class DashedLineView extends View {

    /**
     * Values compared with the orientation attribute; onDraw draws vertically for any value other
     * than HORIZONTAL.
     */
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;
    private Paint paint;
    private int orientation;

    public DashedLineView(Context context) {
        this(context, null);
    }

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are resolved through the theme; when absent, the pixel defaults below apply:
        // dash 5, gap 5, stroke 3, and black.
        TypedArray shade = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashedLineView, 0, 0);

        int normal = 5;
        int dash = 5;
        int strokeWidth = 3;
        int color = Color.BLACK;

        try {
            normal = shade.getDimensionPixelSize(1, normal);
            dash = shade.getDimensionPixelSize(2, dash);
            strokeWidth = shade.getDimensionPixelSize(3, strokeWidth);
            color = shade.getColor(0, color);

            // The orientation is read as a plain int, 0 for HORIZONTAL unless set.
            orientation = shade.getInt(4, HORIZONTAL);

        } finally {
            shade.recycle();
        }

        paint = new Paint();
        // Smoothes out edges of what is drawn without affecting shape.
        paint.setAntiAlias(true);
        paint.setColor(color);
        // STROKE style makes the line an outline stroke, which the dash path effect breaks into
        // segments.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // dashes of "normal" length separated by gaps of "dash" length
        DashPathEffect effects = new DashPathEffect(new float[]{normal, dash}, 0);
        paint.setPathEffect(effects);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Example: a view 10 high draws its horizontal line at y 5 across the full width, and the
        // vertical case uses half the width in the same way.
        if (orientation == HORIZONTAL) {
            float horizontalOffset = getHeight() * 0.5f;
            canvas.drawLine(0, horizontalOffset, getWidth(), horizontalOffset, paint);
        } else {
            float verticalOffset = getWidth() * 0.5f;
            canvas.drawLine(verticalOffset, 0, verticalOffset, getHeight(), paint);
        }
    }
}
