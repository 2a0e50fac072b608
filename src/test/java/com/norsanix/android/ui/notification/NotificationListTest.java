/*
 * Tests the notification badge and list. Two unseen notifications are seeded before sign-in, so
 * the home screen shows a badge of 2, which the test taps to open NotificationActivity. Tapping
 * "Notes shared" opens NotesActivity and flips isSeen on the JsonObject the server returned. After
 * both screens are finished, the home screen's count must fall to 1, since only the test
 * notification is still unseen.
 */
package com.norsanix.android.ui.notification;

import com.google.gson.JsonObject;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.android.ui.content.NotesActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    /** The badge counts the unread notifications; the list shows them; a tap opens the notes and marks it seen, one stays unread. */
    @Test
    public void unreadNotificationIsListedOpenedAndMarkedSeen() {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        JsonObject notes = servers.notifications.notify(student.userId, "LMS_NOTES_SHARED", 7, "Notes shared", "Algebra notes", null);
        servers.notifications.notify(student.userId, "LMS_TEST_SHARED", 8, "Test shared", "Algebra test", null);
        Device device = new Device();
        assertNotNull(Users.signIn(device, student));

        // The badge is found by its exact visible text "2", which is the number of notifications
        // seeded above.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("2"), 20000));
        device.clickText("2");
        assertNotNull(device.waitFor(NotificationActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().containsAll(
                java.util.Arrays.asList("Notes shared", "Algebra notes", "Test shared")), 20000));

        device.clickText("Notes shared");
        assertNotNull(device.waitFor(NotesActivity.class, 10000));
        // notes is the server's stored record, so isSeen is polled on it until the app's
        // mark-as-seen call lands.
        assertTrue(device.runUntil(() -> notes.get("isSeen").getAsBoolean(), 10000));
        device.current().finish();
        // Finishing NotesActivity and then the list leads back to ChatMainActivity, whose badge is
        // expected to drop to "1".
        device.waitFor(NotificationActivity.class, 10000).finish();
        assertNotNull(device.waitFor(ChatMainActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("1"), 20000));
    }
}
