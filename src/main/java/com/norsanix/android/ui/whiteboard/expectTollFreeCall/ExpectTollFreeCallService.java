/*
 * Returns the number given at construction to each requester, synchronously and unchanged.
 */
package com.norsanix.android.ui.whiteboard.expectTollFreeCall;

import com.norsanix.android.ui.whiteboard.events.Cab;

public class ExpectTollFreeCallService implements ExpectTollFreeCall.Model {
    String number;

    public ExpectTollFreeCallService(String activeContactNumber) {
        number = activeContactNumber;
    }

    @Override
    public void requestNumber(Cab<String> callback) {
        callback.accept(number);
    }
}
