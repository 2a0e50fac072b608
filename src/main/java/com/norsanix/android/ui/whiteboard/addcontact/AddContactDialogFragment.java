/*
 * Runs a dialog that cannot be cancelled, hosts an AddContactNumberView and serves as the View for
 * AddContactPresenter. Button clicks and number edits go to the presenter, which calls back here
 * to switch the number view between choose, add and prefilled modes, show errors, progress and
 * success text, and enable or disable controls. The presenter is restored from PresenterManager
 * when possible and is otherwise built in onCreate with an AddContactService made from the session
 * parcel. Buttons are looked up and wired in onStart, and the presenter holds this view from
 * onStart until onStop. Outcomes such as close, number added or call failure go to a
 * NavigationEventListener.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.sharedpreferences.session.SessionDataPersister;
import com.norsanix.android.ui.base.PresenterManager;
import com.norsanix.android.ui.whiteboard.view.AndroidResourceProvider;
import com.norsanix.student.R;

import java.util.List;

/**
 * Session phone number dialog
 *
 */

public class AddContactDialogFragment extends DialogFragment implements TextWatcher, AddContact.View, AddContactNumberView.EventListener {

    private static final String TAG = AddContactDialogFragment.class.getSimpleName();

    /**
     * Assigned in onStart once the AlertDialog exists and null before that, so view methods that
     * touch them, such as enableContinue or showAddContactViewForTOSUser, depend on onStart having
     * run.
     */
    Button positiveButton;
    Button negativeButton;

    /**
     * Passed to the builder only so the three buttons get created; the listeners set on each
     * button in onStart replace AlertDialog's own handler, which would dismiss the dialog after
     * any click.
     */
    private DialogInterface.OnClickListener dialogClickListener;
    /**
     * Kept across recreation through PresenterManager in onSaveInstanceState and onCreate.
     */
    AddContactPresenter presenter;
    private AddContactNumberView numberView;
    private SessionParcel sessionParcel;
    /**
     * Comes from the activity in onAttach or from setNavigationListener, whichever runs last.
     */
    NavigationEventListener navigationListener;
    Button backButton;
    /**
     * Chooses the dialog title and the explanatory message shown in the number view.
     */
    private boolean initiateCall;

    /**
     * Instantiates a new Add contact dialog fragment.
     */
    public AddContactDialogFragment() {
    }

