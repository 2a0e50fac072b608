/*
 * Tests the ringing dialog the student sees when the teacher calls. The first call is answered by
 * a second peer signed in as the same student, which must close the dialog and leave the call
 * state ended. The second call is rejected from the dialog, which must reach the teacher as
 * REQUEST_DECLINED carrying the student's userId. Both calls reuse one request body, and
 * SessionFlow.incomingCall is polled to see the dialog appear and disappear.
 */
package com.norsanix.android.ui.whiteboard;

import android.widget.TextView;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void anIncomingCallAnsweredOnTheStudentsOtherDeviceClosesThenARejectedOneReachesTheTeacher() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();
        WhiteBoardActivity board = flow.board;
        JSONObject request = new JSONObject().put("deviceId", teacher.deviceId).put("type", "ONLY_AUDIO")
                .put("auto", false).put("force", false);

        // the teacher calls; the student answers on another device of theirs: the ringing dialog goes
        SessionPeer otherDevice = new SessionPeer(flow.servers, flow.student.userId, flow.session.id);
        teacher.send("videochat", "REQUEST_AUDIO_CALL", request);
        assertTrue(flow.device.runUntil(() -> SessionFlow.incomingCall() != null, 20000));
        otherDevice.send("videochat", "ACCEPTED_AUDIO_CALL", new JSONObject().put("deviceId", otherDevice.deviceId)
                .put("callId", teacher.deviceId + "_" + otherDevice.deviceId));
        assertTrue(flow.device.runUntil(() -> SessionFlow.incomingCall() == null, 20000));
        TextView state = (TextView) Device.find(board.getWindow().getDecorView(), ConnectCallDetailsView.class)
                .findViewById(R.id.tv_call_state);
        // After the other device answered, this device's call state must read ended, not
        // connected.
        assertEquals(board.getString(R.string.call_state_ended), state.getText().toString());

        // the teacher calls again; the student rejects it
        teacher.send("videochat", "REQUEST_AUDIO_CALL", request);
        assertTrue(flow.device.runUntil(() -> SessionFlow.incomingCall() != null, 20000));
        SessionFlow.incomingCall().findViewById(R.id.btn_reject_call).performClick();
        // REQUEST_DECLINED is waited for before its userId is read, because last returns null
        // until the message arrives and getLong would then fail on null.
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "REQUEST_DECLINED") != null, 20000));
        assertEquals(flow.student.userId, teacher.last("videochat", "REQUEST_DECLINED").getLong("userId"));
    }
}
