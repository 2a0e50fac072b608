package com.norsanix.android.ui.signup;

import android.app.Activity;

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

import static org.junit.Assert.assertNotNull;

/** "Sign up with Google" on the first screen for someone who already has an account: the app signs them in instead. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignUpTest {

    @Test
    public void existingGoogleAccountGoesHome() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Tanu");
        servers.rest.start.registerSocialIdentity("google-code-tanu", student.email, "Tanu", "Tester");
        Device device = new Device();
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);

        device.click(R.id.btn_google_signup);
        device.answer(device.outside.get(0), Activity.RESULT_OK, GoogleSignInTest.googleAnswer("google-code-tanu", student.email));
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
    }
}
