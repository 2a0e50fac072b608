/*
 * Shows the user's shared notes as a paged, scrollable list whose data arrives by local broadcast.
 * The activity asks for pages by broadcasting a GET_CONTENT intent with an index range plus
 * content type and status lists. The receiver, registered from onStart to onStop, accepts only
 * success or failure replies whose lists match. Replies are merged into contents without
 * duplicates and sorted, and nextStartIndex moves to the list size, which the scroll listener uses
 * to ask for the next page. Each resume and each notes-shared notification reloads the first page,
 * and tapping a note opens its link in a web view.
 */
package com.norsanix.android.ui.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AuthenticationConstants;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.common.DividerItemDecoration;
import com.norsanix.android.ui.webview.WebviewActivity;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotesActivity extends AbstractToolBarActivity implements ContentListAdapter.OnTestClickListener {

    private static final String TAG = NotesActivity.class.getSimpleName();

    private ProgressBar loadingBar;
    private RecyclerView notesList;
    private TextView errorMessage;
    private ImageView emptyImage;
    private LinearLayoutManager layoutManager;
    private ContentListAdapter adapter;

    private Tracker tracker;

    /**
     * Restored across recreation through the saved state bundle.
     */
    private Long userId;
    /**
     * Start of the next page to request; reset to 0 for a first-page reload and set to the list
     * size after each non-empty reply.
     */
    private int nextStartIndex = 0;
    /**
     * Items per request: with 20, the first page asks for indexes 0 to 19.
     */
    private int pageSize = 20;
    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<ContentParcel> contents = new ArrayList<ContentParcel>();
    private IntentFilter filter = new IntentFilter();
    /**
     * Sent with each request and compared with each reply by matchesRequest; filled once in
     * onCreate.
     */
    private ArrayList<String> contentTypes = new ArrayList<String>();
    private ArrayList<String> contentStatuses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.title_activity_notes);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A fresh start reads userId from the launching intent's extras, and a recreation reads it
        // from the saved state.
        if (savedInstanceState == null) {
            userId = getIntent().getExtras().getLong("userId");
        } else {
            userId = savedInstanceState.getLong("userId");
        }

        // The adapter gets the same list instance that the receiver later mutates.
        adapter = new ContentListAdapter(this, contents);
        adapter.setOnTestClickListener(this);

        // These actions must match the ones the receiver checks; the filter is registered in
        // onStart.
        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE");
        filter.addAction("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS");
        filter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");

        tracker = App.getTracker();

        loadingBar = (ProgressBar) findViewById(R.id.testsLoadingBar);
        errorMessage = (TextView) findViewById(R.id.loadFailed_message);

        notesList = (RecyclerView) findViewById(R.id.topics_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        notesList.setLayoutManager(layoutManager);
        notesList.setAdapter(adapter);
        notesList.addItemDecoration(new DividerItemDecoration(this, 1));
        // Calls requestMoreContent when the user scrolls near the end of the list.
        notesList.addOnScrollListener(scrollListener);

        emptyImage = (ImageView) findViewById(R.id.empty_image);

        // Request and reply matching depends on these single-entry lists: notes content in SHARED
        // status.
        contentTypes.add(ContentConstants.ContentType.NOTES.toString());
        contentStatuses.add(ContentConstants.ContentStatus.SHARED.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notes;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // Register for Intents
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();

        // Unregister the Intent Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onTestClick(ContentParcel test) {
        // Logs the selection to analytics, with the note name as label and the current time string
        // as custom dimension 2, before opening the note.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("NOTES_WINDOW")
                .setAction("NOTES_SELECT")
                .setLabel(test.getContentName())
                .setCustomDimension(2, new Date().toString())
                .build());
        // The note's student action link opens in WebviewActivity as a GET request.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", test.getStudentActionLink());
        intent.putExtra("http_request_type", AuthenticationConstants.HttpRequestType.GET.toString());
        intent.putExtra("file_warn", true);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Reloads the first page on every resume; the loading state replaces the list only when
        // nothing is held, so a filled list stays on screen during the refresh.
        requestContent();
        if (contents.isEmpty()) {
            setListVisible(false);
            showLoading(true);
            setErrorVisible(false);
            setEmptyImageVisible(false);
        }
    }

    private void requestMoreContent() {
        // Paging only continues a list that already has data; an empty list is loaded through
        // requestContent.
        if (!contents.isEmpty()) {
            Intent intent = new Intent("com.norsanix.tests.action.GET_CONTENT");
            Bundle bundle = new Bundle();
            bundle.putInt("start_index", nextStartIndex);
            // The end index is inclusive: with nextStartIndex 20 and pageSize 20 the range is 20
            // to 39.
            bundle.putInt("end_index", nextStartIndex + pageSize - 1);
            bundle.putStringArrayList("content_status", contentStatuses);
            bundle.putStringArrayList("content_type", contentTypes);
            intent.putExtras(bundle);
            broadcast(intent);
        }
    }

    private void requestContent() {
        // Ask for the first page of shared notes
        nextStartIndex = 0;
        // This always asks for the first page, however much is already held; the reply is merged
        // into the existing list, not swapped in.
        Intent intent = new Intent("com.norsanix.tests.action.GET_CONTENT");
        Bundle bundle = new Bundle();
        bundle.putInt("start_index", 0);
        bundle.putInt("end_index", pageSize - 1);
        bundle.putStringArrayList("content_status", contentStatuses);
        bundle.putStringArrayList("content_type", contentTypes);
        intent.putExtras(bundle);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(NotesActivity.this).sendBroadcast(intent);
    }

    private void setEmptyImageVisible(boolean visible) {
        emptyImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showLoading(final boolean visible) {
        // Where ViewPropertyAnimator exists the bar fades; visibility is set both before and after
        // the fade, so the bar appears at once and is hidden only when the fade ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            loadingBar.animate().setDuration(shortAnimTime).alpha(
                    visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setListVisible(boolean visible) {
        notesList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setErrorVisible(boolean visible) {
        errorMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean matchesRequest(Bundle bundle) {
        ArrayList<String> contentStatuses = bundle.getStringArrayList("content_status");
        ArrayList<String> contentTypes = bundle.getStringArrayList("content_type");
        // List equality compares entries in order, so a reply counts only if it carries the same
        // type and status lists; replies to requests with other filters are ignored.
        return this.contentTypes.equals(contentTypes) && this.contentStatuses.equals(contentStatuses);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Intents without an action are ignored.
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    if (matchesRequest(bundle)) {
                        List<ContentParcel> contents = bundle.getParcelableArrayList("tests");
                        Log.d(TAG, "tests size from server: " + contents.size());
                        Log.d(TAG, "initial data size: " + NotesActivity.this.contents.size());
                        for (ContentParcel test : contents) {
                            // indexOf relies on ContentParcel.equals to spot an item already held;
                            // that item keeps its position, and only its name, update time and
                            // expiry are refreshed.
                            int index = NotesActivity.this.contents.indexOf(test);
                            if (index != -1) {
                                Log.d(TAG, "duplicate id: " + test.getContentId());
                                ContentParcel existingTest = NotesActivity.this.contents.get(index);
                                existingTest.setContentName(test.getContentName());
                                existingTest.setTimeUpdated(test.getTimeUpdated());
                                existingTest.setExpiryTime(test.getExpiryTime());
                            } else {
                                NotesActivity.this.contents.add(test);
                            }
                        }

                        // An empty first page means there are no shared notes, so everything held
                        // is dropped; otherwise items missing from a reply are kept.
                        if (nextStartIndex == 0 && contents.size() == 0) {
                            // Server and local data are not synced - resync
                            NotesActivity.this.contents.clear();
                        }

                        Log.d(TAG, "tests size: " + NotesActivity.this.contents.size());

                        showLoading(false);
                        // With nothing to show, the error text doubles as the empty-state message
                        // beside the empty image.
                        if (NotesActivity.this.contents.isEmpty()) {
                            setListVisible(false);
                            errorMessage.setText(R.string.no_notes_description);
                            setEmptyImageVisible(true);
                            setErrorVisible(true);
                        } else {
                            setErrorVisible(false);
                            setEmptyImageVisible(false);
                            setListVisible(true);
                            // Sorting happens after the merge, so items from a later page can move
                            // among earlier ones.
                            Collections.sort(NotesActivity.this.contents, new ContentParcel.TestLatestTimeComparator());
                            NotesActivity.this.adapter.notifyDataSetChanged();
                            // The next page starts after all held items: 20 merged notes lead to a
                            // next request for 20 to 39.
                            nextStartIndex = NotesActivity.this.contents.size();
                        }

                    }
                } else if ("com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    // A failure replaces the screen only when nothing is held; an existing list
                    // stays visible.
                    if (matchesRequest(bundle)) {
                        showLoading(false);
                        if (NotesActivity.this.contents.isEmpty()) {
                            setListVisible(false);
                            errorMessage.setText(R.string.network_error);
                            setEmptyImageVisible(false);
                            setErrorVisible(true);
                        }
                    }
                } else if ("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    NotificationParcel notification = bundle.getParcelable("notifications");
                    // Only notes-shared notifications reload the first page; other notification
                    // types are ignored.
                    if (NotificationConstants.NotificationEntityType.LMS_NOTES_SHARED.equals(notification.getNotificationEntityType())) {
                        requestContent();
                    }
                }
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Refreshed on each scroll event from the list and its layout manager.
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        private int previousTotal = 0; // The total number of items in the dataset after the last load
        private boolean loading = true; // True if we are still waiting for the last set of data to load.
        private int visibleThreshold = 8; // The minimum amount of items to have below your current scroll position before loading more.

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = notesList.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // While a request is pending, an item count above previousTotal marks it answered and
            // records the new total.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Asks for more once the items below the visible window are no more than
            // visibleThreshold: with 20 items, 7 visible and the first at 5, 20 - 7 = 13 <= 5 + 8
            // triggers a request.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                Log.d(TAG, "fetching more elements");
                // End has been reached
                requestMoreContent();
                // Blocks further requests until the item count grows past previousTotal, so a
                // reply that adds nothing leaves paging stopped.
                loading = true;
            }
        }
    };
}
