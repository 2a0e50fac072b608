/*
 * Joins, has the teacher draw a red stroke near (25, 25), then leaves with back. While the student
 * is away, the teacher draws a second stroke near (105, 105). The student then joins again from
 * the session list, and the new board must show both strokes, sampled with WhiteboardSyncTest.red.
 */
package com.norsanix.android.ui.whiteboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsanix.android.ui.session.MySessionActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardRejoinTest {

    /** The student leaves the board and joins again: what was drawn before and while away is rebuilt. */
    @Test
    public void rejoiningRebuildsTheBoardFromHistory() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = new SessionPeer(flow.servers, flow.teacher.userId, flow.session.id);
        WhiteBoardActivity board = flow.join(flow.openMySessions());
        assertNotNull(flow.passHealthCheck());
        // The teacher joins only after the student's JOINED shows, so its first stroke goes to a
        // board that is already in the session.
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "JOINED") != null, 20000));
        teacher.join();
        teacher.draw("t-1", 1, "20,20;21,21;22,22;23,23;24,24;25,25;26,26;27,27;28,28;29,29;30,30");
        View canvas = board.findViewById(R.id.drawing_view);
        assertTrue(flow.device.runUntil(() -> WhiteboardSyncTest.red(canvas, 25, 25), 20000));

        // the student leaves; the teacher draws on
        flow.device.pressBack();
        assertNotNull(flow.device.waitFor(MySessionActivity.class, 20000));
        teacher.draw("t-2", 1, "100,100;101,101;102,102;103,103;104,104;105,105;106,106;107,107;108,108;109,109;110,110");
        // Waiting for at least two stored records makes sure the stroke drawn while away is in the
        // session's history before rejoining.
        assertTrue(flow.device.runUntil(() -> flow.session.records.size() >= 2, 20000));

        RecyclerView list = (RecyclerView) flow.device.current().findViewById(R.id.session_list_recycle_view);
        assertTrue(flow.device.runUntil(() -> list.getChildCount() > 0, 20000));
        WhiteBoardActivity again = flow.join(list);
        assertNotNull(again);
        View rebuilt = again.findViewById(R.id.drawing_view);
        assertTrue(flow.device.runUntil(() -> WhiteboardSyncTest.red(rebuilt, 105, 105), 30000));
        // This has no wait of its own, because once the later stroke shows, the earlier one must
        // already be drawn too.
        assertTrue(WhiteboardSyncTest.red(rebuilt, 25, 25));
    }
}
