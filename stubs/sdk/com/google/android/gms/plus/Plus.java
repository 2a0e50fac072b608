// Stand-in for com.google.android.gms.plus.Plus (play-services-plus, not served): a plain sign-in
// profile service. Plus.API plugs into the served GoogleApiClient with a client that connects at
// once; PeopleApi gives the signed-in Google account's name as the person (gender unknown).
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {
    public static final class PlusOptions implements Api.ApiOptions.Optional {
    }

    public static final Api<PlusOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<PlusClient, PlusOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, PlusOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    // Settings, options, callbacks and the failure listener are all ignored; the
                    // client reports its connection only through connect's callbacks.
                    return new PlusClient(looper);
                }
            }, new Api.ClientKey<PlusClient>());

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            // The name comes from the last signed-in account rather than a Plus profile, and the
            // person returned is never null here; its name is null when no account has signed in.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
            final String name = account != null ? account.getDisplayName() : null;
            return new Person() {
                @Override public String getDisplayName() { return name; }

                // -1 matches none of the Person.Gender constants.
                @Override public int getGender() { return -1; }
            };
        }
    };

    private Plus() { }

    /** The local client: connects at once, needs no Play services binding. */
    static final class PlusClient implements Api.Client {
        private final Handler handler;
        private boolean connected;

        PlusClient(Looper looper) {
            handler = new Handler(looper);
        }

        /** Reports on the GoogleApiClient's own thread, as the client requires. */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            // Success is always reported, with no service binding, and is posted to the looper the
            // client was built with.
            handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS)));
        }

        @Override public void disconnect() { connected = false; }

        @Override public boolean isConnected() { return connected; }

        @Override public boolean isConnecting() { return false; }

        /**
         * Does nothing here; no remote service is ever obtained.
         */
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }

        @Override public boolean requiresSignIn() { return false; }

        /**
         * Sign-out completes at once, on the caller's thread.
         */
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }

        @Override public boolean requiresAccount() { return false; }

        @Override public boolean requiresGooglePlayServices() { return false; }

        @Override public boolean providesSignIn() { return false; }

        @Override public Intent getSignInIntent() { return null; }

        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }

        @Override public IBinder getServiceBrokerBinder() { return null; }

        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }

        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }

        @Override public int getMinApkVersion() { return 0; }

        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}
