package com.norsanix.android.ui.chat;

import android.widget.ListView;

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
public class ChatOlderPagesTest {

    /** The chat opens with the latest page of a long history already read; scrolling up to the top loads the older page. */
    @Test
    public void scrollingUpLoadsOlderMessages() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        for (int i = 1; i < 30; i++) {
            servers.chat.sendAs(teacher, student.userId, "Line " + i);
            int sent = i;
            device.runUntil(() -> servers.chat.texts(teacher.userId, student.userId).size() == sent, 5000);
            Thread.sleep(2);
        }
        // read on another device: none of them is unread, so the chat opens on the latest page
        servers.chat.room(teacher.userId, student.userId).unread.clear();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Line 30");
        ListView messages = (ListView) device.current().findViewById(R.id.messages);
        assertEquals(15, messages.getAdapter().getCount());

        // the student drags the list down, a bit at a time, until the first message shows
        assertTrue(device.runUntil(() -> {
            messages.scrollListBy(-messages.getHeight() / 4);
            return messages.getAdapter().getCount() == 30;
        }, 20000));
        assertTrue(device.runUntil(() -> {
            messages.scrollListBy(-messages.getHeight() / 4);
            return ChatScreens.bubble(device, "Line 1") != null;
        }, 20000));
    }
}
