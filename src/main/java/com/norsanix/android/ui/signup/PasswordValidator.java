/*
 * Checks a sign-up password: it passes only when non-empty and at least five characters long, so
 * "abcd" fails and "abcde" passes.
 */
package com.norsanix.android.ui.signup;

import android.text.TextUtils;

public class PasswordValidator implements FormValidator {
    String password;

    public PasswordValidator(String password) {
        this.password = password;
    }

    @Override
    public boolean isValid() {
        return (!TextUtils.isEmpty(password)) && (password.length() > 4);
    }
}
