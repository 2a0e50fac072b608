package com.norsanix.android.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;

public class GcmNotificationReceiver extends WakefulBroadcastReceiver {

    private final static String logTag = GcmNotificationReceiver.class.getSimpleName();

    IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Handed to the business thread so onReceive returns at once. goAsync keeps the broadcast
        // open until the service has been started holding its wake lock.
        final PendingResult pendingResult = goAsync();
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "onReceive");

                // Retargets the same intent, with its GCM extras, to GcmNotificationService in
                // this package. It is started holding a wake lock.
                ComponentName comp = new ComponentName(context.getPackageName(),
                        GcmNotificationService.class.getName());

                // Start service and provide it a WakeLock.
                startWakefulService(context, (intent.setComponent(comp)));
                pendingResult.finish();
            }
        });

    }
}
