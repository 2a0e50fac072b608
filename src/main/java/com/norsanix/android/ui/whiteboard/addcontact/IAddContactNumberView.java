/*
 * Declares what a view for adding or choosing contact numbers must offer. That covers mobile or
 * landline entry, messages, loading and errors, the add, choose and prefilled layouts, the phone
 * list and selected number, and enabling clickable views.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.ui.base.ContextWrapperView;

import java.util.List;

public interface IAddContactNumberView extends ContextWrapperView {

    void setMobileSelected();

    void setLandlineSelected();

    boolean isMobile();

    void setSuccessMessage(String message);

    void setMessage(String string);

    void setNumbers(List<Phone> numbers);

    List<Phone> getNumbers();

    void showLoading(String message);

    void showError(String string);

    void clearPhoneNumberError();

    void setPhoneNumberError(String string);

    void showAddContactView();

    void showChooseContactView();

    void showPrefilledContactView();

    void prefillContact(String contactNumber);

    String getSelectedNumber();

    void enableClickableViews(boolean isEnable);

}
