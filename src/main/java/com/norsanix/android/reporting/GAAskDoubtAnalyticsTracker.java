/*
 * Reports ask-doubt, onboarding, sign-up, verification and chat-navigation events to Google
 * Analytics under the INSTA_HELP category. Most methods send one hit straight away. They use
 * sendEvent, where one Label name serves as both action and label, or a builder when the label or
 * value depends on an argument. The doubt flow is split over three calls: doubtInitiated creates
 * pendingEventBuilder, setDoubtNewUser adds its label, and doubtPostingCompleted sends it. Only
 * one instance exists, created on the first getInstance call.
 */
package com.norsanix.android.reporting;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.logging.Log;

public class GAAskDoubtAnalyticsTracker extends BaseGoogleAnalyticsTracker implements IAskDoubtAnalyticsTracker {
    private static final String LOG_TAG = GAAskDoubtAnalyticsTracker.class.getSimpleName();

    private static IAskDoubtAnalyticsTracker instance;

    private Tracker tracker;
    /**
     * Hit for the doubt in progress; null until doubtInitiated runs, and replaced each time it
     * runs.
     */
    private HitBuilders.EventBuilder pendingEventBuilder;

    /**
     * Synchronized lazy creation. The Tracker passed on the first call is the one kept, and the
     * arguments of later calls are ignored.
     */
    public static synchronized IAskDoubtAnalyticsTracker getInstance(Tracker tracker) {
        if (instance == null) {
            instance = new GAAskDoubtAnalyticsTracker(tracker);
        }
        return instance;
    }

    private GAAskDoubtAnalyticsTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void doubtPostingCompleted() {
        Log.vf(LOG_TAG, "::doubtPostingCompleted::");
        // Nothing is sent if no doubt was initiated. The builder is kept after sending, so another
        // completion without a new doubtInitiated sends the same hit again. Without
        // setDoubtNewUser, the hit goes out with no label.
        if (pendingEventBuilder != null) {
            tracker.send(pendingEventBuilder.build());
        }
    }

    @Override
    public void onboardingSkippClicked() {
        Log.vf(LOG_TAG, "::onboardingSkippClicked::");
        sendEvent(Label.ONBOARDING_SKIPP_CLICKED.name());
    }

    @Override
    public void onboardingNextClicked(int page) {
        Log.vf(LOG_TAG, "::onboardingNextClicked::");
        // The page number becomes the label; for example, page 2 gives label PAGE_2 under action
        // ONBOARDING_NEXT_CLICKED.
        tracker.send(createEventBuilder().setAction(Label.ONBOARDING_NEXT_CLICKED.name())
                .setLabel("PAGE_" + page).build());
    }

    @Override
    public void onboardingDoneClicked() {
        Log.vf(LOG_TAG, "::onboardingDoneClicked::");
        sendEvent(Label.ONBOARDING_DONE_CLICKED.name());
    }

    @Override
    public void alreadyAUserClicked() {
        Log.vf(LOG_TAG, "::alreadyAUserClicked::");
        sendEvent(Label.ALREADY_A_USER_CLICKED.name());
    }

    @Override
    public void landingAskDoubtClicked() {
        Log.vf(LOG_TAG, "::landingAskDoubtClicked::");
        sendEvent(Label.LANDING_ASK_DOUBT_CLICKED.name());
    }

    @Override
    public void cameraClicked() {
        Log.vf(LOG_TAG, "::cameraClicked::");
        sendEvent(Label.CAMERA_CLICKED.name());
    }

    @Override
    public void doodleClicked() {
        Log.vf(LOG_TAG, "::doodleClicked::");
        sendEvent(Label.DOODLE_CLICKED.name());
    }

    @Override
    public void galleryClicked() {
        Log.vf(LOG_TAG, "::galleryClicked::");
        sendEvent(Label.GALLERY_CLICKED.name());
    }

    @Override
    public void postDoubtClicked() {
        Log.vf(LOG_TAG, "::postDoubtClicked::");
        sendEvent(Label.POST_DOUBT_CLICKED.name());
    }

    @Override
    public void gradeSelectNext(boolean isNetworkIssue) {
        Log.vf(LOG_TAG, "::gradeSelectNext::");
        // One action with two labels: true gives GRADE_SELECT_NEXT_FAILURE and false gives
        // GRADE_SELECT_NEXT_SUCCESS.
        tracker.send(createEventBuilder().setAction(Action.GRADE_SELECT_NEXT.name())
                .setLabel(isNetworkIssue ? Label.GRADE_SELECT_NEXT_FAILURE.name()
                        : Label.GRADE_SELECT_NEXT_SUCCESS.name()).build());
    }

    @Override
    public void signupSubmit(boolean errorIsShown) {
        Log.vf(LOG_TAG, "::signupSubmit::");
        // true gives SIGNUP_SUBMIT_ERROR_SHOWN and false gives SIGNUP_SUBMIT_ERROR_NOT_SHOWN, both
        // under action SIGNUP_SUBMIT.
        tracker.send(createEventBuilder().setAction(Action.SIGNUP_SUBMIT.name())
                .setLabel(errorIsShown ? Label.SIGNUP_SUBMIT_ERROR_SHOWN.name()
                        : Label.SIGNUP_SUBMIT_ERROR_NOT_SHOWN.name()).build());
    }

    @Override
    public void accountExistsLoginClicked() {
        Log.vf(LOG_TAG, "::accountExistsLoginClicked::");
        sendEvent(Label.ACCOUNT_EXISTS_LOGIN_CLICKED.name());
    }

