package com.norsanix.android.ui.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TouchImageViewPager extends ViewPager {

    public TouchImageViewPager(Context context) {
        super(context);
    }

    public TouchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets a {@link TouchImageView} (zoomable) consume horizontal scrolls while it can still scroll.
     *
     * @param v same as android view pager
     * @param checkV same as android view pager
     * @param dx same as android view pager
     * @param x same as android view pager
     * @param y same as android view pager
     * @return whether the view can scroll.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // dx is the finger movement, so a rightward drag (dx > 0) asks whether the image can still
        // pan left. While it can, the image takes the drag and the pager does not change page.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontally(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
