package com.norsanix.android.ui.chat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps the chat tests share: a conversation the teacher began, opened by the student from the home screen's list. */
final class ChatScreens {

    private ChatScreens() {
    }

    /** The teacher writes first; the student signs in, sees the teacher listed and opens the chat. */
    static ChatWindowActivity openChatStartedBy(Device device, StandIns servers, RestStandIn.Account teacher,
                                                RestStandIn.Account student, String firstText) throws Exception {
        servers.chat.sendAs(teacher, student.userId, firstText);
        device.runUntil(() -> !servers.chat.texts(teacher.userId, student.userId).isEmpty(), 10000);
        assertNotNull(Users.signIn(device, student));
        String name = teacher.firstName + " " + teacher.lastName;
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(name), 20000));
        device.clickText(name);
        ChatWindowActivity chat = device.waitFor(ChatWindowActivity.class, 10000);
        assertNotNull(chat);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(firstText), 20000));
        return chat;
    }

    /** The row of the chat bubble with the text, or null. */
    static View bubble(Device device, String text) {
        ListView messages = (ListView) device.current().findViewById(R.id.messages);
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = messages.getChildAt(i);
            TextView message = (TextView) row.findViewById(R.id.message);
            if (message != null && text.equals(message.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
