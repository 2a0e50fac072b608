/*
 * Checks the evaluated-test screens. The server holds an attempt with per-question marks,
 * EVALUATED states, remarks and an evaluation time. The student opens it from the evaluated tab
 * and sees the total and the question count on the detail screen, then the remarks on the
 * evaluation screen. The attempt's viewedTime must then be set.
 */
package com.norsanix.android.ui.content;

import com.norsanix.android.ui.content.evaluated.EvaluatedTestDetailActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: a student opens an evaluated test: its marks, then the evaluation with the teacher's remarks; the view is recorded. */
@RunWith(RobolectricTestRunner.class)
public class EvaluatedTestTest {

    @Test
    public void studentSeesMarksAndRemarksOfEvaluatedTest() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Geometry test", "TEST", student);
        ContentEndpoints.Question q1 = servers.content.addQuestion(test, "Sum of angles?", "TEXT");
        ContentEndpoints.Question q2 = servers.content.addQuestion(test, "Area of a circle?", "TEXT");
        // Both questions are worth 5, so full marks are 10.
        q1.positive = q2.positive = 5;
        ContentEndpoints.Attempt attempt = servers.content.attempted(test, student);
        attempt.marks.put(q1.id, 4f);
        // Marks of 4 + 3.5 give 7.5, the total the detail screen must show.
        attempt.marks.put(q2.id, 3.5f);
        attempt.questionStates.put(q1.id, "EVALUATED");
        attempt.questionStates.put(q2.id, "EVALUATED");
        attempt.remarks = "Good work, show the steps";
        attempt.evaluatedTime = System.currentTimeMillis();

        // Tab 2 is the evaluated tab in ContentFlows' ordering.
        Device device = ContentFlows.openTest(servers, student, "Geometry test", 2);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("7.5"), 10000));
        // With both questions EVALUATED out of two, the screen is expected to show "2/2".
        assertTrue(device.visibleTexts().contains("2/2"));
        device.click(R.id.button_start_test);

        assertNotNull(device.waitFor(EvaluatedTestDetailActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Good work, show the steps"), 10000));
        // Opening the evaluation screen must report the view back, which fills viewedTime on the
        // server's attempt.
        assertTrue(device.runUntil(() -> attempt.viewedTime != null, 10000));
    }
}
