/*
 * Binds the activity's view fields to the views in its layout, and clears them again. bind looks
 * up each resource id in the given source through the Finder, casts the view to the field's
 * declared type and assigns it directly, which works because the activity's bound fields are
 * package-private in the same package. unbind sets the same sixteen fields back to null so they no
 * longer point at the old views. bind must run after the layout is set, since every lookup is
 * required.
 */
package com.norsanix.android.ui.content.objective;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class ObjectiveTestActivity$$ViewBinder<T extends ObjectiveTestActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of calls looks up one required id and then casts it. The quoted string only names
     * the field in the error raised when the view is missing or of the wrong type, so one absent
     * id stops binding at that point with the earlier fields already set.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; only the cast result is kept on the target.
        View view;
        view = finder.findRequiredView(source, R.id.test_title, "field 'testTitleView'");
        target.testTitleView = finder.castView(view, R.id.test_title, "field 'testTitleView'");
        view = finder.findRequiredView(source, R.id.test_time, "field 'testTimeView'");
        target.testTimeView = finder.castView(view, R.id.test_time, "field 'testTimeView'");
        view = finder.findRequiredView(source, R.id.question_index, "field 'questionIndexView'");
        target.questionIndexView = finder.castView(view, R.id.question_index, "field 'questionIndexView'");
        view = finder.findRequiredView(source, R.id.question_index_desc, "field 'totalQuestionsView'");
        target.totalQuestionsView = finder.castView(view, R.id.question_index_desc, "field 'totalQuestionsView'");
        view = finder.findRequiredView(source, R.id.main_category_spinner, "field 'categorySpinner'");
        target.categorySpinner = finder.castView(view, R.id.main_category_spinner, "field 'categorySpinner'");
        view = finder.findRequiredView(source, R.id.reset_button, "field 'resetButton'");
        target.resetButton = finder.castView(view, R.id.reset_button, "field 'resetButton'");
        view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton'");
        target.nextButton = finder.castView(view, R.id.next_button, "field 'nextButton'");
        view = finder.findRequiredView(source, R.id.webView, "field 'questionView'");
        target.questionView = finder.castView(view, R.id.webView, "field 'questionView'");
        view = finder.findRequiredView(source, R.id.navigate_option, "field 'queNavView'");
        target.queNavView = finder.castView(view, R.id.navigate_option, "field 'queNavView'");
        view = finder.findRequiredView(source, R.id.test_timer, "field 'gridtestTimerView'");
        target.gridtestTimerView = finder.castView(view, R.id.test_timer, "field 'gridtestTimerView'");
        view = finder.findRequiredView(source, R.id.test_time_title, "field 'gridtestTimerTitleView'");
        target.gridtestTimerTitleView = finder.castView(view, R.id.test_time_title, "field 'gridtestTimerTitleView'");
        view = finder.findRequiredView(source, R.id.end_test_button, "field 'endTestButton'");
        target.endTestButton = finder.castView(view, R.id.end_test_button, "field 'endTestButton'");
        view = finder.findRequiredView(source, R.id.instruction_button, "field 'viewInstructionButton'");
        target.viewInstructionButton = finder.castView(view, R.id.instruction_button, "field 'viewInstructionButton'");
        // Two spinners are bound from different ids, main_category_spinner and category_spinner,
        // to separate fields, so swapping the ids would swap which spinner each field controls.
        view = finder.findRequiredView(source, R.id.category_spinner, "field 'gridCategorySpinner'");
        target.gridCategorySpinner = finder.castView(view, R.id.category_spinner, "field 'gridCategorySpinner'");
        view = finder.findRequiredView(source, R.id.question_grid, "field 'questionsGridView'");
        target.questionsGridView = finder.castView(view, R.id.question_grid, "field 'questionsGridView'");
        view = finder.findRequiredView(source, R.id.close_view, "field 'gridCloseView'");
        target.gridCloseView = finder.castView(view, R.id.close_view, "field 'gridCloseView'");
    }

    /**
     * Clears exactly the fields assigned in bind, in the same order. After this the target's view
     * fields are null, so code reading them must not run until bind is called again.
     */
    @Override
    public void unbind(T target) {
        target.testTitleView = null;
        target.testTimeView = null;
        target.questionIndexView = null;
        target.totalQuestionsView = null;
        target.categorySpinner = null;
        target.resetButton = null;
        target.nextButton = null;
        target.questionView = null;
        target.queNavView = null;
        target.gridtestTimerView = null;
        target.gridtestTimerTitleView = null;
        target.endTestButton = null;
        target.viewInstructionButton = null;
        target.gridCategorySpinner = null;
        target.questionsGridView = null;
        target.gridCloseView = null;
    }
}
