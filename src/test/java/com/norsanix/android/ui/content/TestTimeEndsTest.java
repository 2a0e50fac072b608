/*
 * A student starts a one-minute test, and the test reads the alarm the app scheduled for its end
 * through Robolectric's AlarmManager shadow, which keeps alarms without firing them. It then fires
 * that alarm by hand and waits until the server records the attempt as ended automatically.
 */
package com.norsanix.android.ui.content;

import android.app.AlarmManager;
import android.content.Context;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: when a started test's time ends, the end alarm submits it by itself (testEndType AUTOMATIC). */
@RunWith(RobolectricTestRunner.class)
public class TestTimeEndsTest {

    @Test
    public void endAlarmSubmitsTheTest() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");
        // The duration is in milliseconds, so 60000 is one minute.
        test.duration = 60000L;

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        ContentEndpoints.Attempt attempt = servers.content.attemptOf(test.id, student.userId);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm end = shadowOf(alarms).getNextScheduledAlarm();
        // The expected trigger time is the attempt start plus 65000 ms, which is the 60000 ms
        // duration plus 5000 ms, with 2 seconds of slack either way; a start at 1000 expects a
        // trigger between 64000 and 68000.
        assertTrue(Math.abs(end.triggerAtTime - (attempt.startTime + 65000)) < 2000);

        // The shadow never fires alarms itself, so sending the PendingIntent plays the alarm going
        // off.
        end.operation.send();
        // The attempt is the server-side object, so its endedAt changes in place once the app
        // submits.
        assertTrue(device.runUntil(() -> attempt.endedAt != null, 20000));
        assertEquals("AUTOMATIC", attempt.testEndType);
    }
}
