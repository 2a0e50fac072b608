package com.norsanix.mock.ui.signup;

import com.norsanix.Utilities.RRPair;
import com.norsanix.android.engine.rest.authentication.SignupResponse;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoService;
import com.norsanix.android.ui.signup.SignUp;
import com.norsanix.android.ui.signup.SignUpViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Wraps the real sign-up model. Everything goes to the wrapped model except the grades, which the
 * real model does not supply: they are the grades of the visible boards (askadoubt/boards),
 * fetched off the main thread.
 */
public class MockSignupService implements SignUp.Model {

    private final SignUp.Model delegate;

    public MockSignupService(SignUp.Model delegate) {
        this.delegate = delegate;
    }

    @Override
    public Observable<List<String>> fetchGrades() {
        return new GradeInfoService().getGradeSubjects()
                .map(gradeSubjects -> (List<String>) new ArrayList<>(gradeSubjects.keySet()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RRPair<SignUpViewModel, Result<SignupResponse>>> signUp(SignUpViewModel signUpViewModel) {
        return delegate.signUp(signUpViewModel);
    }

    @Override
    public Observable<Boolean> checkAvailability(String username, String email) {
        return delegate.checkAvailability(username, email);
    }

    @Override
    public String getCountryCode() {
        return delegate.getCountryCode();
    }
}
