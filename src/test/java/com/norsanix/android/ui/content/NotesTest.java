/*
 * Checks the notes list. A NOTES item shared by the teacher appears in NotesActivity, opened from
 * the drawer, and tapping it opens WebviewActivity on the item's studentActionLink.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: a student opens Notes from the drawer, sees the shared notes and opens one in the web view. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void studentOpensSharedNotes() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content notes = servers.content.share(teacher, "Fractions notes", "NOTES", student);
        // The lmsType is set to MOODLE, as in the MOODLE test-detail check; the assertion below
        // expects the link to open in the web view.
        notes.lmsType = "MOODLE";

        Device device = new Device();
        Users.signIn(device, student);
        device.pickDrawerItem(R.id.nav_notes);
        assertNotNull(device.waitFor(NotesActivity.class, 10000));
        // Polled for up to 20 s because the list fills from the server after the activity opens.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Fractions notes"), 20000));

        device.clickText("Fractions notes");
        WebviewActivity page = device.waitFor(WebviewActivity.class, 10000);
        assertNotNull(page);
        WebView web = Device.find(page.getWindow().getDecorView(), WebView.class);
        // Compared with the exact link the server gave, not a rewritten one.
        assertEquals(notes.studentActionLink, shadowOf(web).getLastLoadedUrl());
    }
}
