/*
 * Shows a paged list of expired tests and assignments, requested with GET_CONTENT local broadcasts
 * and filled in from success and failure replies. onResume asks for the first page, and scrolling
 * near the end calls loadMore for the following one. The receiver, registered only from onStart to
 * onStop, keeps replies whose filter lists equal this fragment's and merges them into the shared
 * contents list. It then orders the list by expiry time through TestExpiryTimeDescComparator and
 * refreshes the adapter. Taps on rows go through openTest to the host activity, which must
 * implement OnTestsClickListener.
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
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.ui.common.DividerItemDecoration;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpiredTestFragment extends Fragment {

    private static final String TAG = ExpiredTestFragment.class.getSimpleName();

    private Context context;
    private Tracker tracker;

    private Long userId;

    /**
     * The attached activity, set by the cast in onAttach; receives every row tap.
     */
    private OnTestsClickListener listener;

    private ProgressBar progressBar;
    private TextView messageText;
    private ImageView emptyImage;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ContentListAdapter adapter;

    /**
     * Index sent as start_index by loadMore. It is 0 after requestContent and equals the number of
     * held items after a non-empty reply, so 40 held items lead to a request for 40..59.
     */
    private int pageOffset = 0;
    /**
     * Used with an inclusive end_index: the first request covers 0..19.
     */
    private int pageSize = 20;

    /**
     * The adapter is built on this very list, so in-place changes show up after
     * notifyDataSetChanged.
     */
    private List<ContentParcel> contents = new ArrayList<>();

    private IntentFilter filter = new IntentFilter();

    /**
     * Set up in onCreate with two content types and the EXPIRED status; sent with each request and
     * checked against each reply.
     */
    private ArrayList<String> contentTypes = new ArrayList<>();
    private ArrayList<String> contentStatuses = new ArrayList<>();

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
                    // Replies for other filters, such as evaluated content, share this action and
                    // are skipped.
                    if (matchesRequest(data)) {
                        final List<ContentParcel> tests = data.getParcelableArrayList("tests");

                        Log.d(TAG, "tests size from server: " + tests.size());

                        Log.d(TAG, "initial data size: " + contents.size());

                        for (ContentParcel parcel : tests) {
                            // An item found with indexOf (ContentParcel.equals) is updated in
                            // place with the new name, update time and expiry; only unknown items
                            // are appended.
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

                        // When the first page comes back empty, held items are dropped so the
                        // empty state can show.
                        if (pageOffset == 0 && tests.size() == 0) {
                            contents.clear();
                        }

                        Log.d(TAG, "tests size: " + contents.size());

                        showProgress(false);

                        // Both the empty image and the message are shown, with the
                        // no-expired-tests text.
                        if (contents.isEmpty()) {
                            setListVisible(false);
                            messageText.setText(R.string.no_expired_tests_description);
                            setEmptyVisible(true);
                            setErrorVisible(true);
                        } else {
                            setEmptyVisible(false);
                            setErrorVisible(false);
                            setListVisible(true);
                            // Sorting comes first so the adapter draws the new order. Setting
                            // pageOffset to the size, for example 25, makes the next page start at
                            // 25.
                            Collections.sort(contents, new ContentParcel.TestExpiryTimeDescComparator());
                            adapter.notifyDataSetChanged();
                            pageOffset = contents.size();
                        }
                    }
                } else if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE".equals(action)) {
                    final Bundle data = intent.getExtras();
                    // A failure hides the progress bar but replaces the content with the error
                    // text only when the list is empty.
                    if (matchesRequest(data)) {
                        showProgress(false);

                        if (contents.isEmpty()) {
                            setListVisible(false);
                            messageText.setText(R.string.network_error);
                            setEmptyVisible(false);
                            setErrorVisible(true);
                        }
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

        // previousTotal and loading stop repeated requests: after loadMore, no new request is sent
        // until the item count exceeds the last recorded total.
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 8;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = ExpiredTestFragment.this.recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
            }

            // With 30 items, 12 children visible and first visible position 10: 30 - 12 = 18 and
            // 10 + 8 = 18, so the next page is requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                Log.d(TAG, "fetching more elements");

                loadMore();

                loading = true;
            }
        }
    };

    /**
     * A null userId fails here, since putLong unboxes it.
     */
    public static ExpiredTestFragment newInstance(Long userId) {
        ExpiredTestFragment fragment = new ExpiredTestFragment();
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

        // onAttach has run by now, so context refers to the activity.
        adapter = new ContentListAdapter(context, contents);
        adapter.setOnTestClickListener(testClickListener);

        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE");
        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS");
        filter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");

        tracker = App.getTracker();

        contentTypes.add(ContentConstants.ContentType.TEST.toString());
        contentTypes.add(ContentConstants.ContentType.ASSIGNMENT.toString());

        // The EXPIRED status is what separates these requests and replies from those of other
        // fragments using the same actions.
        contentStatuses.add(ContentConstants.ContentStatus.EXPIRED.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expired_test, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // A host that does not implement the interface is rejected with a message naming it.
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
        // Registration lasts until onStop, and broadcasts sent while stopped are not delivered to
        // this receiver.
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

        // Both the scroll listener and the adapter depend on this layout manager for item counts
        // and positions.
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

        // The first page is re-requested on each resume. The loading state replaces the other
        // views only while nothing is held.
        requestContent();

        if (contents.isEmpty()) {
            setListVisible(false);
            showProgress(true);
            setErrorVisible(false);
            setEmptyVisible(false);
        }
    }

    private void loadMore() {
        // Paging waits until at least one item is held.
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
        // Resetting to 0 marks the request as a first-page fetch for the empty-reply check in the
        // receiver.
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

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void openTest(ContentParcel content) {
        listener.onTestClick(content);
    }

    /**
     * The visibility is applied before the fade starts, and again when it ends. If not attached, a
     * 200 ms duration replaces the system short animation time.
     */
    public void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime;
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
     * Both lists must equal this fragment's, order included; a reply without them yields null and
     * is rejected.
     */
    private boolean matchesRequest(Bundle data) {
        ArrayList<String> contentStatuses = data.getStringArrayList("content_status");
        ArrayList<String> contentTypes = data.getStringArrayList("content_type");

        return this.contentTypes.equals(contentTypes) && this.contentStatuses.equals(contentStatuses);
    }
}
