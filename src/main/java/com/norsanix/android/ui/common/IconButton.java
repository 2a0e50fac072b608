/*
 * Compound button that inflates a layout holding an icon and a text label, then styles both from
 * XML attributes or from the field defaults. All styling happens once in init: attributes are read
 * into the fields, then the icon size and image, the text, the text size and the text color are
 * applied. The setters later change the inflated views directly. When built without attributes,
 * showIcon stays false and the icon is hidden.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class IconButton extends FrameLayout {
    private static final String TAG = IconButton.class.getSimpleName();
    ImageView iconView;
    TextView textView;
    /**
     * Defaults are resource ids, resolved only in init; XML attributes overwrite them when
     * present.
     */
    int textResId = R.string.app_name;
    int iconResId;
    int textSizeResId = R.dimen.button_small_text;
    int textColorResId = R.color.white;
    int iconSizeResId;
    /**
     * False when there are no attributes; the XML attribute itself defaults to true.
     */
    boolean showIcon;

    public IconButton(Context context) {
        super(context);
        init(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_button_with_icon, this);
        iconView = ButterKnife.findById(this, R.id.im_btn_icon);
        textView = ButterKnife.findById(this, R.id.btn_text);

        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            // Attributes are read by position in the IconButton styleable array, each falling back
            // to the default given when the attribute is absent.
            TypedArray ta = theme.obtainStyledAttributes(attrs, com.norsanix.student.R.styleable.IconButton, 0, 0);

            try {
                textResId = ta.getResourceId(1, R.string.app_name);
                iconResId = ta.getResourceId(0, R.drawable.upload_more_button);
                showIcon = ta.getBoolean(2, true);
                textSizeResId = ta.getResourceId(3, R.dimen.button_small_text);
                textColorResId = ta.getResourceId(4, R.color.white);
                iconSizeResId = ta.getResourceId(5, R.dimen.button_small_icon);

            } finally {
                // Recycled in finally so the TypedArray is returned even if a read throws.
                ta.recycle();
            }
        }

        if (showIcon) {
            // The cast needs the icon's parent in the inflated layout to be a RelativeLayout;
            // width and height come from one dimension, so the icon is square.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(iconSizeResId);
            layoutParams.height = (int) getResources().getDimension(iconSizeResId);
            iconView.setLayoutParams(layoutParams);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(GONE);
        }

        textView.setText(getResources().getString(textResId));
        // setTextSize(float) takes scaled pixels, so the dimension is turned back from pixels;
        // e.g. 24 px at density 2.0 becomes 12.
        textView.setTextSize(resourceToDp(textSizeResId));

        textView.setTextColor(getResources().getColor(textColorResId));
    }

    /**
     * getDimension returns pixels for the current screen, and dividing by density undoes that
     * scaling.
     */
    private float resourceToDp(int dimenId) {
        float px = getResources().getDimension(dimenId);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (px / metrics.density);
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
        iconView.setImageResource(iconResId);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Stores the id, then resolves it and shows the string through setText(String).
     */
    public void setText(int buttonTextId) {
        this.textResId = buttonTextId;
        setText(getResources().getString(textResId));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        iconView.setVisibility(showIcon ? VISIBLE : GONE);
    }
}
