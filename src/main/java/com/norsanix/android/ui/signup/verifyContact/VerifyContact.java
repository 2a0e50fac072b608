/*
 * Contract between the contact-verification screen and its data source: the view closes with a
 * verified flag, shows a received code and confirms a resend, while the model submits a code or
 * requests a resend, each as an Observable of a Retrofit Result.
 */
package com.norsanix.android.ui.signup.verifyContact;

import com.norsanix.android.engine.rest.authentication.ResendVerificationResponse;
import com.norsanix.android.engine.rest.authentication.VerifyContactResponse;
import com.norsanix.android.ui.base.WaitLoadView;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public final class VerifyContact {

    public interface View extends WaitLoadView {
        void finish(boolean isVerified);

        void setOTP(String otp);

        void onResendSuccess();
    }

    public interface Model {
        Observable<Result<VerifyContactResponse>> verifyContact(String code);

        Observable<Result<ResendVerificationResponse>> resendVerification();
    }
}
