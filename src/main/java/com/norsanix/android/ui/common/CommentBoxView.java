/*
 * An inline comment editor that alternates between a read-only TextView and an EditText. Clicking
 * or focusing the display view hides it, shows and focuses the editor, and asks for the soft
 * keyboard. When the editor loses focus it hides again and the display shows the typed text. The
 * EditText holds the text, so getComment reads from it in either mode. setupViews must inflate and
 * bind before any setter touches the child views.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norsanix.student.R;

public class CommentBoxView extends FrameLayout {

    private static final String LOG_TAG = CommentBoxView.class.getSimpleName();

    private String commentHint;

    @Bind(R.id.et_comment)
    EditText etComment;

    @Bind(R.id.tv_comment_display)
    TextView tvCommentDisplay;

    public CommentBoxView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public CommentBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_comment_box, this);
        ButterKnife.bind(this);
        // The editor starts hidden, so the view opens in display mode.
        etComment.setVisibility(GONE);

        // Focus arriving at the display view, for example through keyboard navigation, enters edit
        // mode just like a click.
        tvCommentDisplay.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onEditComment();
                }
            }
        });

        etComment.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor is shown only while the editor has focus. Leaving copies the current
                // text into the display view before it becomes visible again.
                etComment.setCursorVisible(hasFocus);

                if (hasFocus) {
                    etComment.setVisibility(VISIBLE);
                    // Forcing a single line on every focus gain keeps the editor from growing into
                    // a multi-line field.
                    etComment.setSingleLine(true);
                    tvCommentDisplay.setVisibility(GONE);
                } else {
                    etComment.setVisibility(GONE);
                    tvCommentDisplay.setText(getComment());
                    tvCommentDisplay.setVisibility(VISIBLE);
                }

                // Re-apply the same comment text to the display view
                if (!TextUtils.isEmpty(getComment()) && TextUtils.equals(tvCommentDisplay.getText(), getComment())) {
                    tvCommentDisplay.setText(getComment());
                }
            }
        });

    }

    public String getCommentHint() {
        return commentHint;
    }

    public void setCommentHint(String commentHint) {
        this.commentHint = commentHint;
        // The hint is applied to both views, so an empty comment shows it in both display and edit
        // mode.
        tvCommentDisplay.setHint(commentHint);
        etComment.setHint(commentHint);
    }

    /**
     * Called by the click binding and also directly by the display view's focus listener.
     */
    @OnClick(R.id.tv_comment_display)
    public void onEditComment() {
        etComment.setVisibility(VISIBLE);
        tvCommentDisplay.setVisibility(GONE);
        etComment.requestFocus();
        // Posting the keyboard request to the message queue lets the visibility and focus changes
        // above take effect before showSoftInput runs.
        etComment.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Always reads the EditText, even in display mode. An empty comment returns an empty string,
     * not null.
     */
    public String getComment() {
        return etComment.getText().toString();
    }

    /**
     * Only the editor receives IME options, because the display view never takes text input.
     */
    public void setImeOptions(int options) {
        etComment.setImeOptions(options);
    }
}
