package com.norsanix.android.ui.content;

import android.support.v7.widget.RecyclerView;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the unattempted tab lists the newest tests first, fetches the next page when the student
 * scrolls to its end, and lists the tests by deadline after the student picks that order.
 */
@RunWith(RobolectricTestRunner.class)
public class TestsSortAndPagingTest {

    @Test
    public void unattemptedTestsArePagedAndSortedByLatestOrDeadline() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 25; i++) {
            ContentEndpoints.Content quiz = servers.content.share(teacher, String.format("Quiz %02d", i), "TEST", student);
            servers.content.addQuestion(quiz, "Question", "TEXT");
            quiz.creationTime = now - 3600000L + i * 1000L; // later quizzes are newer ...
            quiz.expiryTime = now + 86400000L + i * 3600000L; // ... and due later
        }

        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_tests);
        TestsActivity tests = device.waitFor(TestsActivity.class, 10000);
        assertTrue(device.runUntil(() -> firstQuiz(device).equals("Quiz 25"), 20000));
        RecyclerView list = null;
        for (android.support.v4.app.Fragment page : tests.getSupportFragmentManager().getFragments()) {
            list = page instanceof UnattemptedTestFragment ? page.getView().findViewById(R.id.topics_recycler_view) : list;
        }
        assertTrue(list.getAdapter().getItemCount() < 25); // one page

        list.scrollToPosition(19);
        RecyclerView shown = list;
        assertTrue(device.runUntil(() -> shown.getAdapter().getItemCount() == 25, 20000));
        list.scrollToPosition(24);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Quiz 01"), 10000));

        device.click(R.id.expiry);
        assertTrue(device.runUntil(() -> firstQuiz(device).equals("Quiz 01"), 20000));
        assertFalse(device.visibleTexts().contains("Quiz 25"));
    }

    /** The first quiz title the screen shows, top to bottom ("" when none). */
    private static String firstQuiz(Device device) {
        return device.visibleTexts().stream().filter(t -> t.startsWith("Quiz ")).findFirst().orElse("");
    }
}
