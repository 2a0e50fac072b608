/*
 * Lets the user pick one of three availability states (online, offline, ready to teach) with radio
 * buttons, and talks to a background component only through in-process local broadcasts. onResume
 * sends GET_STATUS and shows a spinner with a 30-second timeout. statusReceiver, registered
 * between onStart and onStop, takes the detail, success or failure replies; each reply cancels the
 * timeout and either repaints the buttons or shows a network error dialog. A click sends
 * SET_STATUS through requestStatusChange. The orange text and currentStatus change only when a
 * reply confirms the new state, while ready to teach also starts a foreground notification and the
 * other states stop it.
 */
package com.norsanix.android.ui.userpreferences;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ChatConstants.ChatOnlineStatus;
import com.norsanix.Utilities.ChatConstants.OnlineStatusType;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.NorsanixService;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

import java.util.Date;

public class StatusActivity extends AbstractToolBarActivity {

    private static final String TAG = StatusActivity.class.getSimpleName();

    private RadioButton onlineRadioButton;

    private RadioButton offlineRadioButton;

    private RadioButton readyToTeachRadioButton;

    /**
     * Set true in onStart and false in onStop, and static so it can be read without an instance of
     * this activity.
     */
    public static boolean isVisible = false;

    /**
     * Replaced on every showConnectingDialog call, which first dismisses the previous instance so
     * at most one spinner is tracked.
     */
    private ProgressDialog progressDialog;

    /**
     * Keeps the latest network error dialog so that a later detail or success reply can close it
     * through dismissErrorDialog.
     */
    private AlertDialog errorDialog;

    private Tracker tracker;

    /**
     * Filter for status detail and status request result broadcasts.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Current status
     */
    private OnlineStatusType currentStatus = OnlineStatusType.NONE;

    /**
     * Created with the activity, so timeoutRunnable runs on the thread that built it; reusing one
     * runnable instance lets removeCallbacks cancel every pending post of it at once.
     */
    private Handler handler = new Handler();

