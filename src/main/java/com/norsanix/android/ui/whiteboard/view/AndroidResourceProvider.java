/*
 * Supplies the user-facing strings of the contact-number and call flow by looking them up in the
 * app's Android resources. One instance is created eagerly and holds the Resources taken from the
 * application context, and the getters read from it. Where a getter passes its argument to the
 * resource call, that argument fills the string's placeholder. Two getters also choose between
 * strings: one by login type, the other by whether the device has telephony.
 */
package com.norsanix.android.ui.whiteboard.view;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.norsanix.android.App;
import com.norsanix.student.R;

/**
 * Android-specific implementation of the ResourceProvider.
 * Gives raw string values from Android Resources directory.
 */
public class AndroidResourceProvider implements ResourceProvider {

    /**
     * Created when the class loads, so App.getAppContext() must already return a usable context at
     * that point or the constructor fails.
     */
    private static AndroidResourceProvider instance = new AndroidResourceProvider();

    public static AndroidResourceProvider getInstance() {
        return instance;
    }

    /**
     * Fetched once in the constructor and shared by every getter below.
     */
    Resources resources;

    private AndroidResourceProvider() {
        resources = App.getAppContext().getResources();
    }

    @Override
    public String getUnknownErrorMessage() {
        return resources.getString(R.string.error_unknown);
    }

    @Override
    public String getExpectTollFreeCallMessage(String number) {
        // The number fills the string's format placeholder through Resources.getString(id,
        // formatArgs).
        return resources.getString(R.string.message_expect_toll_free_call, number);
    }

    @Override
    public String getAddContactSuccessMessage(String userName) {
        return resources.getString(R.string.add_contact_success);
    }

    @Override
    public String getEmptyMessage(String userName) {
        return null;
    }

    @Override
    public String getDndFailureMessage(String loginType) {
        // Chooses between two failure strings by an exact, case-sensitive comparison with
        // "TEACHER". A null loginType takes the second branch, because equals is called on the
        // literal.
        return "TEACHER".equals(loginType) ?
                resources.getString(R.string.student_dnd_exotel_failure) :
                resources.getString(R.string.teacher_dnd_exotel_failure);
    }

    @Override
    public String getAddActionLabel() {
        return resources.getString(R.string.action_add);
    }

    @Override
    public String getInitiateCallLabel() {
        return resources.getString(R.string.initiate_call);
    }

    @Override
    public String getAddContactLoadingMessage() {
        return resources.getString(R.string.message_loading_add_contact);
    }

    @Override
    public String getLoadingMessage() {
        return resources.getString(R.string.message_loading);
    }

    @Override
    public String getAddContactFailedMessage(String userName) {
        return resources.getString(R.string.add_contact_number_failed_message, userName);
    }

    @Override
    public String getDirectCallOrDismissLabel() {
        // Asks the package manager on each call whether the device supports telephony. With
        // telephony the label offers a direct call; without it the label only dismisses.
        return App.getAppContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY) ?
                resources.getString(R.string.button_make_direct_call) :
                resources.getString(R.string.action_dismiss);
    }

    @Override
    public String getMissCallWhitelistMessage(String number) {
        return resources.getString(R.string.message_exotel_miss_call_to_whitelist, number);
    }

    @Override
    public String getInitiateMissedCallLabel() {
        return resources.getString(R.string.button_initiate_missed_call);
    }

    @Override
    public String getGaveMissedCallLabel() {
        return resources.getString(R.string.button_gave_missed_call);
    }

    @Override
    public String getNumberAddedMessage(String phoneNumber) {
        return resources.getString(R.string.add_contact_number_number_added, phoneNumber);
    }

    @Override
    public String getTollFreeCallLoadingMessage() {
        // Goes through the package-private getString helper, which does the same lookup as the
        // direct resources calls.
        return getString(R.string.toll_free_call_loading);
    }

    @Override
    public String getDismissLabel() {
        return getString(R.string.action_dismiss);
    }

    @Override
    public String getStudentVerificationFailureMessage() {
        return resources.getString(R.string.student_verification_exotel_failure);
    }

    @Override
    public String getTeacherVerificationFailureMessage() {
        return resources.getString(R.string.teacher_verification_exotel_failure);
    }

    /**
     * Plain lookup by id with no format arguments.
     */
    String getString(int id){
        return resources.getString(id);
    }
}
