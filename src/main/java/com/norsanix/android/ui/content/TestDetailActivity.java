/*
 * Shows the detail screen for one test and lets the student start it. onCreate reads a
 * ContentParcel and a user id from the launching intent or, after recreation, from the saved
 * state. It fills the toolbar's title, author line, duration, marks and deadline views from that
 * parcel and wires up the start button. Pressing start logs an analytics event, opens the parcel's
 * student action link in WebviewActivity as a GET request, and finishes this screen. A local
 * broadcast receiver is live between onStart and onStop; it dismisses the progress dialog on an
 * attempt-detail success or failure, and on failure it also shows an error snackbar.
 */
package com.norsanix.android.ui.content;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.AuthenticationConstants;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.webview.WebviewActivity;
import com.norsanix.student.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class creates the test description page
 * User is shown more information for this test here, and
 * user can start the test.
 */
public class TestDetailActivity extends AbstractToolBarActivity {

    private static final String TAG = TestDetailActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private Long userId;
    private TextView marksView, titleView, deadlineView, shareView, durationView, deadlineTitleView;
    private View toolbarView;
    private ContentParcel contentParcel;
    /**
     * onCreate fills this with the two attempt-detail actions before onStart registers the
     * receiver with it.
     */
    private IntentFilter intentFilter = new IntentFilter();
    private Tracker tracker;
    private Button startButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        CompatUtils.setBackground(toolbar, CompatUtils.getDrawable(this, R.drawable.mytests_background));

        // A null bundle means a fresh launch, so the parcel comes from the intent extras;
        // otherwise the copy written by onSaveInstanceState is used, so recreation does not depend
        // on the intent again.
        if (savedInstanceState == null) {
            contentParcel = getIntent().getExtras().getParcelable("test");
            userId = getIntent().getExtras().getLong("userId");
        } else {
            contentParcel = savedInstanceState.getParcelable("test");
            userId = savedInstanceState.getLong("userId");
        }

        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE");

        // The detail fields are inside the custom toolbar layout, so they are looked up from it
        // rather than from the activity content.
        toolbarView = toolbar.findViewById(R.id.custom_toolbar);
        titleView = (TextView) toolbarView.findViewById(R.id.test_title);
        shareView = (TextView) toolbarView.findViewById(R.id.test_share);
        deadlineView = (TextView) toolbarView.findViewById(R.id.test_deadline);
        deadlineTitleView = (TextView) toolbarView.findViewById(R.id.test_deadlineTitle);
        marksView = (TextView) toolbarView.findViewById(R.id.test_marks);
        durationView = (TextView) toolbarView.findViewById(R.id.test_duration);

