package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckContactTest {

    @Test
    public void healthCheckListsTheProblemsThenTheStudentAddsANumber() {
        SessionFlow flow = new SessionFlow().signIn();
        flow.join(flow.openMySessions());
        SHCActivity check = flow.device.waitFor(SHCActivity.class, 20000);
        assertTrue(flow.device.runUntil(() -> texts(ShadowDialog.getLatestDialog())
                .contains(check.getString(R.string.session_health_check_wifi_not_connected)), 10000));
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000));
        Dialog contact = ShadowDialog.getLatestDialog();
        // the numbers the student has are offered first; the student adds another
        assertTrue(flow.device.runUntil(() -> contact.findViewById(R.id.view_spinner_container).isShown(), 20000));
        contact.findViewById(R.id.include_choose_contact).findViewById(R.id.view_add_number).performClick();
        flow.device.step();

        // a number the server refuses
        ((TextView) contact.findViewById(R.id.et_phone_number)).setText("1234567890123");
        flow.press(DialogInterface.BUTTON_POSITIVE);
        TextView message = (TextView) contact.findViewById(R.id.tv_message);
        assertTrue(flow.device.runUntil(() -> check.getString(R.string.error_unknown).equals(message.getText().toString()), 20000));
        assertNull(flow.servers.sessions.activePhone.get(flow.student.userId));

        ((TextView) contact.findViewById(R.id.et_phone_number)).setText("9123456789");
        flow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.device.runUntil(() -> flow.servers.sessions.activePhone.get(flow.student.userId) != null, 20000));
        assertEquals("9123456789", flow.servers.sessions.activePhone.get(flow.student.userId));
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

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
