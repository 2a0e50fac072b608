/*
 * Shows its action children only while expanded, with a borderless image button, made in the
 * constructor and appended last on inflation, toggling between the two states. Expand and collapse
 * flip a shared expanded flag, set the visibility of every child except the main button, and
 * notify an optional listener only when the state really changes.
 */
package com.norsanix.android.ui.whiteboard.floatingactions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A tool menu: its layout children are the actions, shown only while expanded, and a main button
 * is appended after them (so it is the last child) that toggles the menu. The main button shows
 * the menu's android:src.
 */
public class FloatingActionsMenu extends LinearLayout {

    /**
     * Called once per actual state change; the collapse callback gets no menu argument.
     */
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded(FloatingActionsMenu menu);

        void onMenuCollapsed();
    }

    private final ImageButton mainButton;
    /**
     * Starts false, matching the actions hidden in onFinishInflate.
     */
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainButton = new ImageButton(context);
        // Reads android:src as a resource id; 0 means no attribute or no attrs, and the button
        // then keeps no image.
        int icon = attrs == null ? 0
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (icon != 0) {
            mainButton.setImageResource(icon);
        }
        // Color 0 is fully transparent, so only the icon shows.
        mainButton.setBackgroundColor(0);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the XML children are inflated, so it is always the last child.
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showActions(false);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void expand() {
        // The guard makes a repeated expand a no-op, so the listener is not called twice.
        if (!expanded) {
            expanded = true;
            showActions(true);
            if (listener != null) {
                listener.onMenuExpanded(this);
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            showActions(false);
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void showActions(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Identity check keeps the main button visible in both states.
            if (child != mainButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
