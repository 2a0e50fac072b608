/*
 * Tracks whether the device is on a call as one boolean, read through IPhoneState. onStart seeds
 * it from TelephonyManager's current call state. Later changes come in through updatePhoneState
 * from PhoneStateReceiver and are applied on the business thread. Ringing and off-hook both count
 * as being on a call, and idle does not.
 */
package com.norsanix.android.platform;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.platform.IPhoneState;

public class PhoneStateHandler implements IPhoneStateHandler, IPlatform, IPhoneState {


    private final static String logTag = PhoneStateHandler.class.getSimpleName();

    private boolean onPhoneCall = false;

    private static PhoneStateHandler sharedInstance = new PhoneStateHandler();

    private IEventBus eventBus = EventBusImpl.getInstance();
    private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    private PhoneStateHandler() {

    }

    @Override
    public boolean isOnPhoneCall() {
        return onPhoneCall;
    }

    @Override
    public void updatePhoneState(final AppConstants.PhoneCallState phoneState) {
        // The write happens later on the business thread, so isOnPhoneCall can still return the
        // old value right after this call.
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // Any other value, including null, sets the flag false: IDLE gives false and
                // RINGING gives true.
                if (AppConstants.PhoneCallState.OFF_HOOK.equals(phoneState)
                        || AppConstants.PhoneCallState.RINGING.equals(phoneState)) {
                    onPhoneCall = true;
                } else {
                    onPhoneCall = false;
                }
            }
        });
    }

    public static PhoneStateHandler getInstance() {
        return sharedInstance;
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        eventBus.register(this);
        TelephonyManager manager = (TelephonyManager) BaseApp.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // If the service is unavailable, the flag keeps its default of false.
        if(manager != null) {
            // Call states other than these three leave the flag unchanged.
            switch (manager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    //no call
                    onPhoneCall = false;
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    //picked up call
                    onPhoneCall = true;
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    //call ringing
                    onPhoneCall = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        eventBus.unregister(this);
    }
}
