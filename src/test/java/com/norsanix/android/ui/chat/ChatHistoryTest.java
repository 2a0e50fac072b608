package com.norsanix.android.ui.chat;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    /** The home screen lists the teacher who wrote; a tap opens the chat with the message loaded from the history. */
    @Test
    public void chattedTeacherIsListedAndTheChatOpensWithItsHistory() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        ChatScreens.openChatStartedBy(new Device(), servers, teacher, student, "Hello Asha, ready for algebra?");
    }
}
