/*
 * Treats an email as valid when it is non-empty and contains '@' and '.' anywhere, so "a.b@c"
 * passes.
 */
package com.norsanix.android.ui.signup;

import android.text.TextUtils;

public class EmailValidator implements FormValidator
{
String email;

public EmailValidator(String email)
{
	this.email = email;
}

@Override
public boolean isValid()
{
	return !TextUtils.isEmpty(email) && email.contains("@") && email.contains(".");
}
}
