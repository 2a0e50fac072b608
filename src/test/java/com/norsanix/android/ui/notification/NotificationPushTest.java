package com.norsanix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationPushTest {

    /** A pushed notification shows in the status bar and its tap opens the list; a pushed chat message notifies too. */
    @Test
    public void pushedNotificationAndChatMessageShowInTheStatusBar() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        Device device = new Device();
        assertNotNull(Users.signIn(device, student));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        servers.notifications.notify(student.userId, "LMS_TEST_SHARED", 8, "Test shared", "Algebra test", null);
        deliver(device, servers.notifications.pushes.get(0));
        assertTrue(device.runUntil(() -> text(manager, "Test shared") != null, 20000));
        text(manager, "Test shared").contentIntent.send();
        assertNotNull(device.waitFor(NotificationActivity.class, 10000));

        JsonObject msg = new JsonObject();
        msg.addProperty("type", "MESSAGE");
        msg.addProperty("data", "See you at five");
        JsonObject info = new JsonObject();
        info.addProperty("senderId", teacher.userId);
        info.addProperty("senderName", teacher.firstName);
        info.addProperty("senderTime", System.currentTimeMillis());
        info.addProperty("targetUserId", student.userId);
        info.addProperty("type", "Message");
        info.add("msg", msg);
        servers.notifications.push("IM", info);
        deliver(device, servers.notifications.pushes.get(1));
        assertTrue(device.runUntil(() -> text(manager, "See you at five") != null, 20000));
    }

    private static void deliver(Device device, Map<String, String> push) {
        device.push(push.get("type"), push.get("info"));
    }

    /** The posted notification showing the text (title or body), or null. */
    private static Notification text(NotificationManager manager, String text) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence body = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text.contentEquals(title == null ? "" : title) || text.contentEquals(body == null ? "" : body)) {
                return n;
            }
        }
        return null;
    }
}
