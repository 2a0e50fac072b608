/*
 * Walks a teacher through two doubts posted by one student. The first doubt is taken on the server
 * by another teacher after the list has loaded, so accepting it on the device shows the conflict
 * message. Accepting the second doubt opens the chat. The server must then record it as ACCEPTED
 * and assigned to this teacher, and must have pushed the acceptance to the student. Backing out of
 * the chat to the doubt's detail and marking it resolved must move its status to
 * SOLUTION_SUBMITTED. The post helper finds each doubt's id by its text, so the two texts must
 * differ.
 */
package com.norsanix.android.ui.instaLearn;

import com.norsanix.Utilities.UserRole;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.notification.NotificationActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A teacher opens the students' doubts from a notification, meets one another teacher took first, accepts another,
 * chats with its student and marks it resolved.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaHelpTest {

    @Test
    public void teacherAcceptsOpenDoubtChatsAndMarksItResolved() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account other = Users.account(servers, "TEACHER", "Meena");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Device device = new Device();
        // The role must be set before signIn, because signing in depends on which edition is
        // running.
        UserRole.setRole(UserRole.TEACHER); // the teachers' edition of the app: it signs in as a teacher
        Users.signIn(device, teacher);
        String taken = post(servers, student, "What is inertia?");
        String open = post(servers, student, "Why is the sky blue?");
        // the doubts' broadcast reaches the teacher's phone as a push
        assertTrue(device.runUntil(() -> {
            // The tap is retried inside the loop because the push may not have arrived yet; the
            // loop stops once NotificationActivity is on top.
            device.tapNotification();
            return device.current() instanceof NotificationActivity;
        }, 15000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Asha asked a doubt in Physics"), 15000));
        device.clickText("Asha asked a doubt in Physics");

        assertNotNull(device.waitFor(InstaHelpActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("What is inertia?")
                && device.visibleTexts().contains("Why is the sky blue?"), 15000));

        // The other teacher accepts only on the server and only after the list is showing, so the
        // row still looks open on the device and the conflict appears only when accept is tapped.
        Users.call(servers, other, "PUT", "broadcast/updateStatus/" + servers.insta.doubts.get(taken).broadcastId + "?action=ACCEPT", "");
        device.clickText("What is inertia?");
        device.waitFor(DoubtDetailActivity.class, 10000);
        device.click(R.id.accept_button);
        assertTrue(device.runUntil(() -> device.visibleTexts().contains("Request Already Accepted By Another Teacher"), 15000));
        device.pressBack();

        device.waitFor(InstaHelpActivity.class, 10000);
        device.clickText("Why is the sky blue?");
        device.waitFor(DoubtDetailActivity.class, 10000);
        device.click(R.id.accept_button);
        assertNotNull(device.waitFor(ChatWindowActivity.class, 15000));
        // doubt is the server's own record, so later reads of its status see the updates the app
        // causes.
        InstaEndpoints.Doubt doubt = servers.insta.doubts.get(open);
        assertEquals("ACCEPTED", doubt.status);
        assertEquals(Long.valueOf(teacher.userId), doubt.assignedTo);
        assertNotNull(servers.insta.lastPush(student.userId, "ASK_A_DOUBT_ACCEPTANCE_STUDENT"));

        assertTrue(device.runUntil(() -> device.shows(R.id.helpscreen_layout), 10000));
        device.pressBack(); // closes the chat's help screen
        // The first back closes the help screen and this second one leaves the chat, returning to
        // the DoubtDetailActivity that holds the resolve button.
        device.pressBack();
        device.waitFor(DoubtDetailActivity.class, 10000);
        device.click(R.id.mark_resolve_button);
        // The status is polled on the same server record, because the resolve request completes
        // asynchronously.
        assertTrue(device.runUntil(() -> "SOLUTION_SUBMITTED".equals(doubt.status), 15000));
    }

    /** The student's phone posts a doubt (grade 9, Physics); returns its id. */
    private static String post(StandIns servers, RestStandIn.Account student, String text) throws Exception {
        // The doubt text is placed straight into the JSON body of the student's askadoubt request.
        Users.call(servers, student, "POST", "askadoubt", "{\"userId\":" + student.userId + ",\"doubtText\":\"" + text
                + "\",\"boardId\":\"1\",\"grade\":9,\"requestSource\":\"MOBILE\",\"attachments\":[]}");
        // A linear scan returns the first doubt whose text matches; with duplicate texts, which
        // one is returned would depend on the map's iteration order.
        for (InstaEndpoints.Doubt doubt : servers.insta.doubts.values()) {
            if (doubt.doubtText.equals(text)) {
                return doubt.id;
            }
        }
        // Reaching here means the post created no doubt with this text, and the test fails with
        // the text as the message.
        throw new AssertionError(text);
    }
}