    /**
     * Gets instance.
     *
     * @param sessionParcel the session parcel
     * @param initiateCall  whether the dialog is shown to initiate a call
     * @return the instance
     */
    public static DialogFragment newInstance(SessionParcel sessionParcel, boolean initiateCall) {
        Log.vf(TAG, "::getInstance:: called with" +
                "sessionParcel = [" + sessionParcel + "]");

        // The bundle keys here must match the ones read in extractExtras.
        AddContactDialogFragment fragment = new AddContactDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SESSION_PARCEL", sessionParcel);
        bundle.putBoolean("INITIATE_CALL", initiateCall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dialog cannot be cancelled
        setCancelable(false);

        // Extras are read first because the service builder below needs sessionParcel.
        extractExtras(getArguments());

        // When nothing is restored, a fresh service and presenter are built from this fragment's
        // context and session parcel.
        presenter = (AddContactPresenter) PresenterManager.getInstance().restorePresenter(savedInstanceState);
        if (presenter == null) {

            AddContactService.Builder builder = new AddContactService.Builder();
            builder.setAppUtils(new AppUtils(getContext()))
                    .setBroadcastManager(LocalBroadcastManager.getInstance(getContext()))
                    .setSessionDataPersister(new SessionDataPersister())
                    .setSessionParcel(sessionParcel);
            // The service takes its dependencies from the builder rather than from the builder's
            // own build method.
            AddContactService service = new AddContactService(builder);

            presenter = new AddContactPresenter(AndroidResourceProvider.getInstance(), service);
        }
    }

    /**
     * With a null bundle, sessionParcel stays null and initiateCall stays false.
     */
    private void extractExtras(Bundle bundle) {
        if (bundle != null) {
            sessionParcel = bundle.getParcelable("SESSION_PARCEL");
            initiateCall = bundle.getBoolean("INITIATE_CALL");
            Log.vf(TAG, "::extractExtras:: session parcel: %s", sessionParcel);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new number view is made for each dialog; this fragment is both its text watcher and
        // its event listener.
        numberView = new AddContactNumberView(getContext());
        numberView.setPhoneNumberWatcher(this);
        numberView.setListener(this);

        dialogClickListener = (dialog, which) -> {
            onDialogButtonClick(dialog, which);
        };

        // The neutral button is labelled back but is hidden in onStart until enableBack shows it
        // in place of skip.
        return new AlertDialog.Builder(getContext())
                .setTitle(initiateCall ? getResources().getString(R.string.title_initiate_call) : getResources().getString(R.string.title_add_session_contact))
                .setView(numberView)
                .setPositiveButton(R.string.action_continue, dialogClickListener)
                .setNegativeButton(R.string.action_skip, dialogClickListener)
                .setNeutralButton(R.string.back, dialogClickListener)
                .create();
    }

    /**
     * On dialog button click.
     *
     * @param dialog the dialog
     * @param which  the which
     */
    static void onDialogButtonClick(DialogInterface dialog, int which) {
        // clicks are handled by the listeners set in onStart
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // NavigationEventListener.
        navigationListener = (NavigationEventListener) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // custom click listeners for the dialog buttons
            positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // All three buttons are set to 18sp text.
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            backButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            positiveButton.setOnClickListener(v -> onContinueClicked(v));
            negativeButton.setOnClickListener(v -> onSkipClicked(v));
            backButton.setOnClickListener(v -> onBackClicked(v));
        }

        // The dialog opens with back hidden and skip showing; enableBack and disableBack swap the
        // two.
        backButton.setVisibility(View.GONE);

        // Attached only after the buttons are wired, because presenter callbacks use those button
        // fields.
        presenter.attachView(this);
    }

    /**
     * On continue clicked.
     *
     * @param view the view
     */
    final void onContinueClicked(View view) {
        // Continue does nothing here itself; the presenter decides between adding the number,
        // requesting a call or navigating.
        presenter.onContinueClicked();
    }

    /**
     * On skip clicked.
     *
     * @param view the view
     */
    final void onSkipClicked(View view) {
        // Skip asks the presenter to close, and the presenter's call to close() dismisses the
        // dialog.
        presenter.onClose();
    }

    private void onBackClicked(View view) {
        // Back hands control to the presenter, which can show the choose-number view again.
        presenter.showChooseNumber();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with attachView in onStart, so the presenter holds no view while the fragment is
        // stopped.
        presenter.detachView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved presenter is what restorePresenter in onCreate finds, while onCreate still
        // reads the parcel and flag from the arguments bundle.
        PresenterManager.getInstance().savePresenter(presenter, outState);
        outState.putParcelable("SESSION_PARCEL", sessionParcel);
        outState.putBoolean("INITIATE_CALL", initiateCall);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMobileSelected() {
        // not needed
    }

    @Override
    public void onLandlineSelected() {
        // not needed
    }

    @Override
    public void onAddNumberRequested() {
        {
            // Same message choice as in showAddContactViewForTOSUser, made before the presenter
            // reacts to the focus.
            if (initiateCall){
                numberView.setMessage(getString(R.string.session_add_contact));
            }
            else {
                numberView.setMessage(getString(R.string.session_add_contact_message));
            }
        }
        presenter.onEditNumberFocused();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not required
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both this method and afterTextChanged forward the full text, so each edit reaches the
        // presenter twice with the same value.
        presenter.onNumberChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        presenter.onNumberChanged(s.toString());
    }

    /**
     * Sets navigation listener.
     *
     * @param eventListener the event listener
     */
    public void setNavigationListener(NavigationEventListener eventListener) {
        // Replaces the listener taken from the activity in onAttach.
        this.navigationListener = eventListener;
    }

    @Override
    public void navigateToExpectTollFreeCall(String message) {
        navigationListener.onExpectTollFreeCall(message);
    }

    @Override
    public void navigateToDNDWhitelistView(String message) {
        navigationListener.onDndWhitelist(message);
    }

    @Override
    public void navigateToNumberAddSuccessView(Phone phone) {
        Log.vf(TAG, "::navigateToNumberAddSuccessView::");
        // The dialog is dismissed before the listener is told, so the listener can show its next
        // screen over it.
        dismiss();
        navigationListener.onNumberAdded(phone);
    }

    @Override
    public void navigateToTollFreeCallFailureView(String message) {
        dismiss();
        // The participant contact comes from sessionParcel, which must be non-null here.
        navigationListener.onTollFreeCallFailed(message, sessionParcel.getParticipantContact());
    }

    @Override
    public void showAddContactViewForTOSUser(String fullNumber) {
        {
            if (initiateCall){
                numberView.setMessage(getString(R.string.session_add_contact));
            }
            else {
                numberView.setMessage(getString(R.string.session_add_contact_message));
            }
        }
        // A null or empty number, for example "", shows the empty add view with continue disabled;
        // a value such as "9876543210" is prefilled and continue is enabled.
        if (TextUtils.isEmpty(fullNumber)) {
            positiveButton.setEnabled(false);
            numberView.showAddContactView();
        } else {
            numberView.showPrefilledContactView();
            numberView.prefillNumber(fullNumber);
            positiveButton.setEnabled(true);
        }

    }

    @Override
    public void showChooseContactNumberBeforeTollFreeCall(List<Phone> numbers) {
        // When a call is being started, the choose-number prompt is shown; otherwise the
        // add-contact message is shown.
        if (initiateCall){
            numberView.setMessage(getString(R.string.session_choose_contact_message));
        }
        else {
            numberView.setMessage(getString(R.string.session_add_contact_message));
        }
        numberView.showChooseContactView();
        numberView.setNumbers(numbers);
    }

    @Override
    public void showErrorNumberInvalid(String errorMessage) {
        // Invalid and already-added numbers both appear as an error on the number field; showError
        // uses the view's general message area instead.
        numberView.setPhoneNumberError(errorMessage);
    }

    @Override
    public void showErrorNumberAlreadyAdded(String errorMessage) {
        numberView.setPhoneNumberError(errorMessage);
    }

    @Override
    public void showError(String message) {
        numberView.showErrorMessage(message);
    }

    @Override
    public void showNumberAddedSuccess(String message) {
        Log.vf(TAG, "::showNumberAddedSuccess:: called with" +
                "message = [" + message + "]");
        numberView.setSuccessMessage(message);
    }

    @Override
    public void enableActionButtons() {
        numberView.setInputsEnabled(true);
        positiveButton.setEnabled(true);
        negativeButton.setEnabled(true);
        backButton.setEnabled(true);
    }

    @Override
    public void disableActionButtons() {
        // Skip stays enabled, so the user can still leave while inputs, continue and back are
        // disabled.
        numberView.setInputsEnabled(false);
        positiveButton.setEnabled(false);
        backButton.setEnabled(false);
    }

    @Override
    public void enableContinue(boolean b) {
        positiveButton.setEnabled(b);
    }

    @Override
    public void setContinueButtonText(String text) {
        // A null text is shown literally as "null" on the button.
        positiveButton.setText(text == null ? "null" : text);
    }

    @Override
    public String getContactNumber() {
        return numberView.getSelectedNumber();
    }

    @Override
    public String getCurrentEditNumber() {
        return numberView.getCurrentEditNumber();
    }

    @Override
    public void close(AddContact.View view) {
        // The passed view is ignored; the dialog is dismissed and the listener is told it closed.
        dismiss();
        navigationListener.onClosed();
    }

    @Override
    public void showProgress(String message) {
        numberView.showStatusMessage(message);
    }

    @Override
    public void dismissProgress() {
        numberView.hideStatus();
    }

    @Override
    public void enableBack() {
        // Back and skip are never visible together: showing back hides skip.
        backButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.GONE);
    }

    @Override
    public void disableBack() {
        backButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        // Hiding the spinner is done by resetting the whole number view.
        numberView.reset();
    }

    @Override
    public void clearContact() {
        // Clearing prefills an empty string rather than removing the field content another way.
        numberView.prefillNumber("");
    }

    @Override
    public String getContactNumberSpinner() {
        return numberView.getContactNumberSpinner();
    }

    @Override
    public String getContactNumberEditable() {
        return numberView.getContactNumberEditable();
    }

    @Override
    public boolean isLandlineSelected() {
        return numberView.isLandlineSelected();
    }

    @Override
    public String getStdCode() {
        return numberView.getStdCode();
    }


    /**
     * The interface Navigation event listener.
     */
    public interface NavigationEventListener {
        /**
         * On closed.
         */
        void onClosed();

        /**
         * On number added.
         *
         * @param phone the phone number
         */
        void onNumberAdded(Phone phone);

        /**
         * On expect toll free call.
         *
         * @param msg the msg
         */
        void onExpectTollFreeCall(String msg);

        /**
         * On toll free call failed.
         *
         * @param msg              the msg
         * @param participantPhone the participant phone
         */
        void onTollFreeCallFailed(String msg, String participantPhone);

        /**
         * On dnd whitelist
         */
        void onDndWhitelist(String msg);
    }
}
