/*
 * An abstract FrameLayout base that only offers the XML-inflation constructor and requires each
 * subclass to supply a label view through getLabelView.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseFeedbackView extends FrameLayout {

    public abstract View getLabelView();

    protected BaseFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
