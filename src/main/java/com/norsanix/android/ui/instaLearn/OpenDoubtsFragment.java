/*
 * Shows a pageable list of open doubts, exchanging every request and reply with other components
 * as local broadcasts. refreshDoubts and loadMoreDoubts send a GET_INSTA_HELPS request carrying an
 * index range and the current state. mInstaHelpReceiver accepts only replies tagged with that same
 * state, merges new INITIATED or BROADCASTED entries into the shared doubts list, sorts it, and
 * switches between the list and the empty help layout. mUpdateReceiver keeps the list current
 * while other users accept doubts: it drops an entry at once, or marks it and removes it three
 * seconds later through RemoveDoubt. The two receivers are registered over different lifecycle
 * spans.
 */
package com.norsanix.android.ui.instaLearn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.instaLearn.InstaHelpParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.interfaces.business.notification.AskDoubtNotificationPayload;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The doubts list is shared by the adapter, both receivers and RemoveDoubt, so every change to it
 * must be followed by an adapter notify call.
 */
public class OpenDoubtsFragment extends Fragment {
    private static final String TAG = OpenDoubtsFragment.class.getSimpleName();
    private Context context;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeContainer, helpSwipeContainer;
    private RecyclerView doubtsRecyclerView;
    private InstaHelpListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private UserParcel userParcel;
    /**
     * Start of the next page that loadMoreDoubts requests. It is set to the list size after each
     * successful merge and is never reset to zero by refreshDoubts.
     */
    private int startIndex = 0;
    /**
     * Width of each paged request. The range is inclusive, so startIndex 20 asks for 20 to 39.
     */
    private int pageSize = 20;
    private InstaHelpActivity.IAcceptedByAnotherUserCallBack acceptedCallBack;
    private View helpLayout;
    private List<InstaHelpParcel> doubts = new ArrayList<>();
    private IntentFilter successFilter = new IntentFilter();
    private IntentFilter updateFilter = new IntentFilter();

    /**
     * Sent as "state" with every request and compared against the "state" of each reply. Nothing
     * here changes it, so replies for any other state are always ignored.
     */
    private InstaLearnConstants.BroadcastStatus broadcastStatus = InstaLearnConstants.BroadcastStatus.INITIATED;
    /**
     * Delayed RemoveDoubt tasks are posted with handlerToken, so onDestroy can cancel all of them
     * with a single call.
     */
    private Handler handler = new Handler();
    private Object handlerToken = new Object();

    /**
     * The user is stored under "user_data". onCreate reads it back and openDoubtDetail forwards it
     * to the detail screen.
     */
    public static OpenDoubtsFragment newInstance(UserParcel userParcel) {
        OpenDoubtsFragment fragment = new OpenDoubtsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_data", userParcel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept because onCreate, the receivers and the animations use it. onAttach
        // runs before onCreate, so it is already set there.
        this.context = context;
    }

    private InstaHelpListAdapter.OnDoubtClickListener doubtClickListener = new InstaHelpListAdapter.OnDoubtClickListener() {

        @Override
        public void onDoubtClick(InstaHelpParcel doubt) {
            openDoubtDetail(doubt);
        }
    };
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter wraps the same list object that the receivers change, not a copy of it.
        adapter = new InstaHelpListAdapter(context, doubts);
        adapter.setDoubtClickListener(doubtClickListener);

        // Reply actions for mInstaHelpReceiver. That receiver is registered only between onStart
        // and onStop.
        successFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_SUCCESS");
        successFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_FAILURE");
        tracker = App.getTracker();

        Bundle args = getArguments();
        if (args != null) {
            userParcel = args.getParcelable("user_data");
        }

