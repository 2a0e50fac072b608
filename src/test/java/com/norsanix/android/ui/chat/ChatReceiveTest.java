package com.norsanix.android.ui.chat;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {

    /** In the open chat the teacher's typing and then the teacher's message show. */
    @Test
    public void teachersTypingAndMessagesArrive() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");

        servers.chat.typingAs(teacher, student.userId, "TYPING");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("is typing.."), 20000));
        servers.chat.sendAs(teacher, student.userId, "Open chapter 4");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Open chapter 4"), 20000));
    }
}
