/*
 * Joins a session and waits for the teacher's peer to record JOINED. The RTC server then sends an
 * EXPIRED indication for the session, and the test checks that the feedback screen opens.
 */
package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.ui.postsession.PostSessionFeedbackActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardServerEventsTest {

    @Test
    public void boardClosesAndAsksForFeedbackWhenTheSessionExpires() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = new SessionPeer(flow.servers, flow.teacher.userId, flow.session.id);
        flow.join(flow.openMySessions());
        assertNotNull(flow.passHealthCheck());
        // Waiting for JOINED ensures the board is in the session before the server's indication is
        // sent.
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "JOINED") != null, 20000));

        // the server expires the session: the board closes and asks for feedback
        flow.servers.rtc.indicate(flow.session.id, "EXPIRED", null);
        assertNotNull(flow.device.waitFor(PostSessionFeedbackActivity.class, 20000));
    }
}
