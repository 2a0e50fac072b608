/*
 * Screen shown while the device is offline. It closes itself without a transition once
 * connectivity returns or retry is tapped. onCreate subscribes to connectivity-change broadcasts,
 * waits two seconds after each one, and passes on only those where AppUtils reports a network.
 * Pressing back shows an alert whose button clears the task and opens MainActivity. The
 * subscription is released in onDestroy.
 */
package com.norsanix.android.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.rxBroadcast.RxBroadcast;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.student.R;

import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class LostInternetActivity extends AppCompatActivity {

    private static final String TAG = LostInternetActivity.class.getSimpleName();

    private Subscription connectivitySubscription;

    /**
     * Latest back-press alert; whether it is showing decides if a restored connection closes the
     * screen.
     */
    Dialog dialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, LostInternetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.vf(TAG, "::onCreate::");

        setContentView(R.layout.activity_lost_internet);
        ButterKnife.bind(this);

        // Listen for Connectivity events
        connectivitySubscription = RxBroadcast.fromBroadcast(this,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
                .delay(2L, TimeUnit.SECONDS)
                .filter(LostInternetActivity::checkNetwork)
                .subscribe(this::onConnectivityChanged);
    }

    /**
     * Ignores the intent contents and asks AppUtils directly, so any connectivity broadcast
     * triggers a fresh check.
     */
    static Boolean checkNetwork(final Intent intent) {
        return AppUtils.isNetworkAvailable();
    }

    final void onConnectivityChanged(final Intent intent) {
        Log.vf(TAG, "::connectivitySubscription:: Internet is back!");
        // While the back-press alert is showing the screen stays open; it closes later on another
        // broadcast, on retry, or through the alert.
        if (dialog != null && dialog.isShowing()) {
            // do nothing
        } else {
            finishWithoutAnimating();
        }

    }

    private void finishWithoutAnimating() {
        Log.vf(TAG, "::finishWithoutAnimating::");
        finish();
        // Passing 0, 0 right after finish() removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.btn_retry)
    public void onClick() {
        finishWithoutAnimating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivitySubscription != null && !connectivitySubscription.isUnsubscribed()) {
            connectivitySubscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses any alert already showing before building a new one, so repeated back presses
        // leave one visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.prompt_back_lost_internet))
                .setNegativeButton(getString(R.string.action_go_back), this::navigateToMain);
        dialog = builder.create();
        // Avoids attaching a window to an activity that is already going away.
        if (!isFinishing()) dialog.show();
    }

    final void navigateToMain(final DialogInterface dialogInterface, final int buttonId) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so MainActivity
        // starts alone and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishWithoutAnimating();
    }
}
