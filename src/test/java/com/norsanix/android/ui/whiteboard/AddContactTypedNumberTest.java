/*
 * Follows the contact dialog that comes after the session health check, when the student types a
 * new number: first a 14-digit number the server refuses, then a valid one. Both tries use the
 * same dialog and field, so the test shows that a refusal leaves the dialog open for a second
 * attempt. Results are read from two places: the dialog's message text and the activePhone map
 * that the sessions server keeps per userId.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.android.ui.whiteboard.shc.SHCActivity;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddContactTypedNumberTest {

    @Test
    public void aTypedNumberTheServerRefusesShowsAnErrorThenAValidOneIsAddedForTheSession() {
        SessionFlow flow = new SessionFlow().signIn();
        flow.join(flow.openMySessions());
        SHCActivity check = flow.device.waitFor(SHCActivity.class, 20000);
        // The positive button closes the health-check dialog so that the contact dialog follows.
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        Dialog contact = ShadowDialog.getLatestDialog();
        // the student's numbers have arrived (the list shows them) before "add a number" is tapped
        Spinner numbers = (Spinner) contact.findViewById(R.id.spinner_contacts);
        assertTrue(flow.device.runUntil(() -> String.valueOf(numbers.getSelectedItem()).contains(flow.student.contactNumber), 20000));
        contact.findViewById(R.id.include_choose_contact).findViewById(R.id.view_add_number).performClick();
        flow.device.step();
        TextView field = (TextView) contact.findViewById(R.id.et_phone_number);
        TextView message = (TextView) contact.findViewById(R.id.tv_message);

        // 14 digits pass the app's length rule but the server refuses the number
        field.setText("98765432101234");
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> check.getString(R.string.error_unknown).contentEquals(message.getText()), 20000));
        // Null here shows the refused number was never marked active, so the later equality check
        // can only be met by the valid number.
        assertNull(flow.servers.sessions.activePhone.get(flow.student.userId));

        // a valid number (its leading zero dropped) is added, made active, and confirmed a second later
        field.setText("09123456789");
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> "9123456789".equals(flow.servers.sessions.activePhone.get(flow.student.userId)), 20000));
        // The confirmation string is formatted with the number without its leading zero, the same
        // form the server stores in activePhone.
        String added = check.getString(R.string.add_contact_number_number_added, "9123456789");
        assertTrue(flow.device.runUntil(() -> flow.device.dialogTexts().contains(added), 20000));
    }
}
