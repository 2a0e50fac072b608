package com.norsanix.android.ui.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;
import com.norsanix.android.ui.whiteboard.shc.SHCActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.SessionEndpoints;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The steps the session tests share: a student with a session that has begun, signed in, joining it. */
public final class SessionFlow {

    public final StandIns servers = StandIns.get();
    public final Device device = new Device();
    public final RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
    public final RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
    public SessionEndpoints.Session session;

    /** Schedules a session that began a minute ago and signs the student in. */
    public SessionFlow signIn() {
        // the phone plays its ring-back and ringtone sounds (half a second each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        long now = System.currentTimeMillis();
        session = servers.sessions.schedule(student, teacher, "Maths", now - 60000L, now + 3600000L);
        Users.signIn(device, student);
        return this;
    }

    /** Opens "My sessions" from the home screen's drawer; returns its list once it shows rows. */
    public RecyclerView openMySessions() {
        NavigationView drawer = (NavigationView) device.current().findViewById(R.id.left_drawer);
        drawer.getMenu().performIdentifierAction(R.id.nav_my_session, 0);
        device.waitFor(MySessionActivity.class, 10000);
        RecyclerView list = (RecyclerView) device.current().findViewById(R.id.session_list_recycle_view);
        device.runUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 20000);
        return list;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top, then lets the app run. */
    public void press(int which) {
        device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        device.step();
    }

    /** Passes the health check the whiteboard opens with (got it, then skip adding a number). */
    public WhiteBoardActivity passHealthCheck() {
        device.waitFor(SHCActivity.class, 20000);
        press(DialogInterface.BUTTON_POSITIVE);
        device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000);
        press(DialogInterface.BUTTON_NEGATIVE);
        return device.waitFor(WhiteBoardActivity.class, 20000);
    }

    /** Taps the join button of the first session; returns the whiteboard once it shows. */
    public WhiteBoardActivity join(RecyclerView list) {
        View row = list.getChildAt(0);
        row.findViewById(R.id.session_join_button).performClick();
        return device.waitFor(WhiteBoardActivity.class, 20000);
    }
}
