/*
 * Checks the normal start of a subjective test. Skipping the instructions starts the attempt on
 * the server and schedules an alarm for the end of the test. It then opens TestTakingActivity,
 * whose web view must load the test's contentLink.
 */
package com.norsanix.android.ui.content;

import android.app.AlarmManager;
import android.content.Context;
import android.webkit.WebView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a student opens a shared subjective test, reads the instructions and starts it: the attempt is
 * started on the server, the end alarm set and the question paper shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTestTest {

    @Test
    public void studentStartsSubjectiveTestAndReadsThePaper() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        // A single TEXT question is enough for the paper screen to open.
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");

        Device device = ContentFlows.openTest(servers, student, "Algebra quiz");
        device.click(R.id.button_start_test);
        assertNotNull(device.waitFor(TestInstructionActivity.class, 10000));
        // Skip goes straight past the instruction pages to the start of the attempt.
        device.click(R.id.test_instruction_skip);

        TestTakingActivity taking = device.waitFor(TestTakingActivity.class, 20000);
        assertNotNull(taking);
        // The attempt must exist on the server once TestTakingActivity has opened.
        ContentEndpoints.Attempt attempt = servers.content.attemptOf(test.id, student.userId);
        assertNotNull(attempt);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // This scheduled alarm is the end-of-time alarm; SubmitFailureRetryTest fires it by hand
        // to end a test.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        WebView paper = Device.find(taking.getWindow().getDecorView(), WebView.class);
        // Polled because the paper may load after the activity has opened.
        assertTrue(device.runUntil(() -> test.contentLink.equals(shadowOf(paper).getLastLoadedUrl()), 10000));
    }
}
