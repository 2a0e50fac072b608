/*
 * Binds FeedbackCommentView's tvLabel and viewCommentBox to the views with ids tv_label and
 * view_comment_box in the given source, and clears both fields on unbind.
 */
package com.norsanix.android.ui.common;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.student.R;

// Generated code from Butter Knife. Do not modify!
public class FeedbackCommentView$$ViewBinder<T extends FeedbackCommentView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is missing, and castView checks the found view against the
   * field type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_label, "field 'tvLabel'");
    target.tvLabel = (TextView) finder.castView(view, R.id.tv_label, "field 'tvLabel'");
    view = finder.findRequiredView(source, R.id.view_comment_box, "field 'viewCommentBox'");
    target.viewCommentBox = (CommentBoxView) finder.castView(view, R.id.view_comment_box, "field 'viewCommentBox'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the target's references to the bound views.
    target.tvLabel = null;
    target.viewCommentBox = null;
  }
}
