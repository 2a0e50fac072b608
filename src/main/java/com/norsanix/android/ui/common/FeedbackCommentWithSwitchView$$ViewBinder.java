/*
 * Binds FeedbackCommentWithSwitchView's viewSwitch and viewCommentBox to the views with ids
 * view_switch and view_comment_box in the given source, and clears both on unbind.
 */
package com.norsanix.android.ui.common;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.norsanix.student.R;

// Generated code from Butter Knife. Do not modify!
public class FeedbackCommentWithSwitchView$$ViewBinder<T extends FeedbackCommentWithSwitchView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing, and castView checks the view against the field
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_switch, "field 'viewSwitch'");
    target.viewSwitch = (Switch) finder.castView(view, R.id.view_switch, "field 'viewSwitch'");
    view = finder.findRequiredView(source, R.id.view_comment_box, "field 'viewCommentBox'");
    target.viewCommentBox = (CommentBoxView) finder.castView(view, R.id.view_comment_box, "field 'viewCommentBox'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the target's references to the bound views.
    target.viewSwitch = null;
    target.viewCommentBox = null;
  }
}
