/*
 * Compound view that collects a student's feedback on a teacher after a session: a rating, an
 * optional reason picked from a spinner, and a free-text comment. init inflates the layout, binds
 * the fields and registers the view as its rating bar's listener. setModel then fills the profile
 * header and the spinner from a TeacherFeedbackViewModel. Each rating change shows or hides the
 * spinner and resets it to its first entry, and callers read the results back through getRating,
 * getReasons and getComment.
 */
package com.norsanix.android.ui.postsession;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.android.ui.common.CommentBoxView;
import com.norsanix.android.ui.common.RatingView;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherFeedbackView extends FrameLayout implements RatingView.OnRatingGivenListener {
    public static final String TAG = TeacherFeedbackView.class.getSimpleName();

    TeacherFeedbackViewModel model;

    @Bind(R.id.viewTeacherProfile)
    FeedbackProfileView viewTeacherProfile;

    @Bind(R.id.viewTeacherRatingBar)
    RatingView viewTeacherRatingBar;

    @Bind(R.id.spinnerRatingReasons)
    Spinner spinnerRatingReasons;

    @Bind(R.id.view_comment)
    CommentBoxView viewComment;

    @Bind(R.id.view_additional_feedback)
    LinearLayout viewAdditionalFeedback;

    public TeacherFeedbackView(Context context) {
        super(context);
        init(context, null);
    }

    public TeacherFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.feedback_teacher_rating_view, this);
        ButterKnife.bind(this);
        viewTeacherRatingBar.setRatingGivenListener(this);
        viewComment.setCommentHint(getResources().getString(R.string.hint_teacher_feedback_comment));
        // Matches spinner visibility to the rating the bar starts with, so reasons stay hidden
        // until a qualifying rating is given.
        setReasonsVisible(isValidRating(viewTeacherRatingBar.getRating()));
    }

    // -1 means no rating given yet
    private boolean isValidRating(int rating) {
        // Reasons are offered only for a given rating below 5: a 3 shows the spinner, while a 5 or
        // -1 hides it.
        return rating != -1 && rating < 5;
    }

    public void setModel(TeacherFeedbackViewModel model) {
        this.model = model;

        viewTeacherProfile.setModel(model.getTeacherRatingViewModel());

        // The header layout draws the closed spinner and the drop-down layout draws the list rows;
        // the adapter holds the model's reason list as given.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item_header, R.id.text, model.getAdditionalFeedbackReasons());
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinnerRatingReasons.setAdapter(adapter);
    }

    @Override
    public void onRatingGiven(int rating) {
        setReasonsVisible(isValidRating(rating));
    }

    private void setReasonsVisible(boolean visible) {
        spinnerRatingReasons.setVisibility(visible ? VISIBLE : GONE);
        // Every rating change returns the spinner to position 0, so a reason picked under an
        // earlier rating is dropped.
        spinnerRatingReasons.setSelection(0);
    }

    public int getRating() {
        return viewTeacherRatingBar.getRating();
    }

    public List<String> getReasons() {
        List<String> reasons = new ArrayList<>();
        // Position 0 counts as no reason, so the list is empty or holds one entry; selecting
        // position 2 returns a one-item list with that string.
        if (spinnerRatingReasons.getSelectedItemPosition() != 0) {
            reasons.add((String) spinnerRatingReasons.getSelectedItem());
        }
        return reasons;
    }

    public String getComment(){
        return viewComment.getComment();
    }

}
