/*
 * Pages through the student's sessions. The Maths session that SessionFlow has already begun comes
 * first, followed by 21 hourly Physics sessions starting tomorrow, 22 sessions in all. The first
 * page holds 20 of them, and scrolling to its end loads the remaining two. The test then scrolls
 * back to the top and joins the first row.
 */
package com.norsanix.android.ui.session;

import android.support.v7.widget.RecyclerView;

import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    @Test
    public void studentPagesUpcomingSessionsAndJoinsOne() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        // the Physics sessions start hourly from 03:05 tomorrow, so the tenth starts at 12:05 PM
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 3);
        start.set(Calendar.MINUTE, 5);
        long later = start.getTimeInMillis();
        // With Maths at position 0, Physics session i sits at position i+1; position 10 is i = 9,
        // which starts at 03:05 plus 9 hours, 12:05 PM.
        for (int i = 0; i < 21; i++) {
            flow.servers.sessions.schedule(flow.student, flow.teacher, "Physics", later + i * 3600000L, later + i * 3600000L + 1800000L);
        }
        RecyclerView list = flow.openMySessions();
        // Only the first page is loaded: 20 of the 22 sessions.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(flow.device.visibleTexts().contains("Maths"));
        list.scrollToPosition(10);
        flow.device.step();
        assertTrue(flow.device.visibleTexts().contains("12:05 PM"));

        list.scrollToPosition(19);
        // Scrolling to the last loaded row (position 19) must fetch the next page, bringing the
        // count to all 22.
        assertTrue(flow.device.runUntil(() -> list.getAdapter().getItemCount() == 22, 20000));

        // Returning to the top puts the Maths session, which has already begun, in the first child
        // that join taps.
        list.scrollToPosition(0);
        flow.device.step();
        assertNotNull(flow.join(list));
    }
}
