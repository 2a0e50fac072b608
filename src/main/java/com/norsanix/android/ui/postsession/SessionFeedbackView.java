/*
 * Lets the student pick a session rating from a column of selectable rows, with a reason spinner
 * and a comment box. setModel writes the title, fills the spinner with the model's reasons and
 * rebuilds one SessionFeedbackRatingRowView per rating row. A row click selects only that row and
 * shows the reason spinner for every row except the first. getRating, getReasons and getComment
 * read the current choices back for PostSessionFeedbackActivity.
 */
package com.norsanix.android.ui.postsession;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.common.CommentBoxView;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

public class SessionFeedbackView extends FrameLayout {

  public static final String TAG = SessionFeedbackView.class.getSimpleName();

  /**
   * The bound fields are package-private so the generated binder in this package can assign them.
   */
  @Bind(R.id.tv_title)
  TextView tvTitle;

  @Bind(R.id.view_ratings_container)
  LinearLayout viewRatingsContainer;

  @Bind(R.id.spinnerRatingReasons)
  Spinner spinnerRatingReasons;

  @Bind(R.id.view_comment)
  CommentBoxView viewComment;


  @Bind(R.id.view_additional_feedback)
  LinearLayout viewAdditionalFeedback;

  private SessionFeedbackViewModel model;

  /**
   * Indexed by row position: row 0 gets the five icon and row 4 the one icon, matching getRating's
   * 5 minus position. With more than five rows the lookup would go past the end of this array.
   */
  int ratingIcons[] = new int[] {
      R.drawable.sel_feedback_icon_five,
      R.drawable.sel_feedback_icon_four,
      R.drawable.sel_feedback_icon_three,
      R.drawable.sel_feedback_icon_two,
      R.drawable.sel_feedback_icon_one
  };

  public SessionFeedbackView(Context context) {
    super(context);
    init(context, null);
  }

  public SessionFeedbackView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public void init(Context context, AttributeSet attrs){
    LayoutInflater.from(context).inflate(R.layout.session_feedback, this);
    // Must run before setReasonsVisible and viewComment are used, since these fields are null
    // until bound.
    ButterKnife.bind(this);
    setReasonsVisible(false);
    viewComment.setCommentHint(context.getString(R.string.feedback_session_chat_hint));
  }

  public void setModel(SessionFeedbackViewModel model){
    this.model = model;

    String title;
    // A null subject picks the other title resource, which takes the topic as its only argument.
    if(model.getSubject() != null) {
      title = getResources().getString(R.string.feedback_session_title, model.getTopic(), model.getSubject());
    } else {
      title = getResources().getString(R.string.feedback_session_title_without_topic, model.getTopic());
    }
    tvTitle.setText(title);

    FeedbackSpinnerAdapter<String> spinnerAdapter = new FeedbackSpinnerAdapter<>(getContext(), model.getReasons());
    spinnerRatingReasons.setAdapter(spinnerAdapter);

    populateRatingRows();
  }

  private void populateRatingRows() {
    // Clears old rows so a second setModel call does not add duplicates.
    viewRatingsContainer.removeAllViews();

    final List<SessionFeedbackRatingRowViewModel> models = model.getRatingRows();
    for(SessionFeedbackRatingRowViewModel ratingRowModel : models) {
      SessionFeedbackRatingRowView ratingRowView = new SessionFeedbackRatingRowView(getContext());
      ratingRowView.setModel(ratingRowModel);
      // The icon comes from the row's index in the model list, not from the model's own icon.
      ratingRowView.setImageResource(ratingIcons[models.indexOf(ratingRowModel)]);
      ratingRowView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Walking all children and selecting only the clicked one keeps at most one row
          // selected.
          int childCount = viewRatingsContainer.getChildCount();
          for (int i=0; i< childCount; i++){
            View childView = viewRatingsContainer.getChildAt(i);
            boolean selected = childView == v;
            childView.setSelected(selected);
          }

          int position = getSelectedItemPosition();
          if(position != -1) {
            // Position 0 is the top rating of 5, so reasons are hidden; for example a click on
            // position 3 (rating 2) shows them. Each click also resets the spinner to item 0,
            // dropping any reason picked before.
            setReasonsVisible(position > 0);
          }
        }
      });
      viewRatingsContainer.addView(ratingRowView);
    }
  }

  private void setReasonsVisible(boolean visible){
    spinnerRatingReasons.setVisibility(visible ? VISIBLE : GONE);
    // Item 0 counts as no reason, so hiding the spinner also clears the reason that getReasons
    // would report.
    spinnerRatingReasons.setSelection(0);
  }


  public int getRating(){
    int def = -1;
    int position = getSelectedItemPosition();
    // For example, selected position 2 gives 5 - 2 = 3; with no selection the result is -1.
    return position != -1 ? 5 - position : def;
  }

  public String getComment(){
    return viewComment.getComment();
  }

  public List<String> getReasons(){
    List<String> reasons =new ArrayList<>();
    // Returns an empty list when the spinner is on item 0, otherwise a single selected reason.
    if(spinnerRatingReasons.getSelectedItemPosition() != 0) {
      String reason = (String) spinnerRatingReasons.getSelectedItem();
      reasons.add(reason);

      Log.vf(TAG, "::getReasons:: Reason: %s", reason);
    }
    return reasons;
  }

  /**
   * Returns the index of the first selected row, or -1 if none is selected; rating and reason
   * visibility both depend on this.
   */
  private int getSelectedItemPosition() {
    int position = -1;

    int childCount = viewRatingsContainer.getChildCount();
    for (int i=0; i< childCount; i++){
      View childView = viewRatingsContainer.getChildAt(i);
      if(childView.isSelected()){
        position = i;
        break;
      }
    }

    return position;
  }
}
