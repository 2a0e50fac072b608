/*
 * A teacher opens a student's attempted two-question test and gives each question marks, with a
 * comment on the first. The teacher adds overall remarks and submits. The test then checks that
 * the server's attempt holds the exact per-question marks, the question remark and the overall
 * remarks.
 */
package com.norsanix.android.ui.content.attempted;

import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: a teacher evaluates a student's attempted test per question, adds remarks and submits the evaluation. */
@RunWith(RobolectricTestRunner.class)
public class TeacherEvaluationTest {

    @Test
    public void teacherMarksQuestionsAndSubmitsEvaluation() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Geometry test", "TEST", student);
        ContentEndpoints.Question q1 = servers.content.addQuestion(test, "Sum of angles?", "TEXT");
        ContentEndpoints.Question q2 = servers.content.addQuestion(test, "Area of a circle?", "TEXT");
        // Both questions are worth 5, so the marks 4 and 3.5 are within range.
        q1.positive = q2.positive = 5;
        ContentEndpoints.Attempt attempt = servers.content.attempted(test, student);

        Device device = ContentFlows.openTest(servers, teacher, "Geometry test", 1);
        device.click(R.id.button_start_test);
        assertNotNull(device.waitFor(AttemptedTestDetailActivity.class, 20000));
        // The check waits until "Question 2" is visible, so both rows exist before either is
        // clicked.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Question 2"), 10000));
        device.clickText("Question 1");
        // Each question's marks and comment are typed into its form and saved with update_button
        // before the next question is opened.
        device.type(R.id.input_marks, "4");
        device.type(R.id.input_comments, "Show the steps");
        device.click(R.id.update_button);
        device.clickText("Question 2");
        // A fractional mark checks that decimals survive the way to the server.
        device.type(R.id.input_marks, "3.5");
        device.click(R.id.update_button);

        // The same input_comments field is reused on the remarks screen for the overall remarks.
        device.click(R.id.add_remarks_and_submit_button);
        device.type(R.id.input_comments, "Good work");
        device.click(R.id.eval_button);
        device.clickText(device.current().getString(R.string.yes));
        assertTrue(device.runUntil(() -> attempt.evaluatedTime != null, 20000));
        // Marks are stored as Float keyed by question id, so 4 must come back as 4f and 3.5 as
        // 3.5f.
        assertEquals(Float.valueOf(4f), attempt.marks.get(q1.id));
        assertEquals(Float.valueOf(3.5f), attempt.marks.get(q2.id));
        assertEquals("Show the steps", attempt.questionRemarks.get(q1.id));
        assertEquals("Good work", attempt.remarks);
    }
}
