package com.norsanix.android.ui.whiteboard.dndWhitelist;

import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.whiteboard.events.Cab;

/**
 * Contract interface between the Model, Presenter, and View for the functionality where certain
 * callers are whitelisted from the DND list.
 *
 * <ul>
 *   <li>{@link Model} - supplies the number, reports whether it is whitelisted and opens the dialer.
 *   Never has a reference to the View.</li>
 *   <li>{@link View} - implemented by {@link DndWhitelistDialogFragment}</li>
 * </ul>
 */
public final class DndWhitelistNumber {
    /**
     * Models report their results through a callback.
     */
    public interface Model {
        /**
         * Supplies the number that is shown in the message and later dialled.
         */
        void requestOwnNumber(Cab<String> callback);
        /**
         * Reports whether the device matches the whitelisted number. The presenter unboxes the
         * value, so the callback must not receive null.
         */
        void isDndWhitelisted(Cab<Boolean> callback);
        void dialNumber(String number);
    }

    public interface View extends ContextWrapperView {
        void setMessage(String message);

        void setCallButtonText(String callButtonText);

        void close(View view);
    }
}
