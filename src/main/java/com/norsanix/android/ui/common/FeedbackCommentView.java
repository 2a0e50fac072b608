/*
 * A feedback entry made of a label TextView and a CommentBoxView whose fields are set by the
 * binder. The setters write through to those views and also keep the label and hint in fields, and
 * the comment is read from the box each time. The bound fields must be set before any setter is
 * called.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.norsanix.student.R;

public class FeedbackCommentView extends BaseFeedbackView {

    private static final String TAG = FeedbackCommentView.class.getSimpleName();

    public FeedbackCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Bind(R.id.tv_label)
    TextView tvLabel;

    @Bind(R.id.view_comment_box)
    CommentBoxView viewCommentBox;

    private String label;
    private String commentHint;

    @Override
    public View getLabelView() {
        // The label view is the TextView bound to tv_label.
        return tvLabel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // TextUtils.equals also treats two nulls as equal, so setting the same label again skips
        // setText.
        if (!TextUtils.equals(this.label, label)) {
            this.label = label;
            tvLabel.setText(label);
        }
    }

    public String getFeedbackCommentHint() {
        return commentHint;
    }

    public void setCommentHint(String commentHint) {
        // The hint is stored and forwarded on every call, even when unchanged.
        this.commentHint = commentHint;
        viewCommentBox.setCommentHint(commentHint);
    }

    public String getComment() {
        // The comment is never cached; it comes from the comment box each time.
        return viewCommentBox.getComment();
    }

    public void setImeOptions(int options) {
        viewCommentBox.setImeOptions(options);
    }
}
