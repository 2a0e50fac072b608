package com.norsanix.android.ui.whiteboard;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsanix.android.ui.session.MySessionActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardChatTest {

    /**
     * The teacher's app is on the presence server before the session: the presence server's status reply marks the
     * teacher online, so a message while the side panel is closed shows "1" on the connect icon, and opening the panel
     * clears it. In the side panel the student writes to the teacher, and the teacher's answer shows there. In a
     * session with a teacher who is not on the presence server (OFFLINE), a message shows no bubble.
     */
    @Test
    public void chatInTheSidePanelReachesTheTeacherAndShowsTheReply() throws Exception {
        SessionFlow flow = new SessionFlow();
        Users.onPresence(flow.servers, flow.teacher);
        assertTrue(flow.device.runUntil(() -> flow.servers.presence.isConnected(flow.teacher.userId), 20000));
        RestStandIn.Account away = Users.account(flow.servers, "TEACHER", "Farhan");
        long now = System.currentTimeMillis();
        flow.servers.sessions.schedule(flow.student, away, "Physics", now - 30000L, now + 3600000L);
        flow.signIn();
        WhiteBoardActivity board = join(flow, flow.openMySessions(), "Ravi");
        long teacher = flow.teacher.userId, student = flow.student.userId;
        assertTrue(flow.device.runUntil(() -> flow.servers.presence.log.contains("getStatusTypes by " + student + ": [" + teacher + "]"), 20000));

        flow.servers.chat.sendAs(flow.teacher, student, "Look at the second ray diagram");
        assertTrue(flow.device.runUntil(() -> bubble(board).getVisibility() == View.VISIBLE, 20000));
        assertEquals("1", bubble(board).getText().toString());
        flow.openConnectPanel();
        assertEquals(View.GONE, bubble(board).getVisibility());

        flow.device.type(R.id.message_input, "Which page are we on?");
        flow.device.click(R.id.send_button);
        assertTrue(flow.device.runUntil(() -> flow.servers.chat.texts(teacher, student).size() == 2, 20000));
        assertEquals("Which page are we on?", flow.servers.chat.texts(teacher, student).get(1));
        flow.servers.chat.sendAs(flow.teacher, student, "Page two, the triangle");
        assertTrue(flow.device.runUntil(() -> Device.textsIn(board.findViewById(R.id.messages)).contains("Page two, the triangle"), 20000));

        flow.device.pressBack();
        assertTrue(flow.device.runUntil(() -> !((DrawerLayout) board.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END), 10000));
        flow.device.pressBack();
        RecyclerView list = flow.device.waitFor(MySessionActivity.class, 20000).findViewById(R.id.session_list_recycle_view);
        WhiteBoardActivity other = join(flow, list, "Farhan");
        assertTrue(flow.device.runUntil(() -> flow.servers.presence.log.contains("getStatusTypes by " + student + ": [" + away.userId + "]"), 20000));
        flow.device.runUntil(() -> false, 1500); // the reply (OFFLINE) reaches the connect panel
        flow.servers.chat.sendAs(away, student, "I will be late");
        ConnectIconView icon = other.findViewById(R.id.view_connect_icon);
        assertTrue(flow.device.runUntil(() -> icon.getUnreadMessageCount() == 1, 20000));
        assertEquals(View.GONE, bubble(other).getVisibility());
    }

    /** Joins the listed session with the teacher of that first name, past the health check. */
    private static WhiteBoardActivity join(SessionFlow flow, RecyclerView list, String teacher) {
        flow.device.runUntil(() -> list.getChildCount() > 1, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.textsIn(list.getChildAt(i)).stream().anyMatch(text -> text.contains(teacher))) {
                list.getChildAt(i).findViewById(R.id.session_join_button).performClick();
            }
        }
        WhiteBoardActivity board = flow.passHealthCheck();
        assertNotNull(board);
        return board;
    }

    /** The unread bubble of the connect icon's profile image. */
    private static TextView bubble(WhiteBoardActivity board) {
        return (TextView) ((ViewGroup) board.findViewById(R.id.profileImageView)).getChildAt(1);
    }
}
