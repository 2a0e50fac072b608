/*
 * Drives the phone-number verification screen: an OTP arriving by SMS is filled into the view and,
 * while the wait has not timed out, submitted a second later; a code the user types is submitted
 * directly. A code must pass a length check before the model is called on an IO thread. The
 * response is handled on the main thread, where progress is dismissed and the result either shows
 * an error or marks the stored profile as verified. On success the updated profile is posted on
 * the event bus as user details and the view finishes with true. Resend follows the same
 * IO-then-main-thread path, and every subscription is added to the base presenter's subscriptions.
 */
package com.norsanix.android.ui.signup.verifyContact;

import android.os.SystemClock;

import com.norsanix.Utilities.TextUtils;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.IStudentResProvider;
import com.norsanix.android.engine.rest.authentication.ResendVerificationResponse;
import com.norsanix.android.engine.rest.authentication.VerifyContactResponse;
import com.norsanix.android.platform.SMSReceiver;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.sharedpreferences.authentication.IStudentProfilePreferenceReader;
import com.norsanix.android.sharedpreferences.authentication.IStudentProfilePreferenceWriter;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.Result;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerifyContactPresenter extends BasePresenter<VerifyContact.View>
{
    private final static String tag = VerifyContactPresenter.class.getSimpleName();

    private VerifyContact.Model model;
    private IStudentResProvider resProvider;
    private IStudentProfilePreferenceWriter profileWriter;
    private IStudentProfilePreferenceReader profileReader;
    private IEventBus eventBus;
    private final IAskDoubtAnalyticsTracker analyticsTracker;

    /**
     * Set by onWaitTimeout. Once true, OTPs that arrive by SMS are still filled into the view but
     * are no longer auto-submitted, and nothing in this class sets it back to false.
     */
    private boolean waitTimedOut = false;
    /**
     * Taken when the presenter is built; manual submissions report the seconds elapsed since then.
     */
    long startTime = SystemClock.uptimeMillis();

    public VerifyContactPresenter(VerifyContact.Model model, IStudentResProvider resProvider, IStudentProfilePreferenceWriter profileWriter,
                                  IStudentProfilePreferenceReader profileReader, IEventBus eventBus)
    {
        this.model = model;
        this.resProvider = resProvider;
        this.profileWriter = profileWriter;
        this.profileReader = profileReader;
        this.eventBus = eventBus;
        this.analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
    }

    @Override
    public void attachView(final VerifyContact.View view)
    {
        super.attachView(view);
        // Fill in the OTP read from SMS, then submit it after a short delay unless the wait has timed out
        subscriptions.add(SMSReceiver.getOTPObservable().observeOn(AndroidSchedulers.mainThread())
                                   .doOnNext(s -> fillOtp(s))
                                   .filter(s -> isTimedOut(s)).delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(s -> autoSubmit(s), t -> handleError(t)));
    }

    final void fillOtp(final String s){
        getView().setOTP(s);
    }

    /**
     * The parameter is unused; the OTP passes only while waitTimedOut is false.
     */
    private Boolean isTimedOut(final String s) {
        return !waitTimedOut;
    }

    private void autoSubmit(final String s)
    {
        // Flagged as auto-verified so that no manual-entry analytics event is sent.
        submitCode(s, true);
    }

    public boolean canGoBack()
    {
        return false;
    }

    public void skipVerification()
    {
        Log.vf(tag, "::onSkipVerification::");
        analyticsTracker.verificationSkipClicked();
        // false tells the view that verification was not completed; a successful verify passes
        // true.
        getView().finish(false);
    }

    @Override
    protected void showError(String err, Throwable e)
    {
        getView().setError(err);
    }

    public void onSubmitCode(final String code)
    {
        Log.vf(tag, "::onSubmitCode:: Code: %s", code);
        submitCode(code, false);
    }

    private void submitCode(final String code, final boolean autoVerified)
    {
        if(!autoVerified)
            analyticsTracker.verificationCodeEnteredManually((int) (SystemClock.uptimeMillis() - startTime)/1000);
        verifyCode(code);
    }

    private void verifyCode(final String code)
    {
        // An invalid code has already set an error in isValidCode, so no request is made.
        if(isValidCode(code))
        {
            getView().showProgress(resProvider.getVerifyContactMessage(), false);
            // The request runs on an IO thread and the result is observed on the main thread.
            // Progress is dismissed for each result before handleVerifyResult runs, and stream
            // errors go to handleError.
            subscriptions.add(model.verifyContact(code)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(r -> hideVerifyProgress(r))
                    .subscribe(r -> handleVerifyResult(r), t -> handleError(t)));
        }
    }

    private void hideVerifyProgress(Result r) {
        getView().dismissProgress();
    }

    private boolean isValidCode(final String code)
    {
        // Rejects null or empty codes and any code shorter than five characters: "1234" fails and
        // "12345" passes. There is no upper bound and no digit check.
        if(TextUtils.isEmpty(code) || code.length() < 5)
        {
            getView().setError(resProvider.getVerifyOtpError());
            return false;
        }
        else
            return true;
    }

    public void resendCode()
    {
        Log.vf(tag, "::onResendCode::");
        analyticsTracker.resendCodeClicked();
        getView().showProgress(resProvider.getResendCodeMessage(), true);
        // Unlike verify, the progress for resend is dismissed inside handleResendResult.
        subscriptions.add(model.resendVerification().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                   .filter(r -> isResendComplete(r))
                                   .subscribe(r -> handleResendResult(r), t -> handleError(t)));
    }

    /**
     * Lets through transport errors and every response; a null body is reported by
     * handleResendResult.
     */
    private static Boolean isResendComplete(final Result r) {
        return r.isError() || r.response() != null;
    }

    private void handleVerifyResult(final Result r)
    {
        // Result.isError covers transport failures only. HTTP responses of any status fall
        // through, and a non-success status yields a null body, which shows the unknown-error
        // message.
        if (r.isError())
            handleError(r.error());
        else
        {
            final VerifyContactResponse response = (VerifyContactResponse)r.response().body();
            Log.vf(tag, "::verifyContact:: %s", response);
            if (response == null)
                getView().setError(resProvider.getUnknownError());
            else if (response.errorCode != null)
                getView().setError(response.message);
            else if (response.verified)
            {
                // The stored profile is read, flagged as verified and written back before it is
                // translated, so the persisted copy matches the details posted on the bus.
                UserProfile profile = profileReader.getUserProfile();
                profile.setIsContactNumberVerified(true);
                profileWriter.writeUserProfile(profile);
                UserDetails userDetails = DataTranslator.toUserDetailsFromProfile(profile);
                eventBus.post(userDetails);
                getView().finish(true);
            }
            else
                getView().setError(resProvider.getContactVerificationError());
        }
    }

    private void handleResendResult(final Result r)
    {
        getView().dismissProgress();
        if(r.isError())
            handleError(r.error());
        else
        {
            final ResendVerificationResponse response = (ResendVerificationResponse)r.response().body();
            // The checks run in the same order as for verify, except that the server's errorCode
            // itself is shown rather than its message.
            if (response == null)
                getView().setError(resProvider.getUnknownError());
            else if (response.errorCode != null)
                getView().setError(response.errorCode);
            else
                getView().onResendSuccess();
        }
    }

    public void onWaitTimeout(){
        Log.vf(tag, "::onWaitTimeout::");
        waitTimedOut = true;
    }

}
