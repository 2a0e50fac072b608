/*
 * Broadcast receiver that asks the main service to start on every broadcast. For
 * phone-state-changed intents it then maps the EXTRA_STATE string to an
 * AppConstants.PhoneCallState and hands it to PhoneStateHandler. The service start request is made
 * even for a null intent or an intent with another action.
 */
package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;

public class PhoneStateReceiver  extends BroadcastReceiver {

    private final static String logTag = PhoneStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive");
        //start the service
        Intent serviceIntent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        serviceIntent.setPackage(ServerAddresses.PACKAGE_NAME);
        context.startService(serviceIntent);
        // Intents with any other action stop here, after the service start request.
        if(intent != null && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String extraState = null;
            AppConstants.PhoneCallState phoneState = null;
            if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            }
            // A missing extra or an unrecognised state string leaves phoneState null, so nothing
            // is passed on and the handler keeps its last value.
            if (extraState != null) {
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
                    phoneState = AppConstants.PhoneCallState.RINGING;
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
                    phoneState = AppConstants.PhoneCallState.IDLE;
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
                    phoneState = AppConstants.PhoneCallState.OFF_HOOK;
                }
                if (phoneState != null) {
                    PhoneStateHandler.getInstance().updatePhoneState(phoneState);
                }
            }
        }
    }
}
