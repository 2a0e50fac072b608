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
import com.norsanix.standin.SessionPeer;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The steps the session tests share: a student with a session that has begun, signed in, joining it. */
public final class SessionFlow {

    public final StandIns servers = StandIns.get();
    public final Device device = new Device();
    public final RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
    public final RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Ravi");
    public SessionEndpoints.Session session;
    /** The whiteboard joinWithTeacher reached. */
    public WhiteBoardActivity board;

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

    /**
     * Joins the session from My sessions past the health check, with the teacher's app (a peer the test drives)
     * there too once the student's JOINED has reached it; the board is then {@link #board}. Returns the teacher.
     */
    public SessionPeer joinWithTeacher() throws Exception {
        SessionPeer peer = new SessionPeer(servers, teacher.userId, session.id);
        join(openMySessions());
        board = passHealthCheck();
        assertNotNull(board);
        assertTrue(device.runUntil(() -> peer.last("session", "JOINED") != null, 20000));
        peer.join();
        return peer;
    }

    /** Taps the whiteboard's connect icon and waits until its side panel has slid in. */
    public void openConnectPanel() {
        device.click(R.id.view_connect_icon);
        android.support.v4.widget.DrawerLayout drawer = device.current().findViewById(R.id.drawer_layout);
        assertTrue(device.runUntil(() -> drawer.isDrawerOpen(android.support.v4.view.GravityCompat.END), 10000));
    }

    /** Taps the main button of a whiteboard or doodle tool menu (its last child), which opens or closes its actions. */
    public static void tapToolMenu(Device device, int menu) {
        android.view.ViewGroup group = device.current().findViewById(menu);
        group.getChildAt(group.getChildCount() - 1).performClick();
        device.step();
    }

    /** Opens the whiteboard's connect panel and picks the item of its "more options" menu. */
    public void moreOption(int itemId) {
        openConnectPanel();
        device.click(R.id.view_more_options);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        device.step();
    }

    /** The incoming-call dialog when it shows, else null. */
    public static Dialog incomingCall() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_accept_call) != null ? dialog : null;
    }

    /** The other user calls; the student taps accept. Returns the call id the student's acceptance names. */
    public String acceptCallFrom(com.norsanix.standin.SessionPeer caller) throws org.json.JSONException {
        caller.send("videochat", "REQUEST_AUDIO_CALL", new org.json.JSONObject().put("deviceId", caller.deviceId)
                .put("type", "ONLY_AUDIO").put("auto", false).put("force", false));
        device.runUntil(() -> incomingCall() != null, 20000);
        incomingCall().findViewById(R.id.btn_accept_call).performClick();
        device.runUntil(() -> caller.last("videochat", "ACCEPTED_AUDIO_CALL") != null, 20000);
        return caller.last("videochat", "ACCEPTED_AUDIO_CALL").getJSONObject("data").getString("callId");
    }

    /** Taps the join button of the first session; returns the whiteboard once it shows. */
    public WhiteBoardActivity join(RecyclerView list) {
        View row = list.getChildAt(0);
        row.findViewById(R.id.session_join_button).performClick();
        return device.waitFor(WhiteBoardActivity.class, 20000);
    }
}
