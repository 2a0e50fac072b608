/*
 * Implements the add-contact model by exchanging local broadcasts with another component. Each
 * asynchronous operation sends a request action, then registers a single-use receiver for its
 * success and failure reply actions. The receiver unpacks the reply extras into the caller's
 * callback and unregisters itself. The status, toll-free and STD-code queries instead answer
 * synchronously from local state. Dependencies come from a Builder, and the session parcel
 * supplies the session id put on outgoing requests.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.sharedpreferences.session.SessionDataPersister;
import com.norsanix.android.ui.whiteboard.events.BinCab;
import com.norsanix.android.ui.whiteboard.events.Cab;
import com.norsanix.android.ui.whiteboard.model.ErrorHolder;

import java.util.List;

public class AddContactService implements AddContact.Model {

    private static final String TAG = AddContactService.class.getSimpleName();
    AppUtils appUtils;
    SessionParcel sessionParcel;
    SessionDataPersister sessionDataPersister;
    LocalBroadcastManager broadcastManager;

    public AddContactService(Builder builder) {
        appUtils = builder.appUtils;
        sessionDataPersister = builder.sessionDataPersister;
        sessionParcel = builder.sessionParcel;
        broadcastManager = builder.broadcastManager;
    }

    @Override
    public void checkDndStatus(Cab<Boolean> cab) {
        // Reads the persisted health-check flag for this session; the presenter stores the answer
        // as isCallRequested.
        boolean isHealthCheckDone = sessionDataPersister
                .isSessionHealthCheckDone(sessionParcel.getSessionId());
        cab.accept(isHealthCheckDone);
    }

    @Override
    public void isTollFreeEnabled(Cab<Boolean> cab) {
        // Answers false synchronously, so with this model the presenter follows the non-toll-free
        // branches of onTosUserChecked.
        cab.accept(false);
    }

    @Override
    public void loadStdCode(Cab<String> cab) {
        // The STD-code request is answered with the telephone number from appUtils.
        cab.accept(appUtils.getTelephoneNumber());
    }

    @Override
    public void loadContactNumbers(final Cab<List<Phone>> cab) {
        Intent i = new Intent("com.norsanix.session.ACTION_GET_STUDENT_ACTIVE_NUMBER");
        // The receiver is registered right after the request is sent, on the same call.
        broadcastManager.sendBroadcast(i);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_SUCCESS");
        intentFilter.addAction("com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_FAILURE");
        // A new receiver is created per call, listening for both outcomes. The finally block
        // passes it to broadcastManager.unregisterReceiver on every delivery, including a null or unmatched action.
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    Log.d(TAG, "onReceive: " + action);
                    if (action == null) {
                        return;
                    }
                    if (action.equalsIgnoreCase("com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_SUCCESS")) {
                        Bundle bundle = intent.getExtras();
                        // Success passes the parcelable list stored under the response key.
                        // Failure passes null, which the presenter treats as having no numbers.
                        cab.accept(bundle.getParcelableArrayList("add_in_session_contact_response_parcel"));
                    } else if (action.equalsIgnoreCase("com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_FAILURE")) {
                        cab.accept(null);
                    }
                } finally {
                    broadcastManager.unregisterReceiver(this);
                }
            }
        }, intentFilter);
    }

    @Override
    public void addContactNumber(String number, final BinCab<Phone, ErrorHolder<String, String>> binaryCallback) {
        Intent i = new Intent("com.norsanix.session.action.ADD_SESSION_CONTACT_NUMBER");
        // The number to add travels in this extra.
        i.putExtra("phoneNumber_to_add", number);
        broadcastManager.sendBroadcast(i);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_SUCCESS");
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_FAILURE");
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    Log.d(TAG, "onReceive: " + action);
                    if (action == null) {
                        return;
                    }
                    if (action.equalsIgnoreCase("com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_SUCCESS")) {
                        Bundle bundle = intent.getExtras();
                        // Success expects a Phone parcelable under the response key.
                        binaryCallback.onSuccess((Phone) bundle
                                .getParcelable("add_in_session_contact_response_parcel"));
                    } else if (action.equalsIgnoreCase("com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_FAILURE")) {
                        Bundle bundle = intent.getExtras();
                        String message = bundle.getString("message");
                        String errorCode = bundle.getString("error_code");
                        // A missing error code becomes "error_unknown", so the presenter's string
                        // switch always gets a non-null key and uses its default message. The
                        // message extra may still be null.
                        if (errorCode == null) {
                            errorCode = "error_unknown";
                        }
                        binaryCallback.onFailure(new ErrorHolder<>(errorCode, message));
                    }
                } finally {
                    broadcastManager.unregisterReceiver(this);
                }
            }
        }, intentFilter);

    }

    @Override
    public void requestTollFreeCall(String phoneNumber, final BinCab<Void, ErrorHolder<String, String>> binaryCallback) {
        Intent i = new Intent("com.norsanix.session.action.CONNECT_CS_CALL");
        i.putExtra("session_id", sessionParcel.getSessionId());
        broadcastManager.sendBroadcast(i);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_SUCCESS");
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_FAILURE");
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    // Unlike the other receivers, this switch matches actions case-sensitively. An
                    // unmatched action is ignored, but the finally block still unregisters the
                    // receiver.
                    switch (action) {
                        case "com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_SUCCESS":
                            binaryCallback.onSuccess(null);
                            break;
                        case "com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_FAILURE":
                            String errorCode = intent.getExtras().getString("error_code");
                            // The failure carries only the error_code extra, which may be null;
                            // the message part is always null here.
                            binaryCallback.onFailure(new ErrorHolder<>(errorCode, null));
                            break;
                        default:
                            break;
                    }
                } finally {
                    broadcastManager.unregisterReceiver(this);
                }
            }
        }, intentFilter);
    }

    @Override
    public Phone selectPrimaryPhone(List<Phone> phones) {
        if (phones != null) {
            for (Phone p : phones) {
                if (p.getIsActiveForCall()) {
                    return p;
                }
            }
        }
        return null;
    }


    @Override
    public void checkNumber(String number) {
        // Nothing is registered for a reply, so the caller gets no result from this request.
        Intent i = new Intent("com.norsanix.session.action.SEND_ACTIVE_NUMBER");
        i.putExtra("session_id", sessionParcel.getSessionId());
        i.putExtra("contact_number", number);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Fluent setters with no validation. An unset dependency stays null and is copied as null by
     * the AddContactService constructor.
     */
    public static final class Builder {
        private AppUtils appUtils;
        private SessionDataPersister sessionDataPersister;
        private SessionParcel sessionParcel;
        private LocalBroadcastManager broadcastManager;

        public Builder() {
        }


        public Builder setAppUtils(AppUtils val) {
            appUtils = val;
            return this;
        }

        public Builder setSessionDataPersister(SessionDataPersister val) {
            sessionDataPersister = val;
            return this;
        }

        public Builder setSessionParcel(SessionParcel val) {
            sessionParcel = val;
            return this;
        }

        public Builder setBroadcastManager(LocalBroadcastManager val) {
            broadcastManager = val;
            return this;
        }

    }
}
