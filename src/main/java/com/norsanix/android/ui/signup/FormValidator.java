/*
 * Common contract for sign-up form checks that give one pass or fail answer.
 */
package com.norsanix.android.ui.signup;

public interface FormValidator {
    boolean isValid();
}
