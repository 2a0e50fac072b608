/*
 * Immutable data for one rating row: an icon resource id and the text to show beside it.
 */
package com.norsanix.android.ui.postsession;

import com.norsanix.android.ui.common.BaseViewModel;

public class SessionFeedbackRatingRowViewModel extends BaseViewModel {

  int iconRes;
  String text;

  public SessionFeedbackRatingRowViewModel(int iconRes, String text) {
    this.iconRes = iconRes;
    this.text = text;
  }

  /**
   * Holds whatever the constructor got; the activity passes the logo drawable for every row.
   */
  public int getRatingIcon(){
    return iconRes;
  }

  public String getRatingText(){
    return text;
  }

  @Override
  public String toString() {
    return "SessionFeedbackRatingRowViewModel{" +
        "ratingIcon=" + iconRes +
        ", ratingText='" + text + '\'' +
        '}';
  }
}
