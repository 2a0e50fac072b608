/*
 * After a login, sends the hosting activity on to MainActivity, carrying over any pending doubt
 * from the "doubt" extra of the activity's own intent.
 */
package com.norsanix.android.ui;

import android.app.Activity;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.instaHelp.askDoubt.QuestionViewModel;

public class LoginDelegate {
    private static final String TAG = LoginDelegate.class.getSimpleName();
    private Activity activity;

    public LoginDelegate(Activity activity) {
        this.activity = activity;
    }


    public void onLoginSuccess() {
        if (activity.getIntent().hasExtra("doubt")) {
            Log.vf(TAG, "::Login success launching main activity with doubt object.");
            Log.vf("AskDoubt", "::Login success launching main activity with doubt object.");
            // The doubt is forwarded so MainActivity can open ask-doubt with it. Both createIntent
            // variants clear the task, so the login screen does not stay on the back stack.
            activity.startActivity(MainActivity.createIntent(activity, (QuestionViewModel) activity.getIntent().getParcelableExtra("doubt")));
        } else {
            activity.startActivity(MainActivity.createIntent(activity));
        }

    }
}
