/*
 * Declares the ask-doubt contract as three nested interfaces: a set of user-action streams, a view
 * that exposes those streams and also takes display and navigation calls, and a model for login
 * state, posting doubts and listing them. User events leave the view as RxJava Observables and the
 * model also answers with Observables, so a caller subscribes to view events and chains model
 * calls onto them. AskDoubtService is the Model implementation in this code.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.Utilities.RRPair;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.base.WaitLoadView;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;
import com.norsanix.engine.rest.instaHelp.PostDoubtResponse;

import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Contract between doubt view and model
 */
public final class AskDoubtMVP {

    /**
     * User input arrives as Observables rather than callbacks; submitClicks emits a builder that
     * is still being filled, while the other doubt streams carry built QuestionViewModel values.
     */
    public interface UserActionObserver {

        Observable<QuestionViewModel.Builder> submitClicks();

        Observable<QuestionViewModel> editDoubtClicks();

        Observable<QuestionViewModel> postDoubtRequests();

        Observable<QuestionViewModel> editedDoubts();

        Observable<Void> alreadyAUserClicks();

        Observable<QuestionViewModel> recentDoubtClicks();
    }

    /**
     * Adds WaitLoadView's behaviour to the action streams, so one object is both the event source
     * and the rendering target.
     */
    public interface View extends WaitLoadView, UserActionObserver {

        void finish();

        Observable<String> getUploadImageListener();

        void showAttachMentView(boolean show, Image path);

        void showQuestionTextPadding(boolean show);

        void showLoginView(boolean show);

        boolean isTaskRoot();

        void navigateToLauncher();

        void navigateToSignup(QuestionViewModel questionViewModel);

        void navigateToLoginScreen();

        void navigateToGradeInfoScreen(GradeInfo previousGradeInfo);

        void navigateToFindingTeacherScreen(QuestionViewModel doubt, UserParcel user);

        void uploadAttachment(Image imageAttachment);

        void setQuestion(String doubtText);

        void resetEditor();

        void setWarning(String warning);

        void navigateToVerifyContact(String contact, UserParcel user);

        void setMyDoubts(List<QuestionViewModel> myDoubts);

        void setRecentDoubts(List<QuestionViewModel> recentDoubts);

        void navigateToEditDoubtScreen(QuestionViewModel doubt);

        void navigateToRecentDoubtDetailScreen(QuestionViewModel doubt);
    }

    /**
     * Contract with the model
     */
    public interface Model {

        boolean isLoggedIn();

        void setContactVerified(boolean contactVerified);

        void setRegisteredUser(UserParcel userParcel);

        /**
         * Emits the posted doubt paired with its raw Retrofit Result, so a subscriber can tell
         * which doubt a response or network error belongs to.
         */
        Observable<RRPair<QuestionViewModel, Result<PostDoubtResponse>>> postDoubt(QuestionViewModel doubtViewModel);

        Observable<List<QuestionViewModel>> getMyDoubts();

        Observable<Result<List<PostDoubtResponse>>> getRecentDoubts();

        String getUploadFileName();

        UserParcel getUser();

        void disconnectChat();
    }
}
