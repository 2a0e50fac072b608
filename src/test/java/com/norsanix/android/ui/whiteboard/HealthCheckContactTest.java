/*
 * Walks a student from joining a session, through the health check, to the number chooser. The
 * first dialog has to list the wifi problem, and its positive button leads to the contact dialog.
 * Confirming the preselected number makes the sessions server record it as the student's active
 * phone. The texts and collect helpers turn the latest dialog into the strings of all its
 * TextViews, so the problem message can be found without knowing which view holds it.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.android.ui.whiteboard.shc.SHCActivity;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckContactTest {

    @Test
    public void healthCheckListsTheProblemsThenTheStudentChoosesTheNumberToBeCalledOn() {
        SessionFlow flow = new SessionFlow().signIn();
        flow.join(flow.openMySessions());
        SHCActivity check = flow.device.waitFor(SHCActivity.class, 20000);
        // texts is called again on each poll and returns an empty list until a dialog is showing,
        // so the check keeps waiting instead of failing.
        assertTrue(flow.device.runUntil(() -> texts(ShadowDialog.getLatestDialog())
                .contains(check.getString(R.string.session_health_check_wifi_not_connected)), 10000));
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        Dialog contact = ShadowDialog.getLatestDialog();
        // the student's numbers are offered; continuing marks the chosen one active for the session's calls
        Spinner numbers = (Spinner) contact.findViewById(R.id.spinner_contacts);
        assertTrue(flow.device.runUntil(() -> String.valueOf(numbers.getSelectedItem()).contains(flow.student.contactNumber), 20000));
        flow.press(DialogInterface.BUTTON_POSITIVE);
        // The value is first waited for as non-null and then compared, so a timeout and a wrong
        // number fail at different assertions.
        assertTrue(flow.device.runUntil(() -> flow.servers.sessions.activePhone.get(flow.student.userId) != null, 20000));
        assertEquals(flow.student.contactNumber, flow.servers.sessions.activePhone.get(flow.student.userId));
    }

    /**
     * A null or hidden dialog gives an empty list instead of an exception, which runUntil's
     * condition treats as not yet true.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Depth-first walk of the view tree. A TextView adds its text and is not descended into, a
     * ViewGroup recurses over its children in order, and any other view adds nothing. Buttons
     * extend TextView, so their labels are collected too.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
