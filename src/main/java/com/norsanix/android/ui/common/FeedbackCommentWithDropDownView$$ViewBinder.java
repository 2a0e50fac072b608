/*
 * Binds FeedbackCommentWithDropDownView's tvLabel and viewSpinner to the views with ids tv_label
 * and view_spinner in the given source, and clears both on unbind.
 */
package com.norsanix.android.ui.common;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.student.R;

// Generated code from Butter Knife. Do not modify!
public class FeedbackCommentWithDropDownView$$ViewBinder<T extends FeedbackCommentWithDropDownView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing, and castView checks the view against the field
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_label, "field 'tvLabel'");
    target.tvLabel = (TextView) finder.castView(view, R.id.tv_label, "field 'tvLabel'");
    view = finder.findRequiredView(source, R.id.view_spinner, "field 'viewSpinner'");
    target.viewSpinner = (Spinner) finder.castView(view, R.id.view_spinner, "field 'viewSpinner'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the target's references to the bound views.
    target.tvLabel = null;
    target.viewSpinner = null;
  }
}
