/*
 * Shows the accepted doubts as a paged, pull-to-refresh list that talks to the rest of the app
 * only through local broadcasts. refreshDoubts and loadMore send GET_INSTA_HELPS requests carrying
 * an index range and a state, and helpsReceiver merges each matching reply into the shared doubts
 * list. It then sorts the list, moves the loadedCount cursor and toggles between the list and an
 * empty help layout. resolveReceiver and onDoubtAccepted also change that list, with
 * resolveReceiver and the event bus registered from onCreate to onDestroy and helpsReceiver only
 * from onStart to onStop.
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.instaLearn.InstaHelpParcel;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A {@link Fragment} that lists the accepted doubts.
 * Use the {@link AcceptedDoubtsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AcceptedDoubtsFragment extends Fragment {

    private static final String logTag = AcceptedDoubtsFragment.class.getSimpleName();

    /**
     * Set in onAttach and needed by onCreate for the adapter and the broadcast manager, so it must
     * not be used before attachment.
     */
    private Context context;

    private Tracker analyticsTracker;

    /**
     * Cursor equal to the number of held doubts after the last successful merge; loadMore uses it
     * as the next start index.
     */
    private int loadedCount = 0;

    private int pageSize = 20;

    private RecyclerView doubtsRecyclerView;
    private InstaHelpListAdapter doubtListAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The list handed to the adapter in onCreate. The receivers and onDoubtAccepted change it in
     * place and then call notifyDataSetChanged.
     */
    private List<InstaHelpParcel> doubts = new ArrayList<>();

    private ProgressBar loadingBar;
    private View helpLayout;
    private SwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout helpSwipeContainer;

    private IntentFilter helpsFilter = new IntentFilter();


    /**
     * Sent as "state" in every request and compared by matchesCurrentState, so replies for any
     * other state are ignored.
     */
    private InstaLearnConstants.BroadcastStatus broadcastStatus = InstaLearnConstants.BroadcastStatus.ACCEPTED;

    private UserParcel userParcel;

    private IntentFilter resolveFilter = new IntentFilter();

    /**
     * Registered in onCreate so that onDoubtAccepted receives events, and unregistered in
     * onDestroy.
     */
    private IEventBus eventBus = EventBusImpl.getInstance();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AcceptedDoubtsFragment.
     */
    public static AcceptedDoubtsFragment newInstance(UserParcel userParcel) {
        // The user stored under "user_data" is read back in onCreate and forwarded to the detail
        // screen.
        AcceptedDoubtsFragment fragment = new AcceptedDoubtsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_data", userParcel);
        fragment.setArguments(args);
        return fragment;
    }

    public AcceptedDoubtsFragment() {
        // Required empty public constructor
    }

    /**
     * Opens the detail screen of a clicked doubt.
     */
    private InstaHelpListAdapter.OnDoubtClickListener doubtClickListener = new InstaHelpListAdapter.OnDoubtClickListener() {
        @Override
        public void onDoubtClick(InstaHelpParcel instaHelpParcel) {
            openDoubtDetail(instaHelpParcel);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so it outlives view recreation; onViewCreated
        // attaches it to the recycler view.
        doubtListAdapter = new InstaHelpListAdapter(context, doubts);
        doubtListAdapter.setDoubtClickListener(doubtClickListener);

        helpsFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_SUCCESS");
        helpsFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_FAILURE");

        analyticsTracker = App.getTracker();

        if (getArguments() != null) {
            userParcel = getArguments().getParcelable("user_data");
        }

        resolveFilter.addAction("com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS");
        // Registered for the whole create-to-destroy span, so resolutions that arrive while the
        // fragment is stopped still update the list.
        LocalBroadcastManager.getInstance(context).registerReceiver(resolveReceiver, resolveFilter);

        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resolveReceiver);
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_accepted_doubts, container, false);
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        super.onStart();
        // helpsReceiver listens only while started; replies that arrive after onStop are dropped.
        LocalBroadcastManager.getInstance(context).registerReceiver(helpsReceiver, helpsFilter);
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(helpsReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "onViewCreated");

        loadingBar = (ProgressBar) view.findViewById(R.id.LoadingBar);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDoubts();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.light_sea_green);

        helpLayout = view.findViewById(R.id.help_layout);

        helpSwipeContainer = (SwipeRefreshLayout) helpLayout.findViewById(R.id.helpSwipeContainer);
        // The empty-state layout has its own swipe container, so the user can also pull to refresh
        // when no doubts are shown.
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

        doubtsRecyclerView.setAdapter(doubtListAdapter);
        // The listener reads layoutManager, which is set just above, so this order must be kept.
        doubtsRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");

        super.onResume();
        // A refresh is requested on every resume. While nothing is held, only the spinner is
        // visible until a reply arrives.
        refreshDoubts();
        if (doubts.isEmpty()) {
            setListVisible(false);
            showProgress(true);
            setHelpLayoutVisible(false);
        }
    }

    /**
     * Shows or hides the progress UI.
     */
    public void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Fallback duration for when the fragment is not added and its resources cannot be
            // read through context.
            int shortAnimTime = 200;
            if (this.isAdded()) {
                shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }

            // Visibility is applied before the alpha fade and again in onAnimationEnd.
            loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
            loadingBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setListVisible(boolean isVisible) {
        doubtsRecyclerView.setVisibility(Boolean.valueOf(isVisible) ? View.VISIBLE : View.GONE);
    }

    private void setHelpLayoutVisible(boolean isVisible) {
        helpLayout.setVisibility(Boolean.valueOf(isVisible) ? View.VISIBLE : View.GONE);
    }

    /*
    Scroll listener:
    Once the list has grown and the last visible item comes within visibleThreshold
    items of the end, it calls loadMore() to request the next page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Item count at the last page load; a page counts as arrived only once the count exceeds
        // it.
        private int previousTotal = 0;
        // Starts true, so the first scroll only records the current count and requests nothing.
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
            // Example: after 20 items arrive, loading becomes false and previousTotal becomes 20.
            // With 6 children visible and the first at position 6, 20 - 6 = 14 <= 6 + 8, so
            // loadMore runs and loading stays true until the count grows past 20.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                loadMore();
                loading = true;
            }

        }
    };

    /*
    Main retreive and update data mechanism:
    ReceiverData -> bind(Fill) data in list -> refresh list -> update current cursor(loadedCount)
     */
    private BroadcastReceiver helpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action != null) {

                Log.d(logTag, "onReceive: " + intent.getAction());
                if ("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_SUCCESS".equals(action)) {

                    Bundle bundle = intent.getExtras();

                    // Drops replies meant for another state, before the extras are read.
                    if (!matchesCurrentState(bundle)) {
                        return;
                    }

                    List<InstaHelpParcel> incomingDoubts = bundle.getParcelableArrayList("insta_request");

                    // indexOf relies on InstaHelpParcel.equals: a match has its doubt and
                    // broadcast status updated in place, and anything else is appended.
                    for (InstaHelpParcel futureDoubt:incomingDoubts) {
                        int indexOfDoubt = doubts.indexOf(futureDoubt);
                        if (indexOfDoubt == -1) {
                            doubts.add(futureDoubt);
                        } else {
                            InstaHelpParcel currentDoubt = doubts.get(indexOfDoubt);
                            currentDoubt.setDoubtStatus(futureDoubt.getDoubtStatus());
                            currentDoubt.setBroadcastStatus(futureDoubt.getBroadcastStatus());
                        }
                    }

                    // Items are cleared only when nothing was loaded and the reply is empty; any
                    // other reply keeps the items already held.
                    if (loadedCount == 0 && incomingDoubts.size() == 0) {
                        doubts.clear();
                    }

                    showProgress(false);
                    swipeContainer.setRefreshing(false);
                    helpSwipeContainer.setRefreshing(false);

                    if (doubts.isEmpty()) {
                        setListVisible(false);
                        setHelpLayoutVisible(true);
                    } else {
                        setHelpLayoutVisible(false);
                        setListVisible(true);
                        // The list is sorted after each merge, so new items keep the comparator
                        // order. loadedCount then becomes the merged size, for example 20 held
                        // plus 15 new gives a next start index of 35.
                        Collections.sort(doubts, new InstaHelpParcel.InstaHelpParcelComparator());
                        loadedCount = doubts.size();
                        doubtListAdapter.notifyDataSetChanged();
                    }

                } else if ("com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_FAILURE".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    if (!matchesCurrentState(bundle)) {
                        return;
                    }
                    showProgress(false);
                    swipeContainer.setRefreshing(false);
                    helpSwipeContainer.setRefreshing(false);
                    if (doubts.isEmpty()) {
                        setListVisible(false);
                        setHelpLayoutVisible(true);
                        Snackbar.make(helpLayout, R.string.error, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /*
     Requests the next page of doubts, starting at the current cursor (this.loadedCount).
    */
    private void loadMore() {

        // Nothing is requested while the list is empty, so paging starts only after a refresh has
        // filled it.
        if(!doubts.isEmpty()) {
            Intent intent = new Intent("com.norsanix.common.instantsession.action.GET_INSTA_HELPS");

            Bundle bundle = new Bundle();
            bundle.putInt("startIndex", this.loadedCount);
            // Example: with loadedCount 20 and pageSize 20, this asks for indexes 20 through 39.
            bundle.putInt("endIndex", this.loadedCount + pageSize - 1);
            bundle.putString("state", broadcastStatus.toString());
            intent.putExtras(bundle);

            sendLocalBroadcast(intent);
        }
    }

    /*
     Requests the doubts again from the first one.
     */
    private void refreshDoubts() {
        Intent intent = new Intent("com.norsanix.common.instantsession.action.GET_INSTA_HELPS");

        Bundle bundle = new Bundle();
        // A refresh always starts at index 0 and leaves loadedCount unchanged, so items already
        // held are merged with the reply rather than replaced.
        bundle.putInt("startIndex", 0);
        bundle.putInt("endIndex", pageSize);
        bundle.putString("state", broadcastStatus.toString());
        intent.putExtras(bundle);

        sendLocalBroadcast(intent);
    }

    private void sendLocalBroadcast(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered with it in this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void openDoubtDetail(InstaHelpParcel doubt) {

        // Logs the click with the doubt's broadcast status in the label and the current time as
        // custom dimension 2, before opening the detail screen.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("INSTA_HELP_WINDOW")
                .setAction("INSTA_HELP_DOUBT_CLICKED")
                .setLabel("INSTA_DOUBT_STATUS_" + doubt.getBroadcastStatus())
                .setCustomDimension(2, (new Date()).toString())
                .build());

        Intent intent = new Intent(context, DoubtDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen receives the doubt and the user under the same keys this fragment
        // uses.
        bundle.putParcelable("insta_request", doubt);
        bundle.putParcelable("user_data", userParcel);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only subscribers who are registered can get access to the event.
     * @param event of the DoubtAcceptedEvent type.
     */
    @Subscribe
    public void onDoubtAccepted(DoubtAcceptedEvent event) {
        // The doubt is appended without an equality check and the list re-sorted, even while the
        // fragment is not added; the adapter is notified only while it is added.
        doubts.add(event.getInstaHelpParcel());
        Collections.sort(doubts, new InstaHelpParcel.InstaHelpParcelComparator());
        if (this.isAdded()) {
            // helpLayout is null until onViewCreated, so the visibility change is skipped before
            // the view exists.
            if (helpLayout != null) {
                setHelpLayoutVisible(false);
                setListVisible(true);
            }
            doubtListAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver resolveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(logTag, "mUpdateReceiver: " + intent.getAction());
                if ("com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    // The reply names the broadcast under "id" and the doubt under "to"; they fill
                    // a probe parcel used only to find the held doubt through indexOf.
                    String broadcastId = bundle.getString("id");
                    String doubtId = bundle.getString("to");

                    InstaHelpParcel helpToResolve = new InstaHelpParcel();
                    helpToResolve.setDoubtId(doubtId);
                    helpToResolve.setBroadcastId(broadcastId);

                    int indexOfDoubt = doubts.indexOf(helpToResolve);
                    if (indexOfDoubt != -1) {
                        // Only the doubt status changes, to SOLUTION_SUBMITTED; the item stays in
                        // the list and keeps its position.
                        doubts.get(indexOfDoubt).setDoubtStatus(InstaLearnConstants.DoubtStatus.SOLUTION_SUBMITTED.toString());
                        if (AcceptedDoubtsFragment.this.isAdded()) {
                            doubtListAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }
    };

    /**
     * Checks whether the response received for the doubts list matches the current state or not.
     * @param bundle to be received
     * @return true if matches else false
     */
    private boolean matchesCurrentState(Bundle bundle) {
        // A missing state gives null, which never equals the current status, so such a reply is
        // ignored.
        String receivedState = bundle.getString("state");
        return broadcastStatus.toString().equals(receivedState);
    }



}
