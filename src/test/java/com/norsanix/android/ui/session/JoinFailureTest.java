/*
 * Shows that joining a session the server has already ended fails. The list is loaded while the
 * session is still live, so its row still offers a join button. The session's state is then set to
 * ENDED before the tap. The app must show the test_error_message toast and stay on
 * MySessionActivity.
 */
package com.norsanix.android.ui.session;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinFailureTest {

    @Test
    public void joiningASessionTheServerHasEndedShowsAnError() {
        SessionFlow flow = new SessionFlow().signIn();
        RecyclerView list = flow.openMySessions();
        // The state is changed only after the list has shown, so the row still has its join button
        // and only the join request sees ENDED.
        flow.session.state = "ENDED";

        list.getChildAt(0).findViewById(com.norsanix.student.R.id.session_join_button).performClick();
        String error = flow.device.current().getString(com.norsanix.student.R.string.test_error_message);
        // String.valueOf turns a missing toast into "null", which never matches the message, so
        // the wait keeps polling instead of throwing.
        assertTrue(flow.device.runUntil(() -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));
        assertEquals(MySessionActivity.class, flow.device.current().getClass());
    }
}
