/*
 * Runs the ask-a-doubt screen. When a view attaches, it loads two lists of doubts off the main
 * thread and links the view's event streams (clicks, edits to the question, post requests) to
 * handlers that check input, navigate and post. A user who is not logged in goes to signup first.
 * After signup the question is posted, with a contact-verification screen first when the feature
 * gate asks for one. A logged-in user's question is posted at once. With an attachment, the view
 * uploads the file first, and posting waits for the URL from the view's upload listener. Every
 * subscription is added to the inherited `subscriptions`, and analytics steps are recorded along
 * the way.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.text.TextUtils;

import com.norsanix.Utilities.RRPair;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.StudentResProvider;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.sharedpreferences.authentication.IStudentProfilePreferenceReader;
import com.norsanix.android.ui.FeatureGateProvider;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.engine.rest.instaHelp.PostDoubtResponse;
import com.norsanix.exceptions.HandledException;

import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AskDoubtPresenter extends BasePresenter<AskDoubtMVP.View> {
    private static final String TAG = AskDoubtPresenter.class.getSimpleName();
    private final StudentResProvider resProvider;
    private final AskDoubtMVP.Model model;
    private final IStudentProfilePreferenceReader profileReader;
    /**
     * Stays null until onMyDoubtsLoaded receives a successful response with a non-null body.
     */
    private List<QuestionViewModel> myDoubts;
    private final IAskDoubtAnalyticsTracker analyticsTracker;
    /**
     * Read only in onSignupSuccess, where it decides whether contact verification comes before
     * posting.
     */
    private FeatureGateProvider featureGate;

    public AskDoubtPresenter(AskDoubtMVP.Model model,
                             StudentResProvider provider,
                             IStudentProfilePreferenceReader reader,
                             FeatureGateProvider featureGateProvider) {
        this.model = model;
        this.resProvider = provider;
        this.profileReader = reader;
        this.featureGate = featureGateProvider;
        // doubtInitiated fires once per presenter construction, not on every attachView.
        this.analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
        analyticsTracker.doubtInitiated();
    }

    @Override
    public void attachView(AskDoubtMVP.View view) {
        super.attachView(view);
        Log.vf(TAG, "::bindView::");
        // The login prompt is shown only when the model has no user.
        getView().showLoginView(model.getUser() == null);

        // The getRecentDoubts stream feeds onMyDoubtsLoaded, which unwraps a Retrofit Result. Work
        // runs on the io scheduler, and results arrive on the main thread so handlers can touch
        // the view.
        subscriptions.add(
                model.getRecentDoubts()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMyDoubtsLoaded, this::handleError)
        );

        // The getMyDoubts stream goes straight to showRecentDoubts, which passes the list to
        // setRecentDoubts unchanged.
        subscriptions.add(
                model.getMyDoubts()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showRecentDoubts, this::handleError)
        );

        // Each click is logged through doOnNext before onRecentDoubtClicked records analytics and
        // navigates.
        subscriptions.add(
                getView().recentDoubtClicks()
                        .doOnNext(AskDoubtPresenter::onShowRecentDoubt)
                        .subscribe(this::onRecentDoubtClicked, this::handleError)
        );

        subscriptions.add(
                getView().alreadyAUserClicks()
                        .subscribe(this::onLoginRequested, this::handleError)
        );

        subscriptions.add(
                getView().postDoubtRequests()
                        .subscribe(this::handlePostDoubt, this::handleError)
        );

        subscriptions.add(
                getView().editDoubtClicks()
                        .subscribe(this::onEditDoubt, this::handleError)
        );

        subscriptions.add(
                getView()
                        .submitClicks()
                        .subscribe(this::onSelectGrade, this::handleError)
        );

        // The real work happens in doOnNext. The onIgnored subscriber does nothing with the value,
        // but the subscription still routes errors to handleError.
        subscriptions.add(
                getView()
                        .editedDoubts()
                        .doOnNext(this::onComposeQuestion)
                        .subscribe(AskDoubtPresenter::onIgnored, this::handleError)
        );
    }

    /**
     * The Result holds either a response or an error. Errors go to handleError. A null body is
     * skipped without any view update.
     */
    private void onMyDoubtsLoaded(Result data) {
        if (!data.isError()) {
            // The body is cast to a raw List, and DataTranslator turns its items into
            // QuestionViewModels.
            List result = (List) data.response().body();
            if (result != null) {
                myDoubts = DataTranslator.toQuestionViewModels(result);
                getView()
                        .setMyDoubts(myDoubts);
            }
        } else {
            handleError(data.error());
        }
    }

    private void showRecentDoubts(List result) {
        getView().setRecentDoubts(result);
    }

    static void onShowRecentDoubt(QuestionViewModel id) {
        Log.vf(TAG, "::onShowRecentlyAskedDoubt:: %s", id);
    }

    final void onRecentDoubtClicked(final QuestionViewModel item) {
        analyticsTracker.mydoubtsClicked();
        getView()
                .navigateToRecentDoubtDetailScreen(item);
    }

    private void onLoginRequested(Void unused) {
        analyticsTracker.alreadyAUserClicked();
        getView().navigateToLoginScreen();
    }

    final void onEditDoubt(final QuestionViewModel doubt) {
        analyticsTracker.landingAskDoubtClicked();
        getView().navigateToEditDoubtScreen(doubt);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value shows the empty-question
     * error and stays on the screen. Otherwise the grade comes from the doubt, or from the stored
     * profile when the doubt has none.
     */
    private void onSelectGrade(QuestionViewModel.Builder b) {
        QuestionViewModel builder = b.build();
        if (TextUtils.isEmpty(builder.getQuestion())) {
            getView().setError(resProvider.getQuestionEmptyError());
        } else {
            GradeInfo gradeInfo = builder.getGradeInfo();
            if (gradeInfo == null) {
                gradeInfo = profileReader.getGradeInfo();
            }
            getView().navigateToGradeInfoScreen(gradeInfo);
        }
    }

    /**
     * An empty question shows the prompt string with padding turned on. The attachment view is
     * only shown when an attachment exists; this method never hides it.
     */
    final void onComposeQuestion(QuestionViewModel doubt) {
        Log.df(TAG, "::onComposeQuestion:: model = [" + doubt + "]");
        boolean questionEmpty = TextUtils.isEmpty(doubt.getQuestion());
        String questionToDisplay;
        if (questionEmpty) {
            questionToDisplay = resProvider.getAskDoubtPrompt();
        } else {
            questionToDisplay = doubt.getQuestion();
        }
        getView().setQuestion(questionToDisplay);
        getView().showQuestionTextPadding(questionEmpty);

        Image uri = doubt.getAttachment();
        if (uri != null) {
            getView().showAttachMentView(true, uri);
        }
    }

    static void onIgnored(QuestionViewModel doubt) {

    }

    /**
     * Progress with the posting message is shown before any network work. The builder copy b is
     * taken so the attachment path can add the remote URL without building from the original
     * doubt.
     */
    private Observable<RRPair<QuestionViewModel, Result<PostDoubtResponse>>> getPostDoubtObservable(QuestionViewModel doubt) {
        Log.vf(TAG, "::getPostDoubtObservable:: viewModel = [" + doubt + "]");
        getView().showProgress(resProvider.getPostingDoubtMessage(), false);
        final QuestionViewModel.Builder b = new QuestionViewModel.Builder().copyFrom(doubt);
        Observable postDoubtObservable;
        // With no attachment, the doubt is posted directly and the returned observable emits its
        // result.
        if (doubt.getAttachment() == null) {
            postDoubtObservable = model.postDoubt(doubt)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            Image attachment = doubt.getAttachment();
            if (attachment != null) {
                // The model supplies the upload file name before the upload starts.
                attachment.uniqueName = model.getUploadFileName();
            }
            // Upload the attachment first, then post the doubt with the URL reported for the upload
            getView().uploadAttachment(b.build().getAttachment());
            // Each URL emitted by the upload listener is merged into b and starts its own post.
            // The returned observable emits one response for each URL the view reports.
            postDoubtObservable = getView().getUploadImageListener()
                    .map(url -> AskDoubtPresenter.withAttachmentUrl(b, url))
                    .flatMap(this::createPostDoubtObservable);
        }

        return postDoubtObservable;
    }


    /**
     * Changes and returns the same builder b, replacing its attachment with a copy that carries
     * the remote URL. Because b is shared, each new URL overwrites the one before it.
     */
    static QuestionViewModel.Builder withAttachmentUrl(final QuestionViewModel.Builder b, String url) {
        return b
                .setAttachment(
                        new Image.Builder()
                                .copyFrom(b.build().getAttachment())
                                .setRemoteUrl(url).build()
                );
    }

    /**
     * Builds the current state of the builder and posts it on io, delivering the result on the
     * main thread.
     */
    private Observable createPostDoubtObservable(QuestionViewModel.Builder b) {
        return model.postDoubt(b.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void showError(String message, Throwable cause) {
        // A HandledException is shown as a warning; any other cause is shown as an error.
        if (cause instanceof HandledException) {
            getView().setWarning(message);
        } else {
            getView().setError(message);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        Log.vf(TAG, "::unbindView::");
    }

    /**
     * Progress is dismissed and completion is tracked before the result is checked, so success and
     * failure both end the spinner. A successful call with a null body shows the unknown-error
     * message and keeps the editor content. A non-null body clears the editor and navigates with
     * the request half of the pair.
     */
    private final void onPostDoubtResponse(final RRPair<QuestionViewModel, Result<PostDoubtResponse>> response) {
        getView().dismissProgress();
        analyticsTracker.doubtPostingCompleted();
        Result<PostDoubtResponse> doubtResponse = response.getResponse();
        if (!doubtResponse.isError()) {
            PostDoubtResponse body = doubtResponse.response().body();
            if (body == null) {
                getView().setError(resProvider.getUnknownError());
            } else {
                getView().resetEditor();
                getView().navigateToFindingTeacherScreen(response.getRequest(), model.getUser());
            }
        } else {
            handleError(doubtResponse.error());
        }
    }

    /**
     * Stores the registered user in the model first, so later posting has a user. Then it either
     * opens contact verification with the number including the country code, or posts at once
     * through onVerifyContactNumberSuccess.
     */
    public void onSignupSuccess(final UserParcel userParcel,
                                final QuestionViewModel questionViewModel) {
        Log.vf(TAG, "::onSignupSuccess:: userParcel = [" + userParcel + "], questionViewModel = [" + questionViewModel + "]");
        model.setRegisteredUser(userParcel);
        if (featureGate.shouldShowVerifyContact()) {
            getView().navigateToVerifyContact(userParcel.getContactWithCountryCode(), userParcel);
        } else {
            onVerifyContactNumberSuccess(questionViewModel);
        }
    }

    /**
     * Marks the contact as verified in the model, then posts the question through the same path
     * and response handler as a logged-in post.
     */
    public void onVerifyContactNumberSuccess(final QuestionViewModel questionViewModel) {
        Log.vf(TAG, "::onVerifyContactNumberSuccess::");
        model.setContactVerified(true);
        subscriptions.add(
                getPostDoubtObservable(questionViewModel)
                        .subscribe(this::onPostDoubtResponse, this::handleError)
        );
    }

    /**
     * The parameter named model hides the field, so this.model is the presenter's model. A user
     * who is not logged in is sent to signup with the doubt and flagged as new in analytics. A
     * logged-in user is flagged as existing and posts directly.
     */
    final void handlePostDoubt(final QuestionViewModel model) {
        Log.vf(TAG, "::handlePostDoubt:: is Registered: %s", this.model.isLoggedIn());
        if (!this.model.isLoggedIn()) {
            getView()
                    .navigateToSignup(model);
            analyticsTracker.setDoubtNewUser(true);
        } else {
            analyticsTracker.setDoubtNewUser(false);
            subscriptions.add(
                    getPostDoubtObservable(model)
                            .subscribe(this::onPostDoubtResponse, this::handleError)
            );
        }
    }

    /**
     * Disconnects chat through the model. This is separate from detachView, which only clears the
     * view binding.
     */
    public void onDestroy() {
        Log.vf(TAG, "::onDestroy::");
        model.disconnectChat();
    }

    /**
     * Posts a doubt kept from earlier, skipping the login check that handlePostDoubt does.
     */
    public void onHandlePendingDoubt(final QuestionViewModel doubt) {
        Log.vf(TAG, "::onHandlePendingDoubt::");
        Log.vf("AskDoubt", "::onHandlePendingDoubt::");
        subscriptions.add(
                getPostDoubtObservable(doubt)
                        .subscribe(this::onPostDoubtResponse, this::handleError)
        );
    }

    /**
     * Returns true only when this screen is the task root and the user is logged in, after
     * navigating to the launcher. False means no navigation happened.
     */
    public boolean onFinish() {
        Log.vf(TAG, "::onFinish::");
        boolean moved = false;
        if (getView().isTaskRoot() && model.isLoggedIn()) {
            getView().navigateToLauncher();
            moved = true;
        }
        return moved;
    }
}
