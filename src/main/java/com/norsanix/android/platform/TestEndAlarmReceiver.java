/*
 * Handles a test-end alarm broadcast. It asks for the app's service to start, then forwards the
 * attempt and test ids from the extras to TestAlarmHandler, which posts them now or defers them.
 */
package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

public class TestEndAlarmReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = TestEndAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive");
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        // The start is requested first; if the service is not up yet, the handler keeps the alarm
        // until the started event arrives.
        BaseApp.getAppContext().startService(serviceIntent);
        ITestAlarmHandler testAlarmHandler = TestAlarmHandler.getInstance();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getString yields null for a missing key, and null ids are forwarded unchanged.
            String attemptId = bundle.getString("attempt_id");
            String testId = bundle.getString("test_id");
            Log.d(LOG_TAG, "received attemptId: " + attemptId);
            testAlarmHandler.notifyTestEndAlarm(attemptId, testId);
        }
    }
}
