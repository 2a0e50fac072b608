/*
 * Checks that an existing student can leave the logged-out ask-doubt screen through "Already a
 * user? Log in", type their email and password on the log-in screen, and reach the chat home. The
 * test then confirms from the REST log that a user/login request was sent. It is a single test
 * that drives the screens through Device.
 */
package com.norsanix.android.ui.signup;

import com.norsanix.android.ui.LoginActivity;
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

/** "Already a user? Log in" on the logged-out ask-doubt screen: the log-in screen, then the student's home. */
@RunWith(RobolectricTestRunner.class)
public class AskDoubtLoginTest {

    @Test
    public void alreadyAUserLogsInFromAskDoubt() {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Ira");
        Device device = new Device();
        AskDoubtFlow.toAskDoubt(device);
        // The link has to be visible before it is clicked, and toAskDoubt only waited for the
        // doubt box to show.
        assertTrue(device.current().findViewById(R.id.tv_already_a_user).isShown());

        device.click(R.id.tv_already_a_user);
        assertNotNull(device.waitFor(LoginActivity.class, 10000));
        device.type(R.id.et_email, student.email);
        device.type(R.id.et_pswd, student.password);
        device.click(R.id.btn_login);
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        assertTrue(servers.rest.log.contains("POST user/login"));
    }
}
