/*
 * Supplies localized user-facing messages by loading string resources from the held context.
 * Subclasses inherit these and use getString to format further resources with arguments.
 */
package com.norsanix.android;

import android.content.Context;

import com.norsanix.student.R;

public abstract class AndroidResProviderCommon implements IResProviderCommon {
    protected Context context;

    public AndroidResProviderCommon(Context context) {
        this.context = context;
    }

    /**
     * Passes args as format arguments, so a resource with placeholders is filled in here; with no
     * args the string comes back as stored.
     */
    protected String getString(int resourceId, Object... args) {
        return context.getString(resourceId, args);
    }

    @Override
    public String getUnauthorisedSigninMessage() {
        return getString(R.string.unauthorised_signin_msg);
    }

    @Override
    public String getUnauthorisedMessage() {
        // Returns the same text as the sign-in message.
        return getUnauthorisedSigninMessage();
    }

    @Override
    public String getFieldRequiredError() {
        return getString(R.string.error_field_required);
    }

    @Override
    public String getSignupEmailError() {
        return getString(R.string.error_signup_email);
    }

    @Override
    public String getSignupPasswordError() {
        return getString(R.string.error_signup_pswd);
    }

    @Override
    public String getSignupGradeError(boolean isParent) {
        // The grade error is a format string whose one argument is itself a resource: with
        // isParent true the parent infix is inserted, otherwise the student infix.
        return getString(R.string.error_signup_grade,
                isParent ? getString(R.string.infix_parent) : getString(R.string.infix_student));
    }

    @Override
    public String getSignupLoadingMessage() {
        return getString(R.string.loading_signup);
    }

    @Override
    public String getUnknownError() {
        return getString(R.string.error_unknown);
    }

    @Override
    public String getVerifyOtpError() {
        return getString(R.string.error_verify_otp);
    }
}
