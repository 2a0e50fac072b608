/*
 * A RelativeLayout that implements Checkable, so drawable selectors can react to a checked flag.
 * setChecked stores the flag, calls refreshDrawableState so that onCreateDrawableState adds
 * state_checked, and then notifies the optional listener. toggle goes through setChecked, so it
 * triggers the same redraw and callback.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * A single-entry state array that is merged into the drawable state only while the view is
     * checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    /**
     * Interface definition for a callback to be invoked when the checked state
     * changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param checkableRelativeLayout The compound button view whose state has changed.
         * @param isChecked               The new checked state of buttonView.
         */
        void onCheckedChanged(CheckableRelativeLayout checkableRelativeLayout, boolean isChecked);
    }

    private OnCheckedChangeListener checkedChangeListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes state and notifies, so calling setChecked(true) twice fires
        // the listener once.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();

            // The listener is optional and runs after the new state is stored, so isChecked inside
            // the callback already returns the new value.
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw so that backgrounds driven by the new drawable state appear at once.
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot beyond what subclasses requested, so mergeDrawableStates has
        // room for state_checked without overrunning the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
