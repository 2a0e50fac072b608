/*
 * Marks the session data server down before joining, then waits for the history-failed toast and
 * for the student's JOIN entry in the RTC server's log.
 */
package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardHistoryFailureTest {

    /** The board's history can't be fetched: the student is told, and the board still joins the session. */
    @Test
    public void boardJoinsEvenWhenItsHistoryCannotBeFetched() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        // This is set before joining, so the failure is already in place for any history fetch the
        // board makes when it opens.
        flow.servers.sessions.dataServerDown = true;
        WhiteBoardActivity board = flow.join(flow.openMySessions());
        assertNotNull(board);
        String failed = board.getString(R.string.wb_history_failed);
        assertTrue(flow.device.runUntil(() -> ShadowToast.showedToast(failed), 20000));
        assertTrue(flow.device.runUntil(() -> flow.servers.rtc.log.contains("session JOIN " + flow.student.userId), 20000));
    }
}
