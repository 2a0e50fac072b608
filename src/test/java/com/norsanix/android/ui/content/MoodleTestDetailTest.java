/*
 * Checks that a test with lmsType MOODLE opens its own detail screen, TestDetailActivity, and not
 * the CmdsTestDetailActivity that ContentFlows waits for. That screen must show the deadline and a
 * line starting with "by " and the teacher's first name. Starting the test opens WebviewActivity
 * on the test's studentActionLink and shows the file-warning toast.
 */
package com.norsanix.android.ui.content;

import android.webkit.WebView;

import com.norsanix.android.ui.webview.WebviewActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a test from another learning system (Moodle) shows its own detail screen (title, teacher,
 * deadline); starting it opens the test's page in the web view, with the file warning.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodleTestDetailTest {

    @Test
    public void studentOpensMoodleTestInWebView() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Reading test", "TEST", student);
        // Set after share and before sign-in, so the list the app loads already carries the type.
        test.lmsType = "MOODLE";
        Calendar due = Calendar.getInstance();
        // The expected deadline is built from the same expiryTime that the server hands to the
        // app.
        due.setTimeInMillis(test.expiryTime);

        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_tests);
        // Waits on TestsActivity here rather than calling ContentFlows.openTest, which waits for
        // CmdsTestDetailActivity after the tap.
        device.waitFor(TestsActivity.class, 10000);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Reading test"), 20000));
        device.clickText("Reading test");
        assertNotNull(device.waitFor(TestDetailActivity.class, 10000));
        // The deadline is the day of month, a space and the upper-cased short month name in the
        // default locale; an expiry on 7 March gives "7 MAR" in an English locale.
        String deadline = due.get(Calendar.DAY_OF_MONTH) + " "
                + due.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        assertTrue(device.visibleTexts().toString(), device.visibleTexts().contains(deadline));
        assertTrue(device.visibleTexts().stream().anyMatch(t -> t.startsWith("by " + teacher.firstName)));

        device.click(R.id.button_start_test);
        WebviewActivity page = device.waitFor(WebviewActivity.class, 10000);
        assertNotNull(page);
        WebView web = Device.find(page.getWindow().getDecorView(), WebView.class);
        // The web view's last loaded URL must be exactly the link the server gave.
        assertEquals(test.studentActionLink, shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.webview_file_warn), ShadowToast.getTextOfLatestToast());
    }
}
