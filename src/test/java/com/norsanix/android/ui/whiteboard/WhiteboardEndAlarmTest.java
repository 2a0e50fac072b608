/*
 * Checks the two session-end alarms the board schedules when it joins. Each alarm is found by the
 * receiver class its pending intent targets, and its trigger time is compared with the session's
 * end time. Robolectric's alarm shadow then fires the alarms in order. The warning alarm must show
 * the warning toast. The end alarm must open the feedback screen, mark the session ENDED on the
 * server and deliver END_SESSION to the teacher's peer.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.AlarmManager;
import android.content.Context;

import com.norsanix.android.platform.SessionEndAlarmReceiver;
import com.norsanix.android.platform.SessionEndWarningReceiver;
import com.norsanix.android.ui.postsession.PostSessionFeedbackActivity;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardEndAlarmTest {

    /** Joining sets a warning alarm five minutes before the end and an alarm at the end, which ends the session. */
    @Test
    public void alarmsWarnThenEndTheSession() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        // The teacher peer is made before the student joins, and waiting for its JOINED record
        // confirms the board is in the session before the alarms are read.
        SessionPeer teacher = new SessionPeer(flow.servers, flow.teacher.userId, flow.session.id);
        flow.join(flow.openMySessions());
        WhiteBoardActivity board = flow.passHealthCheck();
        assertNotNull(board);
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "JOINED") != null, 20000));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) board.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm warning = alarm(alarms, SessionEndWarningReceiver.class);
        ShadowAlarmManager.ScheduledAlarm end = alarm(alarms, SessionEndAlarmReceiver.class);
        // The 10-second tolerance allows for time passing between scheduling and this check; for
        // an end at T, the warning must trigger within 10000 ms of T - 300000, five minutes
        // earlier.
        assertEquals(flow.session.endTime, end.getTriggerAtMs(), 10000);
        assertEquals(flow.session.endTime - 300000L, warning.getTriggerAtMs(), 10000);

        alarms.fireAlarm(warning);
        String warned = board.getString(R.string.wb_session_end_warning);
        assertTrue(flow.device.runUntil(() -> warned.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000));

        alarms.fireAlarm(end);
        assertNotNull(flow.device.waitFor(PostSessionFeedbackActivity.class, 20000));
        assertTrue(flow.device.runUntil(() -> "ENDED".equals(flow.session.state), 20000));
        assertTrue(flow.device.runUntil(() -> teacher.last("session", "END_SESSION") != null, 20000));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries a saved intent naming the
     * given receiver class; alarms without an operation are skipped, and if none matches the test
     * fails with the receiver's simple name.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && receiver.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }
}
