/*
 * Contract between the sign-up screen and its data source. View exposes user actions as
 * Observables and receives field errors, values and navigation calls. Model fetches the grade
 * list, submits a SignUpViewModel and checks whether a username and email are available.
 */
package com.norsanix.android.ui.signup;

import com.norsanix.Utilities.RRPair;
import com.norsanix.android.engine.rest.authentication.SignupResponse;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.base.WaitLoadView;

import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public final class SignUp {
    public interface View extends WaitLoadView {

        /**
         * The two account types as fixed int values, PARENT = 0 and STUDENT = 1.
         */
        int PARENT = 0;
        int STUDENT = 1;

        Observable<Void> getFbSignUpObserver();

        Observable<Void> getGoogleSignUpObserver();

        void showStudentSignup();

        void showParentSignup();

        Observable<Integer> getParentStudentToggleObserver();

        void setGradesError(String message);

        void setGrades(List<String> grades);

        void setNameError(String message);

        void setPasswordError(String message);

        void setEmailError(String message);

        void setEmail(String email);

        void setName(String username);

        /**
         * Emits a Builder rather than a finished model, so the receiver can add fields such as
         * source or token before calling build.
         */
        Observable<SignUpViewModel.Builder> getSignUpObserver();

        String getPhoneNumber();

        void setPhoneNumber(String phoneNumber);

        void setPhoneNumberError(String msg);

        void setPhoneCountryCode(String s);

        void setPhoneCountryCodeError(String s);

        void navigateToLoginScreen(SignUpViewModel signUpViewModel);

        void showNavigateToLoginPrompt(String message, SignUpViewModel vm);

        void navigateToLoggedInScreen(UserParcel user);
    }

    public interface Model {
        Observable<List<String>> fetchGrades();

        /**
         * Pairs the submitted view model with the Retrofit Result, so the caller knows which
         * request a response belongs to. It can also inspect HTTP or network errors as data
         * instead of receiving them as stream errors.
         */
        Observable<RRPair<SignUpViewModel, Result<SignupResponse>>> signUp(SignUpViewModel signUpViewModel);

        Observable<Boolean> checkAvailability(String username, String email);

        String getCountryCode();
    }
}
