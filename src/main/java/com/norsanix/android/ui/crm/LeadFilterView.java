/*
 * A filter panel that inflates view_lead_filter into itself and binds its cancel icon and submit
 * button through ButterKnife. Taps are forwarded to an OnLeadDismissListener: cancel goes to
 * onDismiss and submit to onSubmit. The listener, set through setPreferenceListener, must be in
 * place before either is tapped, since the handlers added in onAttachedToWindow call it directly.
 */
package com.norsanix.android.ui.crm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.student.R;

public class LeadFilterView extends RelativeLayout {

    OnLeadDismissListener dismissListener;

    @Bind(R.id.submit_button)
    Button submit;

    public LeadFilterView(Context context) {
        super(context);
        init(context, null);
    }

    @Bind(R.id.cancel_icon)
    ImageView cancelIcon;

    public void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_lead_filter, this);
        // Must run after inflation, because binding looks up the inflated child views and requires
        // both to be present.
        ButterKnife.bind(this);
        if (isInEditMode()) {
        }
    }

    public void setPreferenceListener(OnLeadDismissListener dismissListener){
        this.dismissListener=dismissListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Handlers are attached each time the view joins a window, replacing any set earlier.
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onDismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onSubmit();
            }
        });
    }


    public interface OnLeadDismissListener {
        public void onDismiss();
        public void onSubmit();
    }
}
