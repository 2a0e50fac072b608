/*
 * Two-button bar whose negative and positive buttons report clicks as onStartClick and onEndClick
 * to a ClickListener, falling back to the hosting Context when no listener is set. The text and
 * background setters update the cached value and the bound button together. Each button carries
 * its own tag object because the view's own tag is disabled.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.android.ui.base.BaseLinearLayout;
import com.norsanix.student.R;

public class TwoButtonComboView extends BaseLinearLayout {
    private static final String TAG = TwoButtonComboView.class.getSimpleName();

    public TwoButtonComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Bind(R.id.btn_negative)
    Button btnStart;
    
    @Bind(R.id.btn_positive)
    Button btnEnd;
    
    ClickListener clickListener;
    
    String startText,endText;
    Drawable startBg,endBg;
    
    /**
     * Calls into btnEnd directly, so this only works once the buttons are bound; before that the
     * field is null.
     */
    public void setEndText(String endText) {
        this.endText = endText;
        btnEnd.setText(endText);
    }
    
    public void setStartText(String startText) {
        this.startText = startText;
        btnStart.setText(startText);
    }
    
    public void setStartBg(int drawableId) {
        startBg = CompatUtils.getDrawable(getContext(), drawableId);
        CompatUtils.setBackground(btnStart,startBg);
    }

    public void setEndBg(int drawableId) {
        endBg = CompatUtils.getDrawable(getContext(), drawableId);
        CompatUtils.setBackground(btnEnd,endBg);
    }
    
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }
    
    /**
     * Picks the listener on each click, so a listener set later takes effect. Without one, the
     * Context must implement ClickListener or the cast throws ClassCastException.
     */
    @OnClick({R.id.btn_negative,R.id.btn_positive})
    public void onClick(View view) {
        ClickListener listener;
        if (clickListener != null) {
            listener = clickListener;
        } else {
            listener = (ClickListener)getContext();
        }

        switch (view.getId()) {
            case R.id.btn_positive:
                listener.onEndClick(view);
                break;
            case R.id.btn_negative:
                listener.onStartClick(view);
                break;

        }
    }
    
    private Object startTag;
    public void setStartTag(Object tag) {
        this.startTag = tag;
    }

    public Object getStartTag() {
        return startTag;
    }
    

    private Object endTag;
    public void setEndTag(Object tag) {
        this.endTag = tag;
    }

    public Object getEndTag() {
        return endTag;
    }
    
    /**
     * Always returns null and setTag below drops its argument, so per-button data goes through
     * setStartTag and setEndTag instead of the view tag.
     */
    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setTag(Object tag) {
    }

    public interface ClickListener {
        public void onStartClick(View v) ;
        public void onEndClick(View v);
        
    }
}
