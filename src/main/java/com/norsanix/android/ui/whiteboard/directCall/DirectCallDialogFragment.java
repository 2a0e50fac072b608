/*
 * Shows the direct-call dialog. newInstance stores the message and contact number in the fragment
 * arguments, and createPresenter reads them back to build a DirectCallPresenter over a
 * DirectCallService. Both buttons forward their clicks to that presenter. The presenter fills in
 * the message and the positive button label through setMessage and setActionButtonText, and ends
 * the dialog through close, which dismisses it and notifies any dismiss listener.
 */
package com.norsanix.android.ui.whiteboard.directCall;

import android.os.Bundle;
import android.view.View;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.android.ui.base.BaseMVPDialogFragment;
import com.norsanix.android.ui.whiteboard.view.AndroidResourceProvider;

public class DirectCallDialogFragment extends BaseMVPDialogFragment implements DirectCall.View {
    String contactNumber;
    String message;

    /**
     * The values travel in the argument bundle because the platform restores it when it recreates
     * the fragment; the keys must match those read in createPresenter and written in
     * onSaveInstanceState.
     */
    public static DirectCallDialogFragment newInstance(String message, String contactNumber) {
        DirectCallDialogFragment fragment = new DirectCallDialogFragment();
        Bundle args = new Bundle();
        args.putString("ACTIVE_CONTACT_NUMBER", contactNumber);
        args.putString("MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both buttons are shown: the positive one dials and closes, the negative one only closes.
        showNegativeButton = true;
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DirectCallPresenter)presenter).onCallClicked();
            }
        });
        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DirectCallPresenter)presenter).onCancelClicked();
            }
        });
    }

    @Override
    protected DirectCallPresenter createPresenter() {
        // getArguments returns null unless the fragment was built through newInstance, so any
        // other construction fails here.
        contactNumber = getArguments().getString("ACTIVE_CONTACT_NUMBER");
        message = getArguments().getString("MESSAGE");
        return new DirectCallPresenter(
                AndroidResourceProvider.getInstance(),
                new DirectCallService(new AppUtils(getContext()), contactNumber),
                message
        );
    }

    @Override
    public void configureDialogBuilder(android.support.v7.app.AlertDialog.Builder dialogBuilder) {
        // An empty message at build time makes the AlertDialog lay out its message area, which
        // setMessage fills in once the presenter has the number.
        dialogBuilder.setMessage("");
    }

    @Override
    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    @Override
    public void setActionButtonText(String label) {
        positiveButton.setText(label);
    }

    /**
     * Dismisses first, then reports the given view to dismissListener if one is set.
     */
    @Override
    public void close(DirectCall.View view) {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ACTIVE_CONTACT_NUMBER", contactNumber);
        outState.putString("MESSAGE", message);
    }
}
