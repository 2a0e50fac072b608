/*
 * Shows one test's details (title, sharer, course, marks, duration and question count, or a scored
 * summary once it is evaluated) and sends the main button's press to the next screen based on the
 * user's role and the test's status. The ContentParcel and TestAttemptParcel come in through
 * createIntent's extras and are kept across recreation by onSaveInstanceState. Starting a test or
 * an evaluation works by sending a local broadcast and waiting for a reply: START_TEST is sent
 * after the instruction screen returns OK, and START_EVAL is sent when a teacher evaluates a
 * non-objective attempt. The result receiver clears the delayed progress dialog and, guided by the
 * testStarted and evalStarted flags, opens the test-taking or evaluation screen, first scheduling
 * an end-of-test alarm when the test has a duration.
 */
package com.norsanix.android.ui.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.platform.TestEndAlarmReceiver;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.common.DonutProgress;
import com.norsanix.android.ui.content.attempted.AttemptedTestDetailActivity;
import com.norsanix.android.ui.content.evaluated.EvaluatedTestDetailActivity;
import com.norsanix.android.ui.content.objective.AttemptedObjectiveActivity;
import com.norsanix.android.ui.content.objective.ObjectiveTestActivity;
import com.norsanix.student.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

public class CmdsTestDetailActivity extends AbstractToolBarActivity {

    private static final String TAG = CmdsTestDetailActivity.class.getSimpleName();
    /**
     * The test being shown; its status decides which layout is visible, the button label, the
     * header wording and where the button leads.
     */
    private ContentParcel contentParcel;
    /**
     * Passed on unchanged to the attempted and evaluated screens; broadcastStartEval also reads
     * its attempt id.
     */
    private TestAttemptParcel attemptParcel;
    /**
     * Set only by broadcastStartTest; handleAttemptDetail checks it before evalStarted, so a
     * started test wins if both are set.
     */
    private boolean testStarted;
    /**
     * Set only by broadcastStartEval; neither flag is written to the saved state, so both are
     * false again after recreation.
     */
    private boolean evalStarted;
    private Handler handler;
    /**
     * Filled in onCreate with the success and failure actions that resultReceiver handles.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Non-cancelable spinner; only resultReceiver dismisses it, after showProgressRunnable has
     * shown it.
     */
    private ProgressDialog progressDialog;
    private TextView testMarks, testDuration;
    private TextView totalDurationTitle;
    private Button startTestButton;
    private TextView testQuestions;
    private LinearLayout testDetailLayout;
    private RelativeLayout evaluatedTestLayout;
    /**
     * These summary views sit inside evaluatedTestLayout and are filled by setMarksInfo only when
     * the status is EVALUATED.
     */
    DonutProgress donutProgress;
    TextView marksObtained;
    TextView totalMarks;
    TextView timeTaken;
    TextView questionsAttempted;

    /**
     * Hidden in onCreate and made visible by updateStartButtonText only for a teacher viewing an
     * ATTEMPTED test.
     */
    Button watchVideoButton;
    private Tracker tracker;
    private TextView toolbarTitle;
    private TextView toolbarShare;
    private TextView courseNameView;
    private TextView courseTitle;
    private TextView sharerNameView;
    private View toolbarView;


