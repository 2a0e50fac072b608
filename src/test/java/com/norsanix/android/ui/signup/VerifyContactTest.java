package com.norsanix.android.ui.signup;

import android.content.Intent;

import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity;
import com.norsanix.host.Device;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A new user signs up from ask-doubt and verifies the phone: a wrong code is refused, and the code's text message,
 * read by SMSReceiver while the wait for it runs, fills in and submits the code; the doubt then goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyContactTest {

    @Test
    public void phoneIsVerifiedWithTheTextedCode() throws Exception {
        StandIns servers = StandIns.get();
        Device device = new Device();
        AskDoubtFlow.toSignupForm(device, "Om", "om@example.com", "9876500003");
        device.click(R.id.btn_submit);
        VerifyContactActivity verify = device.waitFor(VerifyContactActivity.class, 20000);
        assertNotNull(verify);
        RestStandIn.Account account = servers.rest.findByEmail("om@example.com");

        AskDoubtFlow.sendWrongCode(device, verify);
        assertFalse(account.isContactNumberVerified);

        String text = servers.rest.start.smsOutbox.get(account.phoneCode + account.contactNumber);
        device.broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("+915555", text)}).putExtra("format", "3gpp"));

        assertNotNull(device.waitFor(FindingTeachersActivity.class, 20000));
        assertTrue(account.isContactNumberVerified);
    }

    /** A GSM SMS-DELIVER PDU (7-bit text), as the phone's radio hands it over. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER
        out.write(digits.length());
        out.write(0x91); // international number
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (digits.charAt(i) - '0'));
        }
        out.write(0x00); // protocol
        out.write(0x00); // GSM 7-bit alphabet
        out.write(new byte[]{0x62, 0x21, 0x61, 0x41, 0x24, 0x00, 0x00}, 0, 7); // time stamp
        out.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(buffer & 0xFF);
        }
        return out.toByteArray();
    }
}
