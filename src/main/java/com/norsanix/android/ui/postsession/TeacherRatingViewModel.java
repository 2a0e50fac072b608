/*
 * Holds a teacher's display name and profile picture URL for the feedback screen's header, reached
 * through TeacherFeedbackViewModel.getTeacherRatingViewModel. Both values are kept exactly as
 * given, and toString wraps them in quotes so empty values are visible.
 */
package com.norsanix.android.ui.postsession;

import com.norsanix.android.ui.common.BaseViewModel;

public class TeacherRatingViewModel extends BaseViewModel{
    public static final String TAG = TeacherRatingViewModel.class.getSimpleName();

    String teacherName;

    String teacherProfilePicUrl;

    public TeacherRatingViewModel(String teacherName, String teacherProfilePicUrl) {
        this.teacherName = teacherName;
        this.teacherProfilePicUrl = teacherProfilePicUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherProfilePicUrl() {
        return teacherProfilePicUrl;
    }

    @Override
    public String toString() {
        return "TeacherRatingViewModel{" +
                "teacherName='" + teacherName + '\'' +
                ", teacherProfilePicUrl='" + teacherProfilePicUrl + '\'' +
                '}';
    }
}
