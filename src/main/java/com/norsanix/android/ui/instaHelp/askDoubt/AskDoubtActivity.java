/*
 * Runs the screen where a student writes a doubt, attaches an image and posts it, acting as the
 * view half of an MVP pair whose presenter buildPresenter creates. Input leaves through the Rx
 * streams that AskDoubtMVP.View exposes: submits, edit-box and doubt taps, post requests, edited
 * doubts and uploaded image URLs. The presenter steers the screen back through the set, show and
 * navigate methods. The draft is one mutable QuestionViewModel.Builder, which handleActivityResult
 * updates from the screens started with request codes 101, 104, 106 and 107. Several subjects
 * treat null or an empty string as nothing to send and filter it out.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.norsanix.Utilities.LogUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.StudentResProvider;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.sharedpreferences.authentication.StudentProfilePreferenceReader;
import com.norsanix.android.ui.ConfigFeatureGateProvider;
import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.common.uploadableImageView.UploadableImageView;
import com.norsanix.android.ui.instaHelp.doubtDetail.DoubtRowView;
import com.norsanix.android.ui.instaHelp.doubtDetail.MyDoubtDetailActivity;
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.android.ui.signup.AskDoubtSignupActivity;
import com.norsanix.android.ui.signup.StudentLoginActivityStandIn;
import com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity;
import com.norsanix.exceptions.HandledException;
import com.norsanix.student.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.BehaviorSubject;

public class AskDoubtActivity extends BaseMVPActivity implements AskDoubtMVP.View {

    private static final String TAG = AskDoubtActivity.class.getSimpleName();
    static {
        // Runs once when the class loads, so vector drawables referenced from resources work
        // before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * These fields are null until ButterKnife.bind in onCreate runs the generated binder, and its
     * unbind nulls them again.
     */
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.view_recently_added_question)
    LinearLayout viewRecentlyAddedQuestion;
    @Bind(R.id.tv_already_a_user)
    TextView tvAlreadyAUser;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.view_doubt_box)
    LinearLayout viewDoubtBox;
    @Bind(R.id.im_attachment)
    UploadableImageView imAttachment;
    @Bind(R.id.tv_question)
    TextView tvQuestion;
    @Bind(R.id.view_my_doubts)
    LinearLayout viewMyDoubts;
    @Bind(R.id.view_my_doubts_container)
    LinearLayout viewMyDoubtsContainer;
    @Bind(R.id.tv_label_onboard)
    TextView tvLabelOnboard;
    @Bind(R.id.view_recent_doubts_container)
    LinearLayout viewRecentDoubtsContainer;
    @Bind(R.id.view_zero_level)
    View viewZeroLevel;
    @Bind(R.id.view_cursor)
    View viewCursor;
    @Bind(R.id.tv_step_1)
    TextView tvStep1;
    @Bind(R.id.tv_step_2)
    TextView tvStep2;
    /**
     * Null until a user is known, and signup and contact verification replace it. AskDoubtService
     * receives the reference held when buildPresenter runs, so a later reassignment here only
     * changes what this activity passes to other screens and saves.
     */
    private UserParcel userParcel;
    /**
     * postDoubtSubject backs postDoubtRequests. Nulls pushed into it fail isQuestionPresent, so
     * pushing null sends nothing on to the presenter.
     */
    private ReplaySubject<QuestionViewModel> postDoubtSubject = ReplaySubject.createWithSize(1);
    /**
     * Replays only the latest edited doubt to a new subscriber. resetEditor pushes null, which
     * makes the replayed value one that editedDoubts filters out.
     */
    private ReplaySubject<QuestionViewModel> editedDoubtSubject = ReplaySubject
            .createWithSize(1);
    /**
     * Carries taps from both the recent list and the my-doubts list. As a PublishSubject it drops
     * any tap made while nothing is subscribed.
     */
    private PublishSubject<QuestionViewModel> recentDoubtSubject = PublishSubject.create();
    /**
     * Each emission is the same builder instance that questionBuilder holds, so a consumer that
     * reads it later sees any edits made since. This lasts until resetEditor swaps in a new
     * builder.
     */
    private PublishSubject<QuestionViewModel.Builder> builderSubject = PublishSubject.create();
    /**
     * Starts with an empty string, which isNonEmpty filters out, so getUploadImageListener emits
     * nothing until an upload reports a URL.
     */
    private BehaviorSubject<String> imageUrlSubject = BehaviorSubject.create("");
    /**
     * The single draft being composed; the cursor tick, submit, edit and result handlers all read
     * it through getQuestionBuilder.
     */
    private QuestionViewModel.Builder questionBuilder = new QuestionViewModel.Builder();
    // Ticks every 600 ms on the main thread to blink the cursor of the empty question box.
    Observable<Long> cursorBlinkTimer = Observable.interval(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .doOnNext((Long l) -> {
                onCursorTick(l);
            });
    /**
     * Set only from the launching intent, and cleared in onStart once it has been handed to the
     * presenter.
     */
    private QuestionViewModel pendingDoubt;
    /**
     * Required: onCreate asserts it is non-null, and buildPresenter reads its feature config.
     */
    private AppConfigParcel configParcel;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static Intent createIntent(Context context, AppConfigParcel appConfigParcel) {
        return createIntent(context, null, appConfigParcel);
    }

    /**
     * A null userParcel still writes the extra, and onCreate then reads it back as null, the same
     * as when no user extra exists.
     */
    public static Intent createIntent(Context context, UserParcel userParcel, AppConfigParcel appConfigParcel) {
        Intent i = new Intent(context, AskDoubtActivity.class);
        i.putExtra("user", userParcel);
        i.putExtra("config", appConfigParcel);
        return i;
    }

    /**
     * The pending doubt in this intent is handed to the presenter on the first onStart.
     */
    public static Intent createPendingDoubtIntent(Context context, UserParcel userParcel, AppConfigParcel appConfigParcel, QuestionViewModel pendingDoubt) {
        Intent i = new Intent(context, AskDoubtActivity.class);
        i.putExtra("user", userParcel);
        i.putExtra("config", appConfigParcel);
        i.putExtra("pending_doubt", pendingDoubt);
        return i;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent. After recreation the intent is not
        // consulted, and a user absent from the saved state stays null.
        userParcel = savedInstanceState != null ? savedInstanceState.
                getParcelable("user") : getIntent().hasExtra("user") ? (UserParcel) getIntent().getExtras().getParcelable("user") : null;
        configParcel = savedInstanceState != null ? savedInstanceState.
                getParcelable("config") : getIntent().hasExtra("config") ? (AppConfigParcel) getIntent().getExtras().getParcelable("config") : null;

        // Never written to saved state, so it can only come from the intent.
        if (getIntent().hasExtra("pending_doubt")) {
            pendingDoubt = getIntent().getParcelableExtra("pending_doubt");
        }

        // Throws an AssertionFailedError when the config is missing, before any view or presenter
        // work. buildPresenter would otherwise fail when it dereferences configParcel.
        Assert.assertNotNull("App config should not be null, its needed for feature gating.", configParcel);
        Log.df(TAG, "::onCreate:: User: %s App config: %s", userParcel, configParcel);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_doubt);
        // Must run before the view fields below are touched, because this call is what assigns
        // them.
        ButterKnife.bind(this);

        tvStep1.setText(Html.fromHtml(getString(R.string.zero_level_ask_doubt_step_1)));
        tvStep2.setText(Html.fromHtml(getString(R.string.zero_level_ask_doubt_step_2)));
        // Routes upload outcomes into imageUrlSubject through ImageUploadStatusListener.
        imAttachment.setStatusListener(new ImageUploadStatusListener());
        configureActionBar(toolbar);


        // The zero-level hint starts hidden until setMyDoubts decides whether to show it.
        setViewsGone(viewZeroLevel);
    }

    /**
     * While the question text is empty, each tick flips the cursor's visibility, so with the 600
     * ms interval it shows for 600 ms and hides for 600 ms. Once text exists the cursor stays
     * gone. The tick value is ignored.
     */
    private void onCursorTick(Long aLong) {
        if (TextUtils.isEmpty(getQuestionBuilder().build().getQuestion())) {
            if (viewCursor.isShown()) {
                setViewsGone(viewCursor);
            } else {
                showViews(viewCursor);
            }
        } else {
            setViewsGone(viewCursor);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user is written only when known. Config is written unconditionally because onCreate
        // already asserted it is non-null.
        if (userParcel != null) {
            outState.putParcelable("user", userParcel);
        }
        outState.putParcelable("config", configParcel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Submit taps forward the current builder through builderSubject, and errors in the click
        // stream go to the presenter's handleError.
        subscriptions.add(RxView.clicks(btnSubmit)
                .subscribe(this::onSubmitClicked, presenter::handleError));

        // Cleared after the hand-off, so a later onStart, such as after returning from another
        // screen, does not pass it again.
        if (pendingDoubt != null) {
            Log.vf(TAG, "::onStart:: We have pending doubt : %s", pendingDoubt);
            Log.vf("AskDoubt", "::onStart:: We have pending doubt : %s", pendingDoubt);
            ((AskDoubtPresenter) presenter).onHandlePendingDoubt(pendingDoubt);
            pendingDoubt = null;
        }

        // The timer starts ticking only now, and its subscription is kept in subscriptions along
        // with the click one.
        subscriptions.add(cursorBlinkTimer.subscribe());
    }

    private void onSubmitClicked(Void aVoid) {
        builderSubject.onNext(getQuestionBuilder());
    }


    protected AskDoubtPresenter buildPresenter() {
        // Built from the user and config known at this moment. configParcel must already be set,
        // which onCreate's assert guarantees.
        AskDoubtService service = new AskDoubtService(userParcel);
        return new AskDoubtPresenter(service, new StudentResProvider(this),
                StudentProfilePreferenceReader.getStudentInstance(), new ConfigFeatureGateProvider(configParcel.getFeatureConfigParcel()));
    }

    @Override
    public void setRecentDoubts(List<QuestionViewModel> questions) {
        Log.df(TAG, "::setRecentDoubts:: count : %d", LogUtils.logSize(questions));

        // Clearing first makes each call replace the list instead of appending to it. A null list
        // throws on iteration.
        viewRecentlyAddedQuestion.removeAllViews();
        for (final QuestionViewModel model : questions) {
            DoubtRowView doubtRowView = new DoubtRowView(this);
            doubtRowView.setQuestion(model);
            // The lambda captures this row's model, so each row emits its own doubt.
            doubtRowView.setOnClickListener(v -> onRecentDoubtTapped(model, v));
            viewRecentlyAddedQuestion.addView(doubtRowView);
        }
    }

    private void onRecentDoubtTapped(QuestionViewModel model, View view) {
        recentDoubtSubject.onNext(model);
    }

    @Override
    public void setMyDoubts(List<QuestionViewModel> doubts) {
        Log.vf(TAG, "::setMyDoubts:: doubts = [" + doubts + "]");

        viewMyDoubts.removeAllViews();
        // An empty list shows the zero-level hint and hides the container; a non-empty list does
        // the reverse and fills viewMyDoubts. This is the only place that reveals viewZeroLevel.
        if (doubts.size() == 0) {
            showViews(viewZeroLevel);
            setViewsGone(viewMyDoubtsContainer);
        } else {
            setViewsGone(viewZeroLevel);
            showViews(viewMyDoubtsContainer);
            for (final QuestionViewModel model : doubts) {
                DoubtRowView doubtRowView = new DoubtRowView(this);
                doubtRowView.setQuestion(model);
                doubtRowView.setOnClickListener(v -> onMyDoubtTapped(model, v));
                viewMyDoubts.addView(doubtRowView);
            }
        }

    }

    /**
     * Uses the same subject as recent-doubt taps, so taps from both lists reach the presenter
     * through recentDoubtClicks.
     */
    private void onMyDoubtTapped(QuestionViewModel model, View view) {
        recentDoubtSubject.onNext(model);
    }

    @Override
    public void navigateToLoginScreen() {
        Log.vf(TAG, "::navigateToLoginScreen::");
        startActivity(LoginActivity.createIntent(this));

    }


    /**
     * Snapshots the draft at call time; the Void click argument is ignored.
     */
    private QuestionViewModel buildQuestion(Void aVoid) {
        return getQuestionBuilder().build();
    }

    @Override
    public Observable<QuestionViewModel> editDoubtClicks() {
        // Each tap on the doubt box emits a model built from the draft as it stands at that tap.
        return RxView.clicks(viewDoubtBox)
                .map(this::buildQuestion);
    }

    @Override
    public Observable<QuestionViewModel.Builder> submitClicks() {
        return builderSubject;
    }

    @Override
    public Observable<Void> alreadyAUserClicks() {
        return RxView.clicks(tvAlreadyAUser);
    }

    @Override
    public Observable<QuestionViewModel> recentDoubtClicks() {
        return recentDoubtSubject;
    }


    @Override
    public void navigateToSignup(QuestionViewModel model) {
        Log.vf(TAG, "::navigateToSignup:: model = [" + model + "]");
        // Request code 104 routes the result to the signup branch of handleActivityResult. The
        // model's grade info must be non-null, because its grade is read directly.
        startActivityForResult(AskDoubtSignupActivity.createIntent(this, model.getGradeInfo().getGrade()),
                104);
        // Replacing the replayed question with null stops a later subscriber to postDoubtRequests
        // from receiving the question that led here.
        postDoubtSubject.onNext(null);

    }


    @Override
    public Observable<QuestionViewModel> postDoubtRequests() {
        // Because the subject replays one item, a new subscriber gets the latest question at once,
        // unless that item is null.
        return postDoubtSubject.filter((QuestionViewModel model) -> {
            return isQuestionPresent(model);
        });
    }

    /**
     * Returns false only for null, which is how the nulls pushed into postDoubtSubject are dropped.
     */
    private static Boolean isQuestionPresent(QuestionViewModel model) {
        return model != null;
    }

    /**
     * Same null check as isQuestionPresent, used here for editedDoubts.
     */
    private static Boolean isQuestionSet(QuestionViewModel model) {
        return model != null;
    }

    @Override
    public Observable<QuestionViewModel> editedDoubts() {
        // Drops the null that resetEditor pushes, so a reset never reaches subscribers as an edit.
        return editedDoubtSubject.filter((QuestionViewModel model) -> {
            return isQuestionSet(model);
        });
    }

    @Override
    public void navigateToGradeInfoScreen(GradeInfo gradeInfo) {
        Log.vf(TAG, "::navigateToGradeInfoScreen:: gradeInfo = [" + gradeInfo + "]");
        // Request code 101 brings the chosen grade back to handleActivityResult.
        startActivityForResult(GradeInfoActivity.createIntent(this, gradeInfo),
                101);
    }


    @Override
    public void navigateToFindingTeacherScreen(QuestionViewModel questionViewModel, UserParcel userParcel) {
        Log.vf(TAG, "::navigateToFindingTeacherScreen:: questionViewModel = [" + questionViewModel + "]");
        startActivity(FindingTeachersActivity.getStartIntent(this, userParcel));
        // As in navigateToSignup, the replayed question is replaced with null once navigation
        // starts.
        postDoubtSubject.onNext(null);

    }

    @Override
    public void navigateToEditDoubtScreen(QuestionViewModel model) {
        Log.vf(TAG, "::navigateToEditDoubtScreen:: model = [" + model + "]");
        // Request code 106: an OK result copies the edited doubt into the draft, and any other
        // result resets the editor.
        startActivityForResult(ComposeQuestionActivity.newIntent(this, model),
                106);
    }

    @Override
    public void setQuestion(String s) {
        Log.df(TAG, "::setQuestion:: s = [" + s + "]");
        tvQuestion.setText(s);
    }

    @Override
    public void showAttachMentView(boolean attachmentExists, Image attachment) {
        Log.df(TAG, "::showAttachMentView:: show = [" + attachmentExists + "], image = [" + attachment + "]");
        // Visibility follows the flag alone. The image is set only when both attachment and its
        // path are non-null, so a missing image leaves the previous one in place.
        if (attachmentExists) {
            showViews(imAttachment);
        } else {
            setViewsGone(imAttachment);
        }

        if (attachment != null && attachment.path != null) {
            imAttachment.setImage(attachment);
        }
    }

    @Override
    public void setWarning(String message) {
        Log.df(TAG, "::setWarning:: message = [" + message + "]");

        Toast.makeText(this, message, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void showQuestionTextPadding(boolean paddingVisible) {
        Log.vf(TAG, "::showQuestionTextPadding:: empty = [" + paddingVisible + "]");

        // True uses the min-lines resource to reserve space in the question box; false collapses
        // it to one line.
        tvQuestion.setMinLines(paddingVisible ? getResources().getInteger(R.integer.ask_doubt_min_lines) : 1);
    }

    @Override
    public void navigateToRecentDoubtDetailScreen(QuestionViewModel questionViewModel) {
        Log.df(TAG, "::navigateToRecentDoubtDetailScreen:: questionViewModel = [" + questionViewModel + "]");

        startActivity(MyDoubtDetailActivity.createIntent(this, questionViewModel, userParcel));
    }

    @Override
    public void navigateToVerifyContact(String contact, UserParcel parcel) {
        Log.vf(TAG, "::navigateToVerifyContact:: UserParcel: %s ContactNumber: %s", parcel, contact);
        // Stored before navigating, so saved state and later result handling use this user.
        userParcel = parcel;
        startActivityForResult(VerifyContactActivity.createIntent(this, contact, parcel), 107);
        postDoubtSubject.onNext(null);
    }

    @Override
    public void uploadAttachment(Image image) {
        Log.vf(TAG, "::uploadAttachment:: image = [" + image + "]");
        // Null is ignored, so no upload starts and imageUrlSubject stays unchanged.
        if (image != null) {
            imAttachment.uploadImage(image);
        }

    }

    /**
     * TextUtils.isEmpty is true for both null and the empty string, so either one is rejected.
     */
    static Boolean isNonEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    @Override
    public Observable<String> getUploadImageListener() {
        // Removes both the initial empty string and the null that resetEditor pushes, so only real
        // URLs reach the subscriber.
        return imageUrlSubject.filter((String s) -> isNonEmpty(s));
    }

    @Override
    public void showLoginView(boolean visible) {
        Log.vf(TAG, "::showLoginView:: show = [" + visible + "]");

        if (visible) {
            showViews(tvAlreadyAUser);
        } else {
            setViewsGone(tvAlreadyAUser);
        }
    }

    @Override
    public void resetEditor() {
        Log.vf(TAG, "::resetEditor::");
        // Replaces the builder rather than clearing it, so builders already emitted through
        // builderSubject keep their old contents. The nulls pushed below clear the replayed edit
        // and the last upload URL without either one reaching subscribers.
        questionBuilder = new QuestionViewModel.Builder();
        tvQuestion.setText(R.string.hint_ask_doubt_prompt);
        editedDoubtSubject.onNext(null);
        imageUrlSubject.onNext(null);
        imAttachment.clear();
        setViewsGone(imAttachment);
    }

    @Override
    public void navigateToLauncher() {
        Log.vf(TAG, "::navigateToLauncher::");
        startActivity(MainActivity.createIntent(this));
        // Finishing removes this screen, so going back from the launcher does not return here.
        finish();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.vf(TAG, "::handleActivityResult:: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only the request code is matched. For 107, onVerifyContactNumberSuccess is called
        // whatever the result code, with a model built from the current draft.
        switch (requestCode) {
            // verify contact number
            case 107:
                ((AskDoubtPresenter) presenter).onVerifyContactNumberSuccess(getQuestionBuilder().build());
                break;
            // signup
            case 104:
                // A successful signup stores the returned user and passes it, with the draft, to
                // the presenter. A failed one that returns data opens login with the email and the
                // draft, but only when the extras flag the user as already existing. Failed
                // results whose extras lack that flag do nothing.
                if (resultCode == RESULT_OK) {
                    userParcel = AskDoubtSignupActivity.getUserParcel(data);
                    ((AskDoubtPresenter) presenter).onSignupSuccess(userParcel, getQuestionBuilder().build());
                } else if (data != null) {
                    Bundle extras = data.getExtras();

                    if (extras != null && AskDoubtSignupActivity.isUserAlreadyExists(extras)) {
                        Log.vf(TAG, "::handleActivityResult:: Navigating to login with pending doubt: %s", getQuestionBuilder().build());
                        startActivity(StudentLoginActivityStandIn.createIntent(this, AskDoubtSignupActivity.getEmail(extras), getQuestionBuilder().build()));
                    }

                } else {
                    // Only a failure with no result data at all shows the signup-failed toast.
                    setWarning(getString(R.string.error_signup_failed));
                }
                break;
            // edit doubt
            case 106:
                if (resultCode == RESULT_OK) {
                    // A null model from the intent leaves the draft and the streams untouched.
                    QuestionViewModel model = ComposeQuestionActivity.getDoubtFromIntent(data);
                    Log.vf(TAG, "::handleActivityResult:: %s", model);
                    if (model != null) {
                        questionBuilder
                                .setAttachment(model.getAttachment())
                                .setQuestion(model.getQuestion())
                                .setGradeInfo(model.getGradeInfo());
                        editedDoubtSubject.onNext(model);
                        // The builder is pushed after editedDoubtSubject so the composed request
                        // carries the attachment, question and grade just copied in.
                        builderSubject.onNext(getQuestionBuilder());
                    }
                } else {
                    // Any non-OK result discards the whole draft, including the attachment.
                    resetEditor();
                }
                break;
            // grade info
            case 101:
                // Non-OK results leave the draft's grade unchanged and post nothing.
                if (resultCode == RESULT_OK) {
                    GradeInfo gradeInfo = GradeInfoActivity.getGradeInfo(data);
                    questionBuilder.setGradeInfo(gradeInfo);
                    // Emits the full question with the new grade, which passes isQuestionPresent
                    // and reaches the presenter through postDoubtRequests.
                    postDoubtSubject.onNext(questionBuilder.build());
                }
                break;

        }

    }

    /**
     * Returns the live field, so callers get the builder that resetEditor last installed.
     */
    private QuestionViewModel.Builder getQuestionBuilder() {
        return questionBuilder;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.vf(TAG, "::onOptionsItemSelected::");
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            Log.vf(TAG, "::onOptionsItemSelected:: home button");
            // The screen closes only when onFinish returns false. The home press is reported as
            // consumed either way.
            if (!((AskDoubtPresenter) presenter).onFinish()) {
                finish();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: the default back behaviour runs only when onFinish returns
        // false.
        if (!((AskDoubtPresenter) presenter).onFinish()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's onDestroy runs only when this activity is the root of its task and a
        // user is known.
        if (isTaskRoot() && userParcel != null) {
            ((AskDoubtPresenter) presenter).onDestroy();
        }
    }

    /**
     * Bridges the image view's upload callbacks into imageUrlSubject; the start of an upload is
     * only logged.
     */
    class ImageUploadStatusListener implements UploadableImageView.StatusListener {
        @Override
        public void onUploadStarted() {
            Log.vf(TAG, "::onUploadBegin::");
        }

        @Override
        public void onUploadSucceeded(String url) {
            Log.vf(TAG, "::onImageUploadSuccess::");
            // A BehaviorSubject keeps this URL as its latest value, so a subscriber that arrives
            // later still receives it.
            imageUrlSubject.onNext(url);
        }

        @Override
        public void onUploadFailed() {
            // Fails the post waiting on this upload, then opens a fresh subject so a later
            // upload's URL still arrives.
            BehaviorSubject<String> failed = imageUrlSubject;
            imageUrlSubject = BehaviorSubject.create("");
            failed.onError(new HandledException(getString(R.string.image_upload_failed)));
        }
    }
}
