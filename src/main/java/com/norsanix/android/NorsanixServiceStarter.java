/*
 * Receives broadcasts and starts the background service for each one.
 */
package com.norsanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;

/**
 * Starts NorsanixService on every broadcast it receives; the intent's action is not inspected.
 */
public class NorsanixServiceStarter extends BroadcastReceiver {

	private static final String TAG = NorsanixServiceStarter.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "starting norsanix service");
        // The action names the service, and setPackage makes the intent explicit, which newer
        // Android versions require for startService.
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        context.startService(serviceIntent);
    }
}
