/*
 * A student posts a doubt from the insta-help screen with class 9 Physics, and the test reads the
 * doubt back from the server to check its text, grade and owner. It then sends the teacher's
 * acceptance straight to the REST server over HTTP, with a token issued for the teacher. The
 * student's device must then show the teacher's name and open ChatWindowActivity. The teacher
 * account is created only so the acceptance has someone to come from; the device stays signed in
 * as the student throughout.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A student asks a doubt from the home screen; a teacher accepts it and the chat with that teacher opens. */
@RunWith(RobolectricTestRunner.class)
public class PostDoubtTest {

    @Test
    public void studentPostsDoubtAndTeacherAcceptanceOpensChat() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Device device = new Device();
        Users.signIn(device, student);

        device.pickDrawerItem(R.id.nav_insta_help);
        assertNotNull(device.waitFor(AskDoubtActivity.class, 10000));
        // The zero-level view shows on the student's first visit, before any doubt exists.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.view_zero_level).isShown(), 10000));

        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.type(R.id.et_doubt, "Why is the sky blue?");
        device.click(R.id.btn_submit);

        device.waitFor(GradeInfoActivity.class, 10000);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("9"), 10000));
        device.clickText("9");
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Physics"), 10000));
        device.clickText("Physics");
        device.click(R.id.btn_submit);

        assertNotNull(device.waitFor(FindingTeachersActivity.class, 15000));
        // Only one doubt is posted here, so the first value is the student's doubt.
        InstaEndpoints.Doubt doubt = servers.insta.doubts.values().iterator().next();
        assertEquals("Why is the sky blue?", doubt.doubtText);
        // The grade is stored as a Long, so it is compared with Long.valueOf(9), not the int 9.
        assertEquals(Long.valueOf(9), doubt.grade);
        assertEquals(student.userId, doubt.userId);

        // The teacher accepts on their phone; the server pushes the acceptance to the student's phone.
        Request accept = new Request.Builder()
                .url(servers.rest.baseUrl() + "broadcast/updateStatus/" + doubt.broadcastId + "?action=ACCEPT")
                .header("X-Ved-Token", servers.rest.issueToken(teacher)).put(RequestBody.create(null, "")).build();
        // The acceptance is a PUT with an empty body and action=ACCEPT in the query, sent to the
        // doubt's broadcast id under the X-Ved-Token header. The server must answer 200.
        assertEquals(200, new OkHttpClient().newCall(accept).execute().code());

        // The teacher created as "Ravi" appears as "Ravi Tester" on the student's screen.
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Ravi Tester"), 10000));
        assertNotNull(device.waitFor(ChatWindowActivity.class, 15000));
        // toString() joins all visible texts, so "Ravi" matches anywhere inside them, such as
        // within the chat's header.
        assertTrue(device.runUntil(() -> device.visibleTexts().toString().contains("Ravi"), 10000));
    }
}
