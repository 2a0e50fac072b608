/*
 * Checks a test that expires after its detail screen has loaded. Starting it still calls
 * startAttempt, which the server refuses. The student lands back on CmdsTestDetailActivity with
 * the error text, and no attempt exists.
 */
package com.norsanix.android.ui.content;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Error path: the test ends while the student reads its details; starting it shows the error and no attempt begins. */
@RunWith(RobolectricTestRunner.class)
public class StartEndedTestTest {

    @Test
    public void startingAnEndedTestShowsTheError() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");

        Device device = ContentFlows.openTest(servers, student, "Algebra quiz");
        // Expired one second ago, after openTest returned, so the list and detail screens still
        // showed the test as live.
        test.expiryTime = System.currentTimeMillis() - 1000;
        device.click(R.id.button_start_test);
        device.waitFor(TestInstructionActivity.class, 10000);
        device.click(R.id.test_instruction_skip);

        String error = device.current().getString(R.string.error);
        assertTrue(device.runUntil(() -> device.current() instanceof CmdsTestDetailActivity
                && device.visibleTexts().contains(error), 20000));
        // The start request was sent, so the refusal came from the server and not from a check in
        // the app.
        assertTrue(servers.rest.log.contains("POST cmds/test/startAttempt"));
        // A null attempt shows that nothing was stored for this student.
        assertNull(servers.content.attemptOf(test.id, student.userId));
    }
}