        startButton = (Button) findViewById(R.id.button_start_test);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tracker is assigned further down in onCreate, and a click can only arrive after
                // onCreate returns; custom dimension 2 carries the click time as Date.toString().
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("START_TEST_WINDOW")
                        .setAction("TEST_SELECT_NOT_ATTEMPTED")
                        .setLabel(contentParcel.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                openWebview();
                // Finishing right after starting the webview removes this screen from the back
                // stack, so going back from the test does not return here.
                closeScreen();
            }
        });

        //initialize and configure progress dialog
        tracker = BaseApp.getTracker();
        // This is a non-cancelable indeterminate spinner; the receiver dismisses it when an
        // attempt-detail result arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.wait_message_test_description));

        // Each of these reads contentParcel, so they must run after it is restored above.
        showTitle();
        showCreatorInfo();
        showDuration();
        showMarks();
        showDeadline();
    }

    private void closeScreen() {
        this.finish();
    }

    private void openWebview() {
        Intent webIntent = new Intent(this, WebviewActivity.class);
        webIntent.putExtra("url", contentParcel.getStudentActionLink());
        webIntent.putExtra("http_request_type", AuthenticationConstants.HttpRequestType.GET.toString());
        webIntent.putExtra("file_warn", true);
        startActivity(webIntent);
    }

    /**
     * Builds "by <teacher> on <day> <MON>" from the creation time in milliseconds, read in the
     * default time zone and locale; a creation on 5 March gives "by Name on 5 MAR" in an English
     * locale.
     */
    private void showCreatorInfo() {
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTimeInMillis(contentParcel.getCreationTime());
        int testCreationDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);
        String testCreationMonth = mcurrentTime.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        String shareData = "by " + contentParcel.getTeacherName() + " on " + testCreationDay + " " + testCreationMonth.toUpperCase();
        shareView.setText(shareData);
    }

    private void showTitle() {
        titleView.setText(AppUtils.getFirstLetterCapital(contentParcel.getContentName()));
    }

    private void showDeadline() {
        Long expiryTime = contentParcel.getExpiryTime();
        // Null and zero both mean no deadline, and both hide the value and its title.
        if (expiryTime == null || expiryTime.equals(0L)) {
            deadlineView.setText(getString(R.string.not_applicable));
            deadlineView.setVisibility(View.GONE);
            deadlineTitleView.setVisibility(View.GONE);
        } else {
            deadlineTitleView.setVisibility(View.VISIBLE);
            deadlineView.setVisibility(View.VISIBLE);
            Calendar mcurrentTime = Calendar.getInstance();
            mcurrentTime.setTimeInMillis(expiryTime);
            int testDeadlineDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);
            String testDeadlineMonth = mcurrentTime.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            deadlineView.setText(testDeadlineDay + " " + testDeadlineMonth.toUpperCase());
        }
    }

    /**
     * Total marks arrive as a string: null, or any value that parses to zero such as "0" or "0.0",
     * shows not-applicable, and anything else is shown as the raw string, so "50.0" stays "50.0".
     * A non-numeric string makes Float.parseFloat throw NumberFormatException.
     */
    private void showMarks() {
        String maxScore = contentParcel.getTotalMarks();
        if (maxScore == null) {
            marksView.setText(getString(R.string.not_applicable));
        } else {
            Float max = Float.parseFloat(contentParcel.getTotalMarks());
            if (max == 0) {
                marksView.setText(getString(R.string.not_applicable));
            } else {
                marksView.setText(contentParcel.getTotalMarks());
            }
        }
    }

    /**
     * The duration string is treated as milliseconds: it is divided by 1000 and rounded to whole
     * seconds, then split into hours and minutes, and the leftover seconds are dropped.
     */
    private void showDuration() {
        String maxTime = contentParcel.getDuration();
        if (maxTime == null) {
            durationView.setText(getString(R.string.not_applicable));
        } else {
            Float maxTimeSeconds = Float.parseFloat(contentParcel.getDuration());
            int durationSeconds = Math.round(maxTimeSeconds / 1000);
            // Values under 500 ms round to 0 and show not-applicable, while anything from 500 ms
            // up to just under a minute still shows "00:00 Hours".
            if (durationSeconds == 0) {
                durationView.setText(getString(R.string.not_applicable));
            } else {
                // Example: "5400000" gives 5400 s, which is 90 min, which is 1 hour and 30
                // minutes, so the text is "01:30 Hours".
                int durationMinutes = durationSeconds / 60;
                int hours = durationMinutes / 60;
                int minutes = durationMinutes % 60;
                String duration = "";
                // Single digits get a leading zero; hours of 10 or more are printed as they are,
                // so 125 hours shows "125".
                if (hours / 10 >= 1) {
                    duration += hours;
                } else {
                    duration += "0" + hours;
                }
                duration += ":";
                if (minutes / 10 >= 1) {
                    duration += minutes;
                } else {
                    duration += "0" + minutes;
                }
                duration += " Hours";
                durationView.setText(duration);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        //Register to receiver for test attempt updates
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both branches dismiss the dialog only if it is showing.
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS".equals(action)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    intent.getExtras();

                } else if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE".equals(action)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showErrorSnackbar();
                }
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_test_detail;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back, or restore after recreation loses
        // the test.
        outState.putParcelable("test", contentParcel);
        outState.putLong("userId", userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this one in the manifest, rather
                // than just finishing.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    private void showErrorSnackbar() {
        Snackbar.make(startButton, R.string.error, Snackbar.LENGTH_SHORT).show();
    }



}
