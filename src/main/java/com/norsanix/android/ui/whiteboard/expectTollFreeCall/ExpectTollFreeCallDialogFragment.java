/*
 * Shows a dialog telling the user to expect a call from a toll-free number, with one negative
 * button that closes it. newInstance puts the number into the arguments. createPresenter reads it
 * into an ExpectTollFreeCallService for ExpectTollFreeCallPresenter. The presenter fills in the
 * message through setMessage and closes the dialog through close.
 */
package com.norsanix.android.ui.whiteboard.expectTollFreeCall;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BaseMVPDialogFragment;
import com.norsanix.android.ui.whiteboard.view.AndroidResourceProvider;
import com.norsanix.student.R;

public class ExpectTollFreeCallDialogFragment extends BaseMVPDialogFragment implements ExpectTollFreeCall.View {
    private static final String TAG = ExpectTollFreeCallDialogFragment.class.getSimpleName();
    String contactNumber;

    public static ExpectTollFreeCallDialogFragment newInstance(String contactNumber) {
        ExpectTollFreeCallDialogFragment fragment = new ExpectTollFreeCallDialogFragment();
        Bundle args = new Bundle();
        args.putString("ACTIVE_CONTACT_NUMBER", contactNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The positive button is hidden, so the negative button is the only button and routes to
        // onCloseClicked.
        showNegativeButton = true;
        showPositiveButton = false;
        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ((ExpectTollFreeCallPresenter)presenter).onCloseClicked();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.vf(TAG, "::onStart::");
        // Enlarges the close button text to 18 sp, a unit that scales with the user's font-size
        // setting.
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    @Override
    public void configureDialogBuilder(android.support.v7.app.AlertDialog.Builder dialogBuilder) {
        // An empty message at build time makes the dialog lay out a message area that setMessage
        // fills later.
        dialogBuilder.setMessage("");
    }

    @Override
    protected ExpectTollFreeCallPresenter createPresenter() {
        // getArguments is null unless the fragment was built through newInstance.
        contactNumber = getArguments().getString("ACTIVE_CONTACT_NUMBER");
        Log.vf(TAG, "::onCreate:: contact: %s", contactNumber);
        return new ExpectTollFreeCallPresenter(
                AndroidResourceProvider.getInstance(),
                new ExpectTollFreeCallService(contactNumber)
        );
    }

    @Override
    public void close(ExpectTollFreeCall.View view) {
        // Dismisses first, then reports the given view to dismissListener if one is set.
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(view);
        }
    }

    @Override
    public void setMessage(String message) {
        Log.d(TAG, "setMessage: " + message);
        dialog.setMessage(message);
        // The button label is set together with the message, so negativeButton must already exist
        // when the presenter calls this.
        negativeButton.setText(getString(R.string.action_dismiss));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.vf(TAG, "::onSaveInstanceState::");
        super.onSaveInstanceState(outState);
        // Writes the number under the same key used for the arguments.
        outState.putString("ACTIVE_CONTACT_NUMBER", contactNumber);
    }
}
