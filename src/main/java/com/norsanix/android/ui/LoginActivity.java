/*
 * Collects an email and password, or a Facebook or Google token, and sends it as a login request
 * over the app-local broadcast manager. The result arrives as one of three result actions. onStart
 * registers the result receiver and onStop removes it, so a result broadcast while the screen is
 * stopped is not received here. Forgot-password skips broadcasts and calls the REST service
 * through an Rx subscription, which onDestroy unsubscribes. onActivityResult forwards to both auth
 * helpers, because each sign-in flow returns through this activity's results.
 */
package com.norsanix.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.authentication.ForgotPasswordResponse;
import com.norsanix.android.engine.rest.authentication.LoginRestInterface;
import com.norsanix.android.ui.base.BaseActivity;
import com.norsanix.android.ui.signup.FacebookAuthHelper;
import com.norsanix.android.ui.signup.GoogleAuthHelper;
import com.norsanix.student.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Log-in screen. Email/password goes out as the LOGIN action and a Facebook or Google token as
 * SOCIAL_LOGIN; the answer comes back as NOTIFY_LOGIN_SUCCESS, NOTIFY_LOGIN_ERROR or
 * NOTIFY_UNAUTHORIZED_ERROR. On success LoginDelegate routes on (a "doubt" extra is carried over).
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Bound in onCreate; login and forgotPassword read the email field, and login also reads the
     * password field.
     */
    EditText etEmail;
    EditText etPswd;

    /**
     * Created before setContentView so its SDK initialisation can run first; also receives
     * activity results.
     */
    private FacebookAuthHelper facebookAuthHelper;
    private GoogleAuthHelper googleAuthHelper;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Rebuilt on every onStart and unregistered in onStop, so registrations stay paired one to
     * one.
     */
    private BroadcastReceiver receiver;
    /**
     * Stays null until forgotPassword runs; onDestroy checks for that.
     */
    private Subscription forgotPasswordSubscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * The email field is prefilled with the given address.
     */
    public static Intent createIntentWithEmail(Context context, String email) {
        // The "email" extra is read back in onCreate to prefill the email field.
        Intent intent = createIntent(context);
        intent.putExtra("email", email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialised before the layout's LoginButton is inflated.
        facebookAuthHelper = new FacebookAuthHelper(this);
        facebookAuthHelper.initFacebookSdk();
        setContentView(R.layout.activity_login);
        // The same manager carries the outgoing login requests and the incoming result actions.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        etEmail = (EditText) findViewById(R.id.et_email);
        etPswd = (EditText) findViewById(R.id.et_pswd);
        // The field is prefilled only on first creation; after recreation the EditText restores
        // whatever the user typed, and the extra must not overwrite it.
        if (savedInstanceState == null && getIntent().hasExtra("email")) {
            etEmail.setText(getIntent().getStringExtra("email"));
        }

        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.btn_forgot_password).setOnClickListener(v -> forgotPassword());

        // Hands the layout's Facebook button to the helper, which runs the Facebook sign-in flow
        // and reports back through the listener set next.
        facebookAuthHelper.setup((LoginButton) findViewById(R.id.btn_facebook_login));
        facebookAuthHelper.setListener(new FacebookAuthHelper.EventListener() {
            @Override
            public void onSuccess(FacebookAuthHelper.Profile profile) {
                // The Facebook access token string goes out as the "authcode" extra, tagged with
                // the FACEBOOK source name.
                socialLogin(profile.accessToken.getToken(), AppConstants.SocialSource.FACEBOOK.toString());
            }

            @Override
            public void onError() {
                showMessageDialog(getString(R.string.error_unknown));
            }

            // A cancel needs no reaction, because no progress dialog is up until socialLogin runs.
            @Override
            public void onCancel() {
            }
        });

        googleAuthHelper = new GoogleAuthHelper(this);
        // The API client is built before the sign-in button is attached.
        googleAuthHelper.buildApiClient();
        googleAuthHelper.setSignInButton((Button) findViewById(R.id.btn_google_login));
        googleAuthHelper.setListener(new GoogleAuthHelper.EventListener() {
            @Override
            public void onSignInStarted() {
            }

            @Override
            public void onSuccess(String token, GoogleAuthHelper.Profile profile) {
                // The Google profile's accessToken is sent, not the separate token argument.
                socialLogin(profile.accessToken, AppConstants.SocialSource.GOOGLE.toString());
            }

            @Override
            public void onFailure() {
                showMessageDialog(getString(R.string.error_unknown));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // These three actions are the only ones onLoginResult handles, and its switch relies on
        // that.
        filter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS");
        filter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_ERROR");
        filter.addAction("com.norsanix.authentication.action.NOTIFY_UNAUTHORIZED_ERROR");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLoginResult(intent);
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (forgotPasswordSubscription != null) {
            forgotPasswordSubscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to both helpers in turn.
        facebookAuthHelper.onActivityResult(requestCode, resultCode, data);
        googleAuthHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        // The email is trimmed but the password is not, so spaces inside the password are sent as
        // typed.
        String email = etEmail.getText().toString().trim();
        String password = etPswd.getText().toString();
        // The email is checked first; if both fields are empty, only the email field shows the
        // error.
        if (TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.error_field_required));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPswd.setError(getString(R.string.error_field_required));
            return;
        }
        // The progress dialog stays up until onLoginResult dismisses it when any result action
        // arrives.
        showProgress(null);
        Intent intent = new Intent("com.norsanix.authentication.action.LOGIN");
        intent.putExtra("user_name", email);
        intent.putExtra("password", password);
        // The caller's role goes with both kinds of request.
        intent.putExtra("role", UserRole.getRole());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void socialLogin(String authCode, String source) {
        Log.vf(TAG, "::socialLogin:: source = [" + source + "]");
        // The progress dialog is shown before the request leaves, and onLoginResult hides it.
        showProgress(null);
        Intent intent = new Intent("com.norsanix.authentication.action.SOCIAL_LOGIN");
        intent.putExtra("authcode", authCode);
        intent.putExtra("source", source);
        intent.putExtra("role", UserRole.getRole());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void onLoginResult(Intent intent) {
        Log.vf(TAG, "::onLoginResult:: %s", intent.getAction());
        // The dialog is dismissed for every result action before the branch is chosen.
        dismissProgress();
        switch (intent.getAction()) {
            case "com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS":
                // On success the delegate routes onward, and this screen finishes so that back
                // does not return to it.
                new LoginDelegate(this).onLoginSuccess();
                finish();
                break;
            case "com.norsanix.authentication.action.NOTIFY_LOGIN_ERROR":
                String message = intent.getStringExtra("login_error_message");
                // The server text is shown if present; otherwise the generic unknown-error string
                // is used.
                showMessageDialog(message != null ? message : getString(R.string.error_unknown));
                break;
            // Given the receiver's filter, only NOTIFY_UNAUTHORIZED_ERROR can reach this branch.
            default:
                showMessageDialog(getString(R.string.unauthorised_signin_msg));
                break;
        }
    }

    /**
     * Sends user/forgotPassword for the typed email and shows the server's message.
     */
    private void forgotPassword() {
        String email = etEmail.getText().toString().trim();
        // Only the email is needed, so the password field is not checked here.
        if (TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.error_field_required));
            return;
        }
        showProgress(null);
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        // The call runs on the io scheduler and delivers on the main thread, so both callbacks can
        // touch dialogs directly.
        forgotPasswordSubscription = ServiceGenerator
                .createRxService(LoginRestInterface.class, ServerAddresses.PLATFORM_BASE_URL)
                .forgotPassword(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onForgotPasswordResponse, this::onForgotPasswordError);
    }

    /**
     * The result is picked in order: a server message, then an error code, then the default sent
     * text. For example, a response with only errorCode set shows that code.
     */
    private void onForgotPasswordResponse(ForgotPasswordResponse response) {
        dismissProgress();
        if (response.message != null) {
            showMessageDialog(response.message);
        } else if (response.errorCode != null) {
            showMessageDialog(response.errorCode);
        } else {
            showMessageDialog(getString(R.string.message_forgot_password_sent));
        }
    }

    private void onForgotPasswordError(Throwable t) {
        // A transport or parsing failure lands here and is shown as a network error.
        Log.e(TAG, "forgotPassword", t);
        dismissProgress();
        showMessageDialog(getString(R.string.network_error));
    }
}
