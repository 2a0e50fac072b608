/*
 * Has a teacher handle a student's InstaLearn request, first by chatting and then by rejecting it.
 * requestSession creates the request directly on the server, and the signed-in teacher's device
 * reaches InstaLearnActivity by tapping the resulting notification. Tapping the row opens a dialog
 * with Start Chat and Reject Request buttons. The button helper clicks a button on the latest
 * dialog and drains the main looper, so any dialog that follows is showing before the test reads
 * it. The request's state and note are checked on the object the server returned.
 */
package com.norsanix.android.ui.instaLearn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norsanix.Utilities.UserRole;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.InstaEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A teacher opens a student's instant-session request from its notification, chats with the student, then rejects
 * it: a blank reason is asked again, a reason sends it; the emptied list says so.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaLearnTest {

    @Test
    public void teacherChatsWithThenRejectsInstantSessionRequest() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        Device device = new Device();
        UserRole.setRole(UserRole.TEACHER); // the teachers' edition of the app: it signs in as a teacher
        Users.signIn(device, teacher);

        // The request object returned here is the one the server updates, so the state and note
        // assertions read its live values.
        InstaEndpoints.InstaRequest request = servers.insta.requestSession(student, teacher, "Physics", "9", null);
        assertTrue(device.runUntil(() -> {
            device.tapNotification();
            return device.current() instanceof InstaLearnActivity;
        }, 10000));
        String row = "Asha Tester has requested an InstaLearn session on Physics of Class 9.";
        assertTrue(device.runUntil(() -> device.visibleTexts().contains(row), 15000));

        device.clickText(row);
        button(DialogInterface.BUTTON_POSITIVE); // Start Chat
        assertNotNull(device.waitFor(ChatWindowActivity.class, 10000));
        assertTrue(device.runUntil(() -> device.shows(R.id.helpscreen_layout), 10000));
        device.pressBack(); // closes the chat's help screen
        device.pressBack();
        device.waitFor(InstaLearnActivity.class, 10000);

        device.clickText(row);
        button(DialogInterface.BUTTON_NEGATIVE); // Reject Request
        // The reason dialog is kept so the test can tell whether submitting opened a new dialog
        // instead of closing this one.
        Dialog reason = ShadowDialog.getLatestDialog();
        button(DialogInterface.BUTTON_POSITIVE); // with no reason
        assertNotSame(reason, ShadowDialog.getLatestDialog());
        // A blank reason sends nothing: a fresh dialog appears and the request stays INPROGRESS.
        assertEquals("INPROGRESS", request.state);
        // Device.find locates the EditText inside the new reason dialog's decor view.
        Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Busy in class");
        button(DialogInterface.BUTTON_POSITIVE);

        assertTrue(device.runUntil(() -> device.visibleTexts().contains("No requests"), 15000));
        assertEquals("REJECTED", request.state);
        assertEquals("Busy in class", request.note);
    }

    /**
     * Precondition: the latest dialog is a support-library AlertDialog, otherwise the cast throws.
     */
    private static void button(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Draining the main looper runs the click's posted work, such as dismissals and newly
        // shown dialogs, before the caller looks at ShadowDialog again.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
