package com.norsanix.android.ui.whiteboard.addcontact;

import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.whiteboard.events.BinCab;
import com.norsanix.android.ui.whiteboard.events.Cab;
import com.norsanix.android.ui.whiteboard.model.ErrorHolder;

import java.util.List;

/**
 * The type Add contact.
 */
public final class AddContact {

    /**
     * The interface View.
     */
    public interface View extends ContextWrapperView {
        /**
         * Navigate to expect toll free call.
         *
         * @param message the message
         */
        void navigateToExpectTollFreeCall(String message);

        /**
         * Navigate to dnd whitelist view.
         *
         * @param message the message
         */
        void navigateToDNDWhitelistView(String message);

        /**
         * Navigate to number add success view.
         *
         * @param phone      the phone
         */
        void navigateToNumberAddSuccessView(Phone phone);

        /**
         * Navigate to toll free call failure view.
         *
         * @param message the message
         */
        void navigateToTollFreeCallFailureView(String message);

        /**
         * Show add contact view for tos user.
         *
         * @param fullNumber the full number
         */
        void showAddContactViewForTOSUser(String fullNumber);

        /**
         * Show choose contact number before toll free call.
         *
         * @param numbers the numbers
         */
        void showChooseContactNumberBeforeTollFreeCall(List<Phone> numbers);

        /**
         * Show error number invalid.
         *
         * @param msg the msg
         */
        void showErrorNumberInvalid(String msg);

        /**
         * Show error number already added.
         *
         * @param msg the msg
         */
        void showErrorNumberAlreadyAdded(String msg);

        /**
         * Show error.
         *
         * @param message the message
         */
        void showError(String message);

        /**
         * Clear contact.
         */
        void clearContact();

        /**
         * Show number added success.
         *
         * @param msg the msg
         */
        void showNumberAddedSuccess(String msg);

        /**
         * Enable action buttons.
         */
        void enableActionButtons();

        /**
         * Disable action buttons.
         */
        void disableActionButtons();

        /**
         * Enable continue.
         *
         * @param b the b
         */
        void enableContinue(boolean b);

        /**
         * Sets continue button text.
         *
         * @param primaryActionText the primary action text
         */
        void setContinueButtonText(String primaryActionText);

        /**
         * Gets contact number.
         *
         * @return the contact number
         */
        String getContactNumber();

        /**
         * Gets current edit number.
         *
         * @return the current edit number
         */
        String getCurrentEditNumber();

        /**
         * Close.
         *
         * @param view the view
         */
        void close(View view);

        /**
         * Show progress.
         *
         * @param message the message
         */
        void showProgress(String message);

        /**
         * Dismiss progress.
         */
        void dismissProgress();

        /**
         * Enable back.
         */
        void enableBack();

        /**
         * Disable back.
         */
        void disableBack();

        /**
         * Hide spinner.
         */
        void hideSpinner();

        /**
         * Gets contact number spinner.
         *
         * @return the contact number spinner
         */
        String getContactNumberSpinner();

        /**
         * Gets contact number editable.
         *
         * @return the contact number editable
         */
        String getContactNumberEditable();

        /**
         * Is landline selected boolean.
         *
         * @return the boolean
         */
        boolean isLandlineSelected();

        /**
         * Gets std code.
         *
         * @return the std code
         */
        String getStdCode();
    }

    /**
     * The interface Model.
     */
    public interface Model {

        /**
         * Load contact numbers.
         *
         * @param loadNumbersCallback the load numbers callback
         */
        void loadContactNumbers(Cab<List<Phone>> loadNumbersCallback);

        /**
         * Check dnd status.
         *
         * @param callback the callback
         */
        void checkDndStatus(Cab<Boolean> callback);

        /**
         * Request toll free call.
         *
         * @param selectedNumber the selected number
         * @param callback       the callback
         */
        void requestTollFreeCall(String selectedNumber, BinCab<Void, ErrorHolder<String, String>> callback);

        /**
         * Add contact number.
         *
         * @param number                 the number
         * @param addContactNumberResult the add contact number result
         */
        void addContactNumber(String number, BinCab<Phone, ErrorHolder<String, String>> addContactNumberResult);

        /**
         * Select primary phone phone.
         *
         * @param phones the phones
         * @return the phone
         */
        Phone selectPrimaryPhone(List<Phone> phones);

        /**
         * Is toll free enabled.
         *
         * @param tollFreeEnabled the toll free enabled
         */
        void isTollFreeEnabled(Cab<Boolean> tollFreeEnabled);

        /**
         * Load std code.
         *
         * @param stdCodeCallback the std code callback
         */
        void loadStdCode(Cab<String> stdCodeCallback);

        /**
         * Check number.
         *
         * @param selectedItem the selected item
         */
        void checkNumber(String selectedItem);
    }
}
