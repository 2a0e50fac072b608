/*
 * Shows the DND-whitelist dialog with a single positive button whose label and effect the
 * DndWhitelistNumberPresenter decides. createPresenter builds that presenter over a
 * DndWhitelistNumberService, which gets the app configuration and an AppUtils for this context.
 * The presenter writes text through setMessage and setCallButtonText and ends the dialog through
 * close.
 */
package com.norsanix.android.ui.whiteboard.dndWhitelist;

import android.os.Bundle;
import android.view.View;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.android.App;
import com.norsanix.android.ui.base.BaseMVPDialogFragment;
import com.norsanix.android.ui.whiteboard.view.AndroidResourceProvider;

public class DndWhitelistDialogFragment extends BaseMVPDialogFragment implements DndWhitelistNumber.View {
    public static DndWhitelistDialogFragment newInstance() {
        return new DndWhitelistDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the positive button is shown; the presenter closes the dialog on its click whether
        // or not it also dials.
        showNegativeButton = false;
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DndWhitelistNumberPresenter)presenter).onCallClicked();
            }
        });
    }

    @Override
    public void configureDialogBuilder(android.support.v7.app.AlertDialog.Builder dialogBuilder) {
        // An empty message at build time makes the dialog lay out a message area for setMessage to
        // fill later.
        dialogBuilder.setMessage("");
    }

    @Override
    protected DndWhitelistNumberPresenter createPresenter() {
        AndroidResourceProvider rp = AndroidResourceProvider.getInstance();
        DndWhitelistNumberService nw = new DndWhitelistNumberService(App.getInstance().getAppConfigParcel(),
                new AppUtils(getContext()));
        return new DndWhitelistNumberPresenter(rp, nw);
    }

    @Override
    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    /**
     * Dismisses first, then reports the given view to dismissListener if one is set.
     */
    @Override
    public void close(DndWhitelistNumber.View view) {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(view);
        }
    }

    @Override
    public void setCallButtonText(String callButtonText) {
        positiveButton.setText(callButtonText);
    }
}
