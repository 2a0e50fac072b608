/*
 * Runs Google sign-in for a FragmentActivity and turns the result into a Profile for an
 * EventListener. Call buildApiClient before the sign-in button is tapped, since startSignIn reads
 * apiClient. A tap launches the sign-in intent with request code 9001 and then reports
 * onSignInStarted. The host passes its activity results to onActivityResult, which combines the
 * signed-in account with the Plus person data. The client's connection follows the activity's
 * lifecycle, and each time it connects it signs out, so an account left from before is cleared.
 */
package com.norsanix.android.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.lang.ref.WeakReference;

public class GoogleAuthHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GoogleAuthHelper.class.getSimpleName();
    /**
     * Held weakly so the helper does not keep the activity alive. buildApiClient uses it without a
     * null check, so it must run while the activity exists.
     */
    private final WeakReference<Activity> activityRef;
    private EventListener listener;
    private Button signInButton;
    private GoogleApiClient apiClient;

    public GoogleAuthHelper(FragmentActivity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the Plus login and email scopes, plus a server auth code for the app's server
     * client id. The false flag means the code is not forced to come with a refresh token.
     */
    public void buildApiClient() {
        final Activity activity = activityRef.get();
        final GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.PLUS_LOGIN))
                .requestScopes(new Scope(Scopes.EMAIL))
                .requestServerAuthCode(activity.getString(R.string.server_client_id), false)
                .build();

        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // reports connection failures to this helper. The cast holds because the constructor only
        // accepts a FragmentActivity.
        this.apiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(((FragmentActivity) activity), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .addApi(Plus.API)
                .addConnectionCallbacks(this)
                .build();
    }

    public void setSignInButton(Button signInButton) {
        this.signInButton = signInButton;
        this.signInButton.setOnClickListener(this::startSignIn);
    }

    /**
     * The listener hears onSignInStarted only after the intent is launched. If the activity is
     * gone, a NullPointerException is thrown first and the listener is not called.
     */
    private void startSignIn(View view) {
        final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        if (activityRef.get() != null) {
            activityRef.get().startActivityForResult(signInIntent, 9001);
        } else {
            throw new NullPointerException("Activity reference is null.");
        }
        listener.onSignInStarted();
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 9001 is the request code used in startSignIn; results for any other code are ignored.
        if (requestCode == 9001) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Cancellation is checked first, so a cancelled result reports onCancel before the
            // sign-in result is looked at.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "G+ sign in  cancelled");
                listener.onCancel();
            } else if (signInResult != null && signInResult.isSuccess()) {
                GoogleSignInAccount account = signInResult.getSignInAccount();
                Log.d(TAG, "Sign in success for: " + account.getDisplayName());
                // The server auth code, not an access token, is what is passed on as both the
                // token and profile.accessToken.
                String authCode = account.getServerAuthCode();

                Log.d(TAG, "Auth Code received");
                // Reads the Plus person from the connected client, which is why buildApiClient
                // adds Plus.API. The display name and gender come from this person, while the
                // email comes from the account.
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
                Profile profile = new Profile();
                profile.accessToken = authCode;
                profile.email = account.getEmail();
                profile.name = currentPerson.getDisplayName();
                profile.gender = genderToString(currentPerson.getGender());
                listener.onSuccess(authCode, profile);
            } else {
                // On any unsuccessful, non-cancelled result the listener is told first, and then
                // any connected session is signed out.
                listener.onFailure();
                this.signOutIfConnected();
            }
        }
    }

    /**
     * Maps a Plus gender code to a SignUpViewModel.Gender name. For example, Person.Gender.FEMALE
     * gives "FEMALE", and any unlisted code gives "UNKNOWN".
     */
    private String genderToString(int gender) {
        String genderStr;
        switch (gender) {
            case Person.Gender.MALE:
                genderStr = SignUpViewModel.Gender.MALE.name();
                break;
            case Person.Gender.FEMALE:
                genderStr = SignUpViewModel.Gender.FEMALE.name();
                break;
            case Person.Gender.OTHER:
                genderStr = SignUpViewModel.Gender.OTHER.name();
                break;
            default:
                genderStr = SignUpViewModel.Gender.UNKNOWN.name();
                break;
        }
        return genderStr;
    }

    private void signOutIfConnected() {
        // signOut is sent only on a connected client; otherwise nothing is done.
        if (apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Signing out on every connection leaves no Google account signed in when the client comes up.
     */
    @Override
    public void onConnected(Bundle bundle) {
        signOutIfConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    public interface EventListener {
        void onSignInStarted();

        void onSuccess(String token, Profile profile);

        void onFailure();

        void onCancel();
    }

    /**
     * accessToken holds the server auth code taken from the signed-in account.
     */
    public static class Profile {
        public String accessToken;
        public String name;
        public String email;
        public String gender;

        @Override
        public String toString() {
            return "Profile{" +
                    "accessToken='" + accessToken + '\'' +
                    ", name='" + name + '\'' +
                    ", email='" + email + '\'' +
                    ", gender='" + gender + '\'' +
                    '}';
        }
    }
}
