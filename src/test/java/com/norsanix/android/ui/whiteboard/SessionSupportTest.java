/*
 * Covers three things the student can do from the whiteboard, and what the teacher's peer learns
 * of each: sending a support mail, leaving the board and coming back, and taking a phone call
 * during an app call. Window-focus reports reach the teacher as session WINDOW_FOCUS messages, and
 * the focus helper reads one field of the latest report. The steps share one board and run in
 * order: the mail check needs the package manager set up first, and the phone-call step needs the
 * board reopened and a call requested.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.norsanix.android.platform.PhoneStateHandler;
import com.norsanix.android.ui.session.SessionFlow;
import com.norsanix.standin.SessionPeer;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionSupportTest {

    @Test
    public void supportMailGoesOutAndLeavingTheBoardOrTakingAPhoneCallIsReportedToTheTeacher() throws Exception {
        SessionFlow flow = new SessionFlow().signIn();
        SessionPeer teacher = flow.joinWithTeacher(); // (focus reports wait until the other user is there)
        assertTrue(flow.device.runUntil(() -> "JOIN".equals(focus(teacher, "status")), 20000));

        // contact support: the phone's mail app gets the message about this session
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        // A mail activity with a mailto SENDTO filter is registered in Robolectric's package
        // manager, so an ACTION_SENDTO mailto intent has an activity that can handle it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        flow.moreOption(R.id.menu_wb_of_contact_norsanix);
        assertTrue(flow.device.runUntil(() -> !flow.device.outside.isEmpty(), 10000));
        Intent email = flow.device.outside.get(flow.device.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The subject carries the session id in brackets: session 77 gives "[77] Help needed with
        // session".
        assertEquals("[" + flow.session.id + "] Help needed with session", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // the student leaves the board (home key): the teacher is told, for no known reason
        flow.device.home();
        assertTrue(flow.device.runUntil(() -> "LEFT".equals(focus(teacher, "status")), 20000));
        // A plain home press gives reason UNKNOWN. Later the reason is IN_PHONE_CALL because the
        // phone state was set to off-hook before the second home press.
        assertEquals("UNKNOWN", focus(teacher, "reason"));
        flow.device.reopen();
        assertTrue(flow.device.runUntil(() -> "JOIN".equals(focus(teacher, "status")), 20000));

        // the student calls the teacher, then takes a phone call: the app call ends and the reason is given
        flow.openConnectPanel();
        flow.device.click(R.id.btn_call_state);
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "REQUEST_AUDIO_CALL") != null, 20000));
        // The off-hook broadcast is polled through PhoneStateHandler's flag before home is
        // pressed, so the phone call is already known when the board loses focus.
        flow.device.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertTrue(flow.device.runUntil(() -> PhoneStateHandler.getInstance().isOnPhoneCall(), 10000));
        flow.device.home();
        assertTrue(flow.device.runUntil(() -> "IN_PHONE_CALL".equals(focus(teacher, "reason")), 20000));
        assertTrue(flow.device.runUntil(() -> teacher.last("videochat", "END_CALL") != null, 20000));
    }

    /** A field of the last window-focus report the teacher received. */
    private static String focus(SessionPeer teacher, String field) {
        // Returns null when no WINDOW_FOCUS message has arrived yet, or when the field is absent
        // (the optString default), and runUntil treats either case as not yet matching.
        JSONObject last = teacher.last("session", "WINDOW_FOCUS");
        return last == null ? null : last.optJSONObject("data").optString(field, null);
    }
}
