/*
 * Dialog fragment that shows the number-added message with only a dismiss button. newInstance
 * stores the number in the arguments, and buildPresenter reads it back to wire a presenter to a
 * service that holds it. The presenter then sets the text through setMessage. The dismiss button
 * goes through the presenter to close, which dismisses the dialog and tells the dismiss listener,
 * passing this view.
 */
package com.norsanix.android.ui.whiteboard.numberAdded;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BaseMVPDialogFragment;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.view.AndroidResourceProvider;
import com.norsanix.student.R;

public class NumberAddedSuccessfulllyDialogFragment extends BaseMVPDialogFragment
        implements NumberAdded.View {

    private static final String TAG = NumberAddedSuccessfulllyDialogFragment.class.getSimpleName();
    String contactNumber;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static NumberAddedSuccessfulllyDialogFragment newInstance(String number) {
        NumberAddedSuccessfulllyDialogFragment fragment =
                new NumberAddedSuccessfulllyDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read in buildPresenter, or the service would get a null
        // number.
        args.putString("ACTIVE_CONTACT_NUMBER", number);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the negative button is shown. Its label is set to the dismiss text in setMessage,
        // once the message arrives.
        showNegativeButton = true;
        showPositiveButton = false;

        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NumberAddedPresenter) presenter).closeView();
            }
        });
    }

    @Override
    public void configureDialogBuilder(AlertDialog.Builder builder) {
        // The dialog starts with an empty message, which setMessage replaces once the presenter
        // supplies the text.
        builder.setMessage("");
    }

    protected NumberAddedPresenter buildPresenter() {

        // Read arguments
        contactNumber = getArguments().getString("ACTIVE_CONTACT_NUMBER");
        Log.vf(TAG, "::onCreate:: contact: %s", contactNumber);

        AndroidResourceProvider resourceProvider = AndroidResourceProvider.getInstance();
        NumberAddedService service = new NumberAddedService(contactNumber);

        return new NumberAddedPresenter(resourceProvider, service);
    }

    @Override
    public void setMessage(String message) {
        dialog.setMessage(message);
        negativeButton.setText(getString(R.string.action_dismiss));
    }

    @Override
    public void close(NumberAdded.View view) {
        dismiss();

        // The listener is optional here. SHCActivity sets itself as the listener in
        // showNumberAdded, so it receives this view in onDismiss.
        if (dismissListener != null) {
            dismissListener.onDismiss(view);
        }
    }

}
