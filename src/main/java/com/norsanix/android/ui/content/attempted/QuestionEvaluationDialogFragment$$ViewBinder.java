/*
 * Binds QuestionEvaluationDialogFragment's views and click handlers for ButterKnife. bind looks up
 * each view in source by resource ID and casts it into the matching target field, and for four
 * views it attaches a click listener that calls the fragment's handler; unbind clears the fields
 * again. ButterKnife.bind(this, v) in the fragment's onCreateView reaches this class, so the
 * fields are set before onViewCreated reads them.
 */
package com.norsanix.android.ui.content.attempted;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class QuestionEvaluationDialogFragment$$ViewBinder<T extends QuestionEvaluationDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the ID is absent from the
    // layout, so every binding here is mandatory; castView likewise names the field when the view
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.question_title, "field 'mQuestionTitle'");
    target.mQuestionTitle = finder.castView(view, R.id.question_title, "field 'mQuestionTitle'");
    view = finder.findRequiredView(source, R.id.input_marks, "field 'marksInput'");
    target.marksInput = finder.castView(view, R.id.input_marks, "field 'marksInput'");
    view = finder.findRequiredView(source, R.id.input_comments, "field 'commentInput'");
    target.commentInput = finder.castView(view, R.id.input_comments, "field 'commentInput'");
    view = finder.findRequiredView(source, R.id.or_view, "field 'orView'");
    target.orView = finder.castView(view, R.id.or_view, "field 'orView'");
    view = finder.findRequiredView(source, R.id.not_attempted_layout, "field 'notAttemptedLayout'");
    target.notAttemptedLayout = finder.castView(view, R.id.not_attempted_layout, "field 'notAttemptedLayout'");
    view = finder.findRequiredView(source, R.id.not_attempted_switch, "field 'notAttemptedSwitch' and method 'onMarkNotAttempted'");
    target.notAttemptedSwitch = finder.castView(view, R.id.not_attempted_switch, "field 'notAttemptedSwitch'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap on the switch, update or clear control calls its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onMarkNotAttempted();
      }
    });
    view = finder.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'onUpdate'");
    target.updateButton = finder.castView(view, R.id.update_button, "field 'updateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onUpdate();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_evaluation_button, "field 'clearEvaluationButton' and method 'onClearEval'");
    target.clearEvaluationButton = finder.castView(view, R.id.clear_evaluation_button, "field 'clearEvaluationButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClearEval();
      }
    });
    // close_view only needs a click handler, so no field receives it and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.close_view, "method 'onClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClose();
      }
    });
  }

  /**
   * Nulls the eight bound fields; the click listeners set in bind remain attached to their views.
   */
  @Override public void unbind(T target) {
    target.mQuestionTitle = null;
    target.marksInput = null;
    target.commentInput = null;
    target.orView = null;
    target.notAttemptedLayout = null;
    target.notAttemptedSwitch = null;
    target.updateButton = null;
    target.clearEvaluationButton = null;
  }
}
