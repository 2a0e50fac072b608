/*
 * Callbacks the ask-doubt screens call at user actions and milestones, each method standing for
 * one event. Some carry a value: the onboarding page, whether a network issue or an error was
 * shown, the length of a manually entered code, or whether the user is new.
 */
package com.norsanix.android.reporting;

/**
 * Analytics of the ask-doubt flow: onboarding, sign-up, contact verification, posting a doubt and
 * finding a teacher.
 */
public interface IAskDoubtAnalyticsTracker {
    void doubtPostingCompleted();

    void onboardingSkippClicked();

    void onboardingNextClicked(int page);

    void onboardingDoneClicked();

    void alreadyAUserClicked();

    void landingAskDoubtClicked();

    void cameraClicked();

    void doodleClicked();

    void galleryClicked();

    void postDoubtClicked();

    void gradeSelectNext(boolean isNetworkIssue);

    void signupSubmit(boolean errorIsShown);

    void accountExistsLoginClicked();

    void accountExistsDismissClicked();

    void resendCodeClicked();

    void verificationSkipClicked();

    void verificationCodeEnteredManually(int codeLength);

    void findingTeacherDelayElapsed();

    void findingTeacherScreenDismissed();

    void chatOpenedThroughNotification();

    void chatOpenedProgramatically();

    void mydoubtsClicked();

    void expandImageClicked();

    void goToChatFromMyDoubtClicked();

    void doubtInitiated();

    void setDoubtNewUser(boolean isNewUser);
}
