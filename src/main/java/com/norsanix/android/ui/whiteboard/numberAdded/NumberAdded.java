/*
 * Groups the two contracts for the number-added dialog: the model hands a number to a callback,
 * and the view shows a message and closes.
 */
package com.norsanix.android.ui.whiteboard.numberAdded;

import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.whiteboard.events.Cab;

public final class NumberAdded {

    public interface View extends ContextWrapperView {
        void setMessage(String message);
        void close(View view);
    }

    public interface Model {
        void requestNumber(Cab<String> callback);
    }
}
