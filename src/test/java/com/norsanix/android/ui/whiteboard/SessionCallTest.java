/*
 * Runs call requests in both directions between the student and the teacher's peer. A student
 * request that the teacher declines must show up as a toast. A teacher request that the student
 * accepts from the incoming dialog must reach the teacher as ACCEPTED_AUDIO_CALL with the
 * student's userId. The INFORM_OTHERS wait at the start ensures the teacher knows of the student
 * before either request.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionCallTest {

    @Test
    public void studentCallsTheTeacherWhoDeclinesThenAcceptsTheTeachersCall() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();
        WhiteBoardActivity board = flow.board;
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "INFORM_OTHERS") != null, 20000));

        // the student calls; the teacher declines
        flow.openConnectPanel();
        flow.device.click(R.id.btn_call_state);
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "REQUEST_AUDIO_CALL") != null, 20000));
        teacher.send("videochat", "REQUEST_DECLINED", new JSONObject().put("deviceId", teacher.deviceId));
        String declined = board.getString(R.string.wb_notif_call_request_declined);
        // String.valueOf turns a missing toast into "null", so the comparison never throws while
        // it waits.
        assertTrue(flow.device.runUntil(() -> declined.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));

        // the teacher calls; the student accepts
        teacher.send("videochat", "REQUEST_AUDIO_CALL", new JSONObject().put("deviceId", teacher.deviceId)
                .put("type", "ONLY_AUDIO").put("auto", false).put("force", false));
        // incoming() is evaluated again on every poll, so only a dialog that is showing at that
        // moment counts.
        assertTrue(flow.device.runUntil(() -> incoming() != null, 20000));
        incoming().findViewById(R.id.btn_accept_call).performClick();
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "ACCEPTED_AUDIO_CALL") != null, 20000));
        assertEquals(flow.student.userId, teacher.last("videochat", "ACCEPTED_AUDIO_CALL").getLong("userId"));
    }

    /**
     * Returns the latest dialog only if it is showing and has an accept button, so a dismissed or
     * unrelated dialog gives null.
     */
    private static Dialog incoming() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_accept_call) != null ? dialog : null;
    }
}
