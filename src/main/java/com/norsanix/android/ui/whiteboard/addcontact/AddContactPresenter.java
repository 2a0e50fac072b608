/*
 * Drives the add-contact screen. On attach it asks the model for a boolean flag and stores it as
 * isCallRequested, then loads the saved phone numbers, reorders them and picks which layout to
 * show. Every model call answers through a callback that re-enters the presenter, so control runs
 * attachView, onSessionHealthChecked, onActiveNumbersLoaded, refreshView, onTosUserChecked. After
 * that, user input arrives through onContinueClicked, onNumberChanged and onEditNumberFocused, and
 * add-number and call results are turned into view navigation. The phones list and isCallRequested
 * are state shared by all of these steps.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import android.os.Handler;

import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.events.BinCab;
import com.norsanix.android.ui.whiteboard.model.ErrorHolder;
import com.norsanix.android.ui.whiteboard.view.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

public class AddContactPresenter extends BasePresenter<AddContact.View> {
    static final String TAG = AddContactPresenter.class.getSimpleName();

    /**
     * Source of all data and remote actions; each of its operations reports back through a
     * callback instead of a return value.
     */
    AddContact.Model model;
    ResourceProvider resourceProvider;
    /**
     * Set from the checkDndStatus answer and decides whether Continue means adding a number or
     * starting a call.
     */
    boolean isCallRequested;

    /**
     * Numbers from the model, kept with the active-for-call number first. It is null until loaded
     * or when loading failed, and it is mutated in place when a number is added for a call.
     */
    List<Phone> phones;

    public AddContactPresenter(ResourceProvider resourceProvider, AddContact.Model model) {
        super();
        this.resourceProvider = resourceProvider;
        this.model = model;
    }

    @Override
    public void attachView(AddContact.View view) {
        super.attachView(view);
        // The model may answer synchronously (AddContactService does), so the whole callback chain
        // can reach getView() before this method returns.
        model.checkDndStatus(this::onSessionHealthChecked);
    }

    private void onSessionHealthChecked(Boolean isCallRequested) {
        this.isCallRequested = isCallRequested;
        // Buttons stay disabled and progress stays visible until onActiveNumbersLoaded runs.
        getView().disableActionButtons();
        getView().showProgress(resourceProvider.getLoadingMessage());
        getView().hideSpinner();
        model.loadContactNumbers(this::onActiveNumbersLoaded);
    }

    /**
     * A null list (load failure) or an empty one skips the reordering; updateContinueButton later
     * decides what Continue does for those cases.
     */
    private void onActiveNumbersLoaded(List<Phone> phones) {
        this.phones = phones;
        getView().enableActionButtons();
        if (this.phones != null && !this.phones.isEmpty()) {
            // move the number that is active for calls to the front
            Phone activeNumber = null;
            // Only the first phone marked active is moved. For example, [A, B(active), C] becomes
            // [B, A, C], and the others keep their relative order.
            for (Phone phone : this.phones) {
                if (phone.getIsActiveForCall()) {
                    activeNumber = phone;
                    break;
                }
            }
            Log.d(TAG, "activeNumber: " + activeNumber);
            if (activeNumber != null) {
                // Removing and then reinserting at index 0 makes the active number the first one
                // the view shows.
                this.phones.remove(activeNumber);
                this.phones.add(0, activeNumber);
            }
        }
        getView().dismissProgress();
        refreshView();
    }

    private void refreshView() {
        // The label and enabled state are set before the toll-free check, so the button is already
        // correct if that check answers later.
        updateContinueButton();
        doNothing();
        model.isTollFreeEnabled(this::onTosUserChecked);
    }

    private void onTosUserChecked(Boolean isTosUser) {
        Log.vf(TAG, "::isTosUser:: %s", isTosUser);
        getView().disableBack();
        // There are three outcomes. A toll-free user gets the entry view filled from loadStdCode.
        // Any other user with saved numbers gets the chooser, and one with none gets the entry
        // view through the fallback callback.
        if (isTosUser) {
            model.loadStdCode(this::onTelephoneNumberLoaded);
        } else if (phones != null && !phones.isEmpty()) {
            getView().showChooseContactNumberBeforeTollFreeCall(phones);
        } else {
            model.loadStdCode(this::onTelephoneNumberFallback);
        }
    }

    final void onTelephoneNumberLoaded(String telephoneNumber) {
        getView().showAddContactViewForTOSUser(telephoneNumber);
    }

    final void onTelephoneNumberFallback(String telephoneNumber) {
        getView().showAddContactViewForTOSUser(telephoneNumber);
    }

    private void doNothing() {
    }

    private void updateContinueButton() {
        // Continue is enabled whenever loading produced a list, even an empty one; a null list
        // disables it.
        getView().enableContinue(phones != null);
        String continueBtnLabel;
        // Examples: with isCallRequested true and two saved numbers the label is the initiate-call
        // text. With true and no numbers, or with false, it is the add text.
        if (!isCallRequested) {
            continueBtnLabel = resourceProvider.getAddActionLabel();
        } else {
            if (phones != null && !phones.isEmpty()) {
                continueBtnLabel = resourceProvider.getInitiateCallLabel();
            } else {
                continueBtnLabel = resourceProvider.getAddActionLabel();
            }
        }
        getView().setContinueButtonText(continueBtnLabel);
    }

    /**
     * isCallRequest says whether a call follows a successful add. showChooseNumber says whether
     * the chooser is shown instead of calling straight away. The anonymous callback captures both
     * flags and the number.
     */
    private void addContactNumber(final String number, final boolean isCallRequest, final boolean showChooseNumber) {
        getView().disableActionButtons();
        getView().showProgress(resourceProvider.getAddContactLoadingMessage());
        model.addContactNumber(number, new BinCab<Phone, ErrorHolder<String, String>>() {
            @Override
            public void onSuccess(Phone phone) {
                onAddNumberSuccess(phone);
            }

            @Override
            public void onFailure(ErrorHolder<String, String> error) {
                onAddNumberError(error);
            }

            public void onAddNumberSuccess(final Phone phone) {
                Log.vf(TAG, "::success:: called with" + "phone = [" + phone + "]");
                // Sends the new number to the model before the UI is updated.
                model.checkNumber(phone.getNumber());
                onRequestFinished();
                getView().clearContact();
                if (isCallRequest) {
                    // Keeps the added number first: a new one-item list if none existed, inserted
                    // at the front if absent, or moved to the front if present and not alone. For
                    // example, [A, B] with B added gives [B, A]. Every other phone's
                    // active-for-call flag is then cleared.
                    if (phones == null || phones.isEmpty()) {
                        phones = new ArrayList<>();
                        phones.add(phone);
                    } else {
                        int index = phones.indexOf(phone);
                        if (index == -1) {
                            phones.add(0, phone);
                        } else {
                            if (phones.size() != 1) {
                                phones.remove(phone);
                                phones.add(0, phone);
                            }
                        }
                        for (Phone p : phones) {
                            if (!phone.equals(p)) {
                                p.setIsActiveForCall(false);
                            }
                        }
                    }
                    if (showChooseNumber) {
                        showChooseNumber();
                    } else {
                        connectCsCall(phone.getNumber());
                    }
                } else {
                    getView().showNumberAddedSuccess(resourceProvider.getAddContactSuccessMessage(phone.getNumber()));
                    // The success message stays visible for about one second before navigating.
                    // new Handler() binds to the calling thread's Looper, so this callback must
                    // run on a thread that has one.
                    new Handler().postDelayed(() -> showNumberAddSuccessView(phone), 1000);
                }
            }

            private void showNumberAddSuccessView(Phone phone) {
                getView().navigateToNumberAddSuccessView(phone);
            }

            public void onAddNumberError(ErrorHolder<String, String> errorHolder) {
                onRequestFinished();
                getView().dismissProgress();
                String key = errorHolder.key;
                String errorMessage = errorHolder.value;
                // Examples: "PHONE_NUMBER_ALREADY_ADDED" yields the empty-message text for the
                // typed number, and "BAD_REQUEST_ERROR" keeps the model's message. Anything else,
                // including the service's "error_unknown", yields the generic unknown-error text.
                switch (key) {
                    case "BAD_REQUEST_ERROR":
                        break;
                    case "PHONE_NUMBER_ALREADY_ADDED":
                        errorMessage = resourceProvider.getEmptyMessage(number);
                        break;
                    default:
                        errorMessage = resourceProvider.getUnknownErrorMessage();
                }
                // The resolved message is shown only on the call-failure route, taken when a
                // direct call was expected. The other route shows the generic unknown-error text.
                if (isCallRequest && !showChooseNumber) {
                    // handle call error
                    getView().navigateToTollFreeCallFailureView(errorMessage);
                } else {
                    getView().showError(resourceProvider.getUnknownErrorMessage());
                }
            }
        });
    }

    /**
     * Re-enables the action buttons that addContactNumber disabled before its request.
     */
    final void onRequestFinished() {
        getView().enableActionButtons();
    }

    /**
     * Shows progress while the model places the call. Success navigates to the waiting screen for
     * this number; failure maps the error code to a message or to the whitelist screen.
     */
    private void connectCsCall(final String number) {
        getView().disableActionButtons();
        getView().showProgress(resourceProvider.getTollFreeCallLoadingMessage());
        model.requestTollFreeCall(number, new BinCab<Void, ErrorHolder<String, String>>() {
            @Override
            public void onSuccess(Void aVoid) {
                onTollFreeCallSuccess(aVoid);
            }

            @Override
            public void onFailure(ErrorHolder<String, String> error) {
                onTollFreeCallFailure(error);
            }

            public void onTollFreeCallSuccess(Void v) {
                getView().dismissProgress();
                getView().navigateToExpectTollFreeCall(number);
            }

            public void onTollFreeCallFailure(ErrorHolder<String, String> errorHolder) {
                getView().dismissProgress();
                String errorCode = errorHolder.key;
                // Starts as UNKNOWN, so an error code with no matching PhoneCallError constant is
                // logged and falls through to the default message.
                WhiteboardConstants.PhoneCallError error = WhiteboardConstants.PhoneCallError.UNKNOWN;
                try {
                    error = WhiteboardConstants.PhoneCallError.valueOf(errorCode);
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, ex.getLocalizedMessage());
                }
                switch (error) {
                    case STUDENT_NUMBER_NOT_VERIFIED:
                        getView().navigateToTollFreeCallFailureView(
                                resourceProvider.getStudentVerificationFailureMessage());
                        break;
                    case TEACHER_NUMBER_NOT_VERIFIED:
                        getView().navigateToTollFreeCallFailureView(
                                resourceProvider.getTeacherVerificationFailureMessage());
                        break;
                    // Both not-whitelisted codes go through the role check in
                    // handlePhoneCallError.
                    case STUDENT_NUMBER_NOT_WHITELISTED:
                    case TEACHER_NUMBER_NOT_WHITELISTED:
                        handlePhoneCallError(error, number);
                        break;
                    default:
                        getView().navigateToTollFreeCallFailureView(
                                resourceProvider.getUnknownErrorMessage());
                }
            }
        });
    }

    /**
     * The whitelist screen is offered only when the error matches the current role, compared
     * case-insensitively. For example, role "student" with TEACHER_NUMBER_NOT_WHITELISTED gets the
     * failure view with that role's DND message.
     */
    private void handlePhoneCallError(WhiteboardConstants.PhoneCallError error, String number) {
        if (UserRole.getRole().equalsIgnoreCase("STUDENT")
                && error == WhiteboardConstants.PhoneCallError.STUDENT_NUMBER_NOT_WHITELISTED) {
            getView().navigateToDNDWhitelistView(number);
        } else if (UserRole.getRole().equalsIgnoreCase("TEACHER")
                && error == WhiteboardConstants.PhoneCallError.TEACHER_NUMBER_NOT_WHITELISTED) {
            getView().navigateToDNDWhitelistView(number);
        } else {
            getView().navigateToTollFreeCallFailureView(
                    resourceProvider.getDndFailureMessage(UserRole.getRole()));
        }
    }

    public void onContinueClicked() {
        Log.vf(TAG, "::onContinue::");
        // The primary phone is the model's pick of the active-for-call number, or null if there is
        // none.
        Phone phone = model.selectPrimaryPhone(phones);
        String contactNumber = getView().getContactNumber();
        String selectedNumber = getView().getContactNumberSpinner();
        String editedNumber = getView().getContactNumberEditable();
        // In the call flow, a non-null editable number is added and the chooser is then shown.
        // Otherwise a spinner selection is called straight away when it equals the primary phone's
        // number, or else it is added and then called. When both values are null nothing happens.
        if (isCallRequested) {
            Log.vf(TAG, "::onContinue:: user requested for call");
            if (editedNumber != null) {
                addContactNumber(contactNumber, true, true);
            } else if (selectedNumber != null) {
                if (phone != null && phone.getNumber().equals(contactNumber)) {
                    connectCsCall(phone.getNumber());
                } else {
                    addContactNumber(contactNumber, true, false);
                }
            }
        } else {
            Log.vf(TAG, "::onContinue:: user wants to add new number");
            Log.vf(TAG, "::onContinue:: number: %s", contactNumber);
            // In the add flow the number is only added; for a non-call request the success path
            // does not read showChooseNumber.
            addContactNumber(contactNumber, false, true);
        }
    }

    /**
     * Reached after a number is added for a call request with the chooser; Continue is relabelled
     * so that it starts a call.
     */
    public void showChooseNumber() {
        getView().enableContinue(phones != null);
        getView().showChooseContactNumberBeforeTollFreeCall(phones);
        getView().disableBack();
        getView().setContinueButtonText(resourceProvider.getInitiateCallLabel());
    }

    public void onNumberChanged(String number) {
        if (getView().isLandlineSelected()) {
            String stdCode = getView().getStdCode();
            String currentEditNumber = getView().getCurrentEditNumber();
            // A landline needs an STD code of at least 2 characters and a local part of at least
            // 6, together at least 10. For example, "080" plus "1234567" is 10 and enables
            // Continue, while "22" plus "123456" is 8 and does not.
            if (stdCode != null && stdCode.length() >= 2 && currentEditNumber != null && currentEditNumber.length() >= 6) {
                int count = stdCode.length();
                count += currentEditNumber.length();
                if (count >= 10) {
                    getView().enableContinue(true);
                } else {
                    getView().enableContinue(false);
                }
            } else {
                getView().enableContinue(false);
            }
        } else {
            // Mobile input only has to reach the length threshold from WhiteboardConstants; a null
            // number disables Continue.
            if (number != null && number.length() >= WhiteboardConstants.VALID_PHONE_NUMBER_LENGTH)
                getView().enableContinue(true);
            else
                getView().enableContinue(false);

        }
    }

    public void onEditNumberFocused() {
        // Back is offered only when there are saved numbers to return to.
        if (!(phones == null || phones.isEmpty())) {
            getView().enableBack();
        }
        // Re-validates the current edit text so Continue reflects it immediately, and relabels it
        // as add because editing means adding a number.
        onNumberChanged(getView().getCurrentEditNumber());
        getView().setContinueButtonText(resourceProvider.getAddActionLabel());
    }

    public void onClose() {
        getView().close(getView());
    }
}
