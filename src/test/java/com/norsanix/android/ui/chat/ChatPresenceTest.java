package com.norsanix.android.ui.chat;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.types.ClientOptions;

import static org.junit.Assert.assertTrue;

/**
 * The teacher is online (present in the chat's room on the realtime service, from the web). The open chat asks the
 * presence server for the teacher's status type, and the student's first reply tells the server not to e-mail the
 * teacher (sendNoEmail). The chat window shows neither (it only keeps them), so this checks what reaches the servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPresenceTest {

    @Test
    public void onlineTeacherIsNotMailedAndStatusTypeAsked() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        ClientOptions options = new ClientOptions();
        options.key = "web-key";
        options.clientId = teacher.userId + "_WEB_1";
        Channel room = new AblyRealtime(options).channels.get("chat:" + servers.chat.room(teacher.userId, student.userId).channel);
        List<String> present = new CopyOnWriteArrayList<>();
        room.presence.subscribe(message -> present.add(message.clientId));
        room.presence.enter(null, null);
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");

        String asked = "getStatusTypes by " + student.userId + ": [" + teacher.userId + "]";
        assertTrue(device.runUntil(() -> servers.presence.log.contains(asked), 20000));
        assertTrue(device.runUntil(() -> present.stream().anyMatch(id -> id.startsWith(student.userId + "_")), 20000));
        device.runUntil(() -> false, 1500); // the teacher's presence reaches the open chat
        device.type(R.id.message_input, "Yes, I'm here");
        device.click(R.id.send_button);

        assertTrue(device.runUntil(() -> servers.chat.userMessages.size() == 1, 20000));
        assertTrue(servers.chat.userMessages.get(0).get("sendNoEmail").getAsBoolean());
    }
}
