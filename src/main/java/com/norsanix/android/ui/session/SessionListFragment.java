/*
 * Shows upcoming sessions in a paged list and starts the whiteboard when the user joins one,
 * talking to other components only through local broadcasts. Fetch and join requests go out as
 * GET_UPCOMING_SESSIONS and JOIN_SESSION intents, and replies arrive at syncReceiver, which is
 * registered only between onStart and onStop. Fetched sessions are merged into the list the
 * adapter shares and sorted, with start times shifted from the server clock to the device clock. A
 * Timer redraws the list when the first session's start passes, and a successful join arms end
 * alarms before opening the whiteboard with request code 101.
 */
package com.norsanix.android.ui.session;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.platform.SessionEndAlarmReceiver;
import com.norsanix.android.platform.SessionEndWarningReceiver;
import com.norsanix.android.reporting.GoogleSessionsAnalyticsTracker;
import com.norsanix.android.ui.postsession.PostSessionFeedbackActivity;
import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SessionListFragment extends Fragment implements SessionListAdapter.SessionAdapterListener {

    private static final String logTag = SessionListFragment.class.getSimpleName();

    /**
     * Set in onAttach to the host activity and used for the adapter, layout manager, dialog and
     * alarms built afterwards.
     */
    private Context context;
    /**
     * Bound to the looper of the thread that constructs the fragment; timer callbacks post through
     * it so adapter updates run off the timer thread.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to the adapter, so in-place changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<SessionParcel> sessions = new ArrayList<>();
    private TextView emptyListText;
    private ProgressDialog progressDialog;
    private IntentFilter intentFilter;
    private SessionListAdapter adapter;
    private Timer timer;
    private UserParcel userParcel;
    private SessionParcel selectedSession;
    /**
     * Holds the list size after the last successful fetch and becomes the start index of the next
     * page.
     */
    private int loadedCount = 0;
    private int pageSize = 20;
    private ISessionAnalyticsTracker analyticsTracker;

    /**
     * Handles the four reply actions named in intentFilter; it receives only while registered,
     * between onStart and onStop.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if ("com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_SUCCESS".equals(action)) {
                Log.d(logTag, "onReceive: NOTIFY_UPCOMING_SESSIONS_SUCCESS");
                hideProgressDialog();
                List<SessionParcel> sessionParcels = intent.getExtras()
                        .getParcelableArrayList("sessions");
                Long serverTime = intent.getExtras().getLong("server_time");
                // Offset from server clock to device clock. Example: server_time 50000 arriving at
                // local time 51000 gives 1000, so a start of 60000 becomes a relative start of
                // 61000.
                Long relativeTimeDiff = System.currentTimeMillis() - serverTime;
                boolean updated = false;
                for (SessionParcel sessionParcel : sessionParcels) {
                    // Matching relies on SessionParcel.equals; a session equal to one already held
                    // keeps the held object and only has its times refreshed, instead of being
                    // added again.
                    int index = sessions.indexOf(sessionParcel);
                    if (index == -1) {
                        sessions.add(sessionParcel);
                        sessionParcel.setRelativeStartTime(sessionParcel.getStartTime() + relativeTimeDiff);
                    } else {
                        SessionParcel cachedSession = sessions.get(index);
                        cachedSession.setRelativeStartTime(sessionParcel.getStartTime() + relativeTimeDiff);
                        cachedSession.setStartTime(sessionParcel.getStartTime());
                    }
                    // Set for every parcel received, so any non-empty reply leads to a sort and a
                    // full redraw.
                    updated = true;
                }

                if (updated) {
                    // Sorting in place moves positions, so the whole data set is reported as
                    // changed rather than single rows.
                    Collections.sort(sessions, new SessionParcel.SessionTimeComparator());
                    adapter.notifyDataSetChanged();
                }

                // A redraw is scheduled only when the first entry after sorting starts in the
                // future, so its join button can appear once that moment passes. Example: a first
                // start 90000 ms away schedules the task 90000 ms from now.
                if ((sessions.size() > 0) && (sessions.get(0).getRelativeStartTime() - System.currentTimeMillis() > 0)) {
                    // Timer.schedule throws for a cancelled or already scheduled TimerTask, so the
                    // old task is cancelled and a fresh one built before scheduling.
                    refreshTask.cancel();
                    createRefreshTask();
                    // Skips scheduling while the fragment is being removed or is detached.
                    if (!SessionListFragment.this.isRemoving()
                            && !SessionListFragment.this.isDetached()) {
                        timer.schedule(refreshTask, sessions.get(0).getRelativeStartTime()
                                - System.currentTimeMillis());
                    }
                }

                if (sessions.size() == 0) {
                    emptyListText.setVisibility(View.VISIBLE);
                } else {
                    emptyListText.setVisibility(View.GONE);
                }

                // Counts all merged entries, not the size of the page just received.
                loadedCount = sessions.size();

            } else if ("com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_FAILURE".equals(action)) {
                Log.d(logTag, "onReceive: NOTIFY_UPCOMING_SESSIONS_FAILURE");

                hideProgressDialog();
                // The error shows only when nothing is listed yet; with sessions already shown, a
                // failed fetch just closes the dialog.
                if (sessions.isEmpty()) {
                    String message = "Unable to fetch session details, try again";
                    Snackbar.make(emptyListText, message, Snackbar.LENGTH_SHORT).show();
                }

            } else if ("com.norsanix.session.action.NOTIFY_JOIN_SESSION_SUCCESS".equals(intent.getAction())) {
                Log.d(logTag, "onReceive: NOTIFY_JOIN_SESSION_SUCCESS");

                hideProgressDialog();
                Bundle b = intent.getExtras();
                // The parcel from the broadcast replaces the one picked in onSessionClicked, and
                // launchWhiteBoard reads it.
                selectedSession = b.getParcelable("session");
                Long serverTime = b.getLong("server_time");
                launchWhiteBoard(serverTime);
                analyticsTracker.joinSessionSuccess(false);

            } else if ("com.norsanix.session.action.NOTIFY_JOIN_SESSION_FAILURE".equals(intent.getAction())) {
                Log.d(logTag, "onReceive: NOTIFY_JOIN_SESSION_FAILURE");
                hideProgressDialog();
                analyticsTracker.joinSessionFailure(false);
                showJoinError();
            }
        }
    };

    /**
     * Redraws the whole list on the handler's thread; scheduled at the first session's start so
     * rows re-evaluate join visibility.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Requests the next page when the user scrolls near the end; loading blocks a further request
     * until the item count has grown.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        private int previousTotal = 0;
        // Starts true, so nothing is requested until the first page has raised the item count
        // above previousTotal.
        private boolean loading = true;
        private int visibleThreshold = 8;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = SessionListFragment.this.recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Fires when the items beyond the visible window number no more than firstVisibleItem
            // plus eight. Example: total 20, visible 6, first visible 6 gives 14 <= 14, so a
            // request is sent.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                Log.d(logTag, "fetching more elements");
                requestMoreSessions();
                loading = true;
            }

        }
    };

    /**
     * Passes the user parcel through fragment arguments under user_data, which onCreate reads
     * back.
     */
    public static SessionListFragment newInstance(UserParcel userParcel) {
        SessionListFragment fragment = new SessionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_data", userParcel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userParcel = getArguments().getParcelable("user_data");
        }
        // One Timer per fragment instance; onDestroy cancels it, after which it cannot schedule
        // again.
        timer = new Timer();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_session_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.session_list_recycle_view);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new SessionListAdapter(context, sessions, SessionListFragment.this);
        recyclerView.setAdapter(adapter);

        emptyListText = (TextView) view.findViewById(R.id.empty_list_text_view);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so it stays until a reply broadcast or a whiteboard launch dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Names the reply actions syncReceiver handles; it is built here because registration in
        // onStart uses it.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_SUCCESS");
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_FAILURE");
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_JOIN_SESSION_SUCCESS");
        intentFilter.addAction("com.norsanix.session.action.NOTIFY_JOIN_SESSION_FAILURE");

        analyticsTracker = new GoogleSessionsAnalyticsTracker(BaseApp.getTracker());
        analyticsTracker.setCategory("SESSION");
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered before onResume sends its fetch, so the reply to that request can be
        // received.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a pending redraw while stopped; the next successful fetch builds and schedules a
        // new task.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(syncReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling discards every scheduled task, and purge removes them from the timer's queue.
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume refetches the first page from index 0; the dialog appears only when nothing
        // is listed yet.
        requestUpcomingSessions();

        if (sessions.isEmpty()) {
            progressDialog.setMessage("Fetching upcoming sessions");
            progressDialog.show();
        }
    }


    /**
     * Asks for the page after what is loaded. Example: loadedCount 20 and pageSize 20 give indices
     * 20 to 39; nothing is sent while the list is empty.
     */
    private void requestMoreSessions() {
        if (!sessions.isEmpty()) {
            Intent intent = new Intent("com.norsanix.session.action.GET_UPCOMING_SESSIONS");
            Bundle bundle = new Bundle();
            bundle.putInt("start_index", loadedCount);
            bundle.putInt("end_index", loadedCount + pageSize - 1);
            intent.putExtras(bundle);
            sendLocalBroadcast(intent);
        }
    }

    /**
     * Always asks for indices 0 to pageSize - 1, that is 0 to 19.
     */
    private void requestUpcomingSessions() {
        Intent intent = new Intent("com.norsanix.session.action.GET_UPCOMING_SESSIONS");
        Bundle bundle = new Bundle();
        bundle.putInt("start_index", 0);
        bundle.putInt("end_index", pageSize - 1);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    private void showJoinError() {
        Toast.makeText(getActivity(), getString(R.string.test_error_message),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves the joined session's times onto the device clock, arms end and warning alarms at those
     * times, tells chat components to step back, and opens the whiteboard.
     */
    private void launchWhiteBoard(Long serverTime) {
        Log.d(logTag, "sessionparcel: " + selectedSession.toString());
        progressDialog.dismiss();

        // Same offset as in syncReceiver, taken from the join reply's server time; end, start and
        // expiration are all shifted by it.
        long relativeTimeDiff = System.currentTimeMillis() - serverTime;
        selectedSession.setEndTime(selectedSession.getEndTime() + relativeTimeDiff);
        selectedSession.setStartTime(selectedSession.getStartTime() + relativeTimeDiff);
        selectedSession.setSessionExpirationTime(relativeTimeDiff + selectedSession.getSessionExpirationTime());

        //End Client on the basis of end time
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent sessionEndIntent = new Intent(context, SessionEndAlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putLong("session_id", selectedSession.getSessionId());
        sessionEndIntent.putExtras(bundle);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending end alarm for this
        // receiver, so only the latest joined session's alarm stays armed.
        PendingIntent sessionEndPendingIntent = PendingIntent
                .getBroadcast(context, 0, sessionEndIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAtMillis = selectedSession.getEndTime();
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                sessionEndPendingIntent);

        Intent sessionWarningIntent = new Intent(context, SessionEndWarningReceiver.class);
        sessionWarningIntent.putExtras(bundle);
        // The warning fires SESSION_NOTIFICATION_INTERVAL before the end and is armed only if that
        // moment is still ahead; otherwise only the end alarm is set.
        long triggerWarningAtMillis = selectedSession.getEndTime() - WhiteboardConstants.SESSION_NOTIFICATION_INTERVAL;
        if (triggerWarningAtMillis > System.currentTimeMillis()) {
            PendingIntent sessionWarningPendingIntent = PendingIntent
                    .getBroadcast(context, 0, sessionWarningIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerWarningAtMillis,
                    sessionWarningPendingIntent);
        }

        // For the TEACHER role the chat status is cleared with availability NONE and the
        // foreground service is asked to stop before the whiteboard opens.
        if ("TEACHER".equals(UserRole.getRole())) {
            Intent setStatusIntent = new Intent("com.norsanix.chat.action.SET_STATUS");
            Bundle msgBundle = new Bundle();
            msgBundle.putString("status_message", "");
            msgBundle.putString("is_available_to_teach", ChatConstants.OnlineStatusType.NONE.toString());
            setStatusIntent.putExtras(msgBundle);
            sendLocalBroadcast(setStatusIntent);
            sendLocalBroadcast(new Intent("com.norsanix.vedantuservice.action.STOP_FOREGROUND"));
        }
        // Sent for every role, asking the chat side to drop its socket.
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.SEND_DISCONNECT_SOCKET"));

        hideProgressDialog();
        // Request code 101 is what onActivityResult checks before opening feedback.
        startActivityForResult(
                WhiteBoardActivity.createIntent(context, selectedSession, userParcel),
                101);
    }

    /**
     * Replaces refreshTask with a new instance doing the same redraw, since the cancelled one
     * cannot be scheduled again.
     */
    private void createRefreshTask() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    /**
     * The null check covers calls that arrive before onViewCreated has built the dialog.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Position -1 comes from a holder with no adapter position, and the list is just redrawn.
     * Otherwise the session is remembered, the wait dialog shown and a JOIN_SESSION request sent
     * with its id; the reply arrives at syncReceiver.
     */
    @Override
    public void onSessionClicked(int position) {
        if (position == -1) {
            adapter.notifyDataSetChanged();
        } else {
            selectedSession = sessions.get(position);
            progressDialog.show();
            progressDialog.setMessage(context.getString(R.string.wait_join_session));
            Intent intent = new Intent("com.norsanix.session.action.JOIN_SESSION");
            intent.putExtra("session_id", selectedSession.getSessionId());
            sendLocalBroadcast(intent);
            analyticsTracker.listJoinSessionClicked();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the whiteboard's request 101 returning result code 100 leads on: the returned
        // session opens the feedback screen and the host activity finishes.
        switch (requestCode) {
            case 101:
                if (resultCode == 100) {
                    SessionParcel sessionParcel = data.getParcelableExtra("session");
                    startActivity(PostSessionFeedbackActivity.createIntent(context, sessionParcel));
                    this.getActivity().finish();
                }
                break;
        }
    }
}
