/*
 * Shows the tutor a list of in-progress instant session requests and lets them open a chat with a
 * requester or reject a request with a reason. Every fetch and every reject goes out as a local
 * broadcast (GET_INSTA_SESSIONS, REJECT_SESSION), and the results come back to the receiver as
 * success or failure notifications. The receiver is registered only between onStart and onStop.
 * The fragment owns the requests list and hands that same list to the adapter, so each change must
 * be followed by notifyDataSetChanged. Tapping a row stores it in selectedRequest, which the
 * detail dialog, the reason dialog, rejectRequest and openChat all read afterwards.
 */
package com.norsanix.android.ui.instaLearn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.instaLearn.InstaLearnParcel;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.common.DividerItemDecoration;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InstaLearnActivityFragment extends Fragment {
    private static final String logTag = InstaLearnActivityFragment.class.getSimpleName();
    private Context context;
    private Tracker tracker;
    private UserParcel userParcel;
    /**
     * Start index of the next page asked for by fetchMoreRequests; it is reset to the list size
     * after each successful fetch and after each successful reject.
     */
    private int loadedCount = 0;
    /**
     * Page length: the first fetch asks for indexes 0 to 20, and later pages ask for loadedCount
     * to loadedCount + 19.
     */
    private int pageSize = 20;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    private TextView loadFailedMessage, activeMessage;
    private InstaLearnRequestAdapter adapter;
    private List<InstaLearnParcel> requests;
    /**
     * The row last tapped, kept here so the dialog button callbacks and the reject/chat intents
     * can read it after showRequestDialog returns.
     */
    private InstaLearnParcel selectedRequest;
    private IntentFilter filter;
    /**
     * Last reason sent with a reject, kept so that the reason dialog reopened after a network
     * failure is prefilled with it; cleared on reject success.
     */
    private String rejectReason;

    /**
     * Handles the results of the broadcasts this fragment sends; an intent with any other action
     * is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_INSTA_SESSIONS_SUCCESS")) {
                    Log.d(logTag, "onReceive: NOTIFY_INSTA_SESSIONS_SUCCESS");
                    Bundle extras = intent.getExtras();
                    // New rows are merged in rather than replacing the list, so a refresh from
                    // onResume keeps rows that are already loaded.
                    List<InstaLearnParcel> instaRequests = extras.getParcelableArrayList("insta_request");
                    for (InstaLearnParcel request : instaRequests) {
                        // indexOf uses InstaLearnParcel.equals, so a row equal to one already held
                        // is skipped. For example, holding A and B and receiving B and C appends
                        // only C.
                        int index = requests.indexOf(request);
                        if (index == -1) {
                            requests.add(request);
                        }
                    }
                    // Re-sorting after the merge keeps rows from separate pages in one order
                    // defined by the parcel's comparator.
                    Collections.sort(requests, new InstaLearnParcel.InstaLearnParcelComparator());
                    Log.d(logTag, "onReceive: instaLearn Request list size: " + requests.size());
                    setLoading(false);
                    // An empty result swaps the list for the "no requests" message and hides the
                    // counter.
                    if (requests.isEmpty()) {
                        setListVisible(false);
                        loadFailedMessage.setText(R.string.no_insta_requests);
                        setLoadFailedVisible(true);
                        updateCounterVisibility();
                    } else {
                        setLoadFailedVisible(false);
                        updateCounterVisibility();
                        setListVisible(true);
                        adapter.notifyDataSetChanged();
                        // Example: after a first page of 20 rows, loadedCount becomes 20, so the
                        // next scroll-triggered page starts at index 20.
                        loadedCount = requests.size();

                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_INSTA_SESSIONS_FAILURE")) {
                    Log.d(logTag, "onReceive: NOTIFY_INSTA_SESSIONS_FAILURE");
                    setLoading(false);
                    if (requests.isEmpty()) {
                        setListVisible(false);
                        loadFailedMessage.setText(R.string.network_error);
                        setLoadFailedVisible(true);
                        updateCounterVisibility();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_REJECT_FAILURE")) {
                    Log.d(logTag, "onReceive: NOTIFY_REJECT_FAILURE");
                    // Closes the spinner opened by rejectRequest; the error dialog's OK button
                    // reopens the reason dialog so the reject can be retried.
                    dismissProgressDialog();
                    showNetworkError();

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.common.instantsession.action.NOTIFY_REJECT_SUCCESS")) {
                    Log.d(logTag, "onReceive: NOTIFY_REJECT_SUCCESS");
                    dismissProgressDialog();
                    // Clearing the stored reason makes the next reason dialog start empty.
                    rejectReason = null;
                    Bundle extras = intent.getExtras();
                    String id = extras.getString("id");
                    // Builds a probe that carries only the id. The row is found only if
                    // InstaLearnParcel equality treats this probe as equal to the stored request.
                    // Otherwise index is -1, nothing is removed, and the success snackbar is still
                    // shown.
                    InstaLearnParcel parcel = new InstaLearnParcel();
                    parcel.setInstantRequestId(id);
                    int index = requests.indexOf(parcel);

                    if (index != -1) {
                        Log.d(logTag, "NOTIFY_REJECT_SUCCESS index: " + index);
                        requests.remove(index);
                        loadedCount = requests.size();
                        adapter.notifyDataSetChanged();
                        updateCounterVisibility();

                    }
                    showRejectSuccess();
                }
            }
        }
    };

    /**
     * Bridges row taps from the adapter to the request detail dialog.
     */
    private InstaLearnRequestAdapter.OnInstaRequestClickListener requestClickListener = new InstaLearnRequestAdapter.OnInstaRequestClickListener() {
        @Override
        public void onRequestClicked(InstaLearnParcel request) {
            showRequestDialog(request);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requests = new ArrayList<InstaLearnParcel>();
        adapter = new InstaLearnRequestAdapter(context, requests);
        adapter.setRequestClickListener(requestClickListener);
        filter = new IntentFilter();
        filter.addAction("com.norsanix.common.instantsession.action.NOTIFY_INSTA_SESSIONS_SUCCESS");
        filter.addAction("com.norsanix.common.instantsession.action.NOTIFY_INSTA_SESSIONS_FAILURE");
        filter.addAction("com.norsanix.common.instantsession.action.NOTIFY_REJECT_SUCCESS");
        filter.addAction("com.norsanix.common.instantsession.action.NOTIFY_REJECT_FAILURE");
        // On first creation the user comes from the host activity's intent; after recreation it
        // comes from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            userParcel = getActivity().getIntent().getParcelableExtra("user_data");
        } else {
            userParcel = savedInstanceState.getParcelable("user_data");
        }
        tracker = BaseApp.getTracker();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceali) {
        View rootView = inflater.inflate(R.layout.fragment_insta_learn, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, "onSaveInstanceState");
        outState.putParcelable("user_data", userParcel);
    }

    /**
     * All requests go through LocalBroadcastManager, so they reach only receivers registered in
     * this app process.
     */
    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        super.onStart();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");
        super.onResume();
        // Each resume clears the instant session notification and re-requests the first page.
        Intent clearNotificationInitent = new Intent("com.norsanix.common.instantsession.action.CLEAR_INSTA_SESSIONS_NOTIFICATION");
        sendBroadcast(clearNotificationInitent);
        fetchInitialRequests();
        // The loading state is shown only when the list is empty; otherwise the old rows stay
        // visible while the refresh merges in.
        if (requests.isEmpty()) {
            setListVisible(false);
            setLoading(true);
            updateCounterVisibility();
            setLoadFailedVisible(false);
        }

    }

    /**
     * Asks for the first page of INPROGRESS requests, with startIndex 0 and endIndex pageSize.
     */
    private void fetchInitialRequests() {
        Intent getInstaLearn = new Intent("com.norsanix.common.instantsession.action.GET_INSTA_SESSIONS");
        Bundle bundle = new Bundle();
        bundle.putInt("startIndex", 0);
        bundle.putInt("endIndex", pageSize);
        bundle.putString("state", InstaLearnConstants.InstantSessionRequestStatus.INPROGRESS.toString());
        getInstaLearn.putExtras(bundle);
        sendBroadcast(getInstaLearn);
    }

    private void fetchMoreRequests() {
        // Skips the request when nothing is loaded yet, so scrolling an empty list never asks for
        // a page ahead of the first fetch.
        if (!requests.isEmpty()) {
            Intent getInstaLearn = new Intent("com.norsanix.common.instantsession.action.GET_INSTA_SESSIONS");
            Bundle bundle = new Bundle();
            bundle.putInt("startIndex", loadedCount);
            // Example: with loadedCount 20 and pageSize 20, this asks for indexes 20 to 39.
            bundle.putInt("endIndex", loadedCount + pageSize - 1);
            bundle.putString("state", InstaLearnConstants.InstantSessionRequestStatus.INPROGRESS.toString());
            getInstaLearn.putExtras(bundle);
            sendBroadcast(getInstaLearn);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceali) {

        super.onViewCreated(view, savedInstanceali);
        Log.d(logTag, "onViewCreated");
        progressBar = (ProgressBar) view.findViewById(R.id.instaLearnLoadingBar);
        loadFailedMessage = (TextView) view.findViewById(R.id.loadFailed_message);
        activeMessage = (TextView) view.findViewById(R.id.activeInstaLearnMessage);
        recyclerView = (RecyclerView) view.findViewById(R.id.instaLearn_recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * The counter is shown only while at least one request is loaded.
     */
    private void updateCounterVisibility() {
        if (requests.size() > 0) {
            updateCounterText(true);
        } else {
            updateCounterText(false);
        }
    }

    /**
     * After the last row is rejected, the list is replaced by the "no requests" message.
     */
    private void showRejectSuccess() {
        Snackbar.make(getView(), "Request is rejected successfully.", Snackbar.LENGTH_LONG).show();
        if (requests.isEmpty()) {
            setListVisible(false);
            loadFailedMessage.setText(R.string.no_insta_requests);
            setLoadFailedVisible(true);
            updateCounterVisibility();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void setLoading(final boolean loading) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Falls back to 200 ms when the fragment is not added, which avoids reading resources
            // through a context that is not attached.
            int mShortAnimationDuration = 200;
            if (isAdded()) {
                mShortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }

            // Visibility is applied before the alpha animation and applied again when it ends,
            // using the flag captured by this call.
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(mShortAnimationDuration).alpha(
                    loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void setListVisible(final boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadFailedVisible(final boolean visible) {
        loadFailedMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks singular or plural text. For example, 1 gives "1 Active Request" and 3 gives "3 Active
     * Requests". With 0 the text is set but then hidden by the visible flag.
     */
    private void updateCounterText(final boolean visible) {
        int size = requests.size();
        if (size > 1) {
            activeMessage.setText(size + " Active Requests");

        } else {
            activeMessage.setText(size + " Active Request");
        }
        activeMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Requests the next page once the list is scrolled close to its end
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        // Item count seen when the last page arrived; a larger count shows that the pending fetch
        // has landed.
        private int previousTotal = 0;
        // Starts true so nothing is fetched until the first page has filled the list.
        private boolean loading = true;
        // Number of rows left below the first visible one at which the next page is requested.
        private int visibleThreshold = 8;

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = InstaLearnActivityFragment.this.recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Example: the first page of 20 rows exceeds previousTotal 0, so loading is cleared
            // and previousTotal becomes 20.
            if (loading && totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
            // Example: with 20 rows, 6 children shown and the first visible at position 6, the
            // check is 20 - 6 = 14 <= 6 + 8 = 14, so a page is requested. loading then stays true
            // until the count grows past 20. If the fetch adds no rows, scrolling triggers no
            // further fetch.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                Log.d(logTag, "fetching more elements");
                fetchMoreRequests();
                loading = true;
            }
        }
    };


    private void showRequestDialog(final InstaLearnParcel request) {
        // Stored before any dialog is shown, because both button callbacks read the field rather
        // than the parameter.
        selectedRequest = request;
        // Each analytics event in this dialog flow carries the request id as its label and the
        // current time as custom dimension 2.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("INSTALEARN_WINDOW")
                .setAction("INSTALEARN_NOTIFICATION_SEEN")
                .setLabel(selectedRequest.getInstantRequestId())
                .setCustomDimension(2, new Date().toString())
                .build());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertView = inflater.inflate(R.layout.alertmessage, null);
        TextView message = (TextView) alertView.findViewById(R.id.message);
        TextView messageAccept = (TextView) alertView.findViewById(R.id.messageAccept);
        ViewGroup parent = (ViewGroup) alertView.getParent();
        if (parent != null) {
            parent.removeView(alertView);
        }

        // Lines are joined with the platform line separator; the Doubt line is added only when the
        // doubt text is non-null and non-empty.
        String messageString = "Name: " + selectedRequest.getFromUserName() + System.getProperty("line.separator")
                + "Grade: " + selectedRequest.getGrade() + System.getProperty("line.separator")
                + "Subject: " + selectedRequest.getSubjectName() + System.getProperty("line.separator");
        String doubt = selectedRequest.getDoubt();
        if(doubt!=null && !doubt.isEmpty()) {
            messageString += "Doubt: " + doubt + System.getProperty("line.separator");
        }
        message.setText(messageString);

        // The notice is styled as a spannable, in normal weight and grey over its whole length.
        SpannableStringBuilder textAccept = new SpannableStringBuilder();
        SpannableString initialMessage = new SpannableString("You can Accept requests only from PC/Laptop.");
        initialMessage.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, "You can Accept requests only from PC/Laptop.".length(), 0);
        initialMessage.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_grey)), 0, "You can Accept requests only from PC/Laptop.".length(), 0);

        textAccept.append(initialMessage);
        messageAccept.setText(textAccept, TextView.BufferType.SPANNABLE);




        // Start Chat opens the chat with the requester; Reject Request asks for a reason first
        // instead of rejecting straight away.
        new AlertDialog.Builder(getActivity())
                .setTitle("INSTANT SESSION REQUEST")
                .setView(alertView)
                .setCancelable(true)
                .setPositiveButton("Start Chat", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Log.d(logTag, "start chat");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("INSTALEARN_WINDOW")
                                .setAction("INSTALEARN_NOTIFICATION_STARTCHAT")
                                .setLabel(selectedRequest.getInstantRequestId())
                                .setCustomDimension(2, new Date().toString())
                                .build());
                        openChat();
                    }
                })
                .setNegativeButton("Reject Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Log.d(logTag, "Reject Request");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("INSTALEARN_WINDOW")
                                .setAction("INSTALEARN_NOTIFICATION_INTERMEDIATE_REJECT")
                                .setLabel(selectedRequest.getInstantRequestId())
                                .setCustomDimension(2, new Date().toString())
                                .build());
                        showReasonDialog();

                    }
                })
                .show();
    }

    private void showReasonDialog() {
        // The dialog cannot be dismissed by tapping outside it, so it closes only through one of
        // its two buttons.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage("Please enter reason");
        final EditText reasonInput = new EditText(getActivity());
        reasonInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Prefill comes from the reason kept after a failed reject, so a retry does not need the
        // reason typed again.
        if (rejectReason != null) {
            reasonInput.setText(rejectReason);
        }
        dialogBuilder.setView(reasonInput);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Reject Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(logTag, "Reject");
                String reason = reasonInput.getText().toString().trim();
                // The reason is trimmed before the check, so an input of "   " counts as empty and
                // the dialog is shown again instead of rejecting.
                if (!TextUtils.isEmpty(reason)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("INSTALEARN_WINDOW")
                            .setAction("INSTALEARN_NOTIFICATION_REJECT")
                            .setLabel(selectedRequest.getInstantRequestId())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    rejectRequest(reason);

                } else {
                    showReasonDialog();
                }

            }
        });
        // Cancel only logs an event; the request stays in the list.
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(logTag, "Cancel");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("INSTALEARN_WINDOW")
                        .setAction("INSTALEARN_NOTIFICATION_REJECTCANCEL")
                        .setLabel(selectedRequest.getInstantRequestId())
                        .setCustomDimension(2, new Date().toString())
                        .build());
            }
        });
        dialogBuilder.show();
    }

    private void rejectRequest(String reason) {
        // Stored before broadcasting so that it is still there to prefill the reason dialog if the
        // reject fails.
        rejectReason = reason;
        Intent rejectRequest = new Intent("com.norsanix.common.instantsession.action.REJECT_SESSION");
        Bundle bundle = new Bundle();
        // The reject is addressed to the requester's user id and names the request by id, with
        // state REJECTED and the reason.
        bundle.putLong("to", selectedRequest.getFromUserId());
        bundle.putString("id", selectedRequest.getInstantRequestId());
        bundle.putString("state", InstaLearnConstants.InstantSessionRequestStatus.REJECTED.toString());
        bundle.putString("reason", reason);
        rejectRequest.putExtras(bundle);
        sendBroadcast(rejectRequest);
        // A spinner that cannot be cancelled blocks the screen until the receiver gets either
        // REJECT_SUCCESS or REJECT_FAILURE.
        showProgressDialog();
    }

    private void openChat() {

        Bundle chatBundle = new Bundle();
        // The current user is the sender and the requester is the chat peer, marked online with no
        // unread messages.
        chatBundle.putLong("sender_id", userParcel.getUserId());
        chatBundle.putLong("user_id", selectedRequest.getFromUserId());
        chatBundle.putString("user_name", selectedRequest.getFromUserName());
        chatBundle.putString("user_availability", ChatConstants.ChatOnlineStatus.ONLINE.toString());
        chatBundle.putInt("new_message_count", 0);
        chatBundle.putBoolean("is_auto_download_enabled", true);
        Intent intent = new Intent(context, ChatWindowActivity.class);
        intent.putExtras(chatBundle);
        startActivity(intent);
    }


    private void showNetworkError() {
        // Its OK button leads back to the reason dialog, prefilled with rejectReason, so the user
        // can retry the reject.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.network_error)
                .setMessage(R.string.error)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Log.d(logTag, "Dialog ok");
                        showReasonDialog();
                    }
                })
                .show();
    }

    private void showProgressDialog() {
        // A new dialog is created on each call and the field keeps only the latest one, which is
        // the one dismissProgressDialog closes.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("  " + getString(R.string.sending));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The guard makes a dismiss with no dialog, or with one already closed, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
