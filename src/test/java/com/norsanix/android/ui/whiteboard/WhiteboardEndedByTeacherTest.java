/*
 * Sends END_SESSION with reason MANUAL from the teacher's peer into a joined session, then checks
 * that the feedback screen opens and that the server's session state reads ENDED.
 */
package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.ui.postsession.PostSessionFeedbackActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardEndedByTeacherTest {

    /** The teacher ends the session: the student's board closes and asks for feedback. */
    @Test
    public void teacherEndingTheSessionClosesTheBoard() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher();

        teacher.send("session", "END_SESSION", new JSONObject().put("reason", "MANUAL"));
        assertNotNull(flow.device.waitFor(PostSessionFeedbackActivity.class, 20000));
        // The state is read once, with no further wait, right after the feedback screen appears.
        assertEquals("ENDED", flow.session.state);
    }
}
