/*
 * Walks a new student through email sign-up on the first screen, with every step on the same form.
 * An empty submit puts the required-field error on the name. A filled form using an existing
 * account's email brings the "User already exists" dialog, whose go-to-login action opens log-in
 * with that email and adds no account. Back on the form, a malformed email is refused before any
 * account exists, and a valid one creates the account and reaches the chat home. GoogleSignUpTest
 * shares the fill helper.
 */
package com.norsanix.android.ui.signup;

import android.widget.EditText;
import android.widget.PopupMenu;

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
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new student signs up with email on the first screen: field errors first; an email that has an account is
 * offered the log-in (which opens with that email); then the new account and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void studentSignsUpWithEmailAndReachesHome() {
        StandIns servers = StandIns.get();
        RestStandIn.Account existing = Users.account(servers, "STUDENT", "Ira");
        Device device = new Device();
        device.launch(MainActivity.class);
        SignupActivity screen = device.waitFor(SignupActivity.class, 20000);

        device.click(R.id.btn_signup);
        assertEquals(screen.getString(R.string.error_field_required), error(screen, R.id.et_name));

        int accounts = servers.rest.accounts.size();
        fill(device, "Meera", existing.email);
        device.click(R.id.btn_signup);
        assertTrue(device.runUntil(() -> device.dialogTexts().contains("User already exists"), 15000));
        device.clickText(screen.getString(R.string.action_go_to_login));
        LoginActivity login = device.waitFor(LoginActivity.class, 10000);
        assertEquals(existing.email, ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        assertEquals(accounts, servers.rest.accounts.size());
        // Back returns to the same form, still holding Meera's name, password, phone and class, so
        // only the email is retyped below.
        device.pressBack();
        assertNotNull(device.waitFor(SignupActivity.class, 10000));

        device.type(R.id.et_email, "meera-at-example.com");
        device.click(R.id.btn_signup);
        assertEquals(screen.getString(R.string.error_signup_email), error(screen, R.id.et_email));
        // A null lookup shows the malformed email never became an account on the servers.
        assertNull(servers.rest.findByEmail("meera-at-example.com"));

        device.type(R.id.et_email, "meera@example.com");
        device.click(R.id.btn_signup);
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        RestStandIn.Account account = servers.rest.findByEmail("meera@example.com");
        assertEquals("Meera", account.firstName);
        assertEquals("STUDENT", account.role);
        // This is the number fillPasswordPhoneAndClass types.
        assertEquals("9876500001", account.contactNumber);
        assertNotNull(account.phoneCode);
        assertNotNull(account.grade);
    }

    /** Fills the sign-up form: name, email, password, phone number and the first class. */
    private static void fill(Device device, String name, String email) {
        device.type(R.id.et_name, name);
        device.type(R.id.et_email, email);
        fillPasswordPhoneAndClass(device);
    }

    /** Fills the sign-up form's password, phone number and first class. */
    static void fillPasswordPhoneAndClass(Device device) {
        device.type(R.id.et_pswd, "secret123");
        device.type(R.id.et_phone_number, "9876500001");
        device.current().findViewById(R.id.view_class_selector).performClick();
        // The step lets the click open its popup menu before the menu is fetched as the latest
        // one.
        device.step();
        PopupMenu grades = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the first class by calling the menu's click listener directly with item 0, instead
        // of tapping a view.
        shadowOf(grades).getOnMenuItemClickListener().onMenuItemClick(grades.getMenu().getItem(0));
    }

    private static String error(SignupActivity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        // Returns null when the field shows no error, so that case can be compared directly.
        return error == null ? null : error.toString();
    }
}
