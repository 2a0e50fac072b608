/*
 * A student with one unattempted and one attempted test opens Tests from the drawer. The test
 * polls the texts of each tab's fragment and checks that every test appears only on its own tab:
 * unattempted on the first page and attempted on the second.
 */
package com.norsanix.android.ui.content;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: a student opens Tests from the drawer and sees the shared tests, then the attempted ones on their tab. */
@RunWith(RobolectricTestRunner.class)
public class TestsListTest {

    @Test
    public void studentSeesSharedAndAttemptedTestsInTheirTabs() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints content = servers.content;
        // Algebra quiz is shared but never attempted, so it belongs on the unattempted tab.
        content.addQuestion(content.share(teacher, "Algebra quiz", "TEST", student), "2x = 4: x?", "TEXT");
        ContentEndpoints.Content done = content.share(teacher, "Geometry test", "TEST", student);
        content.addQuestion(done, "Angles of a triangle add to?", "TEXT");
        // Recording an attempt for Geometry test should move it to the attempted tab.
        content.attempted(done, student);

        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_tests);
        TestsActivity tests = device.waitFor(TestsActivity.class, 10000);
        // The lists are filled asynchronously, so the check polls for up to 20 seconds before the
        // negative check runs.
        assertTrue(device.runUntil(() -> tab(tests, UnattemptedTestFragment.class).contains("Algebra quiz"), 20000));
        assertFalse(tab(tests, UnattemptedTestFragment.class).contains("Geometry test"));

        ((ViewPager) tests.findViewById(R.id.pager)).setCurrentItem(1);
        // After the pager is switched to item 1, the attempted fragment may still be loading, so
        // this check polls as well.
        assertTrue(device.runUntil(() -> tab(tests, AttemptedTestFragment.class).contains("Geometry test"), 20000));
        assertFalse(tab(tests, AttemptedTestFragment.class).contains("Algebra quiz"));
    }

    /**
     * The helper returns the visible texts of the first attached fragment of the given class, or
     * an empty list if none is attached yet, so a polled check keeps waiting instead of failing.
     */
    private static List<String> tab(TestsActivity tests, Class<? extends Fragment> page) {
        for (Fragment f : tests.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return Device.textsIn(f.getView());
            }
        }
        return Collections.emptyList();
    }
}
