/*
 * Covers two ways a call ends in failure for the student. In the first, the teacher's peer
 * disconnects while a request from the student is pending. In the second, the teacher calls back
 * into a conference that already holds two guests. Both halves expect the same result: the
 * unknown-error toast and the failed state text in the connect panel. ShadowToast.reset between
 * them keeps the second toast check from being met by the first toast.
 */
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallErrorTest {

    @Test
    public void aCallFailsWhenTheTeacherGoesOfflineAndWhenTheConferenceIsFull() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        // The service is set before joining, so the session uses the conference server for its
        // media.
        flow.session.service = "CYBEVIK";
        SessionPeer teacher = flow.joinWithTeacher();
        WhiteBoardActivity board = flow.board;
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "INFORM_OTHERS") != null, 20000)); // the student knows the teacher is there
        TextView state = (TextView) Device.find(board.getWindow().getDecorView(), ConnectCallDetailsView.class)
                .findViewById(R.id.tv_call_state);
        String failed = board.getString(R.string.call_state_failed);
        String error = board.getString(R.string.error_call_unknown_error);

        // the student calls; the teacher's app goes offline before answering (the "left" notice shows too)
        flow.openConnectPanel();
        flow.device.click(R.id.btn_call_state);
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "REQUEST_AUDIO_CALL") != null, 20000));
        // The peer is closed after the request arrives and before any answer, which leaves the
        // student's request pending when the teacher goes.
        teacher.close();
        assertTrue(flow.device.runUntil(() -> ShadowToast.showedToast(error)
                && failed.contentEquals(state.getText()), 20000));

        // back online, the teacher calls; the conference already holds two others, so the student's media is refused
        ShadowToast.reset();
        // A new peer with the same teacher userId and session id plays the teacher coming back
        // online.
        SessionPeer back = new SessionPeer(flow.servers, flow.teacher.userId, flow.session.id);
        back.join();
        // The conference name comes from the session id: session 77 gives conf-77.
        String conference = "conf-" + flow.session.id;
        // Two guests fill the conference before the call starts, so the student's media is the one
        // refused.
        new ConferenceServer.Guest(flow.servers.conference, "teacher", conference);
        new ConferenceServer.Guest(flow.servers.conference, "observer", conference);
        String callId = flow.acceptCallFrom(back);
        back.send("videochat", "INIT_CALL", new JSONObject().put("callId", callId));
        // END_CALL reaching the returning peer shows that the app hangs up after the refusal,
        // before the error state is checked.
        assertTrue(flow.device.runUntil(() -> back.last("videochat", "END_CALL") != null, 30000));
        assertTrue(flow.device.runUntil(() -> ShadowToast.showedToast(error)
                && failed.contentEquals(state.getText()), 20000));
    }
}
