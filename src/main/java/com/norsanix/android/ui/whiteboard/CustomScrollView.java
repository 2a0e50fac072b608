/*
 * A ScrollView whose scrolling stays off until setEnableScrolling(true), and which reports when
 * the finger is lifted and whether the last child's bottom is in view. When disabled, it neither
 * intercepts nor consumes touches, so they stay with its children and parents.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public interface OnCustomScrollListener {
        void onBottomStateChanged(boolean bottomReached);

        void onTouchReleased();
    }

    private OnCustomScrollListener scrollListener;

    /**
     * False by default, so a new instance ignores touch scrolling.
     */
    private boolean scrollingEnabled = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomScrollListener(OnCustomScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.scrollingEnabled = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScrollingEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While enabled, a listener must be set, because ACTION_UP calls it without a check.
        if (isScrollingEnabled()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    scrollListener.onTouchReleased();
                    break;

                default:
                    break;
            }
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Needs at least one child and a listener; the last child is the one measured.
        View view = getChildAt(getChildCount() - 1);

        // Any position short of the last child's bottom reports "not at bottom".
        if (view.getBottom() - (getHeight() + getScrollY()) > 0) {
            scrollListener.onBottomStateChanged(false);
        }

        // distance left between the last child's bottom and the visible bottom edge
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        // Example: a child bottom of 1500 and a height of 800 give a diff of 100 at scrollY 600,
        // which reports false. At scrollY 700 the diff is 0, which reports true. The report comes
        // on every scroll change, so the listener hears repeats and not only transitions.
        if (diff <= 0) {
            scrollListener.onBottomStateChanged(true);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
