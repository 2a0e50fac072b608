/*
 * Broadcast receiver that asks the main service to start and then forwards the session_id extra to
 * SessionAlarmHandler as a session-end alarm.
 */
package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

public class SessionEndAlarmReceiver extends BroadcastReceiver {

    private final static String logTag = SessionEndAlarmReceiver.class.getSimpleName();

    public SessionEndAlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive");
        //start the service
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        BaseApp.getAppContext().startService(serviceIntent);
        ISessionAlarmHandler sessionAlarmHandler = SessionAlarmHandler.getInstance();
        Bundle extras = intent.getExtras();
        // With no extras at all, nothing is forwarded. Otherwise delivery still depends on the
        // service start flag being set by the time notifySessionEndAlarm runs.
        if(extras != null) {
            // getLong returns 0 when the key is absent, so a bundle without session_id still
            // notifies, with id 0.
            Long sessionId = extras.getLong("session_id");
            Log.d(logTag, "received sessionId: "+ sessionId);
            sessionAlarmHandler.notifySessionEndAlarm(sessionId);
        }
    }
}
