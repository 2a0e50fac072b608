/*
 * Handles a session-end alarm broadcast. It asks for the app's service to start, then passes the
 * session id from the intent extras to the shared session alarm handler.
 */
package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

public class SessionEndWarningReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = SessionEndWarningReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive");
        // The intent is limited to the app's own package. startService returns before the service
        // is actually running.
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        BaseApp.getAppContext().startService(serviceIntent);
        ISessionAlarmHandler sessionAlarmHandler = SessionAlarmHandler.getInstance();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getLong yields 0 when the extra is absent, so a bundle without session_id still
            // sends a notification, with id 0.
            Long sessionId = bundle.getLong("session_id");
            Log.d(LOG_TAG, "received sessionId: " + sessionId);
            sessionAlarmHandler.notifySessionEndWarning(sessionId);
        }
    }
}
