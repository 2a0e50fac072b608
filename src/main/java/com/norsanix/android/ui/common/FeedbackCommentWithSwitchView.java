/*
 * A feedback entry whose label is the text of a Switch, paired with a CommentBoxView for free
 * text. Its setters write to the bound views and keep the values in fields, while the comment is
 * read from the box on each call. The bound fields must be set before any setter is called.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import butterknife.Bind;

import com.norsanix.student.R;

public class FeedbackCommentWithSwitchView extends BaseFeedbackView {

    private static final String TAG = FeedbackCommentWithSwitchView.class.getSimpleName();

    public FeedbackCommentWithSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Bind(R.id.view_switch)
    Switch viewSwitch;

    @Bind(R.id.view_comment_box)
    CommentBoxView viewCommentBox;


    private String label;
    private boolean switchOn;
    private String commentHint;

    @Override
    public View getLabelView() {
        // The Switch is returned as the label view because its text carries the label.
        return viewSwitch;
    }

    public String getCommentHint() {
        return commentHint;
    }

    public void setCommentHint(String commentHint) {
        this.commentHint = commentHint;
        // The hint is kept in a field and forwarded to the comment box on every call.
        viewCommentBox.setCommentHint(commentHint);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        // The label is shown as the Switch's own text, not in a separate TextView.
        viewSwitch.setText(label);
    }

    public void setSwitchOn(boolean switchOn) {
        // switchOn holds the last value set here and starts false. setChecked runs only when the
        // new value differs from the switch's current state.
        this.switchOn = switchOn;
        if (viewSwitch.isChecked() != switchOn) {
            viewSwitch.setChecked(switchOn);
        }
    }

    public String getComment() {
        // Read from the comment box on each call, never cached.
        return viewCommentBox.getComment();
    }

}
