/*
 * Declares the contract for the teacher-search screen: the view shows a found teacher, a carousel
 * of profile strings, a busy state and chat navigation, while the model exposes acceptance,
 * timeout and carousel streams plus the student and a settable teacher.
 */
package com.norsanix.android.ui.instaHelp.findingTeacher;

import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.base.WaitLoadView;

import java.util.List;

import rx.Observable;

public final class FindingTeacherMVP {
    public interface View extends WaitLoadView {
        void setTeacherFound(UserParcel studentParcel);
        void navigateToChatWithTeacher(UserParcel studentParcel, UserParcel teacherParcel);
        void setCarousalTeacherProfiles(List<String> data);
        void setTeachersBusy();
        void finish(boolean b);
    }

    public interface Model {
        Observable<UserParcel> observeTeacherFound();
        Observable<Boolean> observeTimeout();
        Observable<List<String>> observeCarousel();
        UserParcel getTeacher();
        UserParcel getStudent();

        void setTeacher(UserParcel teacher);
    }
}
