/*
 * Builds the login screen intent for the given action through LoginActivity.createIntentWithEmail
 * and attaches the question under the "doubt" extra.
 */
package com.norsanix.android.ui.signup;

import android.content.Context;
import android.content.Intent;

import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.QuestionViewModel;

public class StudentLoginActivityStandIn {
    public static Intent createIntent(Context ctx, String action, QuestionViewModel doubt) {
        Intent intent = LoginActivity.createIntentWithEmail(ctx, action);
        intent.putExtra("doubt", doubt);
        return intent;
    }
}
