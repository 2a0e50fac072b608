/*
 * Checks the notification's life cycle on its own, without the presence server. The
 * START_FOREGROUND broadcast has to produce a notification flagged as a foreground-service one,
 * its content intent has to open StatusActivity, and STOP_FOREGROUND has to remove it. The
 * notification is found through Robolectric's ShadowNotificationManager by its flag, not by id,
 * using the ongoing helper.
 */
package com.norsanix.android.ui.userpreferences;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher who is ready to teach has the service's ongoing notification (START_FOREGROUND, as StatusActivity
 * sends it); a tap on it opens StatusActivity, and STOP_FOREGROUND takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @Test
    public void readyToTeachNotificationOpensStatus() throws Exception {
        StandIns servers = StandIns.get();
        Device device = new Device();
        Users.signIn(device, Users.account(servers, "TEACHER", "Tara"));
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Intent ready = new Intent("com.norsanix.vedantuservice.action.START_FOREGROUND")
                .putExtra("title", app.getString(R.string.ReadyToTeachNowTitle))
                .putExtra("message", app.getString(R.string.ReadyToTeachNow))
                .putExtra("name", StatusActivity.class).putExtra("sound", false).putExtra("connected", true);
        LocalBroadcastManager.getInstance(app).sendBroadcast(ready);
        // The notification is polled for up to ten seconds because it is posted after the
        // broadcast is handled, not at once.
        assertTrue(device.runUntil(() -> ongoing(notifications) != null, 10000));
        // Sending the content PendingIntent does what a tap on the notification would do.
        ongoing(notifications).contentIntent.send();
        assertNotNull(device.waitFor(StatusActivity.class, 10000));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.norsanix.vedantuservice.action.STOP_FOREGROUND"));
        assertTrue(device.runUntil(() -> ongoing(notifications) == null, 10000));
    }

    /**
     * Returns the first posted notification whose flags include FLAG_FOREGROUND_SERVICE, or null
     * when there is none. Other notifications are skipped, so the null check after STOP_FOREGROUND
     * concerns only the ongoing one.
     */
    private static Notification ongoing(ShadowNotificationManager notifications) {
        for (Notification n : notifications.getAllNotifications()) {
            if ((n.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
                return n;
            }
        }
        return null;
    }
}
