/*
 * Carries what TeacherFeedbackView needs: the reason strings for its spinner and the teacher's
 * name and picture for its profile header. Values are stored as passed, with no copying or null
 * checks, and toString prints both.
 */
package com.norsanix.android.ui.postsession;

import com.norsanix.android.ui.common.BaseViewModel;

import java.util.List;

public class TeacherFeedbackViewModel extends BaseViewModel {
    public static final String TAG = TeacherFeedbackViewModel.class.getSimpleName();

    /**
     * The first entry is shown as the spinner's default, and TeacherFeedbackView.getReasons treats
     * it as no reason.
     */
    List<String> additionalFeedbackReasons;
    TeacherRatingViewModel teacherRatingViewModel;

    public TeacherFeedbackViewModel(List<String> additionalFeedbackReasons, TeacherRatingViewModel teacherRatingViewModel) {
        this.additionalFeedbackReasons = additionalFeedbackReasons;
        this.teacherRatingViewModel = teacherRatingViewModel;
    }

    public List<String> getAdditionalFeedbackReasons() {
        return additionalFeedbackReasons;
    }

    public TeacherRatingViewModel getTeacherRatingViewModel() {
        return teacherRatingViewModel;
    }

    @Override
    public String toString() {
        return "TeacherFeedbackViewModel{" +
                "additionalFeedbackReasons=" + additionalFeedbackReasons +
                ", teacherRatingViewModel=" + teacherRatingViewModel +
                '}';
    }
}
