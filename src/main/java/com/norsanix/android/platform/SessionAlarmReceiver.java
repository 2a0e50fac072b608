package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

public class SessionAlarmReceiver extends BroadcastReceiver {

    private final static String logTag = SessionAlarmReceiver.class.getSimpleName();

    public SessionAlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive");
        //start the service
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        // startService is asynchronous; if isNorsanixServiceStarted is still false when the notify
        // call runs, the alarm is dropped.
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        BaseApp.getAppContext().startService(serviceIntent);
        SessionAlarmHandler.getInstance().notifySessionAlarm();
    }
}
