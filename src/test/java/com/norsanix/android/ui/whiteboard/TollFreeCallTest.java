/*
 * Asks twice in one session for a toll-free call through the more-options menu and checks what the
 * server receives each time. The first request confirms the preselected number, which is stored as
 * active and then called, and the dialog tells the student to expect the call on it. The second
 * request goes through SHCActivity again and must not repeat the mark-active call. The count
 * helper checks this by tallying REST log lines by endpoint: two connect calls, but only one
 * mark-active call.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.android.ui.whiteboard.shc.SHCActivity;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TollFreeCallTest {

    @Test
    public void theStudentAsksForATollFreeCallOnTheChosenNumberAndIsToldToExpectIt() {
        SessionFlow flow = new SessionFlow().signIn();
        flow.join(flow.openMySessions());
        flow.passHealthCheck();
        flow.moreOption(R.id.menu_wb_of_toll_free_call);
        SHCActivity call = flow.device.waitFor(SHCActivity.class, 20000);
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        Dialog contact = ShadowDialog.getLatestDialog();
        Spinner numbers = (Spinner) contact.findViewById(R.id.spinner_contacts);
        assertTrue(flow.device.runUntil(() -> String.valueOf(numbers.getSelectedItem()).contains(flow.student.contactNumber), 20000));

        // the chosen number is marked active for the session, then the server places the call to it
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> flow.servers.sessions.sessionCalls.get(flow.session.id) != null, 20000));
        assertEquals(flow.student.contactNumber, flow.servers.sessions.sessionCalls.get(flow.session.id));
        assertEquals(flow.student.contactNumber, flow.servers.sessions.activePhone.get(flow.student.userId));
        String expect = call.getString(R.string.message_expect_toll_free_call, flow.student.contactNumber);
        assertTrue(flow.device.runUntil(() -> flow.device.dialogTexts().contains(expect), 20000));

        // asked again, the number is already the active one: the call is placed without marking it again
        flow.press(DialogInterface.BUTTON_NEGATIVE);
        flow.device.waitFor(WhiteBoardActivity.class, 20000);
        flow.moreOption(R.id.menu_wb_of_toll_free_call);
        flow.device.waitFor(SHCActivity.class, 20000);
        // The first round's contact dialog is excluded, so only a newly shown AlertDialog can meet
        // the check.
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() != contact
                && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        Spinner again = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_contacts);
        assertTrue(flow.device.runUntil(() -> String.valueOf(again.getSelectedItem()).contains(flow.student.contactNumber), 20000));
        flow.press(DialogInterface.BUTTON_POSITIVE);
        // Waiting for the connect count to reach 2 ensures the second request has been handled
        // before the mark-active count is read, so that count is final.
        assertTrue(flow.device.runUntil(() -> count(flow, "session/connectSessionCall") == 2, 20000));
        assertEquals(1, count(flow, "user/updateAndMarkActivePhoneNumber"));
    }

    /**
     * Counts log lines ending with the endpoint path, using a suffix match. An endpoint that was
     * never called gives 0.
     */
    private static long count(SessionFlow flow, String endpoint) {
        return flow.servers.rest.log.stream().filter(line -> line.endsWith(endpoint)).count();
    }
}
