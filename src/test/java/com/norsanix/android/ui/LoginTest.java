/*
 * Drives sign-in from the start: the signup screen, its sign-in button, the login screen, then an
 * empty submit, a wrong password and finally the right one.
 */
package com.norsanix.android.ui;

import android.app.Dialog;
import android.widget.EditText;

import com.norsanix.android.ui.signup.SignupActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void studentLogsInWithEmailAndReachesHome() {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Device device = new Device();
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);
        device.click(R.id.btn_signin);
        LoginActivity screen = device.waitFor(LoginActivity.class, 10000);

        // An empty field is refused on the phone; a wrong password gets the server's answer.
        device.click(R.id.btn_login);
        // The empty email field shows the app's required-field string as its error text.
        assertEquals(screen.getString(R.string.error_field_required), ((EditText) screen.findViewById(R.id.et_email)).getError().toString());
        // With no POST user/login in the log, the check ran before any request was sent.
        assertFalse(servers.rest.log.contains("POST user/login"));
        device.type(R.id.et_email, student.email);
        device.type(R.id.et_pswd, "wrong-password");
        device.click(R.id.btn_login);
        // The server's error code appears as text somewhere in the latest dialog's view tree.
        assertTrue(device.runUntil(() -> Device.textsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("INVALID_CREDENTIALS"), 15000));
        Dialog error = ShadowDialog.getLatestDialog();
        // The error dialog is closed before the password is typed again.
        error.dismiss();

        device.type(R.id.et_pswd, student.password);
        device.click(R.id.btn_login);
        // The right password lands on ChatMainActivity, which this test treats as home.
        assertNotNull(device.waitFor(com.norsanix.android.ui.chat.ChatMainActivity.class, 20000));
    }
}
