/*
 * Drives the sign-up screen: each form submission from the view is validated, shows a progress
 * message, is completed with the current gender, token and source, is sent through the model off
 * the main thread, and the result is routed back to the view. Facebook and Google listeners share
 * the accessToken, source and gender fields with that pipeline: a social success stores the token
 * and source, checks whether the account exists, and then either goes straight to the logged-in
 * screen or prefills the form. The view also supplies a parent/student toggle, and the model
 * supplies grade lists for it to show. Auth helpers must be set before attachAuthListeners runs,
 * and detachView removes those listeners again.
 */
package com.norsanix.android.ui.signup;

import android.text.TextUtils;

import com.norsanix.Utilities.LogUtils;
import com.norsanix.Utilities.RRPair;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.IResProviderCommon;
import com.norsanix.android.engine.rest.authentication.SignupResponse;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.exceptions.HandledException;

import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignupPresenter extends BasePresenter<SignUp.View> {

    private static final String TAG = SignupPresenter.class.getSimpleName();

    /**
     * Required for signUp when logging in using FB or Google
     */

    String accessToken = null;
    /**
     * Defaults to NORSANIX and is changed only by a Facebook or Google success callback. Nothing
     * here resets it, so a form submitted after a social login carries that source and its token.
     */
    private SignUpViewModel.Source source = SignUpViewModel.Source.NORSANIX;
    /**
     * Stays UNKNOWN for plain form sign-ups; it is set only from a social profile via
     * Enum.valueOf, which needs the exact constant name and throws IllegalArgumentException for
     * any other string.
     */
    private SignUpViewModel.Gender gender = SignUpViewModel.Gender.UNKNOWN;

    private SignUp.Model signUpModel;
    private IResProviderCommon resProvider;
    private final IAskDoubtAnalyticsTracker analyticsTracker;

    /**
     * Both helpers may be null when the two-argument constructor is used, so every use below
     * checks for null first.
     */
    private FacebookAuthHelper facebookAuthHelper;

    private GoogleAuthHelper googleAuthHelper;

    public SignupPresenter(FacebookAuthHelper facebookAuthHelper, GoogleAuthHelper googleAuthHelper, SignUp.Model signUpModel, IResProviderCommon resProvider) {
        this.facebookAuthHelper = facebookAuthHelper;
        this.googleAuthHelper = googleAuthHelper;
        this.signUpModel = signUpModel;
        this.resProvider = resProvider;
        analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
    }

    /**
     * Leaves both auth helpers null; call the setters and then attachAuthListeners if social login
     * is needed on this screen.
     */
    public SignupPresenter(SignUp.Model signUpModel, IResProviderCommon resProvider) {
        Log.vf(TAG, "::SignupPresenter:: constructor");
        this.signUpModel = signUpModel;
        this.resProvider = resProvider;
        analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
    }

    /**
     * Creates a fresh inner listener for each non-null helper, so it must run after the helpers
     * are set, or again after setFacebookAuthHelper or setGoogleAuthHelper replaces one.
     */
    public void attachAuthListeners() {
        if (facebookAuthHelper != null) {
            FacebookAuthHelperListener facebookAuthHelperListener = new FacebookAuthHelperListener();
            facebookAuthHelper.setListener(facebookAuthHelperListener);
        }

        if (googleAuthHelper != null) {
            GoogleAuthHelperListener googleAuthHelperListener = new GoogleAuthHelperListener();
            googleAuthHelper.setListener(googleAuthHelperListener);
        }
    }

    public void setFacebookAuthHelper(FacebookAuthHelper facebookAuthHelper) {
        this.facebookAuthHelper = facebookAuthHelper;
    }

    public void setGoogleAuthHelper(GoogleAuthHelper googleAuthHelper) {
        this.googleAuthHelper = googleAuthHelper;
    }


    @Override
    public void attachView(SignUp.View view) {
        // The base attach runs first because every step below reaches the view through getView().
        super.attachView(view);
        Log.vf(TAG, "::attachView::");
        //Set phone code
        getView().setPhoneCountryCode(signUpModel.getCountryCode());

        // Pipeline order matters: the filter drops invalid forms, whose field errors
        // verifyFormValues has already set, so progress is shown and a request is sent only for
        // valid input. The map adds social-login state just before flatMap sends the request.
        subscriptions.add(
                getView().getSignUpObserver()
                        .filter(this::trackFormValidation)
                        .doOnNext(this::showSignUpProgress)
                        .map(this::buildSignUpModel)
                        .flatMap(this::requestSignUp)
                        .subscribe(this::handleSignUpResult, this::handleError)
        );

        // A toggle value of 0 shows the parent form and 1 shows the student form; showSignupForm
        // ignores any other value.
        subscriptions.add(getView().getParentStudentToggleObserver()
                .subscribe(this::showSignupForm, this::handleError));

        //Fetch grades
        subscriptions.add(
                signUpModel.fetchGrades()
                        .filter(SignupPresenter::isNotEmpty)
                        .subscribe(this::showGrades, this::handleError)
        );

    }

    /**
     * Returns the validation result unchanged, but reports its negation to analytics, so
     * signupSubmit receives true when the submitted form had an error.
     */
    private Boolean trackFormValidation(SignUpViewModel.Builder builder) {
        boolean verifyFormValues = verifyFormValues(builder.build());
        analyticsTracker.signupSubmit(!verifyFormValues);
        return verifyFormValues;
    }

    private void showSignUpProgress(SignUpViewModel.Builder builder) {
        getView().showProgress(resProvider.getSignupLoadingMessage(), false);
    }

    /**
     * Mutates the builder that came down the chain, adding state left by a social callback; for a
     * plain form accessToken is still null and source is NORSANIX.
     */
    private SignUpViewModel buildSignUpModel(SignUpViewModel.Builder builder) {
        builder
                .setGender(gender)
                .setAuthToken(accessToken)
                .setSource(source);
        return builder.build();
    }

    /**
     * The request runs on the io scheduler and the result is observed on the main thread, because
     * handleSignUpResult updates the view. The request travels in the pair so the handler can read
     * what was submitted.
     */
    private Observable<RRPair<SignUpViewModel, Result<SignupResponse>>> requestSignUp(SignUpViewModel request) {
        return signUpModel.signUp(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Progress is dismissed before any branch. Cases: a transport error whose message is
     * NOT_LOGGED_IN opens the login prompt with fixed text; any other transport error goes to
     * handleError; a null body shows the unknown error; a body without an error code is a success;
     * error code NOT_LOGGED_IN (any case) opens the prompt with the server message; any other code
     * is wrapped in HandledException.
     */
    private void handleSignUpResult(RRPair<SignUpViewModel, Result<SignupResponse>> pair) {
        Result<SignupResponse> response = pair.getResponse();
        Log.vf(TAG, "::getSignUpObserver:: Error? %s", response.isError());
        getView().dismissProgress();
        if (!response.isError()) {
            SignupResponse body = response.response().body();
            if (body == null) {
                //Error
                getView().setError(resProvider.getUnknownError());
            } else {
                if (body.getErrorCode() == null) {
                    UserParcel userParcel = DataTranslator.toUserParcel(body);
                    // The contact number comes from the submitted request, not from the response
                    // body.
                    userParcel.setContactNumber(pair.getRequest().getPhoneNumber());
                    Log.vf(TAG, "::getSignUpObserver:: %s", userParcel);
                    getView().navigateToLoggedInScreen(userParcel);
                } else {
                    if (body.getErrorCode().equalsIgnoreCase("NOT_LOGGED_IN")) {
                        getView().showNavigateToLoginPrompt(body.getMessage(), pair.getRequest());
                    } else {
                        handleError(new HandledException(body.getMessage()));
                    }
                }
            }
        } else {
            if ("NOT_LOGGED_IN".equalsIgnoreCase(response.error().getMessage())) {
                getView().showNavigateToLoginPrompt("User already exists", pair.getRequest());
            } else {
                handleError(response.error());
            }
        }
    }

    /*
    ********************
    ****Start UI Helpers*****
     ********************
    */

    private void showSignupForm(Integer formType) {
        switch (formType) {
            case 0:
                getView().showParentSignup();
                break;
            case 1:
                getView().showStudentSignup();
                break;
        }

    }

    /**
     * Passes only lists whose size, as reported by LogUtils.logSize, is non-zero, so setGrades is
     * never called with an empty list.
     */
    private static Boolean isNotEmpty(List list) {
        return LogUtils.logSize(list) != 0;
    }

    private void showGrades(List grades) {
        getView().setGrades(grades);
    }

    /**
     * @param instance The model which has to be validated. This object might have unknown
     *                 invalid states set to it so this has to be checked for All conditions.
     * @return true for when the passed object is valid false otherwise.
     */
    private boolean verifyFormValues(SignUpViewModel instance) {
        Log.vf(TAG, "::verifyFormValues::");
        // Checks stop at the first failure, so only one error is shown per submission. Order:
        // name, email, password (only when a password is provided), phone, grade, then password
        // rules, then email format. For example, an empty name together with a malformed email
        // shows only the name error.
        boolean success = false;

        if (TextUtils.isEmpty(instance.getUsername())) {
            getView().setNameError(resProvider.getFieldRequiredError());
        } else if (TextUtils.isEmpty(instance.getEmail())) {
            getView().setEmailError(resProvider.getFieldRequiredError());
        } else if (instance.isPasswordProvided() && (TextUtils.isEmpty(instance.getPassword()))) {
            getView().setPasswordError(resProvider.getFieldRequiredError());
        } else if (TextUtils.isEmpty(instance.getPhoneNumber())) {
            getView().setPhoneNumberError(resProvider.getFieldRequiredError());
        } else if (TextUtils.isEmpty(instance.getGradeOfStudent())) {
            getView().setGradesError(resProvider.getSignupGradeError(instance.isParent()));
        } else {
            // The validator is built even when no password is provided, but its result is read
            // only when isPasswordProvided is true.
            FormValidator formValidator = new PasswordValidator(instance.getPassword());
            if (instance.isPasswordProvided() && (!formValidator.isValid())) {
                getView().setPasswordError(resProvider.getSignupPasswordError());
            } else {
                formValidator = new EmailValidator(instance.getEmail());
                if (!formValidator.isValid()) {
                    getView().setEmailError(resProvider.getSignupEmailError());
                } else {
                    success = true;
                }
            }
        }

        return success;
    }


    /*
    ********************
    ****Start Lifecycle callbacks*****
     ********************
    */

    @Override
    public void detachView() {
        // Clearing both listeners after the base detach stops later auth callbacks from updating a
        // view that is no longer attached.
        super.detachView();

        // Unregister from callbacks
        if (facebookAuthHelper != null) {
            facebookAuthHelper.setListener((FacebookAuthHelper.EventListener) null);
        }
        if (googleAuthHelper != null) {
            googleAuthHelper.setListener((GoogleAuthHelper.EventListener) null);
        }
    }

    /*
    ********************
    ****Start Helper Methods*****
     ********************
    */

    public void goToLogin(SignUpViewModel request) {
        // Records the login click in analytics, then hands the unsent request to the login screen.
        Log.vf(TAG, "::onGoToLogin::");
        analyticsTracker.accountExistsLoginClicked();
        getView().navigateToLoginScreen(request);
    }

    public void onStatusMessage(String message) {
    }

    /**
     * Records that the account-exists prompt was dismissed; nothing else changes.
     */
    public void trackSignupEvent() {
        analyticsTracker.accountExistsDismissClicked();
    }

    /**
     * Shows an error reported through the base presenter on the sign up form.
     *
     * @param errorMessage the message to show
     */
    @Override
    protected void showError(String errorMessage, Throwable t) {
        // Every error from the base presenter appears as the form's general error; the throwable
        // is not used.
        getView().setError(errorMessage);
    }

    /*
    ********************
    ****Start Aux clients*****
     ********************
    */

    class FacebookAuthHelperListener implements FacebookAuthHelper.EventListener {


        /**
         * Cancelling a Facebook login leaves token, source and form unchanged.
         */
        @Override
        public void onCancel() {


        }

        /**
         * Token and source are stored before the availability check, so they stay set even if that
         * check fails. A null token throws from inside the callback. first() handles only the
         * first availability answer and then ends the subscription.
         */
        @Override
        public void onSuccess(FacebookAuthHelper.Profile profile) {
            Log.vf(TAG, "::onFbauthSuccess:: profile = [" + profile + "]");
            if (profile.accessToken != null) {
                accessToken = profile.accessToken.getToken();
            } else {
                throw new NullPointerException("Access token for FB login is null");
            }
            source = SignUpViewModel.Source.FACEBOOK;

            subscriptions.add(signUpModel.checkAvailability(accessToken, source.name())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .first()
                    .subscribe(accountExists -> handleAccountCheck(profile, accountExists), SignupPresenter.this::handleError));
        }

        /**
         * When the account exists it navigates with a null parcel; otherwise it prefills only the
         * profile fields that are non-null. A null accountExists would throw NullPointerException
         * when unboxed in the if.
         */
        final void handleAccountCheck(FacebookAuthHelper.Profile profile, Boolean accountExists) {
            if (accountExists) {
                Log.vf(TAG, "Account already exists, signing in using FB access token.");
                getView().navigateToLoggedInScreen(null);
            } else {
                if (profile.email != null) {
                    getView().setEmail(profile.email);
                }

                if (profile.name != null) {
                    getView().setName(profile.name);
                }

                if (profile.gender != null) {
                    gender = SignUpViewModel.Gender.valueOf(profile.gender);
                }
            }
        }

        @Override
        public void onError() {
            // Logged as an error, and only the generic unknown-error text reaches the form.
            Log.ef(TAG, "::onFbAuthError::");
            getView().setError(resProvider.getUnknownError());
        }
    }

    /**
     * Mirrors the Facebook listener, but takes the token from the profile's accessToken string;
     * the idToken argument is not read.
     */
    class GoogleAuthHelperListener implements GoogleAuthHelper.EventListener {

        @Override
        public void onSignInStarted() {

        }

        @Override
        public void onSuccess(String idToken, GoogleAuthHelper.Profile profile) {
            if (profile.accessToken != null) {
                accessToken = profile.accessToken;
            } else {
                throw new NullPointerException("Access token for Google login is null");
            }

            source = SignUpViewModel.Source.GOOGLE;

            subscriptions.add(signUpModel.checkAvailability(accessToken, source.name())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .first()
                    .subscribe(accountExists -> handleAccountCheck(profile, accountExists), SignupPresenter.this::handleError
                    ));
        }

        /**
         * Same decision as the Facebook version: navigate with a null parcel if the account
         * exists, otherwise prefill the non-null name and email and set gender by exact constant
         * name.
         */
        private void handleAccountCheck(GoogleAuthHelper.Profile profile, Boolean accountExists) {
            Log.vf(TAG, "::Log in success:: %s", accountExists);
            if (accountExists) {
                Log.vf(TAG, "Account already exists, signing in using Google access token.");
                getView().navigateToLoggedInScreen(null);
            } else {
                if (profile.email != null) {
                    getView().setEmail(profile.email);
                }

                if (profile.name != null) {
                    getView().setName(profile.name);
                }

                if (profile.gender != null) {
                    gender = SignUpViewModel.Gender.valueOf(profile.gender);
                }
            }
        }

        @Override
        public void onFailure() {
            // Google failures show the same generic unknown error as Facebook failures.
            Log.ef(TAG, "::onGoogleAuthError::");
            getView().setError(resProvider.getUnknownError());
        }

        @Override
        public void onCancel() {
            // Cancellation is only logged; any token or source from an earlier social success
            // stays in place.
            Log.ef(TAG, "::onGoogleAuthCancelled::");
        }
    }
}
