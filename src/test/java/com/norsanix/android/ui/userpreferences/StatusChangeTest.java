/*
 * Drives a signed-in teacher through the status screen from end to end. A local START_FOREGROUND
 * broadcast puts up the notification, and a tap on it opens StatusActivity. The test waits for the
 * presence connection, then picks and confirms the ready option. A second teacher account listens
 * on presence for STATUS_TYPE_CHANGED and records each event as a "userId statusType" string, so
 * the last check can match the exact string that the first teacher's change produces. Each wait is
 * a bounded runUntil or waitFor poll, and a timeout fails the assertion around it.
 */
package com.norsanix.android.ui.userpreferences;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A teacher opens StatusActivity (from the ready-to-teach notification): the presence server's kept status
 * (MY_STATUS_TYPE) shows; "Ready to teach", confirmed, reaches the presence server, which keeps it and tells the
 * other connected teacher (STATUS_TYPE_CHANGED).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusChangeTest {

    @Test
    public void readyToTeachReachesPresenceServer() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        Device device = new Device();
        ContentFlows.signIn(servers, device, teacher);
        // A copy-on-write list lets the presence listener add entries while runUntil iterates the
        // list, with no ConcurrentModificationException.
        List<String> seenByColleague = new CopyOnWriteArrayList<>();
        // The colleague subscribes before the status changes, so the event is not sent before the
        // listener exists. A userId of 42 would be recorded as "42 READY_TO_TEACH", the form the
        // final check looks for.
        Users.onPresence(servers, Users.account(servers, "TEACHER", "Kiran")).on("STATUS_TYPE_CHANGED", args -> {
            JSONObject change = (JSONObject) args[0];
            seenByColleague.add(change.optLong("userId") + " " + change.optString("statusType"));
        });
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.norsanix.vedantuservice.action.START_FOREGROUND")
                .putExtra("title", app.getString(R.string.ReadyToTeachNowTitle))
                .putExtra("message", app.getString(R.string.ReadyToTeachNow))
                .putExtra("name", StatusActivity.class).putExtra("sound", false).putExtra("connected", true));
        device.step();
        device.tapNotification();
        StatusActivity status = device.waitFor(StatusActivity.class, 10000);
        assertNotNull(status);

        RadioButton online = (RadioButton) status.findViewById(R.id.radioOnline);
        // The online radio being checked shows that the kept status has arrived. Presence
        // connectivity is asserted next, so the change that follows has a live connection.
        assertTrue(device.runUntil(online::isChecked, 20000));
        assertTrue(servers.presence.isConnected(teacher.userId));

        device.click(R.id.radioReadyToTeach);
        // Choosing ready to teach needs the confirmation dialog's Ok before anything reaches the
        // server.
        device.clickText("Ok");
        // The server-side type and then the button colour are each polled, because both change
        // only after the confirmation is handled.
        assertTrue(device.runUntil(() -> "READY_TO_TEACH".equals(servers.presence.visibleType(teacher.userId)), 20000));
        assertTrue(device.runUntil(() -> ((RadioButton) status.findViewById(R.id.radioReadyToTeach)).getCurrentTextColor()
                == app.getResources().getColor(R.color.orange), 10000));
        assertTrue(device.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(servers.presence.log.contains(teacher.userId + " SET_STATUS_TYPE READY_TO_TEACH"));
        assertTrue(device.runUntil(() -> seenByColleague.contains(teacher.userId + " READY_TO_TEACH"), 10000));
    }
}
