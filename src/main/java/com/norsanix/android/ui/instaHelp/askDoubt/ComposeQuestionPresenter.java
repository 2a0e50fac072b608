/*
 * Drives the compose-question screen. On attach, it subscribes to the view's text changes to
 * toggle the next button and to attachment selections to show the chosen image. It also replays
 * actions that were queued while no view was attached. The doodle, camera and gallery handlers log
 * an analytics event and then ask the view to navigate. Submitting builds a QuestionViewModel and
 * finishes with it only if the length check passes. Home-up asks for confirmation when the draft
 * has text or an attachment, and confirmClose finishes with null.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.Utilities.TextUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.common.multipleimageselect.Image;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ComposeQuestionPresenter extends BasePresenter<ComposeQuestionMVP.View> {
  private static final String TAG = ComposeQuestionPresenter.class.getSimpleName();
  // Actions queued while no view is attached; replayed on the next bind.
  private List<Runnable> pendingActions = new ArrayList<>();
  private final IAskDoubtAnalyticsTracker analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());

  @Override
  public void attachView(ComposeQuestionMVP.View view) {
    super.attachView(view);
    Log.vf(TAG, "::bindView::");

    // Next-button visibility follows the trimmed text. Errors from either stream go to
    // handleError, and both subscriptions are added to the inherited subscriptions collection.
    subscriptions.add(getView().doubtTextChanges().subscribe(o -> updateNextButtonState(o),
        o -> handleError(o)));
    subscriptions.add(getView()
        .attachmentSelections()
        .subscribe(o -> showImageAttachment(o),
            o -> handleError(o)));

    // Replays actions queued by annotateImage while no view was attached, running them on the main
    // thread and removing each from the list after it runs.
    subscriptions.add(Observable.from(pendingActions).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> runPendingAction(o)));
  }

  private void updateNextButtonState(CharSequence charSequence) {
    // Shown only when the trimmed text is longer than 3 characters, so "  abc " trims to "abc"
    // (length 3) and hides it, while "abcd" shows it.
    getView().showNextButton(charSequence.toString().trim().length() > 3);
  }

  final void showImageAttachment(Image image) {
    getView().setImageAttachment(image);
  }

  private void runPendingAction(Runnable runnable) {
    runnable.run();
    pendingActions.remove(runnable);
  }

  private boolean isValidQuestion(QuestionViewModel question) {
    final String questionText = question.getQuestion();

    Log.df(TAG, "::verify:: Question: %s", questionText);

    // Checks the untrimmed length, so the text must be non-empty and at least 4 characters: "abcd"
    // passes and "abc" fails.
    return !TextUtils.isEmpty(questionText) && questionText.length() > 3;
  }

  public void openDoodle() {
    Log.vf(TAG, "::onDoodle::");
    analyticsTracker.doodleClicked();
    getView().navigateToDoodle();
  }

  public void openCamera() {
    Log.vf(TAG, "::onCamera::");
    analyticsTracker.cameraClicked();
    getView().navigateToTakePic();
  }

  public void openGallery() {
    Log.vf(TAG, "::onGallery::");
    analyticsTracker.galleryClicked();
    getView().navigateToAddAttachment();
  }

  public void submitDoubt(QuestionViewModel.Builder builder) {
    Log.vf(TAG, "::onSubmitDoubt:: builder = [" + builder + "]");
    analyticsTracker.postDoubtClicked();
    final QuestionViewModel question = builder.build();
    // The analytics event is logged before this check, so it is recorded even when the question
    // fails and nothing else happens.
    if (isValidQuestion(question)) {
      getView().finish(question);
    }
  }

  public boolean handleHomeUp(QuestionViewModel.Builder builder) {
    final QuestionViewModel question = builder.build();

    Log.vf(TAG, "::onHomeUpPressed:: %s", question);

    boolean handled = false;
    // Returns true only after showing the close prompt, when there is question text or an
    // attachment. An empty draft returns false without touching the view.
    if (!TextUtils.isEmpty(question.getQuestion()) || question.getAttachment() != null) {
      getView().showClosePrompt();
      handled = true;
    }
    return handled;
  }

  public void confirmClose() {
    Log.vf(TAG, "::onClosePromptConfirmed::");
    // Finishes with null instead of a question.
    getView().finish(null);
  }

  public void annotateImage(Image image) {
    Log.vf(TAG, "::onAnnotate:: image = [" + image + "]");
    // Without a view, the navigation is queued, and attachView runs it on the next bind.
    if (isViewAttached()) {
      getView().navigateToAnnotatePicture(image);
    } else {
      pendingActions.add(() -> showAnnotatePicture(image));
    }
  }

  private void showAnnotatePicture(Image image) {
    getView().navigateToAnnotatePicture(image);
  }

  public void showFullImage() {
    Log.vf(TAG, "::onShowImage::");
    getView().navigateToPicFullView();
  }
}
