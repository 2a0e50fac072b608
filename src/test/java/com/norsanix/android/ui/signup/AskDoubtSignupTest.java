/*
 * Fills the ask-doubt sign-up form with the email of an account that already exists, confirms the
 * "User already exists" dialog, and logs in on the screen that dialog leads to. Along the way the
 * test checks that the refused sign-up added no account. It also checks that the doubt
 * AskDoubtFlow typed, "Why is the sky blue?", reaches the insta servers under the existing
 * account's user id.
 */
package com.norsanix.android.ui.signup;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.EditText;

import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing up from ask-doubt with an email that already has an account: "user exists", go to log-in with the email
 * filled in; after logging in the doubt goes out from that account.
 */
@RunWith(RobolectricTestRunner.class)
public class AskDoubtSignupTest {

    @Test
    public void existingUserLogsInAndTheDoubtGoesOut() {
        StandIns servers = StandIns.get();
        RestStandIn.Account existing = Users.account(servers, "STUDENT", "Ira");
        Device device = new Device();
        AskDoubtFlow.toSignupForm(device, "Ira", existing.email, "9876500002");
        // The count is taken before submitting so the later equality shows that the refused
        // sign-up created no account.
        int accounts = servers.rest.accounts.size();

        device.click(R.id.btn_submit);
        // The server's refusal arrives later, so the latest dialog's texts are polled for up to 15
        // seconds.
        assertTrue(device.runUntil(() -> Device.textsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("User already exists"), 15000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = device.waitFor(LoginActivity.class, 10000);
        assertNotNull(login);
        assertEquals(existing.email, ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        assertEquals(accounts, servers.rest.accounts.size());

        device.type(R.id.et_pswd, existing.password);
        device.click(R.id.btn_login);
        assertNotNull(device.waitFor(FindingTeachersActivity.class, 30000));
        // Takes the first doubt held, which is the only doubt this test asks.
        InstaEndpoints.Doubt doubt = servers.insta.doubts.values().iterator().next();
        assertEquals("Why is the sky blue?", doubt.doubtText);
        assertEquals(existing.userId, doubt.userId);
    }
}
