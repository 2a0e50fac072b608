/*
 * Shows a teacher's name and round profile picture taken from a TeacherRatingViewModel. init
 * inflates the layout into this FrameLayout and looks up the two child views. setModel then writes
 * the name and starts a Glide load of the picture URL into the image view, so init must run before
 * setModel.
 */
package com.norsanix.android.ui.postsession;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.android.ui.common.RoundedImageView;
import com.norsanix.student.R;

public class FeedbackProfileView extends FrameLayout {

  public static final String TAG = FeedbackProfileView.class.getSimpleName();

  RoundedImageView profileImage;

  TextView nameView;

  TeacherRatingViewModel model;

  public FeedbackProfileView(Context context) {
    super(context);
    init(context, null);
  }

  public FeedbackProfileView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Inflating with this as the root adds the layout's views as children of this view, which is
   * what lets findById locate them.
   */
  public void init(Context context, AttributeSet attrs){
    LayoutInflater.from(context).inflate(R.layout.feedback_teacher_profile_view, this);
    profileImage = (RoundedImageView) ButterKnife.findById(this, R.id.im_teacher_profile);
    nameView = (TextView) ButterKnife.findById(this, R.id.tv_name);
  }

  public void setModel(TeacherRatingViewModel model){
    this.model = model;

    nameView.setText(model.getTeacherName());

    // default_user is shown while the image loads and again if it fails to load; RESULT caches the
    // transformed image on disk, not the original download.
    Glide.with(getContext())
        .load(model.getTeacherProfilePicUrl())
        .placeholder(R.drawable.default_user)
        .error(R.drawable.default_user)
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .into(profileImage);
  }
}
