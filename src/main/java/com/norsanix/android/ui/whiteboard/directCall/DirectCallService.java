/*
 * Hands the contact number given at construction to the presenter and passes dialing on to
 * AppUtils.showDialer.
 */
package com.norsanix.android.ui.whiteboard.directCall;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.android.ui.whiteboard.events.Cab;

public class DirectCallService implements DirectCall.Model {
    String number;
    AppUtils appUtils;

    public DirectCallService(AppUtils appUtils, String activeContact) {
        this.appUtils = appUtils;
        this.number = activeContact;
    }

    @Override
    public void requestOtherUserNumber(Cab<String> callback) {
        // Calls back at once on the caller's thread, passing the constructor value unchanged.
        callback.accept(number);
    }

    @Override
    public void dialNumber(String activeDirectCallNumber) {
        appUtils.showDialer(activeDirectCallNumber);
    }
}
