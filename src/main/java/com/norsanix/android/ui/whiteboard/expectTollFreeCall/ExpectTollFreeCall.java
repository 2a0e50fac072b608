package com.norsanix.android.ui.whiteboard.expectTollFreeCall;

import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.whiteboard.events.Cab;

/**
 * Contract interface between the Model, Presenter, and View for the functionality where we ask a user
 * to just expect a call from a toll-free number.
 *
 * <ul>
 *   <li>{@link Model} - supplies the number. Never has a reference to the View.</li>
 *   <li>{@link View} - implemented by {@link ExpectTollFreeCallDialogFragment}</li>
 * </ul>
 */
public final class ExpectTollFreeCall {
    /**
     * Models report their results through a callback.
     */
    public interface Model {
        /**
         * The callback must receive a non-null number. The presenter throws NullPointerException
         * on null.
         */
        void requestNumber(Cab<String> callback);
    }

    public interface View extends ContextWrapperView {
        void setMessage(String message);

        /**
         * Receives the view so the implementation can forward it to the dismiss listener.
         */
        void close(View view);
    }
}
