/*
 * Runs the first screen's "Sign up with Google" twice on one device. A Google code with no
 * registered identity fills the form from the profile that GoogleSignInTest.googleAnswer builds,
 * whose display name is always "Dev Tester". SignupTest then fills the rest, and the new account
 * must carry source GOOGLE. After a log-out, a code registered to the existing student signs
 * straight in to the chat home.
 */
package com.norsanix.android.ui.signup;

import android.app.Activity;
import android.widget.EditText;

import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * "Sign up with Google" on the first screen: a person with no account gets the form filled from the Google profile and
 * signs up with source GOOGLE; someone who already has an account is signed in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignUpTest {

    @Test
    public void newGooglePersonFillsTheFormAndExistingAccountGoesHome() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Tanu");
        // Only "google-code-tanu" is registered, so "google-code-nina" is the code with no account
        // and goes to the form.
        servers.rest.start.registerSocialIdentity("google-code-tanu", student.email, "Tanu", "Tester");
        Device device = new Device();
        device.launch(MainActivity.class);
        SignupActivity screen = device.waitFor(SignupActivity.class, 20000);

        device.click(R.id.btn_google_signup);
        device.answer(device.outside.get(0), Activity.RESULT_OK, GoogleSignInTest.googleAnswer("google-code-nina", "nina@example.com"));
        assertTrue(device.runUntil(() -> "nina@example.com".equals(text(screen, R.id.et_email)), 15000));
        assertEquals("Dev Tester", text(screen, R.id.et_name));
        // An unregistered code here fills the form without any dialog, unlike the NOT_REGISTERED
        // dialog the log-in screen shows in GoogleSignInTest.
        assertTrue(device.dialogTexts().isEmpty());
        SignupTest.fillPasswordPhoneAndClass(device);
        device.click(R.id.btn_signup);
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        RestStandIn.Account account = servers.rest.findByEmail("nina@example.com");
        assertEquals("Dev Tester", account.firstName);
        assertEquals("GOOGLE", account.socialSource);

        // logged out, the app opened again: the first screen signs in an existing Google account
        device.pickMenuItem(R.id.Logout);
        assertNotNull(device.waitFor(LoginActivity.class, 15000));
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);
        device.click(R.id.btn_google_signup);
        // This second press's intent is the newest one, at the end of the list; index 0 belongs to
        // the first press.
        device.answer(device.outside.get(device.outside.size() - 1), Activity.RESULT_OK, GoogleSignInTest.googleAnswer("google-code-tanu", student.email));
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
    }

    private static String text(SignupActivity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }
}
