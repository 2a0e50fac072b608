/*
 * Loads the device owner's number, shows a whitelist message for it and labels the button by
 * whether the device is whitelisted. The two model requests are chained: the whitelist check is
 * made only inside the number callback. Both results are kept in number and whitelisted for
 * onCallClicked.
 */
package com.norsanix.android.ui.whiteboard.dndWhitelist;

import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.events.Cab;
import com.norsanix.android.ui.whiteboard.view.ResourceProvider;

public class DndWhitelistNumberPresenter extends BasePresenter<DndWhitelistNumber.View> {

    DndWhitelistNumber.Model model;
    ResourceProvider resourceProvider;
    String number;
    /**
     * Starts false, so a click that comes before the whitelist answer only closes the dialog.
     */
    boolean whitelisted = false;

    public DndWhitelistNumberPresenter(ResourceProvider resourceProvider, DndWhitelistNumber.Model model) {
        this.resourceProvider = resourceProvider;
        this.model = model;
    }

    @Override
    public void attachView(DndWhitelistNumber.View view) {
        super.attachView(view);
        loadNumber();
    }

    private void loadNumber() {
        model.requestOwnNumber(new Cab<String>() {
            @Override
            public void accept(String n) {
                DndWhitelistNumberPresenter.this.number = n;
                getView().setMessage(
                        resourceProvider.getMissCallWhitelistMessage(
                                DndWhitelistNumberPresenter.this.number));
                model.isDndWhitelisted(new Cab<Boolean>() {
                    @Override
                    public void accept(Boolean isWhitelisted) {
                        // Unboxing a null Boolean here throws NullPointerException, so the model
                        // must answer true or false.
                        whitelisted = isWhitelisted;
                        // If whitelisted, the button offers to initiate the missed call; otherwise
                        // it is labelled as having given it.
                        if (whitelisted) {
                            getView().setCallButtonText(resourceProvider.getInitiateMissedCallLabel());
                        } else {
                            getView().setCallButtonText(resourceProvider.getGaveMissedCallLabel());
                        }
                    }
                });
            }
        });
    }

    /**
     * Dials the stored number only when whitelisted is true, then closes through onCancelClicked
     * in both cases.
     */
    public void onCallClicked() {
        if (whitelisted) {
            model.dialNumber(number);
        }
        onCancelClicked();
    }

    public void onCancelClicked() {
        getView().close(getView());
    }
}
