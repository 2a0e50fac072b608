package com.norsanix.android.ui.whiteboard.directCall;

import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.whiteboard.events.Cab;

/**
 * Contract interface between the Model, Presenter, and View for the functionality where we ask a user
 * to call a number via the dialer.
 *
 * <ul>
 *   <li>{@link Model} - supplies the number to call and opens the dialer. Never has a reference to the View.</li>
 *   <li>{@link View} - implemented by {@link DirectCallDialogFragment}</li>
 * </ul>
 */
public final class DirectCall {
    /**
     * Models report their results through a callback.
     */
    public interface Model {
        /**
         * The presenter treats a null number from this callback as no number to call, and only
         * offers a dismiss action.
         */
        void requestOtherUserNumber(Cab<String> callback);
        void dialNumber(String activeDirectCallNumber);
    }

    public interface View extends ContextWrapperView {
        void setMessage(String message);

        void setActionButtonText(String label);

        /**
         * Receives the view so the implementation can pass it on to its dismiss listener.
         */
        void close(View view);
    }
}
