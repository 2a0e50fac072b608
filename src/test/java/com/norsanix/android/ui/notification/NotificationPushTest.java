/*
 * Checks that a notification pushed after sign-in reaches the status bar. The test sends it
 * through servers.notifications, then polls the shadow NotificationManager with the text helper.
 * The helper returns the first posted notification whose title or body equals the given text.
 * Firing that notification's contentIntent must open NotificationActivity.
 */
package com.norsanix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationPushTest {

    /** A pushed notification shows in the status bar and its tap opens the list. */
    @Test
    public void pushedNotificationShowsInTheStatusBar() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Device device = new Device();
        assertNotNull(Users.signIn(device, student));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        servers.notifications.notify(student.userId, "LMS_TEST_SHARED", 8, "Test shared", "Algebra test", null);
        // The helper returns null until the push has been posted, which keeps runUntil polling.
        assertTrue(device.runUntil(() -> text(manager, "Test shared") != null, 20000));
        // Sending the PendingIntent stands for the user tapping the notification.
        text(manager, "Test shared").contentIntent.send();
        assertNotNull(device.waitFor(NotificationActivity.class, 10000));
    }

    /** The posted notification showing the text (title or body), or null. */
    private static Notification text(NotificationManager manager, String text) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence body = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // A missing title or body is compared as "" so contentEquals is never given null; for
            // example, "Test shared" matches a notification titled "Test shared" even when its
            // body is null.
            if (text.contentEquals(title == null ? "" : title) || text.contentEquals(body == null ? "" : body)) {
                return n;
            }
        }
        // Null when nothing matches yet, including when no notifications have been posted at all.
        return null;
    }
}
