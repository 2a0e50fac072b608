/*
 * Shows a paged list of evaluated tests and assignments, fetched by local broadcast and filled in
 * from reply broadcasts. onResume sends a first-page GET_CONTENT request and the scroll listener
 * sends later pages through loadMore. The receiver is registered between onStart and onStop. It
 * merges each matching reply into the contents list, which the adapter renders from the same
 * instance, then sorts the list and moves pageOffset to its size. Replies count only when their
 * status and type lists equal this fragment's, and a notification broadcast of entity type
 * LMS_TEST_REPORT triggers a fresh first-page request. The host activity must implement
 * OnTestsClickListener, which receives item taps.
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

public class EvaluatedTestFragment extends Fragment {

    private static final String TAG = EvaluatedTestFragment.class.getSimpleName();

    private Context context;
    private Tracker tracker;

    private Long userId;

    /**
     * Holds the host activity, cast in onAttach; openTest forwards each tapped item here.
     */
    private OnTestsClickListener listener;

    private ProgressBar progressBar;
    private TextView messageText;
    private ImageView emptyImage;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ContentListAdapter adapter;

    /**
     * Start index of the next page request. requestContent resets it to 0, and a non-empty success
     * sets it to contents.size(), so with 20 items held the next loadMore asks for 20..39.
     */
    private int pageOffset = 0;
    /**
     * end_index is sent as inclusive, so a page spans start_index to start_index + pageSize - 1,
     * for example 0..19 for the first page.
     */
    private int pageSize = 20;

    /**
     * The adapter receives this same list in onCreate, so the merging and sorting below change
     * what it shows once notifyDataSetChanged is called.
     */
    private List<ContentParcel> contents = new ArrayList<>();

    private IntentFilter filter = new IntentFilter();

    /**
     * Filled once in onCreate. Both lists go out with every request, and matchesRequest compares
     * them against each reply to pick out answers meant for this fragment.
     */
    private ArrayList<String> contentTypes = new ArrayList<>();
    private ArrayList<String> contentStatuses = new ArrayList<>();

    /**
     * The adapter calls this for a tapped row; it passes the parcel through openTest to the host
     * activity.
     */
    private ContentListAdapter.OnTestClickListener testClickListener = new ContentListAdapter.OnTestClickListener() {
        @Override
        public void onTestClick(ContentParcel test) {
            openTest(test);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());

                if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS".equals(action)) {
                    final Bundle data = intent.getExtras();
                    // Replies to requests with other status or type filters arrive on the same
                    // action and are dropped here.
                    if (matchesRequest(data)) {
                        final List<ContentParcel> tests = data.getParcelableArrayList("tests");

                        Log.d(TAG, "tests size from server: " + tests.size());

                        Log.d(TAG, "initial data size: " + contents.size());

                        for (ContentParcel parcel : tests) {
                            // indexOf uses ContentParcel.equals. A matching item already in the
                            // list gets its name, update time and expiry overwritten in place
                            // instead of being added again, so re-fetching the first page on
                            // resume does not duplicate rows.
                            final int i = contents.indexOf(parcel);
                            if (i == -1) {
                                contents.add(parcel);
                            } else {
                                Log.d(TAG, "duplicate id: " + parcel.getContentId());

                                final ContentParcel existingContent = contents.get(i);
                                existingContent.setContentName(parcel.getContentName());
                                existingContent.setTimeUpdated(parcel.getTimeUpdated());
                                existingContent.setExpiryTime(parcel.getExpiryTime());
                            }
                        }

                        // An empty first-page reply clears everything held. Otherwise items are
                        // only added or updated, never removed.
                        if (pageOffset == 0 && tests.size() == 0) {
                            contents.clear();
                        }

                        Log.d(TAG, "tests size: " + contents.size());

                        showProgress(false);

                        // The empty state shows both the image and the message, which carries the
                        // no-evaluated-tests text instead of the error text.
                        if (contents.isEmpty()) {
                            setListVisible(false);
                            messageText.setText(R.string.no_evaluated_tests_description);
                            setEmptyVisible(true);
                            setErrorVisible(true);
                        } else {
                            setEmptyVisible(false);
                            setErrorVisible(false);
                            setListVisible(true);
                            // Sorting happens before the adapter refresh so rows appear in
                            // comparator order. pageOffset becomes the full list size, so after 35
                            // held items the next page starts at 35.
                            Collections.sort(contents, new ContentParcel.TestLatestTimeComparator());
                            adapter.notifyDataSetChanged();
                            pageOffset = contents.size();
                        }
                    }
                } else if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE".equals(action)) {
                    final Bundle data = intent.getExtras();
                    // On failure the views change only when nothing is held. A list that is
                    // already shown stays visible, and only the progress bar is hidden.
                    if (matchesRequest(data)) {
                        showProgress(false);

                        if (contents.isEmpty()) {
                            setListVisible(false);
                            messageText.setText(R.string.network_error);
                            setErrorVisible(true);
                            setEmptyVisible(false);
                        }
                    }
                } else if ("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION".equals(action)) {
                    final Bundle data = intent.getExtras();
                    final NotificationParcel notificationParcel = data.getParcelable("notifications");

                    final NotificationConstants.NotificationEntityType notificationEntityType = notificationParcel.getNotificationEntityType();
                    // Other notification entity types are ignored; a test report restarts paging
                    // from index 0.
                    if (NotificationConstants.NotificationEntityType.LMS_TEST_REPORT.equals(notificationEntityType)) {
                        requestContent();
                    }
                }
            }
        }
    };

    // Requests the next page once the list is scrolled close to its end.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;

        // loading starts true, so no page is requested until the item count first rises above
        // previousTotal, that is, once the first page has been added. After each loadMore it stays
        // true until the count grows again, so a page that adds no items stops further scroll
        // requests.
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 8;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = EvaluatedTestFragment.this.recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
            }

            // Fetches when at most visibleThreshold items lie past the visible window. For
            // example, with 40 items, 10 children and first visible position 22: 40 - 10 = 30 and
            // 22 + 8 = 30, so loadMore runs.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                Log.d(TAG, "fetching more elements");

                loadMore();

                loading = true;
            }
        }
    };

    /**
     * putLong takes a primitive long, so a null userId throws NullPointerException when it is
     * unboxed.
     */
    public static EvaluatedTestFragment newInstance(Long userId) {
        EvaluatedTestFragment fragment = new EvaluatedTestFragment();
        Bundle args = new Bundle();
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

        // context is already set here because onAttach runs before onCreate.
        adapter = new ContentListAdapter(context, contents);
        adapter.setOnTestClickListener(testClickListener);

        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE");
        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS");
        filter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");

        tracker = App.getTracker();

        // A reply must carry exactly these lists, in this order, to pass matchesRequest.
        contentTypes.add(ContentConstants.ContentType.TEST.toString());
        contentTypes.add(ContentConstants.ContentType.ASSIGNMENT.toString());

        contentStatuses.add(ContentConstants.ContentStatus.EVALUATED.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluated_tests, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Fails fast with a clearer message when the host activity cannot receive taps.
        try {
            listener = (OnTestsClickListener) activity;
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
        // Replies are received only while started. onResume runs after onStart, so its request is
        // sent with the receiver already registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        progressBar = (ProgressBar) view.findViewById(R.id.testsLoadingBar);
        messageText = (TextView) view.findViewById(R.id.loadFailed_message);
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

        // Every resume re-requests the first page. The loading view is shown only when nothing is
        // held, so a list that is already loaded stays on screen while it refreshes.
        requestContent();

        if (contents.isEmpty()) {
            setListVisible(false);
            showProgress(true);
            setErrorVisible(false);
            setEmptyVisible(false);
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void loadMore() {
        // No page is requested before the first page has arrived; this keeps paging from running
        // ahead of requestContent.
        if (!contents.isEmpty()) {
            final Intent intent = new Intent("com.norsanix.tests.action.GET_CONTENT");
            final Bundle data = new Bundle();
            data.putInt("start_index", pageOffset);
            data.putInt("end_index", pageOffset + pageSize - 1);
            data.putStringArrayList("content_status", contentStatuses);
            data.putStringArrayList("content_type", contentTypes);
            intent.putExtras(data);

            sendLocalBroadcast(intent);
        }
    }

    private void requestContent() {
        // The reset lets a success reply tell a first-page answer (offset 0) apart from a later
        // page.
        pageOffset = 0;
        final Intent intent = new Intent("com.norsanix.tests.action.GET_CONTENT");
        final Bundle data = new Bundle();
        data.putInt("start_index", 0);
        data.putInt("end_index", pageSize - 1);
        data.putStringArrayList("content_status", contentStatuses);
        data.putStringArrayList("content_type", contentTypes);
        intent.putExtras(data);

        sendLocalBroadcast(intent);
    }

    private void openTest(ContentParcel content) {
        listener.onTestClick(content);
    }

    /**
     * Sets visibility at once and then fades alpha. The end listener applies the final visibility
     * again once the fade completes. Below API 13 it only toggles visibility.
     */
    public void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime;
            // Resources are read only while attached; otherwise a fixed 200 ms is used.
            if (isAdded()) {
                shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            } else {
                shortAnimTime = 200;
            }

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

    private void setErrorVisible(boolean visible) {
        messageText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * ArrayList.equals is order-sensitive, and a reply missing either list gives null, which never
     * matches.
     */
    private boolean matchesRequest(Bundle data) {
        ArrayList<String> contentStatuses = data.getStringArrayList("content_status");
        ArrayList<String> contentTypes = data.getStringArrayList("content_type");

        return this.contentTypes.equals(contentTypes) && this.contentStatuses.equals(contentStatuses);
    }
}
