/*
 * A checkable row that inflates view_lead_preference into itself and reports each tap to a
 * listener as its label and new checked state. setPreferenceLabel sets both the shown text and the
 * label passed back. The listener must be set before the row is tapped, because the click handler
 * added in onAttachedToWindow calls it directly.
 */
package com.norsanix.android.ui.crm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.norsanix.student.R;

public class LeadFilterPreferenceView extends RelativeLayout {

    CheckedTextView preferenceNameView;
    String preferenceLabel;

    OnLeadPreferenceListener listener;

    public LeadFilterPreferenceView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * attrs is not read. Inflating with this as root attaches the layout as a child of this view.
     */
    public void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_lead_preference, this);
        preferenceNameView = (CheckedTextView) view.findViewById(R.id.preferenceName);
        if (isInEditMode()) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        preferenceNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checked state and passes the new value with the label, so the listener
                // always sees the state the row now shows.
                if(preferenceNameView.isChecked()) {
                    preferenceNameView.setChecked(false);
                    listener.onPreferenceChanged(preferenceLabel,false);
                } else {
                    preferenceNameView.setChecked(true);
                    listener.onPreferenceChanged(preferenceLabel,true);
                }
            }
        });
    }

    public void setPreferenceLabel(String preferenceLabel){
        this.preferenceLabel = preferenceLabel;
        preferenceNameView.setText(this.preferenceLabel);
    }

    public void setPreferenceListener(OnLeadPreferenceListener listener){
        this.listener=listener;
    }

    public interface OnLeadPreferenceListener {
        public void onPreferenceChanged(String preferenceLabel, boolean isActive);
    }

}
