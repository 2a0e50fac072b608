package com.norsanix.android.platform;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A phone call rings during a session (PHONE_STATE through PhoneStateReceiver) and the call screen takes the student
 * off the whiteboard: the teacher is told the student left the board because of a phone call.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    @Test
    public void ringingCallIsTheReasonTheStudentLeftTheBoard() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "INFORM_OTHERS") != null, 20000));

        flow.device.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        flow.device.home();
        assertTrue(flow.device.runUntil(() -> "LEFT".equals(focus(teacher).getString("status")), 20000));
        assertEquals("IN_PHONE_CALL", focus(teacher).getString("reason"));
    }

    private static JSONObject focus(SessionPeer teacher) throws Exception {
        return teacher.last("session", "WINDOW_FOCUS").getJSONObject("data");
    }
}
