/*
 * Lets callers ask for every message and label of the contact-number and call flow by meaning
 * rather than by resource id. Some methods take a name, number or login type that the
 * implementation may use to build the text. Keeping this behind an interface lets code that only
 * needs strings avoid depending on Android Resources directly.
 */
package com.norsanix.android.ui.whiteboard.view;

/**
 * Provides string resources.
 */
public interface ResourceProvider {
    String getUnknownErrorMessage();

    String getExpectTollFreeCallMessage(String name);

    String getAddContactSuccessMessage(String name);

    String getAddActionLabel();

    String getEmptyMessage(String number);

    String getInitiateCallLabel();

    String getDndFailureMessage(String number);

    String getAddContactLoadingMessage();

    String getAddContactFailedMessage(String number);

    String getLoadingMessage();

    String getMissCallWhitelistMessage(String number);

    String getDirectCallOrDismissLabel();

    String getNumberAddedMessage(String number);

    String getInitiateMissedCallLabel();

    String getGaveMissedCallLabel();

    String getTollFreeCallLoadingMessage();

    String getDismissLabel();

    String getStudentVerificationFailureMessage();

    String getTeacherVerificationFailureMessage();
}
