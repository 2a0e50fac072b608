package com.norsanix.android.ui.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norsanix.android.ui.MainActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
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
     * In the open chat the teacher's typing and then the teacher's message show. Later the teacher writes twice to the
     * student whose app is in the background (the phone's home screen), no chat open: the messages come as pushes and
     * show in the status bar; the notification's tap opens the app's home screen, and the teacher's chat shows both.
     */
    @Test
    public void messagesComeAsANotificationThenShowInTheOpenChat() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        ChatScreens.openChatStartedBy(device, servers, teacher, student, "Hello Asha");
        servers.chat.typingAs(teacher, student.userId, "TYPING");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("is typing.."), 20000));
        servers.chat.sendAs(teacher, student.userId, "Any questions?");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Any questions?"), 20000));
        // reading the chat subscribed its channel to push
        String channel = "chat:" + servers.chat.room(teacher.userId, student.userId).channel;
        assertTrue(device.runUntil(() -> !servers.ably.pushSubscriptions(channel).isEmpty(), 20000));
        device.pressBack();
        device.waitFor(ChatMainActivity.class, 10000);
        device.pressBack();
        // the app opened again, then the phone's home key: no chat open, the app in the background
        device.launch(MainActivity.class);
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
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
        String name = teacher.firstName + " " + teacher.lastName;
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(name), 20000));
        device.clickText(name);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().containsAll(Arrays.asList("Open chapter 4", "Then try exercise 2")), 20000));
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
