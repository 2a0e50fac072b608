/*
 * Walks a student through each refusal on the way to posting a doubt. The doubt is refused while
 * too short, the submit asks first for a class and then for a subject, and with no teacher account
 * created nobody accepts. The student then ends the wait and finds the doubt listed as waiting on
 * the landing screen. Each dialog is dismissed before the next tap, so the tap reaches the screen
 * behind it.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A student's doubt is refused while too short, grade and subject are asked for in turn, no teacher answers within
 * the wait; back on the landing screen the doubt is listed as waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class AskDoubtErrorsTest {

    @Test
    public void shortDoubtMissingGradeAndSubjectAndNoTeacherInTime() {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);

        // "abc" has 3 letters, one short of the 4 the toast asks for.
        device.type(R.id.et_doubt, "abc");
        device.click(R.id.btn_submit);
        assertEquals("Please write your doubt (at least 4 letters)", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the student on the compose screen, so the retype below edits the same
        // field.
        assertTrue(device.current() instanceof ComposeQuestionActivity);
        device.type(R.id.et_doubt, "What is inertia?");
        device.click(R.id.btn_submit);

        device.waitFor(GradeInfoActivity.class, 10000);
        // The class list loads after the screen opens, so the test waits for "9" before pressing
        // submit with nothing chosen.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("9"), 10000));
        device.click(R.id.btn_submit);
        assertTrue(device.runUntil(() -> device.dialogTexts().contains("Please choose your class"), 5000));
        // Dismissed so the click on "9" reaches the list and not the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        device.clickText("9");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Physics"), 10000));
        device.click(R.id.btn_submit);
        assertTrue(device.runUntil(() -> device.dialogTexts().contains("Please choose a subject"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        device.clickText("Physics");
        // Class 9 and Physics are both chosen now, so this submit goes through.
        device.click(R.id.btn_submit);

        assertNotNull(device.waitFor(FindingTeachersActivity.class, 15000));
        // No teacher account exists in this test, so the busy view must appear within 45000 ms.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.view_container_teacher_busy).isShown(), 45000));
        device.click(R.id.btn_done);
        device.waitFor(AskDoubtActivity.class, 10000);
        // Both the doubt's text and its waiting label must be visible together for the wait to
        // end.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("What is inertia?")
                && device.visibleTexts().contains("Waiting for a teacher"), 15000));
    }
}
