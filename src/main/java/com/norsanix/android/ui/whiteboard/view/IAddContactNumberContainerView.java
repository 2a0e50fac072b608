/*
 * Contract for a screen that adds a contact number: it toggles continue and skip, closes, switches
 * between call-related views and reports the chosen number.
 */
package com.norsanix.android.ui.whiteboard.view;

import com.norsanix.android.ui.base.ContextWrapperView;

public interface IAddContactNumberContainerView extends ContextWrapperView {
    void enableContinue(boolean isEnabled);
    void enableSkip(boolean isEnabled);
    void dismiss();

    void showNumberAddedView(String selectedContactNumber);

    void showExpectExotelCallView(String phoneNumber);

    void showDNDWhitelistView(String phoneNumber);

    void showDirectCallView();

    String getSelectedContactNumber();
}
