package com.norsanix.android;

/**
 * Texts the presenters show, read from the app's resources.
 */
public interface IResProviderCommon {
    String getUnauthorisedSigninMessage();

    String getUnauthorisedMessage();

    String getFieldRequiredError();

    String getSignupEmailError();

    String getSignupPasswordError();

    String getSignupGradeError(boolean isParent);

    String getSignupLoadingMessage();

    String getUnknownError();

    String getVerifyOtpError();
}
