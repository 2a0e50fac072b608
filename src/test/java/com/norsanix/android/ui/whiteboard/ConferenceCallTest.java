package com.norsanix.android.ui.whiteboard;

import android.widget.TextView;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.standin.ConferenceServer;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {

    @Test
    public void callThroughTheConferenceServerConnectsMutesHangsUpAndRedials() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        flow.session.service = "CYBEVIK"; // the RTC server names the conference service in JOINED
        SessionPeer teacher = flow.joinWithTeacher();
        WhiteBoardActivity board = flow.board;

        // the teacher calls, the student accepts; the teacher's app starts the call
        String callId = flow.acceptCallFrom(teacher);
        teacher.send("videochat", "INIT_CALL", new JSONObject().put("callId", callId));
        String conference = "conf-" + flow.session.id;
        ConferenceServer.Guest teachersMedia = new ConferenceServer.Guest(flow.servers.conference, "teacher", conference);

        // the student's media meets the teacher's in the conference: connected both ways
        assertTrue("RTC server saw " + flow.servers.rtc.log,
                flow.device.runUntil(() -> teacher.last("videochat", "CALL_CONNECTED") != null, 30000));
        teacher.send("videochat", "CALL_CONNECTED", new JSONObject().put("callId", callId));
        flow.openConnectPanel();
        TextView state = (TextView) Device.find(board.getWindow().getDecorView(), ConnectCallDetailsView.class)
                .findViewById(R.id.tv_call_state);
        assertTrue(flow.device.runUntil(() -> board.getString(R.string.call_state_connected).contentEquals(state.getText()), 20000));

        // mute and unmute reach the conference and the teacher
        flow.device.click(R.id.tv_mute_state);
        assertTrue(flow.device.runUntil(() -> teachersMedia.last("confAudioMuted") != null, 20000));
        assertEquals(Boolean.TRUE, flow.servers.conference.muted(conference, String.valueOf(flow.student.userId)));
        flow.device.click(R.id.tv_mute_state);
        assertTrue(flow.device.runUntil(() -> teachersMedia.last("confAudioUnmuted") != null, 20000));
        assertEquals(Boolean.FALSE, flow.servers.conference.muted(conference, String.valueOf(flow.student.userId)));

        // hang up: the teacher's app is told and the student leaves the conference
        flow.device.click(R.id.btn_end_call);
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "END_CALL") != null
                && teachersMedia.last("confVideoDisconnect") != null, 20000));
        assertEquals(board.getString(R.string.call_state_ended), state.getText().toString());

        // redial: the teacher is asked again
        flow.device.click(R.id.btn_end_call);
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "REQUEST_AUDIO_CALL") != null, 20000));
    }
}
