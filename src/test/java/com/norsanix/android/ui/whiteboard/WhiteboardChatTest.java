package com.norsanix.android.ui.whiteboard;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.host.Device;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardChatTest {

    /** In the session's side panel the student writes to the teacher, and the teacher's answer shows there. */
    @Test
    public void chatInTheSidePanelReachesTheTeacherAndShowsTheReply() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        flow.join(flow.openMySessions());
        WhiteBoardActivity board = flow.passHealthCheck();
        assertNotNull(board);

        flow.openConnectPanel();
        flow.device.type(R.id.message_input, "Which page are we on?");
        flow.device.click(R.id.send_button);
        long teacher = flow.teacher.userId, student = flow.student.userId;
        assertTrue(flow.device.runUntil(() -> flow.servers.chat.texts(teacher, student).size() == 1, 20000));
        assertEquals("Which page are we on?", flow.servers.chat.texts(teacher, student).get(0));

        flow.servers.chat.sendAs(flow.teacher, student, "Page two, the triangle");
        assertTrue(flow.device.runUntil(() -> Device.textsIn(board.findViewById(R.id.messages)).contains("Page two, the triangle"), 20000));
    }
}
