/*
 * Checks the plain send path. A blank reply is dropped and a real reply lands in the teacher's
 * room. The room records the student's TYPING and later STOPPED_TYPING events, the bubble's wait
 * mark goes away, and exactly one user message notifies the teacher.
 */
package com.norsanix.android.ui.chat;

import android.view.View;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    /** A typed reply reaches the teacher (typing first, stopped typing a second after the last edit), is marked sent, and the first one notifies the teacher; blanks are not sent. */
    @Test
    public void replyIsTypedSentAndMarkedSent() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha, ready for algebra?");

        // Three spaces, then send: if blanks were sent, index 1 below would hold "   " instead of
        // the reply.
        device.type(R.id.message_input, "   ");
        device.click(R.id.send_button);
        device.type(R.id.message_input, "Yes, let's start");
        device.click(R.id.send_button);

        assertTrue(device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == 2, 20000));
        assertEquals("Yes, let's start", servers.chat.texts(teacher.userId, student.userId).get(1));
        // Events are stored as "<userId>:<event>", so this looks for the student's own TYPING
        // entry.
        assertTrue(servers.chat.room(teacher.userId, student.userId).events.contains(student.userId + ":TYPING"));
        assertTrue(device.runUntil(() ->
                servers.chat.room(teacher.userId, student.userId).events.contains(student.userId + ":STOPPED_TYPING"), 10000));
        // A GONE wait_timer is how a sent bubble shows; the failure tests instead see it VISIBLE
        // with the failure icon.
        assertTrue(device.runUntil(() ->
                ChatScreens.bubble(device, "Yes, let's start").findViewById(R.id.wait_timer).getVisibility() == View.GONE, 10000));
        // Exactly one notification, addressed by toUserId to the teacher, although send was
        // clicked twice.
        assertTrue(device.runUntil(() -> servers.chat.userMessages.size() == 1, 10000));
        assertEquals(String.valueOf(teacher.userId), servers.chat.userMessages.get(0).get("toUserId").getAsString());
    }
}
