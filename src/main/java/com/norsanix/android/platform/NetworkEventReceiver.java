/*
 * Broadcast receiver that, for every broadcast it gets, asks the main service to start and then
 * schedules a connectivity refresh on the shared handler.
 */
package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsanix.Utilities.ServerAddresses;

public class NetworkEventReceiver extends BroadcastReceiver {

    INetworkConnectionHandler connectionHandler;

    public NetworkEventReceiver() {
        this.connectionHandler = NetworkConnectionHandler.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //start the service
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        context.startService(serviceIntent);
        // The receiver's own context is passed on, and the refresh itself runs later on the
        // business thread.
        connectionHandler.updateNetworkConnectivityStatus(context);
    }
}
