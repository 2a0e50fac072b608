// Stand-in for me.crosswall.lib.coverflow.core.PagerContainer (Android-Coverflow, not served): a
// FrameLayout around a ViewPager that lets the neighbouring pages show.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {
    private ViewPager pager;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                pager = (ViewPager) child;
                break;
            }
        }
    }

    /** The ViewPager child; one is added when the layout declared none. */
    public ViewPager getViewPager() {
        if (pager == null) {
            pager = new ViewPager(getContext());
            pager.setId(View.generateViewId());
            addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return pager;
    }
}
