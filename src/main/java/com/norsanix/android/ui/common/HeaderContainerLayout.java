/*
 * A frame layout that fills a rectangle in the primary color across its full width and the top 60%
 * of its height. All four constructors share initPaint, onSizeChanged recomputes the rectangle for
 * each new size, and onDraw paints it.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.android.ui.base.BaseFrameLayout;
import com.norsanix.student.R;

public class HeaderContainerLayout extends BaseFrameLayout {
    private static final String TAG = HeaderContainerLayout.class.getSimpleName();

    Paint paint;
    Rect bounds;

    public HeaderContainerLayout(Context context) {
        super(context);

        initPaint(context, null);
    }

    public HeaderContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context, attrs);
    }

    public HeaderContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint(context, attrs);
    }

    public HeaderContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initPaint(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the colored header covers the top 60% of the view
        bounds = new Rect(0, 0, w, (int) (h * .6));
    }

    private void initPaint(Context context, AttributeSet attrs) {
        // Anti-aliased, with FILL_AND_STROKE so the rectangle's inside is painted.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(CompatUtils.getColor(context, R.color.primary));

        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds comes from the latest onSizeChanged; for a view 200 high it spans y 0 to 120.
        canvas.drawRect(bounds, paint);

    }
}
