/*
 * Binds the five view fields of a TeacherFeedbackView to child views found by resource id, and
 * clears them again on unbind. bind looks up each view as required and casts it to the field's
 * type, so a layout missing any of these ids fails when binding rather than on first use.
 */
package com.norsanix.android.ui.postsession;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class TeacherFeedbackView$$ViewBinder<T extends com.norsanix.android.ui.postsession.TeacherFeedbackView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a failed lookup reports which field could
    // not be bound.
    view = finder.findRequiredView(source, R.id.viewTeacherProfile, "field 'viewTeacherProfile'");
    target.viewTeacherProfile = finder.castView(view, R.id.viewTeacherProfile, "field 'viewTeacherProfile'");
    view = finder.findRequiredView(source, R.id.viewTeacherRatingBar, "field 'viewTeacherRatingBar'");
    target.viewTeacherRatingBar = finder.castView(view, R.id.viewTeacherRatingBar, "field 'viewTeacherRatingBar'");
    view = finder.findRequiredView(source, R.id.spinnerRatingReasons, "field 'spinnerRatingReasons'");
    target.spinnerRatingReasons = finder.castView(view, R.id.spinnerRatingReasons, "field 'spinnerRatingReasons'");
    view = finder.findRequiredView(source, R.id.view_comment, "field 'viewComment'");
    target.viewComment = finder.castView(view, R.id.view_comment, "field 'viewComment'");
    view = finder.findRequiredView(source, R.id.view_additional_feedback, "field 'viewAdditionalFeedback'");
    target.viewAdditionalFeedback = finder.castView(view, R.id.view_additional_feedback, "field 'viewAdditionalFeedback'");
  }

  /**
   * Nulls exactly the fields bind sets, so the two lists must be changed together when a bound
   * view is added or removed.
   */
  @Override public void unbind(T target) {
    target.viewTeacherProfile = null;
    target.viewTeacherRatingBar = null;
    target.spinnerRatingReasons = null;
    target.viewComment = null;
    target.viewAdditionalFeedback = null;
  }
}
