/*
 * Shows a user's tests in four swipeable tabs, one fragment per test status, and acts when a
 * fragment reports a tapped test through onTestClick. CMDS tests that are attempted or evaluated
 * need their attempt detail first: a local broadcast asks for it, a progress dialog appears after
 * a delay, and the receiver waits for a success or failure broadcast. Success opens
 * CmdsTestDetailActivity with the reply. Other CMDS tests open that screen at once, and non-CMDS
 * tests open in a webview. The receiver is registered only between onStart and onStop, so an
 * unanswered request is kept in pendingAttemptDetail and sent again on the next onStart.
 */
package com.norsanix.android.ui.content;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AuthenticationConstants;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceReader;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceWriter;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.webview.WebviewActivity;
import com.norsanix.student.R;

import java.util.Date;
import java.util.Locale;

public class TestsActivity extends AbstractToolBarActivity
        implements OnTestsClickListener {

    private static final String TAG = TestsActivity.class.getSimpleName();

    SectionsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    private ProgressDialog progressDialog;
    // The attempt-detail request still waiting for its reply; sent again when the screen starts again.
    private Intent pendingAttemptDetail;
    private Tracker tracker;
    /**
     * User whose tests every tab fragment loads. It comes from the launching intent, a saved state
     * or a new intent.
     */
    private Long userId;
    /**
     * Tab to select, from 0 to 3. It changes only when a new value is requested, not when the user
     * swipes, so the saved value is the last requested tab.
     */
    private int tabIndex = 0;
    /**
     * Last tapped test. When a reply arrives, onAttemptDetailReceived checks it against this item
     * and fills in its counts.
     */
    private ContentParcel content;

    /**
     * Created at the end of onCreate. It only schedules and cancels showProgressRunnable.
     */
    private Handler handler;
    /**
     * Receives the two reply actions in onCreate and is used on every registration in onStart.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Shown only after a 500 ms delay, so a quick reply never flashes the dialog. The dialog
     * cannot be cancelled by the user, so only the receiver below or onStop dismisses it.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.show();
        }
    };

    private BroadcastReceiver attemptDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored.
            if (intent.getAction() != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS"
                        .equals(intent.getAction()))
                {
                    // Clearing the pending request stops onStart from sending it again after the
                    // reply has arrived.
                    pendingAttemptDetail = null;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // If the reply comes within the 500 ms delay, this cancels the queued show, so
                    // the dialog never appears.
                    handler.removeCallbacks(showProgressRunnable);

                    Bundle bundle = intent.getExtras();
                    TestAttemptParcel data =
                            (TestAttemptParcel) bundle.getParcelable("test");
                    onAttemptDetailReceived(data);
                } else if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE"
                        .equals(intent.getAction())) {
                    pendingAttemptDetail = null;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    handler.removeCallbacks(showProgressRunnable);
                    // On failure the request is dropped, not retried, and the user only sees a
                    // short error snackbar.
                    showErrorSnackbar();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_tests;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.title_activity_tests);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Give the TabLayout the ViewPager
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // A fresh launch reads the launching intent's extras, and a recreated activity reads the
        // values onSaveInstanceState stored.
        if (savedInstanceState == null) {
            userId = getIntent().getExtras().getLong("userId");
            tabIndex = getIntent().getExtras().getInt("index");
        } else {
            userId = savedInstanceState.getLong("userId");
            tabIndex = savedInstanceState.getInt("index");
        }

        ZeroScreensPreferenceReader reader =
                new ZeroScreensPreferenceReader();
        // For teachers, a counter in the zero-screen preferences goes up on each opening until it
        // reaches 2. For example, 0 becomes 1, then 1 becomes 2, and later openings leave it at 2.
        if ("TEACHER".equals(UserRole.getRole())
                && reader.getMyTestSelected() < 2) {
            ZeroScreensPreferenceWriter
                    .getInstance()
                    .incrementMyTestSelected();
        }

        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS");

        // Create the adapter that will return a fragment for each of
        // the four sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Tabs are built from the adapter's page titles, so the tab order follows getPageTitle
        // positions 0 to 3.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager moves the selected tab, and the listener below moves the pager when a
        // tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable, so the user cannot dismiss the dialog while a request is in flight.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.wait_message_test_description));

        tracker = BaseApp.getTracker();

        // Selects the requested tab once the adapter is attached.
        viewPager.setCurrentItem(tabIndex);
        // Created after the views, and before onStart can call showProgressDelayed.
        handler = new Handler();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

        // Without extras, the current user and tab are kept.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            userId = bundle.getLong("userId");
            tabIndex = bundle.getInt("index");
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored so onCreate can restore them when the activity is recreated.
        outState.putLong("userId", userId);
        outState.putInt("index", tabIndex);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Registered before the pending request is sent again, so a quick reply is not missed.
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(attemptDetailReceiver, intentFilter);
        if (pendingAttemptDetail != null) {
            sendLocalBroadcast(pendingAttemptDetail);
            showProgressDelayed();
        }

        // A one-shot app-wide flag switches to the Evaluated tab (index 2). It is cleared first so
        // that it applies only once.
        if (BaseApp.isShouldOpenEvalScreen()) {
            BaseApp.setShouldOpenEvalScreen(false);
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(attemptDetailReceiver);
        // The reply can no longer be received, so the pending or visible dialog is dropped too;
        // onStart sends the request again.
        handler.removeCallbacks(showProgressRunnable);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes to the parent activity within the same task.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onTestClick(ContentParcel content) {
        // Stored before any request goes out, because the receiver's handler reads it later.
        this.content = content;
        // An expired test does nothing at all: no tracking, no navigation.
        if (!ContentConstants.ContentStatus.EXPIRED
                        .equals(content.getContentStatus()))
        {
            // Sends an analytics event with the test name as label and the current date string in
            // custom dimension 2.
            tracker.send(new HitBuilders.EventBuilder()
                              .setCategory("TESTS_WINDOW")
                              .setAction("TEST_SELECT_ATTEMPTED")
                              .setLabel(content.getContentName())
                              .setCustomDimension(2,
                                                  new Date().toString())
                              .build()
            );

            if(ContentConstants.LmsType.CMDS
                       .toString()
                       .equals(content.getLmsType())) {
                // Only attempted or evaluated CMDS tests need their attempt detail before the
                // detail screen opens.
                if (ContentConstants.ContentStatus.EVALUATED.equals(content.getContentStatus())
                        || ContentConstants.ContentStatus.ATTEMPTED.equals(content.getContentStatus())) {
                    Intent intent = new Intent("com.norsanix.tests.action.GET_ATTEMPT_DETAIL");
                    Bundle bundle = new Bundle();
                    bundle.putString("test_id",
                                     content.getContentId());
                    bundle.putString("attempt_id",
                                     content.getAttemptId());
                    intent.putExtras(bundle);
                    // Kept so onStart can send the request again if the activity stops before a
                    // reply arrives.
                    pendingAttemptDetail = intent;
                    sendLocalBroadcast(intent);
                    showProgressDelayed();

                } else {
                    // CMDS tests in any other status open the detail screen at once, without
                    // attempt data.
                    startActivity(CmdsTestDetailActivity.
                            createIntent(this, content, null));
                }
            } else {
                // Non-CMDS tests open their student action link in a webview as a GET request.
                Intent intent = new Intent(this,
                                           WebviewActivity.class);

                intent.putExtra("url",
                                content.getStudentActionLink());
                intent.putExtra("http_request_type",
                                AuthenticationConstants.HttpRequestType.GET.toString());
                // Expired tests never reach here, so in practice this flag depends only on the
                // content being an assignment.
                if(ContentConstants.ContentType.ASSIGNMENT
                   .toString()
                   .equals(content.getContentType())
                   && !ContentConstants.ContentStatus.EXPIRED
                           .equals(content.getContentStatus())) {
                    intent.putExtra("file_warn", true);
                }

                startActivity(intent);
            }
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showErrorSnackbar() {
        Snackbar
                .make(viewPager, R.string.error, Snackbar.LENGTH_SHORT)
                .show();
    }

    private void showProgressDelayed() {
        // Queues the dialog for 500 ms later. A reply or onStop removes it before it runs.
        handler.postDelayed(showProgressRunnable, 500);
    }

    /**
     * Acts only if the reply's attempt id matches the last tapped test, so a reply to an earlier
     * tap does not open a screen for a different test. It fills in the time taken and a count of
     * questions, then opens the detail screen with both the content and the attempt.
     */
    private void onAttemptDetailReceived(TestAttemptParcel data) {
        if ((ContentConstants.ContentStatus.EVALUATED.equals(content.getContentStatus())
            || ContentConstants.ContentStatus.ATTEMPTED.equals(content.getContentStatus()))
                && data.getAttemptId().equals(content.getAttemptId())) {
            content.setTimeTakenByStudent(String.valueOf(data.getTimeTakenByStudent()));

            int attemptedCount = 0;
            // Counts questions whose attempt state is EVALUATED. For example, 5 questions, 3 of
            // them evaluated, give "3".
            for (TestQuestionParcel question: data.getQuestions()) {
                attemptedCount = ContentConstants.QuestionAttemptState.EVALUATED
                        .equals(question.getQuestionAttemptState()) ? attemptedCount + 1 : attemptedCount;
            }

            content.setQuestionsAttempted("" + attemptedCount);
            startActivity(CmdsTestDetailActivity.
                    createIntent(this, content, data));
        }
    }

    /**
     * Positions 0 to 3 map to the Unattempted, Attempted, Evaluated and Expired fragments, and
     * each fragment is built with the current userId. Any other position falls back to the
     * Unattempted fragment and the default title.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = UnattemptedTestFragment.newInstance(userId);
                    break;
                case 1:
                    fragment = AttemptedTestFragment.newInstance(userId);
                    break;
                case 2:
                    fragment = EvaluatedTestFragment.newInstance(userId);
                    break;
                case 3:
                    fragment = ExpiredTestFragment.newInstance(userId);
                    break;
                default:
                    fragment = UnattemptedTestFragment.newInstance(userId);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four tabs. Index 2 in onStart relies on this order.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device's default locale.
            Locale locale = Locale.getDefault();
            String title;

            switch (position){
                case 0:
                    title = getString(R.string.title_unattempted).toUpperCase(locale);
                    break;
                case 1:
                    title = getString(R.string.title_attempted).toUpperCase(locale);
                    break;
                case 2:
                    title = getString(R.string.title_evaluated).toUpperCase(locale);
                    break;
                case 3:
                    title = getString(R.string.title_expired).toUpperCase(locale);
                    break;
                default:
                    title = getString(R.string.title_default).toUpperCase(locale);
                    break;
            }
            return title;
        }
    }
}
