/*
 * IntentService that takes each intent handed over by the wakeful receiver, asks the app's main
 * service to start, and then passes the intent to the GCM notification handler. Null intents are
 * ignored.
 */
package com.norsanix.android.platform;

import android.app.IntentService;
import android.content.Intent;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

public class GcmNotificationService extends IntentService {

    private IGcmNotificationHandler notificationHandler = GcmNotificationHandler.getInstance();

    private final static String logTag = GcmNotificationService.class.getSimpleName();

    public GcmNotificationService() {
        super("GcmNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {
            Log.d(logTag, "onHandleIntent: " + intent.toString());

            //start the service
            Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
            serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
            // The start request is asynchronous, so the handler may still find the start flag
            // false and buffer the intent.
            BaseApp.getAppContext().startService(serviceIntent);
            notificationHandler.onNewMessageFromGcm(intent);
        }
    }
}
