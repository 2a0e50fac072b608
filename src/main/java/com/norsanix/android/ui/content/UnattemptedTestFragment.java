/*
 * Shows a paged list of shared tests and assignments for one user. It asks for data by sending
 * GET_CONTENT broadcasts through LocalBroadcastManager and fills the list from the SUCCESS and
 * FAILURE replies. The reply receiver is registered in onStart and unregistered in onStop, which
 * also empties the list, so each onResume starts again from the first page. Replies are merged
 * into the shared tests list, sorted by the chosen order, and counted into loadedCount so the
 * scroll listener's next request begins after the items already held. Tapping a row logs an
 * analytics event and opens a detail screen chosen by the item's LMS type.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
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
import java.util.Date;
import java.util.List;

public class UnattemptedTestFragment extends Fragment {

    private static final String TAG = com.norsanix.android.ui.content
            .UnattemptedTestFragment.class.getSimpleName();
    /**
     * Set in onAttach, which runs before onCreate, so the adapter built in onCreate already gets a
     * non-null context.
     */
    private Context context;
    /**
     * Pixel distance, truncated from the dimension resource, that the scroll listener moves the
     * sort bar by.
     */
    private int sortButtonHeight;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView messageView;
    private Button latestButton;
    private Button expiryButton;
    private RelativeLayout sortLayout;
    /**
     * True asks for the default order and sorts replies with the latest-time comparator; false
     * adds the deadline sort_order extra and sorts by expiry.
     */
    private boolean sortByLatest = true;
    private LinearLayoutManager layoutManager;

    private ContentListAdapter contentListAdapter;
    /**
     * Number of items held after the last successful reply; loadMore uses it as the start index of
     * the next page, and resetList sets it back to 0.
     */
    private int loadedCount = 0;
    /**
     * Each request asks for an inclusive index range of this size, for example 0 to 19 for the
     * first page.
     */
    private int pageSize = 20;
    /**
     * The adapter is given this same list instance, so the receiver's in-place changes show after
     * notifyDataSetChanged.
     */
    private List<ContentParcel> tests = new ArrayList<>();
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Sent with every request and compared by matchesFilter with the lists echoed in each reply,
     * so replies made for another filter are ignored.
     */
    private ArrayList<String> contentTypes = new ArrayList<>();
    private ArrayList<String> contentStatuses = new ArrayList<>();
    private OnTestsClickListener testsClickListener;
    private boolean sortBarHidden = false;
    /**
     * Read from the arguments in onCreate and passed on to TestDetailActivity.
     */
    private Long userId;
    private Tracker tracker;

    /**
     * Stores the user id in the arguments bundle, which onCreate reads back, including when the
     * framework recreates the fragment.
     */
    public static com.norsanix.android.ui.content.UnattemptedTestFragment newInstance(Long userId) {
        com.norsanix.android.ui.content.UnattemptedTestFragment fragment = new com.norsanix.android.ui.content.UnattemptedTestFragment();

        Bundle args = new Bundle();
        args.putLong("userId", userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so it has to
     * stay public and empty.
     */
    public UnattemptedTestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("userId");
        }

        contentListAdapter = new ContentListAdapter(context, tests);
        contentListAdapter.setOnTestClickListener(testClickListener);
        // The three actions this filter collects are the ones the receiver below handles; onStart
        // registers with it.
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS");
        intentFilter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");
        tracker = App.getTracker();
        // Both filter lists are filled once per instance, so each request asks for TEST and
        // ASSIGNMENT items with SHARED status, in that order.
        contentTypes.add(ContentConstants.ContentType.TEST.toString());
        contentTypes.add(ContentConstants.ContentType.ASSIGNMENT.toString());
        contentStatuses.add(ContentConstants.ContentStatus.SHARED.toString());
        sortButtonHeight = (int) getResources().getDimension(R.dimen.sort_button_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unattemptedtest, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The host activity has to implement OnTestsClickListener; a failed cast is rethrown with
        // a message that names the activity.
        try {
            testsClickListener = (OnTestsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTestsClickListener");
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
        // Registering here and unregistering in onStop means replies are only handled while the
        // fragment is started.
        LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, intentFilter);

    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();

        // Emptying the list on stop makes the next onResume show the progress state and reload
        // from the first page.
        tests.clear();
        contentListAdapter.notifyDataSetChanged();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        progressBar = (ProgressBar) view.findViewById(R.id.testsLoadingBar);
        messageView = (TextView) view.findViewById(R.id.loadFailed_message);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        recyclerView = (RecyclerView) view.findViewById(R.id.topics_recycler_view);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(contentListAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(scrollListener);

        latestButton = (Button) view.findViewById(R.id.latest);
        latestButton.setOnClickListener(sortClickListener);
        expiryButton = (Button) view.findViewById(R.id.expiry);
        expiryButton.setOnClickListener(sortClickListener);

        // Button state comes from sortByLatest, so a recreated view shows the order still in use.
        if (sortByLatest) {
            latestButton.setActivated(true);
            expiryButton.setActivated(false);
        } else {
            expiryButton.setActivated(true);
            latestButton.setActivated(false);
        }

        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The request goes out first; the empty-state views are only reset when nothing is held,
        // so a non-empty list stays visible while the refresh merges in.
        requestFirstPage();
        if (tests.isEmpty()) {
            setListVisible(false);
            showProgress(true);
            setMessageVisible(false);
            setEmptyVisible(false);
        }
    }

    /**
     * A tap on the button that is already active does nothing; any view other than the latest
     * button counts as the expiry button. Only a real change resets the list.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.latest) {
                if (!sortByLatest) {
                    sortByLatest = true;
                    v.setActivated(true);
                    expiryButton.setActivated(false);
                    resetList();
                }
            } else {
                if (sortByLatest) {
                    sortByLatest = false;
                    v.setActivated(true);
                    latestButton.setActivated(false);
                    resetList();
                }
            }
        }
    };

    private void resetList() {
        // LocalBroadcastManager delivers broadcasts later on the main thread, so the list and
        // loadedCount below are cleared before any reply to this request is handled.
        requestFirstPage();
        setListVisible(false);
        showProgress(true);
        setMessageVisible(false);
        setEmptyVisible(false);
        tests.clear();
        loadedCount = 0;
    }

    // Slides the sort bar in or out with the scroll direction and requests the next page near the end of the list
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int visibleCount;
        int totalItemCount;
        int firstVisible;
        private int previousTotal = 0;
        private boolean loading = true;
        // A page is requested once eight or fewer items lie beyond the visible window.
        private int visibleThreshold = 8;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleCount = UnattemptedTestFragment.this.recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisible = layoutManager.findFirstVisibleItemPosition();

            // After a request, loading stays true until the adapter's item count grows past the
            // count seen last time. This stops repeated scroll events from sending the same page
            // again. If a reply adds nothing new, no further page is requested. A list emptied and
            // reloaded starts counting again.
            if (totalItemCount < previousTotal) {
                previousTotal = 0;
                loading = true;
            }
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // The flag makes each direction change start only one animation. animate() returns the
            // same pending animator, so the duration set on the next line still applies to the
            // translation.
            if (dy > 0) {
                if (sortBarHidden) {
                    sortLayout.animate().translationY(sortButtonHeight);
                    sortLayout.animate().setDuration(350);
                    sortBarHidden = false;
                }
            } else if (dy < 0) {
                if (!sortBarHidden) {
                    sortLayout.animate().translationY(0);
                    sortLayout.animate().setDuration(350);
                    sortBarHidden = true;
                }
            }
            // Example: 20 items, 6 visible and the first visible at 6 gives 20 - 6 = 14 <= 6 + 8 =
            // 14, so the next page is requested and loading stays true until the count grows.
            if (!loading && (totalItemCount - visibleCount)
                    <= (firstVisible + visibleThreshold)) {
                Log.d(TAG, "fetching more elements");
                loadMore();
                loading = true;
            }
        }
    };

    private void loadMore() {
        // With nothing held yet, the first-page request from onResume or resetList is the only one
        // in flight, so no second page is asked for.
        if (!tests.isEmpty()) {
            Intent getContentIntent = new Intent("com.norsanix.tests.action.GET_CONTENT");
            Bundle extras = new Bundle();
            extras.putInt("start_index", loadedCount);
            // The range continues from the items held; for example, with 20 loaded it asks for 20
            // to 39.
            extras.putInt("end_index", loadedCount + pageSize - 1);
            extras.putStringArrayList("content_status", contentStatuses);
            extras.putStringArrayList("content_type", contentTypes);
            // The extra is left out for the latest order, the same as in requestFirstPage, so both
            // requests describe the same ordering.
            if (!sortByLatest) {
                extras.putString("sort_order", ContentConstants.SortOrder.deadLine.toString());
            }
            getContentIntent.putExtras(extras);
            sendRequest(getContentIntent);
        }
    }

    /**
     * Row taps from the adapter are routed to openTest.
     */
    private ContentListAdapter.OnTestClickListener testClickListener = new ContentListAdapter.OnTestClickListener() {
        @Override
        public void onTestClick(ContentParcel test) {
            openTest(test);
        }
    };

    /**
     * Always asks for indices 0 to pageSize - 1, whatever loadedCount is. The receiver merges
     * replies, so items already held are updated rather than added twice.
     */
    private void requestFirstPage() {
        Intent getContentIntent = new Intent("com.norsanix.tests.action.GET_CONTENT");
        Bundle extras = new Bundle();
        extras.putInt("start_index", 0);
        extras.putInt("end_index", pageSize - 1);
        extras.putStringArrayList("content_status", contentStatuses);
        extras.putStringArrayList("content_type", contentTypes);
        if (!sortByLatest) {
            extras.putString("sort_order", ContentConstants.SortOrder.deadLine.toString());
        }
        getContentIntent.putExtras(extras);
        sendRequest(getContentIntent);
    }

    private void sendRequest(Intent getContentIntent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(getContentIntent);
    }

    private void openTest(ContentParcel test) {
        // Custom dimension 2 carries the current time as Date.toString text, alongside the item
        // name as the label.
        tracker.send(new HitBuilders.EventBuilder().setCategory("TESTS_WINDOW")
                .setAction("TEST_SELECT_NOT_ATTEMPTED").setLabel(test.getContentName())
                .setCustomDimension(2, new Date().toString()).build());
        // Comparing from the constant side means a null LMS type gives false and opens
        // TestDetailActivity instead of throwing.
        if (ContentConstants.LmsType.CMDS.toString().equals(test.getLmsType())) {
            startActivity(CmdsTestDetailActivity.createIntent(context, test, null));
        } else {
            Intent intent = new Intent(context, TestDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("test", test);
            bundle.putLong("userId", userId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * On API 13 and above the bar fades over the platform's short animation time. The default of
     * 200 ms is used when the fragment is not added, and older versions only switch visibility.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = 200;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (isAdded()) {
                shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }

            // Visibility is set at once and again when the fade ends, so the bar always ends in
            // the requested state.
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setListVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyVisible(boolean visible) {
        emptyImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setMessageVisible(boolean visible) {
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * ArrayList.equals compares elements in order, so a reply echoing the same values in another
     * order, or no list at all, does not match.
     */
    private boolean matchesFilter(Bundle bundle) {
        ArrayList<String> statuses = bundle.getStringArrayList("content_status");
        ArrayList<String> types = bundle.getStringArrayList("content_type");
        return (contentTypes.equals(types) && contentStatuses.equals(statuses));
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    if (matchesFilter(bundle)) {
                        ArrayList<ContentParcel> tmpTests = bundle.getParcelableArrayList("tests");
                        Log.d(TAG, "tests size from server: " + tmpTests.size());
                        Log.d(TAG, "initial data size: " + tests.size());
                        for (ContentParcel tpmTest : tmpTests) {
                            // Lookup relies on ContentParcel's equality. A match keeps its
                            // position and only takes the new name, update time and expiry time;
                            // everything else is appended.
                            int index = tests.indexOf(tpmTest);
                            if (index != -1) {
                                Log.d(TAG, "duplicate id: " + tpmTest.getContentId());
                                ContentParcel test = tests.get(index);
                                test.setContentName(tpmTest.getContentName());
                                test.setTimeUpdated(tpmTest.getTimeUpdated());
                                test.setExpiryTime(tpmTest.getExpiryTime());
                            } else {
                                tests.add(tpmTest);
                            }
                        }

                        // An empty reply while nothing has been loaded means no matching items
                        // remain, so anything left in the list is dropped and the empty state
                        // shows.
                        if (loadedCount == 0 && tmpTests.size() == 0) {
                            tests.clear();
                        }
                        Log.d(TAG, "tests size: " + tests.size());

                        showProgress(false);

                        if (tests.isEmpty()) {
                            setListVisible(false);
                            messageView.setText(R.string.no_unattempted_tests_description);
                            setMessageVisible(true);
                            setEmptyVisible(true);
                        } else {
                            setMessageVisible(false);
                            setEmptyVisible(false);
                            setListVisible(true);
                            // The whole list is re-sorted after every merge, so pages and
                            // refreshed items end up in one ordering whatever order they arrive
                            // in.
                            if (sortByLatest) {
                                Collections.sort(tests, new ContentParcel.TestLatestTimeComparator());
                            } else {
                                Collections.sort(tests, new ContentParcel.TestExpiryTimeComparator());
                            }
                            // The next loadMore starts after every held item; for example, 20 held
                            // gives a next request of 20 to 39.
                            loadedCount = tests.size();
                            contentListAdapter.notifyDataSetChanged();
                        }
                    }
                } else if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    if (matchesFilter(bundle)) {
                        showProgress(false);
                        if (tests.isEmpty()) {
                            setListVisible(false);
                            messageView.setText(R.string.network_error);
                            setMessageVisible(true);
                            setEmptyVisible(false);
                        }
                    }
                } else if ("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION".equals(action)) {
                    NotificationParcel notificationParcel = intent.getExtras().getParcelable("notifications");
                    // A shared test or assignment notification refetches the first page, and the
                    // merge above adds the new item without dropping the rest.
                    if (NotificationConstants.NotificationEntityType.LMS_TEST_SHARED
                            .equals(notificationParcel.getNotificationEntityType()) ||
                            NotificationConstants.NotificationEntityType.LMS_ASSIGNMENT_SHARED
                                    .equals(notificationParcel.getNotificationEntityType())) {
                        requestFirstPage();
                    }
                }
            }
        }
    };
}