    /**
     * Handles three kinds of reply: a full status detail, a set-status success, and get or set
     * failures. Every branch first cancels the pending timeout so the error dialog cannot appear
     * after an answer has arrived.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.NOTIFY_MY_STATUS_DETAIL")) {
                    Bundle extras = intent.getExtras();
                    // Both extras are parsed with Enum.valueOf, so a missing extra or an unknown
                    // name throws instead of falling back to a default.
                    ChatOnlineStatus onlineStatus = ChatOnlineStatus.valueOf(extras.getString("user_availability"));
                    OnlineStatusType readyToTeachStatus = OnlineStatusType.valueOf(extras.getString("is_available_to_teach"));
                    Log.d(TAG, "onReceive: online status: " + onlineStatus);
                    Log.d(TAG, "onReceive: online status type: " + readyToTeachStatus);
                    handler.removeCallbacks(timeoutRunnable);
                    dismissConnectingDialog();
                    dismissErrorDialog();
                    // The detail reply is the only path that also moves the radio checks;
                    // applyStatus picks the button from both values.
                    applyStatus(onlineStatus, readyToTeachStatus);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.GET_STATUS_REQUEST_FAILED") ||
                        TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SET_STATUS_REQUEST_FAILED")) {
                    handler.removeCallbacks(timeoutRunnable);
                    showNetworkErrorDialog();
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.chat.action.SET_STATUS_REQUEST_SUCCESS")) {
                    // The success reply carries an OnlineStatusType under the same key that the
                    // detail reply uses for a ChatOnlineStatus.
                    OnlineStatusType availabilityStatus = OnlineStatusType.valueOf(intent.getExtras().getString("user_availability"));
                    handler.removeCallbacks(timeoutRunnable);
                    dismissConnectingDialog();
                    dismissErrorDialog();
                    // NONE stands for plain online in this code, and any value other than these
                    // three leaves the display unchanged. Only colours and currentStatus change
                    // here, because the clicked button is already checked.
                    switch (availabilityStatus) {
                        case NONE:
                            showOnlineStatus();
                            break;
                        case OFFLINE:
                            showOfflineStatus();
                            break;
                        case READY_TO_TEACH:
                            showReadyToTeachStatus();
                            break;
                    }
                }
            }
        }

    };

    /**
     * Posted 30 seconds after each spinner appears. It fires only if no reply has removed it
     * first, and then swaps the spinner for the network error dialog.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showNetworkErrorDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.title_activity_status);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The filter is filled here, before onStart registers statusReceiver with it.
        intentFilter.addAction("com.norsanix.chat.action.NOTIFY_MY_STATUS_DETAIL");
        intentFilter.addAction("com.norsanix.chat.action.SET_STATUS_REQUEST_FAILED");
        intentFilter.addAction("com.norsanix.chat.action.SET_STATUS_REQUEST_SUCCESS");
        intentFilter.addAction("com.norsanix.chat.action.GET_STATUS_REQUEST_FAILED");
        onlineRadioButton = (RadioButton) findViewById(R.id.radioOnline);
        offlineRadioButton = (RadioButton) findViewById(R.id.radioOffline);
        readyToTeachRadioButton = (RadioButton) findViewById(R.id.radioReadyToTeach);
        tracker = BaseApp.getTracker();
        onlineRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Current status: " + String.valueOf(currentStatus));
                // Clicking the button that matches the confirmed status sends nothing, so repeated
                // taps produce no requests and no analytics events.
                if (!OnlineStatusType.NONE.equals(currentStatus)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("STATUS_WINDOW")
                            .setAction("STATUS_CHANGE")
                            .setLabel("STATUS_ONLINE")
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    StatusActivity.this.requestStatusChange(OnlineStatusType.NONE);
                }
            }
        });
        offlineRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Current status: " + String.valueOf(currentStatus));
                if (!OnlineStatusType.OFFLINE.equals(currentStatus)) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("STATUS_WINDOW")
                            .setAction("STATUS_CHANGE")
                            .setLabel("STATUS_OFFLINE")
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    StatusActivity.this.requestStatusChange(OnlineStatusType.OFFLINE);
                }
            }
        });
        readyToTeachRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Current status: " + String.valueOf(currentStatus));
                if (!OnlineStatusType.READY_TO_TEACH.equals(currentStatus)) {
                    // Ready to teach needs confirmation first. The request and the analytics event
                    // are sent only from the dialog's Ok button.
                    showReadinessDialog();
                }
            }
        });
        // In legacy mode the ready-to-teach state is shown at once without a request. The
        // GET_STATUS reply that follows onResume can still override it through applyStatus.
        if (NorsanixService.isLegacyModeEnabled()) {
            readyToTeachRadioButton.setChecked(true);
            offlineRadioButton.setChecked(false);
            onlineRadioButton.setChecked(false);
            currentStatus = OnlineStatusType.READY_TO_TEACH;
            readyToTeachRadioButton.setTextColor(getResources().getColor(R.color.orange));
            onlineRadioButton.setTextColor(Color.BLACK);
            offlineRadioButton.setTextColor(Color.BLACK);
        }
        // Request socket connection.
        broadcastIntent(new Intent("com.norsanix.chat.action.SEND_CONNECT_SOCKET"));
    }

    /**
     * The three-line checklist is joined with the platform line separator. The dialog cannot be
     * cancelled, so the user must press Ok or Cancel.
     */
    private void showReadinessDialog() {
        String message = "1- Availability calendar should be marked.";
        message += System.getProperty("line.separator");
        message += "2- Regular & InstaLearn sessions shouldn't coincide.";
        message += System.getProperty("line.separator");
        message += "3- Be prepared, sessions start instantly & last for minimum 30 mins.";
        new AlertDialog.Builder(this)
                .setTitle("Check Your Readiness!")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "ok");
                        StatusActivity.this.requestStatusChange(OnlineStatusType.READY_TO_TEACH);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("STATUS_WINDOW")
                                .setAction("STATUS_CHANGE")
                                .setLabel("STATUS_READY_TO_TEACH")
                                .setCustomDimension(2, new Date().toString())
                                .build());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Cancel");
                        // Android has already checked the ready-to-teach button by the time this
                        // dialog shows, so Cancel moves the check back to the button matching
                        // currentStatus. Because currentStatus starts as NONE, a Cancel before any
                        // reply puts the check on online.
                        if (OnlineStatusType.NONE.equals(currentStatus)) {
                            readyToTeachRadioButton.setChecked(false);
                            offlineRadioButton.setChecked(false);
                            onlineRadioButton.setChecked(true);
                        } else if (OnlineStatusType.OFFLINE.equals(currentStatus)) {
                            readyToTeachRadioButton.setChecked(false);
                            onlineRadioButton.setChecked(false);
                            offlineRadioButton.setChecked(true);
                        }
                    }
                })
                .show();
    }

    /**
     * Sends SET_STATUS with an empty status_message and the enum name under is_available_to_teach,
     * then shows the spinner, which also arms the 30-second timeout. The answer comes back through
     * statusReceiver.
     */
    private void requestStatusChange(OnlineStatusType newStatus) {
        Log.d(TAG, "handleStatusClick");
        Intent intent = new Intent("com.norsanix.chat.action.SET_STATUS");
        Bundle bundle = new Bundle();
        bundle.putString("status_message", "");
        bundle.putString("is_available_to_teach", newStatus.toString());
        intent.putExtras(bundle);
        broadcastIntent(intent);
        showConnectingDialog();
    }

    /**
     * on ready to teach now success received.
     */
    private void showReadyToTeachStatus() {
        Log.d(TAG, "handleReadyToTeachSuccess");
        // Recolours the buttons and records the state but leaves the checks as they are; the
        // user's click has already checked this button.
        currentStatus = OnlineStatusType.READY_TO_TEACH;
        readyToTeachRadioButton.setTextColor(getResources().getColor(R.color.orange));
        onlineRadioButton.setTextColor(Color.BLACK);
        offlineRadioButton.setTextColor(Color.BLACK);
        startForegroundNotification();
    }

    /**
     * Marks plain online (NONE) as current and removes the ready-to-teach foreground notification.
     */
    private void showOnlineStatus() {
        Log.d(TAG, "handleOnlineStatusSuccess");
        onlineRadioButton.setTextColor(getResources().getColor(R.color.orange));
        offlineRadioButton.setTextColor(Color.BLACK);
        readyToTeachRadioButton.setTextColor(Color.BLACK);
        stopForegroundNotification();
        currentStatus = OnlineStatusType.NONE;
    }

    private void showOfflineStatus() {
        Log.d(TAG, "handleOfflineStatusSuccess");
        currentStatus = OnlineStatusType.OFFLINE;
        offlineRadioButton.setTextColor(getResources().getColor(R.color.orange));
        onlineRadioButton.setTextColor(Color.BLACK);
        readyToTeachRadioButton.setTextColor(Color.BLACK);
        stopForegroundNotification();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Request socket connection in case it is not connected.
        broadcastIntent(new Intent("com.norsanix.chat.action.SEND_CONNECT_SOCKET"));
        isVisible = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        requestStatus();
        broadcastIntent(new Intent("com.norsanix.common.instantsession.action.CLEAR_INSTA_SESSIONS_DISCONNECTION_NOTIFICATION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        handler.removeCallbacks(timeoutRunnable);
        dismissConnectingDialog();
        dismissErrorDialog();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        isVisible = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Disconnect the socket when this is the last screen of the task.
        if (isTaskRoot() && !NorsanixService.isLegacyModeEnabled()) {
            broadcastIntent(new Intent("com.norsanix.chat.action.SEND_DISCONNECT_SOCKET"));
        }
    }

    private void requestStatus() {
        broadcastIntent(new Intent("com.norsanix.chat.action.GET_STATUS"));
        showConnectingDialog();
    }

    /**
     * Every request goes through LocalBroadcastManager, so it reaches only receivers registered in
     * this app's process.
     */
    private void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds a new dialog on every call and overwrites errorDialog. It is shown only while the
     * activity is not finishing, and its Ok button ends the activity.
     */
    private void showNetworkErrorDialog() {
        dismissConnectingDialog();
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.network_error)
                .setMessage(R.string.error)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Dialog ok");
                        finishActivity();
                    }
                })
                .create();

        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * The extras hold the notification title and text, this activity's class as a Serializable,
     * sound off and connected true, and are sent as a local broadcast for another receiver to act
     * on.
     */
    private void startForegroundNotification() {
        Intent startForegroundIntent = new Intent("com.norsanix.vedantuservice.action.START_FOREGROUND");
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.ReadyToTeachNowTitle));
        bundle.putString("message", getString(R.string.ReadyToTeachNow));
        bundle.putSerializable("name", StatusActivity.class);
        bundle.putBoolean("sound", false);
        bundle.putBoolean("connected", true);
        startForegroundIntent.putExtras(bundle);
        broadcastIntent(startForegroundIntent);
    }

    private void stopForegroundNotification() {
        broadcastIntent(new Intent("com.norsanix.vedantuservice.action.STOP_FOREGROUND"));
    }

    /**
     * Chooses the state to show: a ChatOnlineStatus of OFFLINE always means offline; otherwise
     * NONE means online, READY_TO_TEACH means ready to teach, and any other value means offline.
     * For example, (ONLINE, NONE) checks online, while (OFFLINE, READY_TO_TEACH) checks offline.
     * When the target button is already checked, nothing changes except in the ready-to-teach
     * branch.
     */
    private void applyStatus(ChatOnlineStatus onlineStatus, OnlineStatusType readyToTeachStatus) {
        if (ChatOnlineStatus.OFFLINE.equals(onlineStatus)) {
            if (!offlineRadioButton.isChecked()) {
                offlineRadioButton.setChecked(true);
                onlineRadioButton.setChecked(false);
                readyToTeachRadioButton.setChecked(false);
                onlineRadioButton.setTextColor(Color.BLACK);
                readyToTeachRadioButton.setTextColor(Color.BLACK);
                offlineRadioButton.setTextColor(getResources().getColor(R.color.orange));
                stopForegroundNotification();
                currentStatus = OnlineStatusType.OFFLINE;
            }
        } else {
            if (OnlineStatusType.NONE.equals(readyToTeachStatus)) {
                if (!onlineRadioButton.isChecked()) {
                    onlineRadioButton.setChecked(true);
                    offlineRadioButton.setChecked(false);
                    readyToTeachRadioButton.setChecked(false);
                    offlineRadioButton.setTextColor(Color.BLACK);
                    readyToTeachRadioButton.setTextColor(Color.BLACK);
                    onlineRadioButton.setTextColor(getResources().getColor(R.color.orange));
                    stopForegroundNotification();
                    currentStatus = OnlineStatusType.NONE;
                }
            } else if (OnlineStatusType.READY_TO_TEACH.equals(readyToTeachStatus)) {
                // Called before the isChecked guard, so every detail reply that says ready to
                // teach starts the notification again, even when the button was already checked,
                // as in legacy mode.
                startForegroundNotification();
                if (!readyToTeachRadioButton.isChecked()) {
                    readyToTeachRadioButton.setChecked(true);
                    offlineRadioButton.setChecked(false);
                    onlineRadioButton.setChecked(false);
                    offlineRadioButton.setTextColor(Color.BLACK);
                    onlineRadioButton.setTextColor(Color.BLACK);
                    readyToTeachRadioButton.setTextColor(getResources().getColor(R.color.orange));
                    currentStatus = OnlineStatusType.READY_TO_TEACH;
                }
            } else {
                if (!offlineRadioButton.isChecked()) {
                    offlineRadioButton.setChecked(true);
                    onlineRadioButton.setChecked(false);
                    readyToTeachRadioButton.setChecked(false);
                    onlineRadioButton.setTextColor(Color.BLACK);
                    readyToTeachRadioButton.setTextColor(Color.BLACK);
                    offlineRadioButton.setTextColor(getResources().getColor(R.color.orange));
                    stopForegroundNotification();
                    currentStatus = OnlineStatusType.OFFLINE;
                }
            }
        }
    }

    /**
     * The spinner cannot be cancelled, so it stays until a reply, the timeout or onPause closes
     * it. A timeout of 30 * 1000 = 30000 ms is posted on every call; earlier posts are not removed
     * here, but the single removeCallbacks on a reply clears all of them.
     */
    private void showConnectingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(StatusActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("  " + getString(R.string.connecting));
        progressDialog.show();
        handler.postDelayed(timeoutRunnable, 30 * 1000);
    }

    private void dismissConnectingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
