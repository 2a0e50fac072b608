/*
 * Checks that a failed submit can be retried. After the test starts, the server is set to fail one
 * submit and the end-of-time alarm is fired by hand. The failure dialog shows while the attempt is
 * still open. Pressing skip_submit_button then submits the test, sets endedAt and shows the
 * success text.
 */
package com.norsanix.android.ui.content;

import android.app.AlarmManager;
import android.content.Context;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Error path: the submit at the end of the time fails on the server; the student retries and the test is submitted. */
@RunWith(RobolectricTestRunner.class)
public class SubmitFailureRetryTest {

    @Test
    public void failedSubmitIsRetried() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");

        Device device = ContentFlows.startTest(servers, student, "Algebra quiz");
        ContentEndpoints.Attempt attempt = servers.content.attemptOf(test.id, student.userId);
        // A count of 1: the first submit is refused and the retry goes through, as the later
        // assertions require.
        servers.content.failSubmits.set(1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's PendingIntent now plays the test's time running out, without waiting
        // for it.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();

        String failed = device.current().getString(R.string.content_submit_failed);
        assertTrue(device.runUntil(() -> device.dialogTexts().contains(failed), 20000));
        // Still null: the failed submit did not end the attempt on the server.
        assertNull(attempt.endedAt);
        device.click(R.id.skip_submit_button);
        assertTrue(device.runUntil(() -> attempt.endedAt != null, 20000));
        String done = device.current().getString(R.string.test_submit_success);
        assertTrue(device.runUntil(() -> device.dialogTexts().contains(done), 10000));
    }
}
