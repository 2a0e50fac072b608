/*
 * One selectable row of the session rating list: an icon and a text, filled from a
 * SessionFeedbackRatingRowViewModel. setSelected passes the selected state down to both children,
 * and SessionFeedbackView relies on that state to know which rating is chosen. Only a code
 * constructor exists, so rows are created in code rather than from XML.
 */
package com.norsanix.android.ui.postsession;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.student.R;

public class SessionFeedbackRatingRowView extends FrameLayout {

  public static final String TAG = SessionFeedbackRatingRowView.class.getSimpleName();

  SessionFeedbackRatingRowViewModel model;

  ImageView iconView;

  TextView ratingTextView;

  private int imageResId;

  public SessionFeedbackRatingRowView(Context context) {
    super(context);
    init(context, null);
  }

  public void init(Context context, AttributeSet attrs){
    LayoutInflater.from(context).inflate(R.layout.row_session_feedback_rating, this);
    iconView = (ImageView) ButterKnife.findById(this, R.id.im_icon);
    ratingTextView = (TextView) ButterKnife.findById(this, R.id.tv_rating_text);
  }

  public void setImageResource(int resource){
    this.imageResId = resource;
    iconView.setImageResource(resource);
  }

  public void setRatingText(String text){
    ratingTextView.setText(text);
  }

  public void setTvRatingText(int textResId){
    setRatingText(getResources().getString(textResId));
  }

  /**
   * Forwarding the state lets the icon's selector drawable and the text's state-based style switch
   * together with the row.
   */
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    iconView.setSelected(selected);
    ratingTextView.setSelected(selected);;
  }


  /**
   * The icon set here comes from the model; SessionFeedbackView then replaces it with the icon for
   * the row's position.
   */
  public void setModel(SessionFeedbackRatingRowViewModel model){
    this.model = model;
    setRatingText(model.getRatingText());
    setImageResource(model.getRatingIcon());
  }

}
