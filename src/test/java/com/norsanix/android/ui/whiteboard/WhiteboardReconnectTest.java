/*
 * Joins a session and restarts the RTC server to drop the board's socket. It then checks that the
 * reconnecting toast appears and that a second JOIN entry for the student shows up in the RTC log.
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
public class WhiteboardReconnectTest {

    /** The session's socket drops: the board says it is reconnecting, then joins the session again by itself. */
    @Test
    public void boardReconnectsAfterTheSocketDrops() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        flow.join(flow.openMySessions());
        WhiteBoardActivity board = flow.passHealthCheck();
        assertNotNull(board);
        String join = "session JOIN " + flow.student.userId;
        assertTrue(flow.device.runUntil(() -> flow.servers.rtc.log.contains(join), 20000));

        flow.servers.rtc.restart();
        String reconnecting = board.getString(R.string.wb_reconnecting);
        assertTrue(flow.device.runUntil(() -> reconnecting.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        // lastIndexOf differs from indexOf only when the log holds the same JOIN entry at least
        // twice, so this waits for the automatic rejoin.
        assertTrue(flow.device.runUntil(() -> flow.servers.rtc.log.lastIndexOf(join) != flow.servers.rtc.log.indexOf(join), 30000));
    }
}