    /**
     * Posted with a one-second delay after a start broadcast and removed when a result arrives or
     * the screen is destroyed, so the dialog appears only for slow replies.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.show();
        }
    };

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables from resources on this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Receives the results of START_TEST and START_EVAL. It is registered from onCreate until
     * onDestroy, so results that arrive while the screen is stopped are still seen.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored.
            String action = intent.getAction();
            if (action != null) {
                Log.d(TAG, "onReceive: " + intent.getAction());
                if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS".equals(action)) {
                    // The pending show is cancelled first so the dialog cannot pop up after the
                    // result has already been handled; if it is already visible, it is dismissed.
                    handler.removeCallbacks(showProgressRunnable);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The "test" extra of the reply holds the TestAttemptParcel whose attempt and
                    // start time handleAttemptDetail uses.
                    TestAttemptParcel parcel = intent.getExtras().getParcelable("test");
                    handleAttemptDetail(parcel);
                } else if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE".equals(action)) {
                    handler.removeCallbacks(showProgressRunnable);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String contentStatus = intent.getStringExtra("content_status");
                    // When the server reports that the test has ended and this test has an attempt
                    // id, a DELETE_CONTENT_DATA broadcast is sent for that attempt; the error
                    // snackbar is shown in every failure case.
                    if (ContentConstants.ErrorCode.CMDS_TEST_ENDED.toString().equals(contentStatus) && contentParcel.getAttemptId() != null) {
                        // The local intent variable is reused for the outgoing broadcast; the
                        // received intent is not read after this point.
                        intent = new Intent("com.norsanix.tests.action.DELETE_CONTENT_DATA");
                        intent.putExtra("attempt_id", contentParcel.getAttemptId());
                        sendLocalBroadcast(intent);
                    }
                    showErrorSnackbar();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar field comes from the base class and must already be set up by super.onCreate
        // before it is installed here.
        setSupportActionBar(toolbar);


        // The back arrow is tinted white with SRC_ATOP, so its shape is kept and only its colour
        // changes.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_main);
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // On first launch both parcels come from the extras that createIntent wrote; after
        // recreation they come from the bundle written by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            contentParcel = getIntent().getExtras().getParcelable("test");
            attemptParcel = getIntent().getExtras().getParcelable("attempt_id");

        } else {
            contentParcel = savedInstanceState.getParcelable("test");
            attemptParcel = savedInstanceState.getParcelable("attempt_id");
        }
        // Each new instance starts with no request in flight, so a reply is acted on only after
        // this instance itself sends a start broadcast.
        testStarted = false;
        evalStarted = false;
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE");

        // The title, sharer and course views live inside the custom toolbar layout, not the
        // activity content, so they are looked up from the toolbar view.
        toolbarView = toolbar.findViewById(R.id.custom_toolbar);
        toolbarTitle = (TextView) toolbarView.findViewById(R.id.test_title);
        toolbarShare = (TextView) toolbarView.findViewById(R.id.test_share);
        courseNameView = (TextView) toolbarView.findViewById(R.id.test_course_name);
        courseTitle = (TextView) toolbarView.findViewById(R.id.course_title);
        sharerNameView = (TextView) toolbarView.findViewById(R.id.test_sharer_name);

        testMarks = (TextView) findViewById(R.id.test_marks);
        testDuration = (TextView) findViewById(R.id.test_duration);
        totalDurationTitle = (TextView) findViewById(R.id.total_duration_title);
        testQuestions = (TextView) findViewById(R.id.test_questions);
        testDetailLayout = (LinearLayout) findViewById(R.id.test_detail_layout);
        evaluatedTestLayout = (RelativeLayout) findViewById(R.id.evaluated_test_layout);
        watchVideoButton = (Button) findViewById(R.id.watch_video_button);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorialVideo();
            }
        });
        watchVideoButton.setVisibility(View.GONE);

        // The summary views are looked up inside evaluatedTestLayout, which holds them.
        donutProgress = (DonutProgress) evaluatedTestLayout.findViewById(R.id.marks_donut);
        marksObtained = (TextView) evaluatedTestLayout.findViewById(R.id.marks_obtained);
        totalMarks = (TextView) evaluatedTestLayout.findViewById(R.id.total_marks);
        timeTaken = (TextView) evaluatedTestLayout.findViewById(R.id.time_taken);
        questionsAttempted = (TextView) evaluatedTestLayout.findViewById(R.id.questions_attempted);

        startTestButton = (Button) findViewById(R.id.button_start_test);
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartTestClicked();
            }
        });

        // Analytics tracker used by every button handler to log a START_TEST_WINDOW event.
        tracker = BaseApp.getTracker();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses cannot close the dialog; it stays until resultReceiver dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.wait_message_test_description));

        // These fillers all read contentParcel, so they must run after the parcel is restored
        // above.
        setToolbarTitle();
        setHeaderInfo();
        setDurationText();
        setMarksInfo();
        setQuestionCount();
        updateStartButtonText();
        // The receiver uses this handler, so it is registered only after the handler is created.
        // So the handler exists before any result can arrive.
        handler = new Handler();
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);

        // The status is compared with the EVALUATED constant: an evaluated test shows the score
        // summary, and any other status shows the plain detail block.
        if(contentParcel.getContentStatus().EVALUATED.equals(contentParcel.getContentStatus()))
        {
            testDetailLayout.setVisibility(View.GONE);
            evaluatedTestLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            testDetailLayout.setVisibility(View.VISIBLE);
            evaluatedTestLayout.setVisibility(View.GONE);
        }
        // The label matches setDurationText: SHARED and EXPIRED tests show the allowed duration,
        // and other statuses show the student's time taken.
        if(contentParcel.getContentStatus().SHARED.equals(contentParcel.getContentStatus())
                || contentParcel.getContentStatus().EXPIRED.equals(contentParcel.getContentStatus()))
            totalDurationTitle.setText(R.string.duration);
        else
            totalDurationTitle.setText(R.string.time_taken);

    }

    /**
     * Logs a help event, then opens a fixed video in YouTube's standalone player, starting at
     * zero, autoplaying and in lightbox mode.
     */
    private void showTutorialVideo() {
        Log.d(TAG, "onWatchVideoPress");
        // Custom dimension 2 carries the current date string, as in every event this screen sends.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("START_TEST_WINDOW")
                .setAction("TEST_EVALUATE_HELP_CLICKED")
                .setLabel(contentParcel.getContentName())
                .setCustomDimension(2, new Date().toString())
                .build());

        Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                this, getString(R.string.youtube_key), "UV6xBRTsewM", 0, true, true);

        // If no installed app can handle the player intent, YouTube's service-missing dialog is
        // shown; otherwise the player's result comes back to onActivityResult under request 104.
        if (AppUtils.canResolveIntent(this, intent)) {
            startActivityForResult(intent, 104);
        } else {
            YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 103).show();
        }
    }

    /**
     * Sends the button press down one of two status switches, one for a TEACHER role and one for
     * all other roles; each branch logs an analytics event before navigating.
     */
    private void onStartTestClicked() {
        if ("TEACHER".equals(UserRole.getRole())) {
            switch (contentParcel.getContentStatus()) {
                case ATTEMPTED:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("START_TEST_WINDOW")
                            .setAction("TEST_SELECT_ATTEMPTED")
                            .setLabel(contentParcel.getContentName())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    // An objective attempt opens its own review screen and this screen closes.
                    if (ContentConstants.TestType.OBJECTIVE.toString().equals(contentParcel.getTestType())) {
                        startActivity(AttemptedObjectiveActivity.createIntent(this, contentParcel, attemptParcel));
                        finishActivity();
                    } else {
                        // A non-objective attempt is not opened directly: the screen stays open,
                        // sends START_EVAL and waits for resultReceiver to open the evaluation
                        // screen.
                        broadcastStartEval(attemptParcel);
                    }
                    break;
                // A teacher skips the instruction screen and goes straight to the test view with
                // no attempt.
                case SHARED:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("START_TEST_WINDOW")
                            .setAction("TEST_SELECT_NOT_ATTEMPTED")
                            .setLabel(contentParcel.getContentName())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    openTestTaking();
                    break;
                case EVALUATED:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("START_TEST_WINDOW")
                            .setAction("TEST_SELECT_EVALUATED")
                            .setLabel(contentParcel.getContentName())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    startActivity(EvaluatedTestDetailActivity.createIntent(this, contentParcel, attemptParcel));
                    finishActivity();
                    break;
                // An expired test does nothing for a teacher, although the button still reads
                // "show test".
                case EXPIRED:
                    break;
            }

        } else {
            // The non-teacher switch has no EXPIRED case, so pressing the button on an expired
            // test does nothing.
            switch (contentParcel.getContentStatus()) {
                case ATTEMPTED:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("START_TEST_WINDOW")
                            .setAction("TEST_SELECT_ATTEMPTED")
                            .setLabel(contentParcel.getContentName())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    if (ContentConstants.TestType.OBJECTIVE.toString().equals(contentParcel.getTestType())) {
                        startActivity(AttemptedObjectiveActivity.createIntent(this, contentParcel, attemptParcel));
                    } else {
                        startActivity(AttemptedTestDetailActivity.newIntent(this, contentParcel, attemptParcel));

                    }
                    // Both attempt branches close this screen once the next screen has started.
                    finishActivity();
                    break;
                case SHARED:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("START_TEST_WINDOW")
                            .setAction("TEST_SELECT_NOT_ATTEMPTED")
                            .setLabel(contentParcel.getContentName())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    // Opens the instruction screen for the test type; only a RESULT_OK return
                    // under request 102 goes on to send START_TEST.
                    startActivityForResult(TestTakingActivity.createInstructionIntent(this, App.getInstance().getAppConfigParcel(), contentParcel.getTestType()), 102);
                    break;
                case EVALUATED:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("START_TEST_WINDOW")
                            .setAction("TEST_SELECT_EVALUATED")
                            .setLabel(contentParcel.getContentName())
                            .setCustomDimension(2, new Date().toString())
                            .build());
                    startActivity(EvaluatedTestDetailActivity.createIntent(this, contentParcel, attemptParcel));
                    finishActivity();
                    // After the evaluated screen opens, a broadcast records a view time for this
                    // attempt; it reads the id from attemptParcel, not contentParcel.
                    Intent intent = new Intent("com.norsanix.tests.action.UPDATE_TEST_VIEW_TIME");
                    intent.putExtra("attempt_id", attemptParcel.getAttemptId());
                    sendLocalBroadcast(intent);
                    break;
            }
        }

    }

    /**
     * A null attempt and a trigger time of -1 mean no attempt exists yet and no end alarm is
     * scheduled.
     */
    private void openTestTaking() {
        startActivity(TestTakingActivity.createIntent(this, contentParcel, null, -1l));
        finishActivity();
    }

    private void broadcastStartEval(TestAttemptParcel parcel) {
        // The flag is set before the broadcast, so the reply, which arrives later through the
        // local broadcast queue, goes to the evaluation screen.
        evalStarted = true;
        Intent intent = new Intent("com.norsanix.tests.action.START_EVAL");
        Bundle bundle = new Bundle();
        bundle.putString("test_id", contentParcel.getContentId());
        // The test and attempt ids come from contentParcel, while the view-time broadcast below
        // uses the id inside the given parcel.
        bundle.putString("attempt_id", contentParcel.getAttemptId());
        bundle.putParcelable("test", parcel);
        intent.putExtras(bundle);

        sendLocalBroadcast(intent);
        postShowProgressDelayed();

        // The view time is recorded as soon as evaluation is requested, without waiting for the
        // result.
        Intent intent2 = new Intent("com.norsanix.tests.action.UPDATE_TEST_VIEW_TIME");
        intent2.putExtra("attempt_id", parcel.getAttemptId());
        sendLocalBroadcast(intent2);
    }

    private void broadcastStartTest() {
        // Set before sending, so handleAttemptDetail treats the reply as the start of a new
        // attempt.
        testStarted = true;
        Intent intent = new Intent("com.norsanix.tests.action.START_TEST");
        Bundle bundle = new Bundle();
        // Only the test id is sent; the new attempt, with its start time, comes back in the
        // success reply.
        bundle.putString("test_id", contentParcel.getContentId());
        intent.putExtras(bundle);

        sendLocalBroadcast(intent);
        postShowProgressDelayed();
    }

    // Only show the progress dialog if the response takes longer than a second
    private void postShowProgressDelayed() {
        handler.postDelayed(showProgressRunnable, 1000l);
    }

    /**
     * Button labels follow the same role and status split as onStartTestClicked, so changing one
     * table usually means changing the other.
     */
    private void updateStartButtonText() {
        if ("TEACHER".equals(UserRole.getRole())) {
            switch (contentParcel.getContentStatus()) {
                case ATTEMPTED:
                    startTestButton.setText(getString(R.string.evaluate_test));
                    // The help video button is shown only with the teacher's evaluate action.
                    watchVideoButton.setVisibility(View.VISIBLE);
                    break;
                case SHARED:
                    startTestButton.setText(getString(R.string.show_test));
                    break;
                case EVALUATED:
                    startTestButton.setText(getString(R.string.show_eval));
                    break;
                case EXPIRED:
                    startTestButton.setText(getString(R.string.show_test));
                    break;
            }
        } else {
            switch (contentParcel.getContentStatus()) {
                case ATTEMPTED:
                    startTestButton.setText(getString(R.string.show_test));
                    break;
                case SHARED:
                    startTestButton.setText(getString(R.string.view_instructions));
                    break;
                case EVALUATED:
                    startTestButton.setText(getString(R.string.show_eval));
                    break;
                case EXPIRED:
                    startTestButton.setText(getString(R.string.show_test));
                    break;
            }

        }

    }

    /**
     * Uses the same extra keys that onCreate reads; note that "attempt_id" carries a whole
     * TestAttemptParcel here, while the broadcasts use that key for a string id.
     */
    public static Intent createIntent(Context context, ContentParcel parcel, TestAttemptParcel attemptParcel) {
        Intent intent = new Intent(context, CmdsTestDetailActivity.class);
        intent.putExtra("test", parcel);
        intent.putExtra("attempt_id", attemptParcel);
        return intent;
    }

    private void finishActivity() {
        finish();
    }

    /**
     * A teacher sees the student's name, while other roles see the teacher's name; the verb
     * depends on the status (for example "Shared to" for a teacher and "Shared by" for a student
     * on a shared test).
     */
    private void setHeaderInfo() {

        // Both remain null if the status matches no case, and a TextView shows null text as empty.
        String actionStatus = null, studentName = null;
        if ("TEACHER".equals(UserRole.getRole())) {
            studentName = AppUtils.getCapitalName(contentParcel.getStudentFullName());
            switch (contentParcel.getContentStatus()) {
                case ATTEMPTED:
                case EVALUATED:
                    actionStatus = "Attempted by";
                    break;
                case SHARED:
                case EXPIRED:
                    actionStatus = "Shared to";
                    break;
            }
        } else {
            studentName = AppUtils.getCapitalName(contentParcel.getTeacherName());
            switch (contentParcel.getContentStatus()) {
                case ATTEMPTED:
                    actionStatus = "Attempted by";
                    break;
                case SHARED:
                case EXPIRED:
                    actionStatus = "Shared by";
                    break;
                case EVALUATED:
                    actionStatus = "Evaluated by";
                    break;
            }
        }
        toolbarShare.setText(actionStatus);
        sharerNameView.setText(studentName);

        // The course name and its label are shown together and hidden together; both are hidden
        // when the name is null or empty.
        if (contentParcel.getCourseName() != null && !contentParcel.getCourseName().isEmpty()) {
            courseNameView.setVisibility(View.VISIBLE);
            courseTitle.setVisibility(View.VISIBLE);
            courseNameView.setText(contentParcel.getCourseName());
        } else {
            courseNameView.setVisibility(View.GONE);
            courseTitle.setVisibility(View.GONE);
        }
    }

    private void setToolbarTitle() {
        toolbarTitle.setText(AppUtils.getFirstLetterCapital(contentParcel.getContentName()));

    }


    private void setQuestionCount() {
        testQuestions.setText(contentParcel.getNoOfQuestions());
    }

    /**
     * Total marks show "not applicable" when absent or when they parse to zero, so "0" and "0.0"
     * both give that text; otherwise the raw string is shown.
     */
    private void setMarksInfo() {
        if (contentParcel.getTotalMarks() == null)
            testMarks.setText(getString(R.string.not_applicable));
        else if (Float.valueOf(Float.parseFloat(contentParcel.getTotalMarks())) == 0)
            testMarks.setText(getString(R.string.not_applicable));
        else
            testMarks.setText(contentParcel.getTotalMarks());

        // The remaining steps run only for evaluated tests, and they expect the marks achieved and
        // total marks strings to parse as floats.
        if(ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus()))
        {
            Float marksObtainedRounded = Float.parseFloat(contentParcel.getMarksAchieved());
            // The pattern keeps at most two decimals and drops trailing zeros, so 7.0 shows as "7"
            // and 7.5 as "7.5"; FLOOR rounding cuts extra digits down instead of rounding them.
            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.FLOOR);
            marksObtained.setText(df.format(marksObtainedRounded));

            totalMarks.setText(contentParcel.getTotalMarks());

            Float obtainedMarks = Float.parseFloat(contentParcel.getMarksAchieved());
            Float totMarks = Float.parseFloat(contentParcel.getTotalMarks());
            // The percentage is truncated by the int cast: 20 out of 30 gives 66.66…, which is
            // drawn as 66.
            int marksPer = (int) ((obtainedMarks / totMarks) * 100);
            Log.d(TAG, "donutProgress: " + marksPer);
            donutProgress.setProgressWithAnimation(marksPer);

            // Shown as attempted over total, for example "8/10".
            questionsAttempted.setText(contentParcel.getQuestionsAttempted() + "/" + contentParcel.getNoOfQuestions());
            // If the time taken is absent or rounds to zero seconds, formatDuration returns null
            // and the view shows empty text.
            timeTaken.setText(formatDuration(contentParcel.getTimeTakenByStudent()));


        }
    }

    // Formats a duration in milliseconds as "HH:MM Hours"; returns null when absent or zero
    private String formatDuration(String duration) {
        // Stays null for a null input or when the value rounds to zero whole seconds.
        String timeTakenString = null;
        if (duration != null) {
            Float timeTaken = Float.valueOf(Float.parseFloat(duration));
            // The value is parsed as a float, so decimal strings are accepted; for example, 400 ms
            // rounds to 0 seconds and gives null, while 600 ms rounds to 1.
            int sec = Math.round(timeTaken / 1000);
            if (sec != 0) {
                int min = sec / 60;
                int hr = min / 60;
                min = min % 60;
                // Worked example: 5400000 ms gives 5400 s, then 90 min, then 1 h and 30 min, so
                // the result is "01:30 Hours". Values under a minute still give "00:00 Hours", and
                // hours of 100 or more are printed in full.
                timeTakenString = ((hr / 10) >= 1 ? ("" + hr) : ("0" + hr)) +
                        ":" + ((min / 10) >= 1 ? ("" + min) : ("0" + min)) + " Hours";
            }
        }
        return timeTakenString;
    }

    /**
     * Picks the student's time taken for any status except SHARED and EXPIRED, which use the
     * test's allowed duration; null from formatDuration becomes "not applicable".
     */
    private void setDurationText() {
        String duration = null;
        if (!ContentConstants.ContentStatus.SHARED.equals(contentParcel.getContentStatus()) && !ContentConstants.ContentStatus.EXPIRED.equals(contentParcel.getContentStatus())) {
            duration = contentParcel.getTimeTakenByStudent();
        } else {
            duration = contentParcel.getDuration();
        }
        duration = formatDuration(duration);

        if (duration == null) {
            testDuration.setText(getString(R.string.not_applicable));
        } else {
            testDuration.setText(duration);
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.vf(TAG, "::onActivityResult:: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Request codes: 102 is the instruction screen started from onStartTestClicked, and 104 is
        // the video player started from showTutorialVideo.
        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    // Only an accepted instruction screen sends START_TEST; a cancelled one leaves
                    // the screen unchanged.
                    broadcastStartTest();
                }
                break;
            case 104:
                // A successful playback needs no action; any other result asks the player why
                // initialization failed.
                if (resultCode != RESULT_OK) {
                    YouTubeInitializationResult errorReason =
                            YouTubeStandalonePlayer.getReturnedInitializationResult(data);

                    // Errors the user can fix get YouTube's own dialog; other errors are shown as
                    // a toast built from the error_player format string.
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    } else {
                        String errorMessage
                                = String.format(getString(R.string.error_player), errorReason.toString());
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
        }

    }

    @Override
    protected void onDestroy() {
        // Registration in onCreate is paired with unregistration here, so the receiver is never
        // left registered after the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        // A delayed show still pending would otherwise run against a dialog whose window has gone.
        handler.removeCallbacks(showProgressRunnable);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cmds_test_detail;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys createIntent uses, so onCreate can read either source the same
        // way.
        outState.putParcelable("test", contentParcel);
        outState.putParcelable("attempt_id", attemptParcel);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Goes to the parent activity declared for this screen instead of just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes the attempt from a success reply according to which start broadcast this instance
     * sent; if neither flag is set, nothing opens.
     */
    private void handleAttemptDetail(TestAttemptParcel parcel) {
        if (testStarted) {
            // Stays -1 when the test has no duration, which tells the next screen that no end
            // alarm was set.
            Long triggerTime = -1l;
            // For example, a start time of 1,000,000 and a duration of 3,600,000 give a trigger at
            // 4,605,000; the duration must be a whole number of milliseconds because it is parsed
            // with Long.parseLong.
            if (contentParcel.getDuration() != null) {
                // Schedule the end-of-test alarm five seconds after the allowed duration
                triggerTime = parcel.getStartTime() + Long.parseLong(contentParcel.getDuration()) + 5000;
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                Intent intent = new Intent(this, TestEndAlarmReceiver.class);
                Bundle bundle = new Bundle();
                bundle.putString("attempt_id", parcel.getAttemptId());
                bundle.putString("test_id", parcel.getTestId());
                intent.putExtras(bundle);

                // The intent differs only in its extras, which PendingIntent matching ignores, so
                // request code 1 with FLAG_CANCEL_CURRENT replaces any earlier alarm intent from
                // this code with one carrying the new attempt.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // RTC_WAKEUP treats the trigger as wall-clock milliseconds and wakes the device,
                // so the start time must be in the same time base.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
            }
            // Only SUBJECTIVE tests open the test-taking screen; every other type, including an
            // unknown or null type, opens the objective screen.
            if (ContentConstants.TestType.SUBJECTIVE.toString().equals(contentParcel.getTestType())) {
                startActivity(TestTakingActivity.createIntent(this, contentParcel, parcel, triggerTime));
                finishActivity();
            } else {
                startActivity(ObjectiveTestActivity.createIntent(this, contentParcel, parcel, triggerTime));
                finishActivity();
            }
        } else if (evalStarted) {
            startActivity(AttemptedTestDetailActivity.newIntent(this, contentParcel, parcel));
            finishActivity();
        }
    }

    /**
     * Anchored to the start button, so the snackbar finds this screen's view hierarchy.
     */
    private void showErrorSnackbar() {
        Snackbar.make(startTestButton, R.string.error, Snackbar.LENGTH_LONG).show();
    }
}
