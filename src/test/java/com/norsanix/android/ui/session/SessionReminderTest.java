package com.norsanix.android.ui.session;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.norsanix.android.platform.SessionAlarmReceiver;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.SessionEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionReminderTest {

    @Test
    public void alarmBeforeTheNextSessionRemindsTheStudent() throws Exception {
        StandIns servers = StandIns.get();
        Device device = new Device();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        long start = System.currentTimeMillis() + 10 * 60000L;
        SessionEndpoints.Session session = servers.sessions.schedule(student, teacher, "Maths", start, start + 3600000L);
        Users.signIn(device, student);

        // ten minutes ahead: the home screen sets an alarm for five minutes before the start
        ShadowAlarmManager alarms = shadowOf((AlarmManager) device.current().getSystemService(Context.ALARM_SERVICE));
        assertTrue(device.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 20000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(SessionAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(start - 300000L, alarm.getTriggerAtMs(), 10000);

        // the student leaves the app; the alarm goes off when four minutes are left (the clocks can't be moved,
        // so the session is brought forward instead)
        device.home();
        session.startTime = System.currentTimeMillis() + 4 * 60000L;
        // the home screen fetches the latest session more than once, and each answer sets the alarm anew
        assertTrue(device.runUntil(() -> {
            try {
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                return true;
            } catch (IllegalArgumentException replaced) {
                return false;
            }
        }, 10000));
        NotificationManager manager = (NotificationManager) device.current().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(device.runUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(
                n -> "Session Reminder".equals(n.extras.getString(Notification.EXTRA_TITLE))), 20000));

        // tapping it opens the home screen, which offers the session with its countdown
        device.tapNotification();
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        assertTrue(device.runUntil(() -> device.dialogTexts().contains("Your session: 'Maths class' is scheduled"), 20000));

        // when the countdown has run out (the looper's clock is moved on) its join button opens the board
        ShadowLooper.idleMainLooper(4 * 60 + 5, TimeUnit.SECONDS);
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.join_session_dialog_button).isShown(), 10000));
        device.click(R.id.join_session_dialog_button);
        assertNotNull(device.waitFor(WhiteBoardActivity.class, 20000));
    }
}
