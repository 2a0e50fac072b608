package com.norsanix.android.ui.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norsanix.android.ui.MainActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ChatEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {

    /**
     * In the open chat the teacher's typing and then the teacher's message show; back on the home list, the chats not
     * read yet show how many messages each teacher wrote while the student was signed out. On the home list after the
     * app is opened again, a message that comes raises the row's count. Later the teacher writes twice to the student
     * whose app is in the background (the phone's home screen), no chat open: the messages come as pushes and show in
     * the status bar; the notification's tap opens the app's home screen, where the teacher's row counts all three,
     * and the chat shows them and clears the count.
     */
    @Test
    public void messagesComeAsANotificationThenShowInTheOpenChat() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account devika = Users.account(servers, "TEACHER", "Devika");
        RestStandIn.Account farhan = Users.account(servers, "TEACHER", "Farhan");
        Device device = new Device();
        // written while the student is signed out: the server keeps them as unread
        servers.chat.sendAs(devika, student.userId, "Homework is up");
        servers.chat.sendAs(devika, student.userId, "Due Friday");
        servers.chat.sendAs(farhan, student.userId, "Welcome");
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");
        servers.chat.typingAs(teacher, student.userId, "TYPING");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("is typing.."), 20000));
        servers.chat.sendAs(teacher, student.userId, "Any questions?");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Any questions?"), 20000));
        // reading the chat subscribed its channel to push
        ChatEndpoints.Room room = servers.chat.room(teacher.userId, student.userId);
        assertTrue(device.runUntil(() -> !servers.ably.pushSubscriptions("chat:" + room.channel).isEmpty(), 20000));
        device.pressBack();
        device.waitFor(ChatMainActivity.class, 10000);
        // the chats not read yet show the counts that the server kept
        assertTrue(device.runUntil(() -> "2".equals(shownAfter(device, "Devika Tester"))
                && "1".equals(shownAfter(device, "Farhan Tester")), 20000));
        device.pressBack();
        // the app opened again, on the home list (no chat connection): a message comes as a push, and the row's
        // count rises; the server counts it too, so the list keeps it
        device.launch(MainActivity.class);
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        String name = teacher.firstName + " " + teacher.lastName;
        servers.chat.sendAs(teacher, student.userId, "Are you there?");
        assertTrue(device.runUntil(() -> "1".equals(shownAfter(device, name)) && room.unread.get(student.userId) == 1, 20000));
        // then the phone's home key: the app in the background
        device.home();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        servers.chat.sendAs(teacher, student.userId, "Open chapter 4");
        assertTrue(device.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20000));
        servers.chat.sendAs(teacher, student.userId, "Then try exercise 2");
        assertTrue(device.runUntil(() -> lines(manager).contains("Ravi : Open chapter 4")
                && lines(manager).contains("Ravi : Then try exercise 2"), 20000));
        device.tapNotification();
        assertNotNull(device.waitFor(ChatMainActivity.class, 10000));
        assertTrue(device.runUntil(() -> "3".equals(shownAfter(device, name)), 20000));
        device.clickText(name);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().containsAll(Arrays.asList("Open chapter 4", "Then try exercise 2"))
                && room.unread.get(student.userId) == 0, 20000));
    }

    /** What the screen shows right after the name: on the home list, the row's unread count when it has one. */
    private static String shownAfter(Device device, String name) {
        List<String> texts = device.visibleTexts();
        int at = texts.indexOf(name);
        return at < 0 || at + 1 >= texts.size() ? null : texts.get(at + 1);
    }

    /** The lines of the posted notifications' inbox style. */
    private static List<String> lines(NotificationManager manager) {
        List<String> lines = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence[] shown = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (int i = 0; shown != null && i < shown.length; i++) {
                lines.add(shown[i].toString());
            }
        }
        return lines;
    }
}
