/*
 * Shows a paged list of attempted tests and assignments, requested and received over the app's
 * local broadcast bus rather than through direct calls. Requests are GET_CONTENT broadcasts that
 * carry an index range plus a type and status filter. A receiver, registered only between onStart
 * and onStop, merges matching success replies into the tests list, sorts it and advances
 * startIndex. A scroll listener asks for the next page near the end of the list, onResume asks for
 * the first page again, and onStop clears the list and flags the scroll state for reset.
 */
package com.norsanix.android.ui.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.android.ui.common.DividerItemDecoration;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttemptedTestFragment extends Fragment {
    private static final String TAG = AttemptedTestFragment.class.getSimpleName();
    /**
     * Index of the next page to request: fetchTests sets it to 0, and each success reply that
     * leaves the list non-empty sets it to tests.size().
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * This same list object is handed to the adapter in onCreate and is only changed in place
     * (add, clear, sort), never replaced.
     */
    private List<ContentParcel> tests = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private ProgressBar loadingBar;
    private TextView errorMessage;
    private IntentFilter filter = new IntentFilter();
    private Tracker tracker;
    private Long userId;
    private Context context;
    private OnTestsClickListener listener;
    private ContentListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * contentTypes and contentStatuses are sent with every request and compared against every
     * reply in matchesFilter, so their contents and order must stay the same after onCreate.
     */
    private ArrayList<String> contentTypes = new ArrayList<>();
    private ArrayList<String> contentStatuses = new ArrayList<>();
    /**
     * Set by onStop and cleared by the scroll listener on its next onScrolled, which then restarts
     * its own paging counters.
     */
    private boolean scrollReset = false;
    private ContentListAdapter.OnTestClickListener testClickListener = new ContentListAdapter.OnTestClickListener() {
        @Override
        public void onTestClick(ContentParcel test) {
            onTestClicked(test);
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS".equals(action)) {
                    Bundle data = intent.getExtras();
                    // Replies whose type or status lists differ from this fragment's filter are
                    // skipped entirely, including their effect on the loading bar.
                    if (matchesFilter(data)) {
                        List<ContentParcel> entities = data.getParcelableArrayList("tests");
                        Log.d(TAG, "tests size from server: " + entities.size());
                        Log.d(TAG, "initial data size: " + tests.size());
                        for (ContentParcel entity : entities) {
                            // Lookup depends on ContentParcel.equals; a match updates the listed
                            // entry's name and times in place instead of adding a second copy, so
                            // re-fetching page 0 does not duplicate entries.
                            int index = tests.indexOf(entity);
                            if (index != -1) {
                                Log.d(TAG, "duplicate id: " + entity.getContentId());
                                ContentParcel prevEntity = tests.get(index);
                                // update the fields of the already listed entry
                                prevEntity.setContentName(entity.getContentName());
                                prevEntity.setTimeUpdated(entity.getTimeUpdated());
                                prevEntity.setExpiryTime(entity.getExpiryTime());
                            } else {
                                tests.add(entity);
                            }
                        }
                        // An empty first page means nothing is left to show, so entries from
                        // before the refresh are dropped; an empty later page (startIndex above 0)
                        // leaves the list untouched.
                        if (startIndex == 0 && entities.size() == 0) {
                            tests.clear();
                        }
                        Log.d(TAG, "tests size: " + tests.size());
                        setLoading(false);
                        if (tests.isEmpty()) {
                            setListVisible(false);
                            errorMessage.setText(R.string.no_attempted_tests_description);
                            setEmptyImageVisible(true);
                            setErrorVisible(true);
                        } else {
                            setErrorVisible(false);
                            setEmptyImageVisible(false);
                            setListVisible(true);
                            // Sorting happens before notifyDataSetChanged so the adapter redraws
                            // the final order; startIndex then points past the last held item,
                            // e.g. 20 items make the next request ask for 20 to 39.
                            Collections.sort(tests, new ContentParcel.TestLatestTimeComparator());
                            adapter.notifyDataSetChanged();
                            startIndex = tests.size();
                        }
                    }
                } else if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE".equals(action)) {
                    Bundle data = intent.getExtras();
                    if (matchesFilter(data)) {
                        setLoading(false);
                        // A failure only replaces the list with the network error when nothing is
                        // listed; entries already shown stay visible.
                        if (tests.isEmpty()) {
                            setListVisible(false);
                            errorMessage.setText(R.string.network_error);
                            setErrorVisible(true);
                            setEmptyImageVisible(false);
                        }
                    }
                } else if ("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION".equals(action)) {
                    Bundle data = intent.getExtras();
                    NotificationParcel notification = (NotificationParcel) data.getParcelable("notifications");
                    // Only a notification of type LMS_TEST_ATTEMPTED reloads the list, and it
                    // reloads from index 0.
                    if (NotificationConstants.NotificationEntityType.LMS_TEST_ATTEMPTED.equals(notification.getNotificationEntityType())) {
                        fetchTests();
                    }
                }
            }
        }
    };
    /**
     * Endless-scroll paging: a request is made when few enough items remain below the visible
     * window, and no further request is made until the item count has grown.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 8;
        int firstVisibleItem, visibleItemCount, totalItemCount;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = AttemptedTestFragment.this.recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // After onStop cleared the list, the counters restart so the shorter list is not
            // compared with the old previousTotal.
            if (scrollReset) {
                scrollReset = false;
                previousTotal = 0;
                loading = true;
            }
            // loading stays true until the adapter holds more items than at the last request, i.e.
            // until a reply has added entries; this stops the same page being requested on every
            // scroll event.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: 20 items, 6 visible, first visible at position 6 gives 20 - 6 = 14 and 6 +
            // 8 = 14, so the next page is requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                Log.d(TAG, "fetching more elements");
                AttemptedTestFragment.this.fetchMoreTests();
                loading = true;
            }
        }
    };

    public static AttemptedTestFragment newInstance(Long userId) {
        AttemptedTestFragment fragment = new AttemptedTestFragment();
        Bundle args = new Bundle();
        // putLong unboxes userId, so passing a null Long throws a NullPointerException here.
        args.putLong("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("userId");
        }
        // context is assigned in onAttach, which runs before onCreate, so the adapter receives the
        // host activity.
        adapter = new ContentListAdapter(context, tests);
        adapter.setOnTestClickListener(testClickListener);

        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE");
        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS");
        filter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");

        tracker = App.getTracker();

        contentTypes.add(ContentConstants.ContentType.TEST.toString());
        contentTypes.add(ContentConstants.ContentType.ASSIGNMENT.toString());
        contentStatuses.add(ContentConstants.ContentStatus.ATTEMPTED.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_attemptedtest, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the broadcast manager, adapter and resources, since every later call uses this
        // field.
        context = activity;
        try {
            // The host activity receives every test click, so attaching to one that does not
            // implement the interface fails at once.
            listener = (OnTestsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTestsClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Replies that arrive while the fragment is stopped are missed; onResume re-requests the
        // first page, which covers that gap.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Clearing on stop means every return to the screen starts empty, shows the loading bar
        // and rebuilds the list from page 0.
        tests.clear();
        adapter.notifyDataSetChanged();
        scrollReset = true;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        loadingBar = (ProgressBar) view.findViewById(R.id.testsLoadingBar);
        errorMessage = (TextView) view.findViewById(R.id.loadFailed_message);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        recyclerView = (RecyclerView) view.findViewById(R.id.topics_recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The request is sent first; the empty check then only decides whether the loading state
        // replaces the list while the reply is awaited.
        fetchTests();
        if (tests.isEmpty()) {
            setListVisible(false);
            setLoading(true);
            setErrorVisible(false);
            setEmptyImageVisible(false);
        }
    }

    private void sendBroadcast(Intent intent){
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void fetchMoreTests() {
        // With nothing listed, the next page is not requested, so scrolling cannot ask for later
        // pages before the first page has arrived.
        if (!tests.isEmpty()) {
            Intent intent = new Intent("com.norsanix.tests.action.GET_CONTENT");
            Bundle extras = new Bundle();
            extras.putInt("start_index", startIndex);
            // end_index is inclusive: with startIndex 20 and pageSize 20 the range is 20 to 39.
            extras.putInt("end_index", startIndex+pageSize-1);
            extras.putStringArrayList("content_status", contentStatuses);
            extras.putStringArrayList("content_type", contentTypes);
            intent.putExtras(extras);
            sendBroadcast(intent);
        }
    }

    private void fetchTests() {
        // Resetting startIndex lets the success handler recognise an empty reply to this request
        // as an empty first page.
        startIndex = 0;
        Intent intent = new Intent("com.norsanix.tests.action.GET_CONTENT");
        Bundle extras = new Bundle();
        extras.putInt("start_index", 0);
        extras.putInt("end_index", pageSize - 1);
        extras.putStringArrayList("content_status", contentStatuses);
        extras.putStringArrayList("content_type", contentTypes);
        intent.putExtras(extras);
        sendBroadcast(intent);
    }

    private void onTestClicked(ContentParcel test) {
        listener.onTestClick(test);
    }

    public void setLoading(final boolean loading) {
        // ViewPropertyAnimator is only used at API levels where animate() exists; older devices
        // just toggle visibility.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = 200;
            // Resources are only read while the fragment is added to its activity; otherwise 200
            // ms is used.
            if (isAdded()) {
                shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }
            loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            // The end listener sets the visibility again once the alpha animation finishes.
            loadingBar.animate().setDuration(shortAnimTime).alpha(loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void setListVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyImageVisible(boolean visible) {
        emptyImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setErrorVisible(boolean visible) {
        errorMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * List.equals compares order as well as contents; a reply without these extras gives null
     * lists, and equals(null) returns false, so the reply is ignored.
     */
    private boolean matchesFilter(Bundle data) {
        ArrayList<String> statuses = data.getStringArrayList("content_status");
        ArrayList<String> types = data.getStringArrayList("content_type");
        return contentTypes.equals(types) && contentStatuses.equals(statuses);
    }

}
