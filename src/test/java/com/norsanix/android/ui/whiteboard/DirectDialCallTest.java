/*
 * Exercises the toll-free option when the server will not call the student because the number is
 * unverified. The contact dialog is confirmed, the refusal becomes an offer to dial the teacher
 * directly, and confirming that offer hands an ACTION_DIAL intent to the phone. The device's
 * outside list collects the intents the app sends out, and its last entry is the one checked.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectDialCallTest {

    @Test
    public void aTollFreeCallTheServerCannotPlaceOffersToDialTheTeacherDirectly() {
        SessionFlow flow = new SessionFlow().signIn();
        // the student's number is not verified: the server may not call it
        flow.student.isContactNumberVerified = false;
        flow.join(flow.openMySessions());
        flow.passHealthCheck();
        flow.moreOption(R.id.menu_wb_of_toll_free_call);
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 20000));
        Dialog contact = ShadowDialog.getLatestDialog();
        Spinner numbers = (Spinner) contact.findViewById(R.id.spinner_contacts);
        assertTrue(flow.device.runUntil(() -> String.valueOf(numbers.getSelectedItem()).contains(flow.student.contactNumber), 20000));
        flow.press(DialogInterface.BUTTON_POSITIVE);

        // refused: the direct-call dialog tells why and offers the teacher's calling number (with extension), as the server lists it;
        // calling opens the phone's dialer on it
        String teacherNumber = "1800" + flow.teacher.userId % 1000000 + "," + flow.teacher.userId % 10000;
        String offer = flow.device.current().getString(R.string.add_contact_number_failed_message, teacherNumber);
        assertTrue(flow.device.runUntil(() -> String.join("\n", flow.device.dialogTexts()).contains(offer), 20000));
        String why = flow.device.current().getString(R.string.student_verification_exotel_failure);
        assertTrue(String.join("\n", flow.device.dialogTexts()).contains(why));
        // No entry for the session shows that no call was placed before the fallback was offered.
        assertNull(flow.servers.sessions.sessionCalls.get(flow.session.id));
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> !flow.device.outside.isEmpty(), 10000));
        // The last intent sent out is taken, so any earlier intents in the list do not matter.
        Intent dial = flow.device.outside.get(flow.device.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + teacherNumber, dial.getDataString());
    }
}
