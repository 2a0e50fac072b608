/*
 * Help screen view that forwards taps on its next, cancel and video thumbnail views to one
 * registered listener. It picks the callback by the id of the tapped view.
 */
package com.norsanix.android.ui.zeroLevelScreens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.norsanix.student.R;

/**
 * Help screen view about availability.
 */
public class AvailabilityHelpScreenView extends LinearLayout implements View.OnClickListener {

    /**
     * Must be set before any handled tap, since onClick calls it without a null check.
     */
    private AvailabilityHelpActionListener userActionListener;

    /**
     * Filled by ButterKnife through the generated binder, which needs the field to be non-private.
     */
    @Bind(R.id.tv_caption)
    TextView tvCaption;

    int iteratorValue;


    protected AvailabilityHelpScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUserActionListener(AvailabilityHelpActionListener listener) {
        this.userActionListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Ids other than the three cases fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.next_button:
                userActionListener.onNextClicked();
                break;
            case R.id.cancel_button:
                userActionListener.onCancelClicked();
                break;
            case R.id.video_thumbnail_container:
                userActionListener.onVideoThumbnailClicked();
                break;
        }
    }

    public int getIteratorValue(){
        return iteratorValue;
    }
}
