/*
 * ButterKnife binder for SessionFeedbackView: ButterKnife.bind(this) on that view finds this class
 * by its $$ViewBinder name. bind looks up the five annotated views by id and assigns them to the
 * view's package-private fields, and unbind clears them again.
 */
package com.norsanix.android.ui.postsession;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.android.ui.common.CommentBoxView;
import com.norsanix.student.R;

public class SessionFeedbackView$$ViewBinder<T extends com.norsanix.android.ui.postsession.SessionFeedbackView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.view_ratings_container, "field 'viewRatingsContainer'");
    target.viewRatingsContainer = (LinearLayout) finder.castView(view, R.id.view_ratings_container, "field 'viewRatingsContainer'");
    view = finder.findRequiredView(source, R.id.spinnerRatingReasons, "field 'spinnerRatingReasons'");
    target.spinnerRatingReasons = (Spinner) finder.castView(view, R.id.spinnerRatingReasons, "field 'spinnerRatingReasons'");
    view = finder.findRequiredView(source, R.id.view_comment, "field 'viewComment'");
    target.viewComment = (CommentBoxView) finder.castView(view, R.id.view_comment, "field 'viewComment'");
    view = finder.findRequiredView(source, R.id.view_additional_feedback, "field 'viewAdditionalFeedback'");
    target.viewAdditionalFeedback = (LinearLayout) finder.castView(view, R.id.view_additional_feedback, "field 'viewAdditionalFeedback'");
  }

  @Override
  public void unbind(T target) {
    target.tvTitle = null;
    target.viewRatingsContainer = null;
    target.spinnerRatingReasons = null;
    target.viewComment = null;
    target.viewAdditionalFeedback = null;
  }
}
