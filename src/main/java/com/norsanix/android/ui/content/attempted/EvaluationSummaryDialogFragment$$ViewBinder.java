/*
 * Connects EvaluationSummaryDialogFragment to its inflated layout. bind looks up the title, the
 * remarks input and the marks layout by id and stores them in the fragment's fields. It also
 * routes clicks on the close view and the evaluation button to onClose and onSubmitEvalClick.
 */
package com.norsanix.android.ui.content.attempted;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class EvaluationSummaryDialogFragment$$ViewBinder<T extends com.norsanix.android.ui.content.attempted.EvaluationSummaryDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.test_title, "field 'mTestTitle'");
    target.mTestTitle = finder.castView(view, R.id.test_title, "field 'mTestTitle'");
    view = finder.findRequiredView(source, R.id.input_comments, "field 'remarksInput'");
    target.remarksInput = finder.castView(view, R.id.input_comments, "field 'remarksInput'");
    view = finder.findRequiredView(source, R.id.donut_marks_layout, "field 'marksView'");
    target.marksView = finder.castView(view, R.id.donut_marks_layout, "field 'marksView'");
    view = finder.findRequiredView(source, R.id.close_view, "method 'onClose'");
    // DebouncingOnClickListener drops clicks that follow too closely on an accepted one, so a
    // quick double tap triggers the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.eval_button, "method 'onSubmitEvalClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onSubmitEvalClick();
      }
    });
  }

  /**
   * Clears only the three view fields; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTestTitle = null;
    target.remarksInput = null;
    target.marksView = null;
  }
}