        //register for changes in doubt status
        updateFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_SUCCESS");
        updateFilter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");
        // Unlike the reply receiver, this one stays registered from onCreate to onDestroy, so
        // acceptances and notifications still update the list while the fragment is stopped.
        LocalBroadcastManager.getInstance(context).registerReceiver(mUpdateReceiver, updateFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_doubts, container, false);
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Replies that arrive while the fragment is stopped are lost. onResume sends a fresh
        // request, so the list catches up afterwards.
        LocalBroadcastManager.getInstance(context).registerReceiver(mInstaHelpReceiver, successFilter);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mInstaHelpReceiver);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mUpdateReceiver);
        // Cancels only the RemoveDoubt tasks posted with handlerToken; the 50 ms adapter refresh
        // in RemoveDoubt is posted without it.
        handler.removeCallbacksAndMessages(handlerToken);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        loadingBar = (ProgressBar) view.findViewById(R.id.LoadingBar);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Both containers trigger the same refresh: this one over the list, helpSwipeContainer
        // over the empty help layout.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDoubts();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.light_sea_green);

        helpLayout = view.findViewById(R.id.help_layout);

        helpSwipeContainer = (SwipeRefreshLayout) helpLayout.findViewById(R.id.helpSwipeContainer);
        helpSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDoubts();
            }
        });

        helpSwipeContainer.setColorSchemeResources(R.color.light_sea_green);

        doubtsRecyclerView = (RecyclerView) view.findViewById(R.id.doubts_recycler_view);
        layoutManager = new LinearLayoutManager(context);
        doubtsRecyclerView.setLayoutManager(layoutManager);
        doubtsRecyclerView.setAdapter(adapter);
        // Scrolling near the end requests the next page through loadMoreDoubts.
        doubtsRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // A refresh is sent on every resume. If nothing has arrived yet, only the spinner is shown
        // until the first reply.
        refreshDoubts();

        if (doubts.isEmpty()) {
            setDoubtsVisible(false);
            showLoading(true);
            setHelpLayoutVisible(false);
        }
    }

    public void setAcceptedByAnotherUserCallBack(InstaHelpActivity.IAcceptedByAnotherUserCallBack acceptedByAnotherUserCallBack) {
        this.acceptedCallBack = acceptedByAnotherUserCallBack;
    }

    /**
     * On API 13 and later this fades the bar's alpha over the system short animation time, or 200
     * ms when the fragment is not added. Visibility is set at once and again when the fade ends.
     */
    public void showLoading(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = 200;

            if (isAdded()) {
                shortAnimTime = context.getResources().getInteger(
                        android.R.integer.config_shortAnimTime);
            }

            loadingBar.setVisibility(show ? View.VISIBLE
                    : View.GONE);
            loadingBar.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingBar.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });

        } else {
            loadingBar.setVisibility(show ? View.VISIBLE
                    : View.GONE);
        }
    }

    private void setDoubtsVisible(boolean visible) {
        doubtsRecyclerView.setVisibility(visible ? View.VISIBLE
                : View.GONE);
    }

    private void setHelpLayoutVisible(boolean visible) {
        helpLayout.setVisibility(visible ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Endless-scroll check. loading starts true and clears once the item count grows past
     * previousTotal. Example: total 20, 6 visible, first visible 6 gives 14 <= 14, so a page is
     * requested. If a request adds no items, the total never grows, so loading stays true and no
     * further page is requested.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 8;
        int firstVisibleItem, visibleItemCount, totalItemCount;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = doubtsRecyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached

                loadMoreDoubts();

                loading = true;
            }
        }
    };

    /**
     * Nothing is requested while the list is empty, so the first page always comes from
     * refreshDoubts.
     */
    private void loadMoreDoubts() {
        if (!doubts.isEmpty()) {
            Intent intent = new Intent("com.norsanix.common.instantsession.action.GET_INSTA_HELPS");
            Bundle args = new Bundle();
            args.putInt("startIndex", startIndex);
            args.putInt("endIndex", startIndex + pageSize - 1);
            args.putString("state", broadcastStatus.toString());
            intent.putExtras(args);
            sendIntent(intent);
        }
    }

    /**
     * Always asks from index 0 up to 20 and neither clears the list nor resets startIndex. Entries
     * already held are skipped during the merge.
     */
    private void refreshDoubts() {
        Intent intent = new Intent("com.norsanix.common.instantsession.action.GET_INSTA_HELPS");
        Bundle args = new Bundle();
        args.putInt("startIndex", 0);
        args.putInt("endIndex", 20);
        args.putString("state", broadcastStatus.toString());
        intent.putExtras(args);
        sendIntent(intent);
    }

    private void sendIntent(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Handles GET_INSTA_HELPS replies. It is the only place that adds entries or advances
     * startIndex.
     */
    private BroadcastReceiver mInstaHelpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_SUCCESS".equals(action)) {
                    Bundle extra = intent.getExtras();
                    // Replies tagged with a different state are dropped whole.
                    if (isCurrentState(extra)) {
                        List<InstaHelpParcel> instaHelpParcels = extra.getParcelableArrayList("insta_request");
                        for (InstaHelpParcel instaHelpParcel : instaHelpParcels) {
                            // Entries already found by indexOf are skipped, and only the INITIATED
                            // and BROADCASTED statuses are added. Entries in any other status
                            // never enter the list.
                            if (doubts.indexOf(instaHelpParcel) == -1) {
                                if (InstaLearnConstants.DoubtStatus.INITIATED.toString().equals(instaHelpParcel.getDoubtStatus())
                                        || InstaLearnConstants.DoubtStatus.BROADCASTED.toString().equals(instaHelpParcel.getDoubtStatus())) {
                                    doubts.add(instaHelpParcel);
                                }
                            }
                        }
                        // An empty reply clears the list only while startIndex is still 0, that
                        // is, before any non-empty reply has been merged.
                        if (startIndex == 0 && instaHelpParcels.size() == 0) {
                            doubts.clear();
                        }
                        showLoading(false);
                        swipeContainer.setRefreshing(false);
                        helpSwipeContainer.setRefreshing(false);

                        if (doubts.isEmpty()) {
                            setDoubtsVisible(false);
                            setHelpLayoutVisible(true);
                            // acceptedCallBack is called without a null check, so
                            // setAcceptedByAnotherUserCallBack must run before the first reply
                            // that leaves the list empty.
                            acceptedCallBack.onAcceptedByAnotherUser();
                        } else {
                            setHelpLayoutVisible(false);
                            setDoubtsVisible(true);
                            // The list is sorted before startIndex is taken from its size.
                            // Example: 20 entries held means the next page is 20 to 39.
                            Collections.sort(doubts, new InstaHelpParcel.InstaHelpParcelComparator());
                            startIndex = doubts.size();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if ("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_FAILURE".equals(action)) {
                    Bundle extra = intent.getExtras();
                    if (isCurrentState(extra)) {
                        swipeContainer.setRefreshing(false);
                        helpSwipeContainer.setRefreshing(false);
                        showLoading(false);
                        if (doubts.isEmpty()) {
                            setDoubtsVisible(false);
                            setHelpLayoutVisible(true);
                            Snackbar.make(helpLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "mUpdateReceiver: " + intent.getAction());
                // A probe parcel with "to" as doubt id and "id" as broadcast id is used to find
                // the entry. The entry is removed even when the fragment is not added, but the
                // adapter refresh and DoubtAcceptedEvent happen only while it is added.
                if ("com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_SUCCESS".equals(action)) {
                    Bundle bundle = intent.getExtras();

                    String id = bundle.getString("id");
                    String to = bundle.getString("to");
                    InstaHelpParcel doubt = new InstaHelpParcel();
                    doubt.setDoubtId(to);
                    doubt.setBroadcastId(id);

                    int index = doubts.indexOf(doubt);

                    if (index != -1) {
                        final InstaHelpParcel removedDoubt = doubts.remove(index);
                        if (isAdded()) {
                            adapter.notifyDataSetChanged();

                            EventBusImpl.getInstance().postOnMainThread(new DoubtAcceptedEvent() {
                                @Override
                                public InstaHelpParcel getInstaHelpParcel() {
                                    return removedDoubt;
                                }
                            });
                        }
                    }
                } else if ("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION".equals(action)) {
                    NotificationParcel notificationParcel = intent.getExtras().getParcelable("notifications");
                    if (NotificationConstants.NotificationEntityType.ASK_A_DOUBT_BROADCAST.equals(notificationParcel.getNotificationEntityType())) {
                        refreshDoubts();
                    } else if (NotificationConstants.NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_TEACHER.equals(notificationParcel.getNotificationEntityType())) {
                        AskDoubtNotificationPayload payload = (AskDoubtNotificationPayload) notificationParcel.getPayload();
                        InstaHelpParcel doubt = new InstaHelpParcel();
                        doubt.setBroadcastId(payload.broadcastId);
                        doubt.setDoubtId(payload.doubtId);
                        int index = doubts.indexOf(doubt);
                        if (index != -1) {
                            doubt = doubts.get(index);
                            doubt.setBroadcastStatus(InstaLearnConstants.BroadcastStatus.ACCEPTED_BY_ANOTHER_USER.toString());
                            if (isAdded()) {
                                adapter.notifyDataSetChanged();
                                handler.postAtTime(new RemoveDoubt(doubt), handlerToken, SystemClock.uptimeMillis() + 3000);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes one marked doubt after the delay. It holds the parcel rather than a position because
     * the list can change during the wait.
     */
    private class RemoveDoubt implements Runnable {
        private int index;
        private final InstaHelpParcel doubt;

        RemoveDoubt(InstaHelpParcel doubt) {
            this.doubt = doubt;
        }

        @Override
        public void run() {
            // The slide-out plays on the whole RecyclerView, and only when this removal empties
            // the list.
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation1) {
                    // If entries arrived during the animation, the adapter is refreshed 50 ms
                    // later instead of showing the help layout.
                    if (doubts.isEmpty()) {
                        setDoubtsVisible(false);
                        setHelpLayoutVisible(true);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        }, 50);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The position is looked up at run time. A doubt already removed, for example by an
            // acceptance broadcast, yields -1 and nothing happens.
            index = doubts.indexOf(doubt);
            if (index != -1) {
                doubts.remove(index);
                adapter.notifyItemRemoved(index);
                if (doubts.isEmpty()) {
                    doubtsRecyclerView.startAnimation(animation);
                }
            }
        }
    }

    /**
     * A missing "state" extra gives null, which never equals the current state, so such replies
     * count as not current.
     */
    private boolean isCurrentState(Bundle bundle) {
        String broadCastStatus = bundle.getString("state");
        return this.broadcastStatus.toString().equals(broadCastStatus);
    }

    /**
     * Clicks on entries marked as accepted by another user are ignored, which covers the
     * three-second window before RemoveDoubt runs. Any other click logs an analytics event
     * labelled with the broadcast status, with the current time in custom dimension 2, and then
     * opens DoubtDetailActivity with the doubt and the user.
     */
    private void openDoubtDetail(InstaHelpParcel instaHelpRequest) {
        if (!InstaLearnConstants.BroadcastStatus.ACCEPTED_BY_ANOTHER_USER.toString().equals(instaHelpRequest.getBroadcastStatus())) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("INSTA_HELP_WINDOW")
                    .setAction("INSTA_HELP_DOUBT_CLICKED")
                    .setLabel("INSTA_DOUBT_STATUS_" + instaHelpRequest.getBroadcastStatus())
                     .setCustomDimension(2, new Date().toString())
                    .build());
            Intent intent = new Intent(context, DoubtDetailActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("insta_request", instaHelpRequest);
            args.putParcelable("user_data", userParcel);
            intent.putExtras(args);
            startActivity(intent);
        }

    }



}
