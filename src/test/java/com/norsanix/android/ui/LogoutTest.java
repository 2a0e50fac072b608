/*
 * Signs a student in, logs out through the menu, and signs in again. It then drops the server's
 * tokens and opens the tests screen, so the next call is refused.
 */
package com.norsanix.android.ui;

import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Log out from the home menu, and again when the server answers 401 for a token it no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromMenuAndOnHttp401ReturnsToSignIn() {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Kiran");
        Device device = new Device();
        Users.signIn(device, student);

        device.pickMenuItem(R.id.Logout);
        // Kept so the second logout can be told apart from this screen.
        LoginActivity login = device.waitFor(LoginActivity.class, 15000);
        assertNotNull(login);
        assertTrue(device.runUntil(() -> servers.rest.start.pushRegistrations.get(student.userId).isEmpty(), 10000));

        device.type(R.id.et_email, student.email);
        device.type(R.id.et_pswd, student.password);
        device.click(R.id.btn_login);
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        servers.rest.tokens.clear(); // the server forgets the session
        device.pickDrawerItem(R.id.nav_tests);
        // A LoginActivity other than the first one shows that the refused call logged the user out
        // again.
        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity && device.current() != login, 20000));
    }
}
