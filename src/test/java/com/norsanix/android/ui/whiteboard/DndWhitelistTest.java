package com.norsanix.android.ui.whiteboard;

import android.content.DialogInterface;
import android.widget.Spinner;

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
public class DndWhitelistTest {

    @Test
    public void aNumberOnTheDndRegisterIsAskedToBeWhitelistedByAMissedCall() {
        SessionFlow flow = new SessionFlow().signIn();
        // the student's number is on the do-not-disturb register: the server may not call it
        flow.servers.sessions.dndNumbers.add(flow.student.contactNumber);
        flow.join(flow.openMySessions());
        flow.passHealthCheck();
        flow.moreOption(R.id.menu_wb_of_toll_free_call);
        SHCActivity shc = flow.device.waitFor(SHCActivity.class, 20000);
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 20000));
        Spinner numbers = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_contacts);
        assertTrue(flow.device.runUntil(() -> String.valueOf(numbers.getSelectedItem()).contains(flow.student.contactNumber), 20000));
        flow.press(DialogInterface.BUTTON_POSITIVE);

        // refused: the student is asked to give a missed call to the whitelist number (this phone's own number
        // is not that one, so the button only confirms); confirming closes the check, nothing is called
        String ask = shc.getString(R.string.message_exotel_miss_call_to_whitelist, "<>");
        String gave = shc.getString(R.string.button_gave_missed_call);
        assertTrue(flow.device.runUntil(() -> flow.device.dialogTexts().contains(ask) && flow.device.dialogTexts().contains(gave), 20000));
        assertNull(flow.servers.sessions.sessionCalls.get(flow.session.id));
        flow.press(DialogInterface.BUTTON_POSITIVE);
        flow.device.waitFor(WhiteBoardActivity.class, 20000);
        assertTrue(flow.device.outside.isEmpty());
    }
}
