/*
 * A teacher shares a one-question test with a student, opens it on the device and taps the start
 * button, which reads show_test. The test checks that the test page loads the content link and
 * that no attempt is recorded for the student.
 */
package com.norsanix.android.ui.content;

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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: a teacher opens a test he shared that nobody attempted yet and reads it with "show test" (no attempt is started). */
@RunWith(RobolectricTestRunner.class)
public class TeacherShowTestTest {

    @Test
    public void teacherShowsSharedTestWithoutAttempt() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT");

        Device device = ContentFlows.openTest(servers, teacher, "Algebra quiz");
        // The label check proves the teacher is offered the show action on a test nobody has
        // attempted.
        assertTrue(device.visibleTexts().contains(device.current().getString(R.string.show_test)));
        device.click(R.id.button_start_test);
        TestTakingActivity paper = device.waitFor(TestTakingActivity.class, 10000);
        assertNotNull(paper);
        WebView web = Device.find(paper.getWindow().getDecorView(), WebView.class);
        // The WebView shadow only records loads without rendering them, so the check polls the
        // last loaded URL for up to 10 seconds until it equals the test's content link.
        assertTrue(device.runUntil(() -> test.contentLink.equals(shadowOf(web).getLastLoadedUrl()), 10000));
        // A condition that never holds makes runUntil just run the device for 1.5 seconds, which
        // gives any late navigation time to happen before the screen check.
        device.runUntil(() -> false, 1500);
        assertTrue(device.current() instanceof TestTakingActivity);
        // The attempt lookup must return null, because showing a test must not create an attempt
        // for the student.
        assertNull(servers.content.attemptOf(test.id, student.userId));
    }
}
