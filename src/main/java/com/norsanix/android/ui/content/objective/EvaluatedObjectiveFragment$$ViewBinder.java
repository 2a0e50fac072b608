/*
 * Fills the eleven view fields of EvaluatedObjectiveFragment from the inflated layout by resource
 * id, and clears them again on unbind. Each lookup is a required one, so a layout without one of
 * these ids, or with a view that cannot be cast to the field's type, fails the whole bind. The
 * quoted field name is passed along so that such a failure names the field concerned.
 */
package com.norsanix.android.ui.content.objective;

import android.view.View;

import butterknife.ButterKnife;

import com.norsanix.student.R;

// Generated code from Butter Knife. Do not modify!
public class EvaluatedObjectiveFragment$$ViewBinder<T extends com.norsanix.android.ui.content.objective.EvaluatedObjectiveFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Called through ButterKnife.bind in onCreateView, where source is the fragment's root view.
   * Each pair of statements finds a view by id and then casts it to the type of the target field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the first lookup fails, no later field is assigned, so a partial bind cannot leave some
    // fields set and others unset.
    view = finder.findRequiredView(source, R.id.question_index, "field 'questionIndexView'");
    target.questionIndexView = finder.castView(view, R.id.question_index, "field 'questionIndexView'");
    view = finder.findRequiredView(source, R.id.question_index_desc, "field 'totalQuestionsView'");
    target.totalQuestionsView = finder.castView(view, R.id.question_index_desc, "field 'totalQuestionsView'");
    view = finder.findRequiredView(source, R.id.main_category_spinner, "field 'categorySpinner'");
    target.categorySpinner = finder.castView(view, R.id.main_category_spinner, "field 'categorySpinner'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton'");
    target.nextButton = finder.castView(view, R.id.next_button, "field 'nextButton'");
    view = finder.findRequiredView(source, R.id.webView, "field 'questionView'");
    target.questionView = finder.castView(view, R.id.webView, "field 'questionView'");
    view = finder.findRequiredView(source, R.id.navigate_option, "field 'queNavView'");
    target.queNavView = finder.castView(view, R.id.navigate_option, "field 'queNavView'");
    view = finder.findRequiredView(source, R.id.category_spinner, "field 'gridCategorySpinner'");
    target.gridCategorySpinner = finder.castView(view, R.id.category_spinner, "field 'gridCategorySpinner'");
    view = finder.findRequiredView(source, R.id.question_grid, "field 'questionsGridView'");
    target.questionsGridView = finder.castView(view, R.id.question_grid, "field 'questionsGridView'");
    view = finder.findRequiredView(source, R.id.close_view, "field 'gridCloseView'");
    target.gridCloseView = finder.castView(view, R.id.close_view, "field 'gridCloseView'");
    view = finder.findRequiredView(source, R.id.question_navigation, "field 'questionListView'");
    target.questionListView = finder.castView(view, R.id.question_navigation, "field 'questionListView'");
    view = finder.findRequiredView(source, R.id.textview_layout, "field 'endButtonlayout'");
    target.endButtonlayout = finder.castView(view, R.id.textview_layout, "field 'endButtonlayout'");
  }

  /**
   * Nulls every field that bind assigned, so the fragment stops holding views once it is unbound.
   * Any of its code that touches these fields after this point sees null.
   */
  @Override public void unbind(T target) {
    target.questionIndexView = null;
    target.totalQuestionsView = null;
    target.categorySpinner = null;
    target.nextButton = null;
    target.questionView = null;
    target.queNavView = null;
    target.gridCategorySpinner = null;
    target.questionsGridView = null;
    target.gridCloseView = null;
    target.questionListView = null;
    target.endButtonlayout = null;
  }
}