    @Override
    public void accountExistsDismissClicked() {
        Log.vf(LOG_TAG, "::accountExistsDismissClicked::");
        sendEvent(Label.ACCOUNT_EXISTS_DISMISS_CLICKED.name());
    }

    @Override
    public void resendCodeClicked() {
        Log.vf(LOG_TAG, "::resendCodeClicked::");
        sendEvent(Label.RESEND_CODE_CLICKED.name());
    }

    @Override
    public void verificationSkipClicked() {
        Log.vf(LOG_TAG, "::verificationSkipClicked::");
        sendEvent(Label.VERIFICATION_SKIP_CLICKED.name());
    }

    @Override
    public void verificationCodeEnteredManually(int codeLength) {
        Log.vf(LOG_TAG, "::verificationCodeEnteredManually::");
        // Sends the code length as the event value, with no label; for example, a 6-character code
        // gives value 6.
        tracker.send(createEventBuilder().setAction(Label.VERIFICATION_CODE_ENTERED_MANUALLY.name())
                .setValue(codeLength).build());
    }

    @Override
    public void findingTeacherDelayElapsed() {
        Log.vf(LOG_TAG, "::findingTeacherDelayElapsed::");
        sendEvent(Label.FINDING_TEACHER_DELAY_ELAPSED.name());
    }

    @Override
    public void findingTeacherScreenDismissed() {
        Log.vf(LOG_TAG, "::findingTeacherScreenDismissed::");
        sendEvent(Label.FINDING_TEACHER_SCREEN_DISMISSED.name());
    }

    @Override
    public void chatOpenedThroughNotification() {
        Log.vf(LOG_TAG, "::chatOpenedThroughNotification::");
        sendEvent(Label.CHAT_OPENED_THROUGH_NOTIFICATION.name());
    }

    @Override
    public void chatOpenedProgramatically() {
        Log.vf(LOG_TAG, "::chatOpenedProgramatically::");
        sendEvent(Label.CHAT_OPENED_PROGRAMATICALLY.name());
    }

    @Override
    public void mydoubtsClicked() {
        Log.vf(LOG_TAG, "::mydoubtsClicked::");
        sendEvent(Label.MYDOUBTS_CLICKED.name());
    }

    @Override
    public void expandImageClicked() {
        Log.vf(LOG_TAG, "::expandImageClicked::");
        sendEvent(Label.EXPAND_IMAGE_CLICKED.name());
    }

    @Override
    public void goToChatFromMyDoubtClicked() {
        Log.vf(LOG_TAG, "::goToChatFromMyDoubtClicked::");
        sendEvent(Label.GO_TO_CHAT_FROM_MY_DOUBT_CLICKED.name());
    }

    @Override
    public void doubtInitiated() {
        Log.vf(LOG_TAG, "::doubttInitiated::");
        // Only builds the hit. The category, dimension 2 and action are fixed now, so the
        // timestamp records the initiation time, not the posting time.
        pendingEventBuilder = createEventBuilder().setAction(Action.ASK_DOUBT_INITIATED.name());
    }

    @Override
    public void setDoubtNewUser(boolean isNewUser) {
        Log.vf(LOG_TAG, "::doubtPostingCompleted:: isNewUser = [" + isNewUser + "]");
        if (pendingEventBuilder != null) {
            // Ignored when no doubt was initiated; calling it again overwrites the earlier label.
            pendingEventBuilder.setLabel(isNewUser ? Label.DOUBT_BY_NEW_USER.name() : Label.DOUBT_BY_EXISTING_USER.name());
        }
    }

    @Override
    public String getCategory() {
        // Category for every hit this tracker sends, read by createEventBuilder.
        return "INSTA_HELP";
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Action names for events whose label varies; the other events use Label names as their
     * action.
     */
    private enum Action {
        ASK_DOUBT_INITIATED, SIGNUP_SUBMIT, GRADE_SELECT_NEXT
    }

    /**
     * Names sent as labels, and also as actions through sendEvent or setAction.
     */
    private enum Label {
        ONBOARDING_SKIPP_CLICKED, ONBOARDING_NEXT_CLICKED, ONBOARDING_DONE_CLICKED, ALREADY_A_USER_CLICKED,
        LANDING_ASK_DOUBT_CLICKED, CAMERA_CLICKED, DOODLE_CLICKED, GALLERY_CLICKED, POST_DOUBT_CLICKED,
        GRADE_SELECT_NEXT_SUCCESS, GRADE_SELECT_NEXT_FAILURE, ACCOUNT_EXISTS_LOGIN_CLICKED, ACCOUNT_EXISTS_DISMISS_CLICKED,
        SIGNUP_SUBMIT_ERROR_NOT_SHOWN, SIGNUP_SUBMIT_ERROR_SHOWN, RESEND_CODE_CLICKED, VERIFICATION_SKIP_CLICKED,
        VERIFICATION_CODE_ENTERED_MANUALLY, FINDING_TEACHER_DELAY_ELAPSED, FINDING_TEACHER_SCREEN_DISMISSED,
        CHAT_OPENED_THROUGH_NOTIFICATION, CHAT_OPENED_PROGRAMATICALLY, MYDOUBTS_CLICKED, EXPAND_IMAGE_CLICKED,
        GO_TO_CHAT_FROM_MY_DOUBT_CLICKED, DOUBT_BY_NEW_USER, DOUBT_BY_EXISTING_USER
    }
}
