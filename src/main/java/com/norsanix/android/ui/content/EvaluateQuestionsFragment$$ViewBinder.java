/*
 * Connects the evaluation fragment's layout views to its fields and sends taps on the submit
 * button to the fragment's handler. The `bind` method looks up each view by id in `source` through
 * `finder`, requires it to exist, casts it to the field's type and assigns it to the target. The
 * `unbind` method later clears the same fields. The fragment triggers `bind` from `onCreateView`
 * through `ButterKnife.bind`, so every field below is set before `onViewCreated` reads it.
 */
package com.norsanix.android.ui.content;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class EvaluateQuestionsFragment$$ViewBinder<T extends EvaluateQuestionsFragment>
    implements ButterKnife.ViewBinder<T> {
  /**
   * `findRequiredView` fails when an id is absent from `source` and puts the quoted description in
   * its message. A layout that lacks any of these ids therefore fails here at bind time, not later
   * as a null field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.currentQuestionsEvaluated = finder.castView((View) finder.findRequiredView(source, R.id.current_evaluated_view, "field 'currentQuestionsEvaluated'"), R.id.current_evaluated_view, "field 'currentQuestionsEvaluated'");
    target.totalQuestionsView = finder.castView((View) finder.findRequiredView(source, R.id.total_question_view, "field 'totalQuestionsView'"), R.id.total_question_view, "field 'totalQuestionsView'");
    target.currentMarksView = finder.castView((View) finder.findRequiredView(source, R.id.current_marks_view, "field 'currentMarksView'"), R.id.current_marks_view, "field 'currentMarksView'");
    target.totalMarksView = finder.castView((View) finder.findRequiredView(source, R.id.total_marks_view, "field 'totalMarksView'"), R.id.total_marks_view, "field 'totalMarksView'");
    target.mListView = finder.castView((View) finder.findRequiredView(source, R.id.questions_recycler_view, "field 'mListView'"), R.id.questions_recycler_view, "field 'mListView'");
    View view;
    // The submit button is held in a local because it is both stored in a field and given a
    // listener. Its description names the field and the method, so a missing id reports both.
    view = (View) finder.findRequiredView(source, R.id.add_remarks_and_submit_button, "field 'addRemarksAndSubmit' and method 'onAddRemarksAndSubmit'");
    target.addRemarksAndSubmit = finder.castView(view, R.id.add_remarks_and_submit_button, "field 'addRemarksAndSubmit'");
    // `DebouncingOnClickListener` passes a tap to `doClick`, and so to `onAddRemarksAndSubmit`,
    // but drops rapid repeat taps. This keeps one burst of taps from opening the summary dialog
    // more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onAddRemarksAndSubmit();
      }
    });
    target.currentDetailView = finder.castView((View) finder.findRequiredView(source, R.id.current_detail_view, "field 'currentDetailView'"), R.id.current_detail_view, "field 'currentDetailView'");
    target.evaluatedView = finder.castView((View) finder.findRequiredView(source, R.id.evaluated_test_detail, "field 'evaluatedView'"), R.id.evaluated_test_detail, "field 'evaluatedView'");
    target.marksAchievedEvaled = finder.castView((View) finder.findRequiredView(source, R.id.evaluated_mark_achieved, "field 'marksAchievedEvaled'"), R.id.evaluated_mark_achieved, "field 'marksAchievedEvaled'");
    target.marksTotalEvaled = finder.castView((View) finder.findRequiredView(source, R.id.evaluated_total_marks, "field 'marksTotalEvaled'"), R.id.evaluated_total_marks, "field 'marksTotalEvaled'");
    target.attemptedQuesEvaled = finder.castView((View) finder.findRequiredView(source, R.id.evaluated_questions_attempted, "field 'attemptedQuesEvaled'"), R.id.evaluated_questions_attempted, "field 'attemptedQuesEvaled'");
    target.totalQuesEvaled = finder.castView((View) finder.findRequiredView(source, R.id.evaluated_total_questions, "field 'totalQuesEvaled'"), R.id.evaluated_total_questions, "field 'totalQuesEvaled'");
    target.commentTitleView = finder.castView((View) finder.findRequiredView(source, R.id.teacher_comment_view, "field 'commentTitleView'"), R.id.teacher_comment_view, "field 'commentTitleView'");
    target.remarksView = finder.castView((View) finder.findRequiredView(source, R.id.eval_teacher_remark, "field 'remarksView'"), R.id.eval_teacher_remark, "field 'remarksView'");
    // `partitionView` is declared as a plain `View`, so no cast is needed.
    target.partitionView = (View) finder.findRequiredView(source, R.id.eval_partition_view, "field 'partitionView'");
    target.gridCategorySpinner = finder.castView((View) finder.findRequiredView(source, R.id.eval_category_spinner, "field 'gridCategorySpinner'"), R.id.eval_category_spinner, "field 'gridCategorySpinner'");
  }

  /**
   * Nulls every field that `bind` assigned, so the fragment stops holding views it no longer
   * shows. The click listener on the button is not removed here.
   */
  @Override public void unbind(T target) {
    target.currentQuestionsEvaluated = null;
    target.totalQuestionsView = null;
    target.currentMarksView = null;
    target.totalMarksView = null;
    target.mListView = null;
    target.addRemarksAndSubmit = null;
    target.currentDetailView = null;
    target.evaluatedView = null;
    target.marksAchievedEvaled = null;
    target.marksTotalEvaled = null;
    target.attemptedQuesEvaled = null;
    target.totalQuesEvaled = null;
    target.commentTitleView = null;
    target.remarksView = null;
    target.partitionView = null;
    target.gridCategorySpinner = null;
  }
}
