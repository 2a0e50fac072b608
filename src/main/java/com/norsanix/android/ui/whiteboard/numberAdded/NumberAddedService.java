/*
 * Model that keeps the number given at construction and passes it straight to the callback,
 * synchronously, on each request.
 */
package com.norsanix.android.ui.whiteboard.numberAdded;

import com.norsanix.android.ui.whiteboard.events.Cab;

public class NumberAddedService implements NumberAdded.Model {

    String number;

    public NumberAddedService(final String number) {
        this.number = number;
    }

    @Override
    public void requestNumber(final Cab<String> callback) {
        callback.accept(number);
    }
}
