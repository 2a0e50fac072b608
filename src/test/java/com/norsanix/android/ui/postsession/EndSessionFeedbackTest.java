/*
 * Ends a joined session from the student's side and rates it. SessionFlow signs the student in,
 * and a SessionPeer for the teacher is created before joining. The student then joins and passes
 * the health check. Ending the session through the connect panel and confirming the dialog must
 * lead to PostSessionFeedbackActivity, with END_SESSION reaching the peer and the server marking
 * the session ENDED. The test then picks the first rating option, gives the teacher five stars and
 * submits. The server must hold exactly one review and one tech rating for this session before the
 * screen closes on its own.
 */
package com.norsanix.android.ui.postsession;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EndSessionFeedbackTest {

    @Test
    public void studentEndsTheSessionAndRatesIt() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        // The peer is created before joining so it is already listening when END_SESSION is sent.
        SessionPeer teacher = new SessionPeer(flow.servers, flow.teacher.userId, flow.session.id);
        flow.join(flow.openMySessions());
        WhiteBoardActivity board = flow.passHealthCheck();
        assertNotNull(board);

        flow.openConnectPanel();
        flow.device.click(R.id.view_end_session);
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(flow.device.waitFor(PostSessionFeedbackActivity.class, 20000));
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "END_SESSION") != null, 20000));
        // The session is polled on the server's own object, whose state the end request changes.
        assertTrue(flow.device.runUntil(() -> "ENDED".equals(flow.session.state), 20000));

        ((ViewGroup) flow.device.current().findViewById(R.id.view_ratings_container)).getChildAt(0).performClick();
        // The teacher's RatingBar is nested somewhere inside the container view, so it is found by
        // a recursive search.
        RatingBar stars = findRatingBar((ViewGroup) flow.device.current().findViewById(R.id.viewTeacherRatingBar));
        stars.setRating(5f);
        flow.device.click(R.id.btn_submit_feedback);
        assertTrue(flow.device.runUntil(() -> flow.servers.sessions.reviews.size() == 1
                && flow.servers.sessions.techRatings.size() == 1, 20000));
        // The tech rating must name this session's id, which ties the submission to the session
        // that was just ended.
        assertEquals(flow.session.id, flow.servers.sessions.techRatings.get(0).get("sessionId").getAsLong());
        assertEquals(5, flow.servers.sessions.reviews.get(0).get("rating").getAsInt());
        // the thank-you message stays a second, then the screen closes
        assertTrue(flow.device.runUntil(() -> !(flow.device.current() instanceof PostSessionFeedbackActivity), 20000));
    }

    /**
     * Searches depth-first in child order and returns the first RatingBar found, descending into
     * each nested ViewGroup before moving to the next sibling.
     */
    private static RatingBar findRatingBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RatingBar) {
                return (RatingBar) group.getChildAt(i);
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                RatingBar found = findRatingBar((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when the subtree holds no RatingBar, and the caller would then fail when calling
        // setRating.
        return null;
    }
}
