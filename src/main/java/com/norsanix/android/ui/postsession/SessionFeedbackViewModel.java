/*
 * Immutable data for SessionFeedbackView: topic and subject for the title, reason strings for the
 * spinner, and rating row models for the rating list.
 */
package com.norsanix.android.ui.postsession;

import com.norsanix.android.ui.common.BaseViewModel;

import java.util.List;

public class SessionFeedbackViewModel extends BaseViewModel {

  public static final String TAG = SessionFeedbackViewModel.class.getSimpleName();

  String topic;
  /**
   * May be null; SessionFeedbackView then builds the title from the topic alone.
   */
  String subject;
  List<String> reasons;
  /**
   * Row order sets each row's position, and so its icon and its rating of 5 minus position.
   */
  List<SessionFeedbackRatingRowViewModel> ratingRows;

  public SessionFeedbackViewModel(String topic, String subject, List<String> reasons, List<SessionFeedbackRatingRowViewModel> ratingRows) {
    this.reasons = reasons;
    this.ratingRows = ratingRows;
    this.topic = topic;
    this.subject = subject;
  }

  public List<SessionFeedbackRatingRowViewModel> getRatingRows(){
    return ratingRows;
  }

  public List<String> getReasons() {
    return reasons;
  }

  public String getTopic(){
    return topic;
  }

  public String getSubject(){
    return subject;
  }

  /**
   * Only the rating rows are printed; topic, subject and reasons are left out.
   */
  @Override
  public String toString() {
    return "SessionFeedbackViewModel{" +
        "sessionFeedbackRatingRowViewModels=" + ratingRows +
        '}';
  }
}
