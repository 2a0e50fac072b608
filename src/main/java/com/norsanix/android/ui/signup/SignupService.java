/*
 * Registers a new account and checks whether a social sign-in code already belongs to an account,
 * both through one REST client built in the constructor. signUp sends a flat JSON body, passes
 * each reply through handleSignupResult and emits the view model paired with the raw Result. A
 * successful sign-up posts the translated user details on the shared event bus, and the reply is
 * emitted only after a local login-success broadcast arrives. checkAvailability reports false for
 * an HTTP error; otherwise it posts the social user details and emits whether the next login
 * broadcast has the success action.
 */
package com.norsanix.android.ui.signup;

import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.CountryToPhonePrefix;
import com.norsanix.Utilities.RRPair;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.rxBroadcast.RxBroadcastSingle;
import com.norsanix.android.App;
import com.norsanix.android.engine.rest.RetrofitException;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.authentication.LoginRestInterface;
import com.norsanix.android.engine.rest.authentication.SignupResponse;
import com.norsanix.android.engine.rest.authentication.UserDataSocial;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;

import java.util.List;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class SignupService implements SignUp.Model {
    private static final String logTag = SignupService.class.getSimpleName();
    private LoginRestInterface loginService;
    /**
     * Process-wide bus; both flows post UserDetails here to start the login that the broadcasts
     * later report on.
     */
    IEventBus eventBus = EventBusImpl.getInstance();

    public SignupService() {
        loginService = ServiceGenerator.createRxService(LoginRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
    }

    @Override
    public Observable<RRPair<SignUpViewModel, Result<SignupResponse>>> signUp(SignUpViewModel viewModel) {

        // Keys with dots such as "locationInfo.city" are literal top-level keys, not nested
        // objects; the location fields and refererUrl are sent as explicit JSON null.
        JsonObject body = new JsonObject();
        body.addProperty("parentRegistration", viewModel.isParent());
        body.addProperty("role", UserRole.getRole());
        body.addProperty("email", viewModel.getEmail());
        body.addProperty("password", viewModel.getPassword());
        body.addProperty("firstName", viewModel.getUsername());
        body.addProperty("contactNumber", viewModel.getPhoneNumber());
        body.add("locationInfo.city", JsonNull.INSTANCE);
        body.add("locationInfo.state", JsonNull.INSTANCE);
        body.add("locationInfo.country", JsonNull.INSTANCE);
        // getGender() and getSource() must not be null, or name() throws before any request is
        // made.
        body.addProperty("gender", viewModel.getGender().name());
        body.addProperty("studentInfo.grade", viewModel.getGradeOfStudent());
        body.addProperty("socialSource", viewModel.getSource().name());
        body.addProperty("authToken", viewModel.getAuthToken());
        body.add("refererUrl", JsonNull.INSTANCE);
        body.addProperty("phoneCode", viewModel.getPhoneCountryCode());

        // Error replies also reach the map step, so the subscriber always receives the pair and
        // must inspect the Result itself.
        return loginService.signup(body)
                .flatMap(this::handleSignupResult)
                .map(result -> toRRPair(viewModel, result));
    }

    /**
     * A failure is either a transport or HTTP error, or a parsed body with a non-null error code;
     * short-circuiting means the body is cast only when isError() is false.
     */
    final Observable<Result> handleSignupResult(Result result) {
        Observable observable;
        if (result.isError() || ((SignupResponse) result.response().body()).getErrorCode() != null) {
            Log.ef(logTag, "::signup:: Error : %s", result.error());
            observable = Observable.just(result);
        } else {
            Log.df(logTag, "::signup:: Success : %s", result.response().body());
            UserDetails userDetails = DataTranslator.toUserDetailsFromSignup((SignupResponse) result.response().body());
            eventBus.post(userDetails);

            // Wait for the login success broadcast before reporting to the view
            observable = RxBroadcastSingle.fromLocalBroadcast(App.getAppContext(), new IntentFilter("com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS"))
                    .flatMap(res -> justResult(result, res));
        }
        return observable;
    }

    /**
     * The broadcast Intent is ignored; the broadcast only gates when the original Result is
     * re-emitted.
     */
    private static Observable justResult(Result result, Intent res) {
        return Observable.just(result);
    }

    private static RRPair toRRPair(SignUpViewModel viewModel, Result result) {
        return new RRPair(viewModel, result);
    }

    @Override
    public Observable<List<String>> fetchGrades() {
        // Completes at once without emitting any list.
        return Observable.empty();
    }

    @Override
    public Observable<Boolean> checkAvailability(String authCode, String source) {
        Log.vf(logTag, "::attemptSocialLogin:: authCode = [" + authCode + "], source = [" + source + "]");

        // Three outcomes follow: an HTTP-kind RetrofitException becomes false, meaning no account;
        // any other error is re-raised; a success is turned into UserDetails and resolved by the
        // login broadcast.
        JsonObject body = new JsonObject();
        body.addProperty("code", authCode);
        body.addProperty("source", source);

        // A reply that is not successful (e.g. NOT_REGISTERED) comes as an HTTP error and has no body: no account yet.
        return loginService.socialLoginObservable(body)
                .flatMap(res -> res.isError() && res.error() instanceof RetrofitException
                        && ((RetrofitException) res.error()).getKind() == RetrofitException.Kind.HTTP ? Observable.just(false)
                        : res.isError() ? Observable.<Boolean>error(res.error())
                        : Observable.just(res)
                                .map(SignupService::toUserDetails)
                                .flatMap(this::listenForLoginResult)
                                .map(SignupService::isLoginSuccessIntent));
    }

    /**
     * Only reached for non-error results, so the body is cast to UserDataSocial.
     */
    private static UserDetails toUserDetails(Result res) {
        return DataTranslator.toUserDetailsFromSocial(((UserDataSocial) res.response().body()));
    }

    /**
     * The filter holds both the success and the error action, so either outcome settles the wait;
     * the broadcast Observable is built before the details are posted.
     */
    private Observable<Intent> listenForLoginResult(UserDetails userDetails) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS");
        filter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_ERROR");
        Observable<Intent> intentObservable = RxBroadcastSingle
                .fromLocalBroadcast(App.getAppContext(), filter);
        eventBus.post(userDetails);

        return intentObservable;
    }

    /**
     * Example: an Intent with NOTIFY_LOGIN_ERROR yields false, and NOTIFY_LOGIN_SUCCESS yields
     * true.
     */
    private static Boolean isLoginSuccessIntent(Intent intent) {
        return intent.getAction().equals("com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS");
    }

    @Override
    public String getCountryCode() {
        // Maps the device's telephony country code to a dialling prefix using
        // CountryToPhonePrefix.
        return CountryToPhonePrefix.prefixFor(AppUtils.getTelephoneCountryCode(App.getAppContext()));
    }
}
