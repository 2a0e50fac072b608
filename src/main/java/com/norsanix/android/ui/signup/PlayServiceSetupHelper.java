/*
 * Checks that Google Play services is usable before sign-up, and always reports the installed
 * services' version name to the listener first. If services are unavailable but the user can fix
 * this, it shows the platform error dialog with request code 9000. That dialog cannot be closed by
 * touching outside it; the back key dismisses it and tells the listener. A separate call sends the
 * app's version code as a local broadcast.
 */
package com.norsanix.android.ui.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

public class PlayServiceSetupHelper {
    private static final String TAG = PlayServiceSetupHelper.class.getSimpleName();
    private Activity activity;
    private GoogleApiAvailability availability;
    private EventListener listener;
    private Dialog dialog;

    public PlayServiceSetupHelper(Activity activity, final GoogleApiAvailability availability, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.availability = availability;
    }

    public boolean checkAvailability() {
        // Any result other than ConnectionResult.SUCCESS makes checkAvailability return false.
        int version = this.availability.isGooglePlayServicesAvailable(BaseApp.getAppContext());
        String playServiceVersionName;
        try {
            // The version name is looked up whatever the availability result; if the package is
            // not installed, a fixed text is reported instead.
            playServiceVersionName = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            Log.d(TAG, "playServiceVersionName: " + playServiceVersionName);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.getMessage());
            playServiceVersionName = "play service not found";
        }
        this.listener.onVersionResolved(playServiceVersionName);

        if (ConnectionResult.SUCCESS != version) {
            if (this.availability.isUserResolvableError(version)) {
                // The dialog is kept in a field so onKey can dismiss it and isDialogShowing can
                // report it.
                dialog = availability.getErrorDialog(activity, version, 9000);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(this::onKey);
                dialog.show();
                dialog.setOnDismissListener(PlayServiceSetupHelper::onDismiss);
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false, so the key event still goes on to the dialog's normal handling after back has
     * been handled here.
     */
    final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.dialog.dismiss();
            listener.onDialogCancelled();
        }
        return false;
    }

    static void onDismiss(final DialogInterface dialog) {
        Log.i(TAG, "onDismiss");
    }

    /**
     * True once any error dialog has been created. It stays true after dismissal because the field
     * is never cleared.
     */
    public boolean isDialogShowing() {
        return dialog != null;
    }

    public void sendServiceRegisteredBroadcast() {
        // Receivers must register for this exact action on LocalBroadcastManager in the same
        // process; the app version code travels under "app_version".
        final Intent intent = new Intent("com.norsanix.authentication.action.PLAY_SERVICE_REG");
        Bundle bundle = new Bundle();
        bundle.putInt("app_version", new AppUtils(activity).getAppVersionCode());
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

    }

    public interface EventListener {
        void onDialogCancelled();

        void onVersionResolved(String playServiceVersionName);
    }
}
