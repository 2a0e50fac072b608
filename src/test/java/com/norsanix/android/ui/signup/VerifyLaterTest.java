package com.norsanix.android.ui.signup;

import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A wrong code leaves the wait running; once it runs out, "resend" sends a new one and "do it later" lets the doubt go out, the number unverified. */
@RunWith(RobolectricTestRunner.class)
public class VerifyLaterTest {

    @Test
    public void verificationCanBeLeftForLater() {
        StandIns servers = StandIns.get();
        Device device = new Device();
        AskDoubtFlow.toSignupForm(device, "Leela", "leela@example.com", "9876500004");
        device.click(R.id.btn_submit);
        VerifyContactActivity verify = device.waitFor(VerifyContactActivity.class, 20000);
        assertNotNull(verify);
        // a wrong code sent during the wait is refused, and the wait goes on
        AskDoubtFlow.sendWrongCode(device, verify);

        // "resend" and "do it later" show once the 30-second wait for the code has run out
        assertTrue(device.runUntil(() -> device.shows(R.id.btn_negative), 40000));
        device.click(R.id.btn_resend);
        assertTrue(device.runUntil(() -> servers.rest.log.contains("POST user/reSendContactNumberVerificationCode"), 15000));
        device.click(R.id.btn_negative);
        assertNotNull(device.waitFor(FindingTeachersActivity.class, 20000));
        assertFalse(servers.rest.findByEmail("leela@example.com").isContactNumberVerified);
        assertTrue(servers.insta.doubts.values().stream().anyMatch(d -> d.doubtText.equals("Why is the sky blue?")));
    }
}
