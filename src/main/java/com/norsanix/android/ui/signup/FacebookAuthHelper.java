/*
 * Handles Facebook login through the SDK's LoginButton and hands the result to an EventListener as
 * a Profile. Call initFacebookSdk before setup, because setup registers its callback with the
 * CallbackManager that initFacebookSdk creates. The host screen must pass its activity results to
 * onActivityResult so the same manager can deliver them. A successful login starts an asynchronous
 * Graph "me" request, and its response is parsed into the Profile. Set the listener before the
 * button is used, since the callbacks call it without a null check.
 */
package com.norsanix.android.ui.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.norsanix.Utilities.logging.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthHelper {
    static final String TAG = FacebookAuthHelper.class.getSimpleName();
    /**
     * Package-private and assigned only through setListener; it is still null if setListener has
     * not run.
     */
    EventListener listener;
    /**
     * Null until initFacebookSdk runs, so setup and onActivityResult depend on that call coming
     * first.
     */
    private CallbackManager callbackManager;
    private Context context;

    public FacebookAuthHelper(Context context) {
        this.context = context;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Logging out right after SDK initialisation clears any session left on the device, so each
     * login through the button starts from a signed-out state.
     */
    public void initFacebookSdk() {
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
        callbackManager = CallbackManager.Factory.create();
    }

    public void setup(final LoginButton loginButton) {
        Log.vf(TAG, "::setup::");
        loginButton.setReadPermissions(Arrays.asList("public_profile,email"));

        // Each tap on the button reports onCancel to the listener.
        loginButton.setOnClickListener(
                this::onLoginClick
        );
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Only the login token is needed to build the request; the profile is assembled
                // later in onGraphResponse, once the request completes.
                final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (object, response) -> onGraphResponse(loginResult, object, response));

                Bundle bundle = new Bundle();
                // The "fields" parameter limits which user fields the Graph response carries.
                bundle.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(bundle);
                request.executeAsync();
            }

            final void onGraphResponse(final LoginResult loginResult, final JSONObject object, final GraphResponse response) {
                Log.vf(TAG, "::onSuccess:: response %s object: %s", response, object);
                final Profile profile = new Profile();
                // Fields are read from the response's JSON object, not from the callback's object
                // argument.
                final JSONObject responseObject = response.getJSONObject();
                // Fields are read in order, and a missing key throws at that point. For example,
                // if "email" is absent, userId, name and gender are filled but email and
                // accessToken stay null. The partly filled profile is still passed to onSuccess.
                try {
                    profile.userId = responseObject.getString("id");
                    profile.name = responseObject.getString("name");
                    // Upper-casing with a fixed locale turns "male" into "MALE", which matches the
                    // SignUpViewModel.Gender names on any device language.
                    profile.gender = responseObject.getString("gender").toUpperCase(Locale.US);
                    profile.email = responseObject.getString("email");
                    profile.accessToken = loginResult.getAccessToken();
                } catch (JSONException ex) {
                    Log.e(TAG, "", ex);
                }

                listener.onSuccess(profile);
            }

            @Override
            public void onCancel() {
                // A cancelled login is only logged; the listener is not told.
                Log.d(TAG, "Facebook: user cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
    }

    private void onLoginClick(final View view) {
        listener.onCancel();
    }

    /**
     * Must be called from the host's own onActivityResult, or the login result never reaches the
     * callback registered in setup.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.vf(TAG, "::onActivityResultDelegate:: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface EventListener {
        void onSuccess(Profile profile);

        void onError();

        void onCancel();
    }

    /**
     * A plain holder filled by onGraphResponse; any field may be null if parsing stopped early.
     */
    public static class Profile {
        public AccessToken accessToken;
        public String userId;
        public String email;
        public String name;
        public String gender;

        @Override
        public String toString() {
            return "Profile{" +
                    "accessToken=" + accessToken +
                    ", userId='" + userId + '\'' +
                    ", email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    ", gender='" + gender + '\'' +
                    '}';
        }
    }
}
