/*
 * Shows the user's CRM leads as a paged, status-filterable list with a help overlay. All data
 * moves by local broadcasts: the activity sends requests for leads, lead statuses and the user
 * profile, and its receiver (registered between onStart and onStop) merges returned leads into the
 * list shared with the adapter, stores the status map and keeps the user parcel. fetchLeads asks
 * for the first page, and the scroll listener calls fetchMoreLeads with the current count as the
 * next offset. Checkbox changes collect in pendingStatuses and move into selectedStatuses only on
 * submit, which clears the list and refetches. Tapping a lead clears the list and opens
 * CrmLeadActivity with that lead, the user and the status map.
 */
package com.norsanix.android.ui.crm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.crm.CrmLeadParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceReader;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceWriter;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.zeroLevelScreens.MyLeadsActivityZeroView;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyLeadsActivity extends AbstractToolBarActivity implements LeadFilterPreferenceView.OnLeadPreferenceListener,
        LeadFilterView.OnLeadDismissListener, LeadsListAdapter.OnLeadClickListener, MyLeadsActivityZeroView.ImageThumbnailClickListener {
    private static final String TAG = MyLeadsActivity.class.getSimpleName();
    private IntentFilter intentFilter = new IntentFilter();
    private UserParcel userParcel;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LeadsListAdapter adapter;
    /**
     * Same instance given to the adapter; every change here is followed by notifyDataSetChanged so
     * rows match.
     */
    private List<CrmLeadParcel> leads = new ArrayList<CrmLeadParcel>();
    /**
     * Size of the list after the last non-empty merge; fetchMoreLeads sends it as the start offset
     * of the next page.
     */
    private int totalLeads = 0;
    private int pageLimit = 20;
    /**
     * Status labels (keys of statusMap) currently applied to requests; empty means no status
     * filter is sent.
     */
    private ArrayList<String> selectedStatuses = new ArrayList<>();
    /**
     * Labels checked in the filter dialog but not yet submitted, kept without duplicates and
     * sorted by onPreferenceChanged.
     */
    private ArrayList<String> pendingStatuses = new ArrayList<>();
    /**
     * Maps status label to status id; labels become checkboxes and ids are what the lead requests
     * carry.
     */
    private HashMap<String, String> statusMap = new HashMap<>();
    /**
     * Handles every reply this screen listens for; only actions added to intentFilter in onCreate
     * reach it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_LEADS_LIST")) {
                    Bundle bundle = intent.getExtras();
                    // Merge rather than replace, so a later page or a refreshed first page keeps
                    // rows already loaded.
                    ArrayList<CrmLeadParcel> updatedLeads = bundle.getParcelableArrayList("leads");
                    setLoading(false);
                    if (!statusMap.isEmpty()) {
                        setFilterItemVisible(true);
                    }
                    for (CrmLeadParcel lead : updatedLeads) {
                        // indexOf matches by CrmLeadParcel.equals; a match is updated in place for
                        // contact time, server time, status and colours, and anything else is
                        // appended.
                        int index = leads.indexOf(lead);
                        if (index == -1) {
                            leads.add(lead);
                        } else {
                            CrmLeadParcel updatedLead = leads.get(index);
                            updatedLead.setTimeContacted(lead.getTimeContacted());
                            updatedLead.setServerTime(lead.getServerTime());
                            updatedLead.setStatus(lead.getStatus());
                            updatedLead.setTextColor(lead.getTextColor());
                            updatedLead.setStatusMessage(lead.getStatusMessage());
                            updatedLead.setBackgroundColor(lead.getBackgroundColor());
                        }
                    }
                    if (leads.isEmpty()) {
                        setLeadsVisible(false);
                        emptyText.setText(R.string.no_leads_description);
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                        setLeadsVisible(true);
                        // Merged pages are re-sorted with the parcel's comparator, and the new
                        // size becomes the offset for the next page.
                        Collections.sort(leads, new CrmLeadParcel.CrmLeadParcelComparator());
                        totalLeads = leads.size();
                    }
                    adapter.notifyDataSetChanged();

                } else if ("com.norsanix.crm.action.NOTIFY_LEADS_LIST_FAILURE".equals(intent.getAction())) {
                    setLoading(false);
                    if (!statusMap.isEmpty()) {
                        setFilterItemVisible(true);
                    }
                    // A failure shows the network message only when nothing is on screen; rows
                    // already loaded stay visible.
                    if (leads.isEmpty()) {
                        setLeadsVisible(false);
                        emptyText.setText(R.string.network_error);
                        setEmptyVisible(true);
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION")) {
                    NotificationParcel notificationParcel = intent.getExtras().getParcelable("notifications");
                    // A lead call-back notification drops the filter and the current rows and
                    // reloads from the first page with the loading state shown.
                    if (NotificationConstants.NotificationEntityType.LEAD_REQUEST_CALL_BACK.equals(notificationParcel.getNotificationEntityType())) {

                        selectedStatuses.clear();
                        leads.clear();
                        adapter.notifyDataSetChanged();
                        setLeadsVisible(false);
                        setLoading(true);
                        setEmptyVisible(false);
                        setFilterItemVisible(false);
                        fetchLeads();
                    }

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.NOTIFY_GET_USER_PROFILE")) {
                    Bundle bundle = intent.getExtras();
                    userParcel = bundle.getParcelable("user_data");
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.crm.action.NOTIFY_LEADS_STATUSES")) {
                    // Only the first statuses reply is used, so the checkbox view is built once
                    // even though onResume asks again on every resume.
                    if (statusMap.isEmpty()) {
                        Bundle bundle = intent.getExtras();
                        //HashMap implements serializable
                        statusMap = (HashMap<String, String>) bundle.getSerializable("statuses");
                        // The filter icon stays hidden while the loading bar is showing; the leads
                        // reply reveals it once loading ends.
                        if (!loadingBar.isShown()) {
                            setFilterItemVisible(true);
                        }
                        showFilterOptions();
                    }
                }
            }
        }
    };
    private TextView emptyText;
    private ImageView zeroImageView;
    private ProgressBar loadingBar;
    private MenuItem filterItem;
    private DialogPlus filterDialog;
    private LeadFilterView filterView;
    private ViewHolder filterMenu;
    private MyLeadsActivityZeroView zeroView;
    private boolean zeroViewShown;
    private FrameLayout leadsLayout;
    /**
     * Triggers the next page near the end of the list. loading stays true until the item count
     * grows past previousTotal. With 20 items, 6 attached rows and first visible position 6: 20 -
     * 6 = 14 <= 6 + 8 = 14, so more leads are requested and loading is set again until the count
     * grows.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 8;

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // A smaller count means the list was cleared (refilter, notification or lead tap), so
            // tracking restarts from zero for the next growth.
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
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {

                // End has been reached
                Log.d(TAG, "fetching more elements");
                fetchMoreLeads();
                loading = true;

            }
        }
    };
    private Tracker tracker;
    private ZeroScreensPreferenceReader zeroScreenReader;
    private ZeroScreensPreferenceWriter zeroScreenWriter;
    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.title_activity_myleads);
        toolbar.inflateMenu(R.menu.menu_leads);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        leadsLayout = (FrameLayout) findViewById(R.id.leads_list_layout);

        // On first launch the user comes from the starting intent; after recreation it comes from
        // the saved state.
        if (savedInstanceState == null) {
            userParcel = getIntent().getParcelableExtra("user_data");
        } else {
            userParcel = savedInstanceState.getParcelable("user_data");
        }
        tracker = BaseApp.getTracker();

        adapter = new LeadsListAdapter(this, leads);
        adapter.setOnLeadClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.leads_recycler_view);
        emptyText = (TextView) findViewById(R.id.noNewLeads);
        zeroImageView = (ImageView) findViewById(R.id.zero_image_view);
        loadingBar = (ProgressBar) findViewById(R.id.leadsLoadingBar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Filled here because onCreate runs before onStart, which registers the receiver with this
        // filter.
        intentFilter.addAction("com.norsanix.crm.action.NOTIFY_LEADS_LIST");
        intentFilter.addAction("com.norsanix.crm.action.NOTIFY_LEADS_LIST_FAILURE");
        intentFilter.addAction("com.norsanix.crm.action.NOTIFY_LEADS_STATUSES");
        intentFilter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");
        intentFilter.addAction("com.norsanix.authentication.action.NOTIFY_GET_USER_PROFILE");
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        zeroScreenReader = new ZeroScreensPreferenceReader();
        zeroScreenWriter = ZeroScreensPreferenceWriter.getInstance();
        // The help overlay opens automatically only while the stored counter is 0, and the counter
        // is then incremented.
        if (zeroScreenReader.getMyLeadsSelected() == 0) {
            showZeroView();
            zeroScreenWriter.incrementMyLeadsSelected();
        }
    }

    /**
     * Adds the help overlay on top of the list layout; zeroViewShown lets back, help and filter
     * actions know it is present.
     */
    private void showZeroView() {
        zeroViewShown = true;
        zeroView = new MyLeadsActivityZeroView(this);
        zeroView.setImageThumbnailClickListener(this);
        leadsLayout.addView(zeroView);
    }

    @Override
    public void onThumbnailClicked() {
        zeroViewShown = false;
        leadsLayout.removeView(zeroView);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("LEAD_LIST_WINDOW")
                .setAction("HELP_VIDEO_LINK_CLICKED")
                .setLabel("HELP_VIDEO_LINK_CLICKED").setCustomDimension(2, new Date().toString())
                .build());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=R3JOZKtVKVE")));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_leads;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_leads, menu);
        // filterItem is null until the menu exists, which is why setFilterItemVisible checks for
        // null.
        filterItem = menu.findItem(R.id.action_filter);
        if (loadingBar.isShown()) {
            setFilterItemVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_help:
                // The help item toggles the overlay: it opens it if closed and closes it if open.
                if (!zeroViewShown) {
                    showZeroView();
                } else {
                    leadsLayout.removeView(zeroView);
                    zeroViewShown = false;
                }
                return super.onOptionsItemSelected(item);
            case R.id.action_filter:
                // While the overlay is showing, the filter action is ignored and reported as not
                // handled.
                if (!zeroViewShown) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LEAD_LIST_WINDOW")
                                    .setAction("FILTER_WINDOW_SELECT")
                                    .setLabel("FILTER_WINDOW_SELECT").setCustomDimension(2, new Date().toString())
                                    .build());
                            showFilterDialog();
                        }
                    });
                } else {
                    return false;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds a new dialog on each open around filterMenu, the content holder that
     * showFilterOptions creates once statuses arrive.
     */
    private void showFilterDialog() {
        filterDialog = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setContentHolder(filterMenu)
                .setGravity(Gravity.BOTTOM)
                .setOverlayBackgroundResource(R.color.black_overlay)
                .create();

        filterDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // Only the user is saved; leads and statuses are requested again in onResume.
        outState.putParcelable("user_data", userParcel);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // The receiver is registered before the profile request is sent so the reply reaches it;
        // replies sent while stopped are missed and are made up by onResume's requests.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        Intent getProfileIntent = new Intent("com.norsanix.authentication.action.GET_USER_PROFILE");
        sendBroadcastIntent(getProfileIntent);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The filter stays hidden until statuses are known. Both statuses and the first page are
        // requested on every resume, and an empty list shows the loading state meanwhile.
        if (statusMap.isEmpty()) {
            setFilterItemVisible(false);
        }
        requestLeadStatuses();
        fetchLeads();
        if (leads.isEmpty()) {
            setLeadsVisible(false);
            setLoading(true);
            setEmptyVisible(false);
            setFilterItemVisible(false);
        }
    }

    private void requestLeadStatuses() {
        Intent statusIntent = new Intent("com.norsanix.crm.action.GET_LEADS_STATUSES");
        sendBroadcastIntent(statusIntent);
    }

    private void fetchMoreLeads() {
        // Skipped when the list is empty, because the first page always comes from fetchLeads.
        if (!leads.isEmpty()) {
            Intent getLeadsIntent = new Intent("com.norsanix.crm.action.GET_LEADS");
            Bundle bundle = new Bundle();
            // With 20 leads loaded this asks for start 20, limit 20.
            bundle.putInt("start", totalLeads);
            bundle.putInt("limit", pageLimit);
            if (!selectedStatuses.isEmpty()) {
                ArrayList<String> statusIds = new ArrayList<>();
                // Labels with no id in statusMap are dropped; if none map, no "statuses" extra is
                // sent and the request is unfiltered.
                for (String status : selectedStatuses) {
                    String statusId = statusMap.get(status);
                    if (statusId != null) {
                        statusIds.add(statusId);
                    }
                }
                if (!statusIds.isEmpty()) {
                    bundle.putStringArrayList("statuses", statusIds);
                }
            }
            getLeadsIntent.putExtras(bundle);
            sendBroadcastIntent(getLeadsIntent);
        }

    }

    private void fetchLeads() {
        // Always starts at offset 0 with the current status filter, the same way fetchMoreLeads
        // builds its filter.
        Intent getLeadsIntent = new Intent("com.norsanix.crm.action.GET_LEADS");
        Bundle bundle = new Bundle();
        bundle.putInt("start", 0);
        bundle.putInt("limit", pageLimit);
        if (!selectedStatuses.isEmpty()) {
            ArrayList<String> statusIds = new ArrayList<>();
            for (String status : selectedStatuses) {
                String statusId = statusMap.get(status);
                if (statusId != null) {
                    statusIds.add(statusId);
                }
            }
            if (!statusIds.isEmpty()) {
                bundle.putStringArrayList("statuses", statusIds);
            }
        }
        getLeadsIntent.putExtras(bundle);
        sendBroadcastIntent(getLeadsIntent);
    }

    @Override
    public void onLeadClick(CrmLeadParcel lead) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("LEAD_LIST_WINDOW")
                .setAction("LEAD_ITEM_SELECT")
                .setLabel(lead.getId()).setCustomDimension(2, new Date().toString())
                .build());
        // Clearing before opening the detail screen makes onResume on return show the loading
        // state and reload fresh data.
        leads.clear();
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, CrmLeadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_data", userParcel);
        bundle.putParcelable("leads", lead);
        bundle.putSerializable("statuses", statusMap);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setFilterItemVisible(boolean visible) {
        if (filterItem != null) {
            filterItem.setVisible(visible);
        }
    }

    private void setLeadsVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyVisible(boolean visible) {
        emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        zeroImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * On API 13 and later the bar fades over the system short animation time (200 ms if that
     * resource is missing), and visibility is set both right away and again when the animation
     * ends.
     */
    public void setLoading(final boolean loading) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int mShortAnimationDuration = 200;
            try {
                mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, e.getMessage());
            }

            loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            loadingBar.animate()
                    .setDuration(mShortAnimationDuration)
                    .alpha(loading ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void sendBroadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showFilterOptions() {
        filterView = new LeadFilterView(this);
        filterView.setPreferenceListener(this);
        LinearLayout checkboxViewLayout = (LinearLayout) filterView.findViewById(R.id.checkboxViewLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One checkbox row per status label, in the map's iteration order; each row reports
        // changes to onPreferenceChanged.
        for (String status : statusMap.keySet()) {
            LeadFilterPreferenceView filterPreferenceView = new LeadFilterPreferenceView(this);
            filterPreferenceView.setPreferenceLabel(status);
            filterPreferenceView.setPreferenceListener(this);
            checkboxViewLayout.addView(filterPreferenceView, layoutParams);
        }
        // Wrapped once here and reused as the content of every dialog showFilterDialog creates.
        filterMenu = new ViewHolder(filterView);
    }

    @Override
    public void onDismiss() {
        Log.d(TAG, "onLeadPreferenceCancel");
        filterDialog.dismiss();
    }

    @Override
    public void onSubmit() {
        Log.d(TAG, "onLeadFilterSubmit: " + pendingStatuses);
        // Lists are compared element by element in order, which is why pendingStatuses is kept
        // sorted.
        ArrayList<String> keyList = new ArrayList<>();
        keyList.addAll(statusMap.keySet());
        if (selectedStatuses.equals(pendingStatuses)) {
            Log.d(TAG, "mSelectedStatuses equals");
            filterDialog.dismiss();
        } else if (selectedStatuses.size() == 0 && keyList.equals(pendingStatuses)) {
            filterDialog.dismiss();
        } else if (pendingStatuses.size() == 0 && keyList.equals(selectedStatuses)) {
            filterDialog.dismiss();
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("LEAD_LIST_WINDOW")
                    .setAction("FILTERS_SELECTED")
                    .setLabel(pendingStatuses.toString()).setCustomDimension(2, new Date().toString())
                    .build());
            // A real change copies the pending choice into the applied filter, then clears the
            // rows and reloads the first page with the loading state.
            selectedStatuses.clear();
            selectedStatuses.addAll(pendingStatuses);
            filterDialog.dismiss();
            leads.clear();
            adapter.notifyDataSetChanged();
            setLeadsVisible(false);
            setLoading(true);
            setEmptyVisible(false);
            setFilterItemVisible(false);
            fetchLeads();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the help overlay first and leaves the screen only when no overlay is
        // showing.
        if (zeroViewShown) {
            leadsLayout.removeView(zeroView);
            zeroViewShown = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPreferenceChanged(String preference, boolean isChecked) {
        Log.d(TAG, "onLeadPreferenceChange: " + preference + " " + isChecked);
        // Duplicates are ignored and the list is re-sorted after every change, so the order of
        // checkbox clicks does not affect the comparison in onSubmit.
        if (isChecked) {
            if (!pendingStatuses.contains(preference)) {
                pendingStatuses.add(preference);
                Collections.sort(pendingStatuses);
            }
        } else {
            pendingStatuses.remove(preference);
            Collections.sort(pendingStatuses);
        }
    }
}
