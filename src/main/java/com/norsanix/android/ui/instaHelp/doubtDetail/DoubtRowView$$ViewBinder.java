/*
 * Wires the six widgets of a DoubtRowView by looking each one up by resource id in the source view
 * and casting it to its field's type, then clears those same fields on unbind. bind has to run
 * after the row layout is inflated, because every lookup is a required one and fails when the id
 * is absent.
 */
package com.norsanix.android.ui.instaHelp.doubtDetail;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class DoubtRowView$$ViewBinder<T extends com.norsanix.android.ui.instaHelp.doubtDetail.DoubtRowView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field so that the error from findRequiredView or castView says
    // which binding had a missing id or a view of the wrong type.
    view = finder.findRequiredView(source, R.id.im_attachment, "field 'imAttachment'");
    target.imAttachment = finder.castView(view, R.id.im_attachment, "field 'imAttachment'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_question, "field 'tvQuestion'");
    target.tvQuestion = finder.castView(view, R.id.tv_question, "field 'tvQuestion'");
    view = finder.findRequiredView(source, R.id.tv_resolved, "field 'tvResolved'");
    target.tvResolved = finder.castView(view, R.id.tv_resolved, "field 'tvResolved'");
    view = finder.findRequiredView(source, R.id.tv_grade, "field 'tvGrade'");
    target.tvGrade = finder.castView(view, R.id.tv_grade, "field 'tvGrade'");
    view = finder.findRequiredView(source, R.id.tv_subject, "field 'tvSubject'");
    target.tvSubject = finder.castView(view, R.id.tv_subject, "field 'tvSubject'");
  }

  @Override public void unbind(T target) {
    // Only the six fields set in bind are nulled; the views themselves stay in the hierarchy
    // untouched.
    target.imAttachment = null;
    target.tvStatus = null;
    target.tvQuestion = null;
    target.tvResolved = null;
    target.tvGrade = null;
    target.tvSubject = null;
  }
}
