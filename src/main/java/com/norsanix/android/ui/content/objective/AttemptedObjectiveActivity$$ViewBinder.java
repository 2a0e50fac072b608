/*
 * Fills the activity's test_title TextView field when bind runs and sets it back to null on
 * unbind, so the activity stops holding the view afterwards.
 */
package com.norsanix.android.ui.content.objective;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class AttemptedObjectiveActivity$$ViewBinder<T extends com.norsanix.android.ui.content.objective.AttemptedObjectiveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is used in the error raised when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.test_title, "field 'testTitleView'");
    target.testTitleView = (TextView) finder.castView(view, R.id.test_title, "field 'testTitleView'");
  }

  @Override public void unbind(T target) {
    target.testTitleView = null;
  }
}
