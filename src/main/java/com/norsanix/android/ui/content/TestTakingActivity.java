/*
 * Hosts one test paper. It shows QuestionsListFragment for the content URL and runs a
 * once-per-second clock in the toolbar. It lets the student send answer images from the camera or
 * gallery to UploadAnswerActivity. It also trades local broadcasts with other components about
 * queued images and test submission. The fields content, attempt, endIndex and canUpload come from
 * the launch intent on a fresh start, or from saved state under the same keys after recreation.
 * The receiver is registered in onCreate and unregistered in onDestroy, while the timer lives only
 * between onStart and onStop.
 */
package com.norsanix.android.ui.content;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.content.tests.UploadAnswerActivity;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Period;
import org.joda.time.PeriodType;

public class TestTakingActivity extends AppCompatActivity {

    private static final String logTag = TestTakingActivity.class.getSimpleName();

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources for every instance of this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created on the main thread in onCreate; the timer task runs on the Timer's own thread and
     * must post text changes through this handler, because views may only be touched on the UI
     * thread.
     */
    Handler handler;
    private Button uploadButton;
    private ContentParcel content;
    private TextView timerTextView;
    private ImageView helpImageView;
    private RelativeLayout uploadOptionLayout;
    private Timer timer;
    private TestAttemptParcel attempt;
    /**
     * Appended after the formatted clock text with a space; it is never reassigned in this class,
     * so the suffix also follows the "00:"-prefixed under-one-hour format.
     */
    private String timeUnit = "Hrs";
    /**
     * True means the upload button opens the camera/gallery panel. False means the button goes
     * straight to UploadAnswerActivity with no new images. It becomes false once images are sent
     * or a broadcast reports queued images for this attempt, and it is saved under the key
     * "index".
     */
    private boolean canUpload = true;
    /**
     * Epoch millis at which the countdown reaches zero; the value -1 switches the clock to
     * counting up from the attempt's start time.
     */
    private Long endIndex;
    private IntentFilter intentFilter = new IntentFilter();
    private ProgressDialog submitProgressDialog;
    /**
     * Every branch compares the broadcast's attempt id with this screen's attempt, so broadcasts
     * about other attempts change nothing here.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.df(logTag, "onReceive: action : %s", intent.getAction());
                // Only the first list entry's attempt id is checked; a matching non-empty list
                // puts the upload button into continue mode, the same state uploadImages sets.
                if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_ANSWER_IMAGE")) {
                    List<TestUploadImageParcel> answers = intent.getExtras()
                            .getParcelableArrayList("tests");
                    if (answers != null && !answers.isEmpty() &&
                            answers.get(0).getAttemptId().equals(attempt.getAttemptId())) {
                        canUpload = false;
                        uploadButton.setText(R.string.continue_uploading);
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE")) {
                    String attemptId = intent.getExtras().getString("attempt_id");
                    if (attempt != null && attemptId.equals(attempt.getAttemptId())) {
                        if (submitProgressDialog.isShowing()) {
                            submitProgressDialog.dismiss();
                        }
                        showSubmitFailureDialog();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS")) {
                    String attemptId = intent.getExtras().getString("attempt_id");
                    if (attempt != null && attemptId.equals(attempt.getAttemptId())) {
                        if (submitProgressDialog.isShowing()) {
                            submitProgressDialog.dismiss();
                        }
                        showSubmitSuccessDialog();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_TEST_ENDED")) {
                    String attemptId = intent.getExtras().getString("attempt_id");
                    if (attempt != null && attemptId.equals(attempt.getAttemptId())) {
                        if (!submitProgressDialog.isShowing()) {
                            submitProgressDialog.show();
                        }
                    }
                }
            }
        }
    };
    private Tracker tracker;

    /**
     * Extras use the same keys that onSaveInstanceState writes, so onCreate reads both sources
     * alike. Note that the key "attempt_id" carries the whole attempt parcel here, while in
     * broadcasts the same key carries only the id string.
     */
    public static Intent createIntent(Context context, ContentParcel content,
                                      TestAttemptParcel attempt, Long endIndex) {
        Intent intent = new Intent(context, TestTakingActivity.class);
        intent.putExtra("test", content);
        intent.putExtra("attempt_id", attempt);
        intent.putExtra("end_index", endIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_taking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The stock back arrow is tinted white with SRC_ATOP so that only its opaque pixels take
        // the colour; it is then set as the toolbar's up indicator.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_main);
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // canUpload is restored only on recreation; a fresh launch keeps its default of true, so
        // the panel opens first until a broadcast says otherwise.
        if (savedInstanceState == null) {
            content = getIntent().getExtras().getParcelable("test");
            attempt = getIntent().getExtras().getParcelable("attempt_id");
            endIndex = getIntent().getExtras().getLong("end_index");
        } else {
            content = savedInstanceState.getParcelable("test");
            attempt = savedInstanceState.getParcelable("attempt_id");
            canUpload = savedInstanceState.getBoolean("index");
            endIndex = savedInstanceState.getLong("end_index");
        }
        // Shared by every click handler below; each event is labelled with the content name and
        // carries the current date string as custom dimension 2.
        tracker = BaseApp.getTracker();
        Log.d(logTag, "onCreate: " + content);
        uploadOptionLayout = (RelativeLayout) findViewById(R.id.upload_option);
        Button uploadCameraButton = (Button) uploadOptionLayout.findViewById(R.id.upload_camera_button);
        uploadCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("TEST_TAKING_WINDOW")
                        .setAction("OPEN_CAMERA_CLICKED").setLabel(content.getContentName()).setCustomDimension(2, new Date().toString()).build());
                openCamera();
            }
        });
        Button uploadGalleryButton = (Button) uploadOptionLayout.findViewById(R.id.upload_gallery_button);
        uploadGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("TEST_TAKING_WINDOW")
                        .setAction("OPEN_GALLEY_CLICKED").setLabel(content.getContentName()).setCustomDimension(2, new Date().toString()).build());
                openGallery();
            }
        });
        Button watchVideoButton = (Button) uploadOptionLayout.findViewById(R.id.watch_video_button);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpVideo();
            }
        });
        ImageView backImageView = (ImageView) uploadOptionLayout.findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadOptions();
            }
        });
        uploadButton = (Button) findViewById(R.id.upload_button);
        // The label follows canUpload so that a recreated screen keeps showing continue mode.
        if (canUpload)
            uploadButton.setText(R.string.upload_answers);
        else
            uploadButton.setText(R.string.continue_uploading);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("TEST_TAKING_WINDOW")
                        .setAction("TEST_UPLOAD_ANSWER_CLICKED").setLabel(content.getContentName()).setCustomDimension(2, new Date().toString()).build());
                // First use opens the source panel; in continue mode it reopens
                // UploadAnswerActivity with an empty image list.
                if (canUpload)
                    showUploadOptions();
                else
                    uploadImages();
            }
        });
        handler = new Handler();
        timerTextView = (TextView) toolbar.findViewById(R.id.timer_text_view);
        helpImageView = (ImageView) toolbar.findViewById(R.id.help_image_view);
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpVideo();
            }
        });
        // A fixed tag lets showFragment skip the replace when this fragment is already visible.
        showFragment(QuestionsListFragment.newInstance(content.getContentUrl()), "QuestionsListFragment");

        // The receiver stays registered from here until onDestroy, so it still handles broadcasts
        // after onStop, while the activity is not visible.
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_ANSWER_IMAGE");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_TEST_ENDED");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS");
        // The user cannot cancel this spinner; only the success or failure broadcasts, handled in
        // the receiver, dismiss it.
        submitProgressDialog = new ProgressDialog(this);
        submitProgressDialog.setIndeterminate(true);
        submitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        submitProgressDialog.setCancelable(false);
        submitProgressDialog.setMessage(getString(R.string.test_submit_message));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(resultReceiver, intentFilter);
    }

    private void showUploadOptions() {
        uploadOptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Gallery picks are passed on as they are. Request code 112 makes onActivityResult finish this
     * screen when the upload activity returns RESULT_OK.
     */
    private void uploadAnswers(ArrayList<Image> images) {
        canUpload = false;
        uploadButton.setText(R.string.continue_uploading);
        startActivityForResult(UploadAnswerActivity.createIntent(this, content, attempt, images),
                112);
    }

    /**
     * A call with no arguments gives an empty array, not null, so the continue button opens the
     * upload activity with an empty list; the null check only matters for an explicit null.
     */
    private void uploadImages(Image... images) {
        canUpload = false;
        uploadButton.setText(R.string.continue_uploading);
        ArrayList<Image> imageArrayList = new ArrayList<>();
        if (images != null)
            imageArrayList.addAll(Arrays.asList(images));
        startActivityForResult(UploadAnswerActivity.createIntent(this, content, attempt, imageArrayList),
                112);
    }

    /**
     * Request code 105 routes the captured image to uploadImages in onActivityResult.
     */
    private void openCamera() {
        startActivityForResult(CameraActivity.newIntent(this, false, "TEST_TAKING"),
                105);
    }

    private void openGallery() {
        // Request code 102 routes the selected images to uploadAnswers in onActivityResult.
        startActivityForResult(AlbumSelectActivity.newIntent(this, 10), 102);
    }

    private void hideUploadOptions() {
        uploadOptionLayout.setVisibility(View.GONE);
    }

    /**
     * Plays a fixed help video in the standalone YouTube player when some installed app can handle
     * the intent; otherwise it shows the service-missing dialog.
     */
    private void showHelpVideo() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("TEST_TAKING_WINDOW")
                .setAction("TEST_TAKING_HELP_CLICKED").setLabel(content.getContentName()).setCustomDimension(2, new Date().toString()).build());
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(this,
                getString(R.string.youtube_key), "-fGCWf55Vn0", 0, true, true);
        if (AppUtils.canResolveIntent(this, intent)) {
            startActivityForResult(intent, 104);
        } else {
            // Request code 103 has no case in onActivityResult, so nothing happens when this
            // dialog returns.
            YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 103).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.vf(logTag, "::onActivityResult:: " +
                "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request codes: 102 is the gallery, 105 the camera, 104 the help video and 112 the upload
        // activity; any other code is ignored.
        switch (requestCode) {
            case 102: {
                if (resultCode == RESULT_OK) {
                    // The source panel is closed before leaving, so coming back shows the
                    // questions rather than the panel.
                    uploadOptionLayout.setVisibility(View.GONE);
                    Intent intent = data;
                    ArrayList<Image> images = AlbumSelectActivity.getSelectedImages(intent);
                    uploadAnswers(images);
                }
            }
            break;
            case 105: {
                if (resultCode == RESULT_OK) {
                    uploadOptionLayout.setVisibility(View.GONE);
                    Intent intent = data;
                    Image image = CameraActivity.getImage(intent.getExtras());
                    uploadImages(image);
                }
            }
            break;
            case 104: {
                // A non-OK result from the player means it could not start: recoverable errors get
                // the library's own dialog, and the rest a long toast with the reason.
                if (resultCode != RESULT_OK) {
                    YouTubeInitializationResult errorReason =
                            YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    } else {
                        String errorMessage =
                                String.format(getString(R.string.error_player), errorReason.toString());
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case 112:
                // Any other result keeps the test open; canUpload is already false, so the button
                // now reopens the upload activity.
                if (resultCode == RESULT_OK) {
                    exitTest();
                }
                break;
        }
    }

    private void exitTest() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the source panel. With an attempt, leaving needs a yes in the dialog.
        // With no attempt, back works as usual. isShown needs the panel and all its ancestors to
        // be visible.
        if (uploadOptionLayout.isShown()) {
            uploadOptionLayout.setVisibility(View.GONE);
        } else if (attempt != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.test_window_leave).setNegativeButton(getString(R.string.no), null)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            exitTest();
                        }
                    });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Skips the replace only when a fragment with this tag exists and is visible. Otherwise it
     * replaces the content frame's fragment, which also happens when the tagged one exists but is
     * hidden.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(tag);

        if (currentFragment != null && currentFragment.isVisible()) {
            //do nothing
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.commit();
        }
    }

    /**
     * Keys match those read in onCreate; canUpload is stored under "index".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", content);
        outState.putParcelable("attempt_id", attempt);
        outState.putBoolean("index", canUpload);
        outState.putLong("end_index", endIndex);
    }

    /**
     * Cancelling the old timer first keeps repeated onStart calls from leaving two tasks ticking.
     * The task runs at once and then every 1000 ms. For example, endIndex set 90,000 ms ahead
     * gives diff 90,000, which formatTime turns into the minutes format with 1 and 30. With
     * endIndex -1 and a start 3,723,000 ms ago, it uses the hours format with 1, 2 and 3.
     */
    private void startTimer() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                long diff = 0L;
                if (endIndex == -1L) {
                    // A teacher viewing the paper has no attempt, and so no clock.
                    if (attempt == null) {
                        return;
                    }
                    diff = System.currentTimeMillis() - attempt.getStartTime();
                } else {
                    diff = endIndex - System.currentTimeMillis();
                }
                // A negative diff, such as a passed deadline, updates nothing, so the last text
                // stays on screen.
                if (diff >= 0) {
                    final String formatted = formatTime(diff);
                    // Posts only while the view is on screen, so a hidden clock does not queue UI
                    // work every second.
                    if (!timerTextView.getText().toString().equals(formatted) && timerTextView.isShown()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String text = formatted;
                                if (!TextUtils.isEmpty(timeUnit))
                                    text = formatted + " " + timeUnit;
                                timerTextView.setText(text);
                            }
                        });
                    }
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Under 3,600,000 ms it uses the minutes resource prefixed with "00:"; exactly one hour or
     * more uses the hours resource. For example, 59,999 ms gives 0 minutes and 59 seconds, with
     * the leftover 999 ms dropped, and 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds.
     */
    public String formatTime(long millis) {
        // time has no days field, so 25 hours formats as 25 hours. Millis are removed so seconds
        // are whole.
        PeriodType standard = PeriodType.time().withMillisRemoved(); // removing millis
        Period period = new Period(millis, standard);
        String formattedText = "";
        if (millis < 60 * 60 * 1000) {
            formattedText = "00:" + getResources().
                    getString(R.string.count_down_time_format_mins,
                            period.getMinutes(), period.getSeconds());
        } else {
            formattedText = getResources().
                    getString(R.string.count_down_time_format_hours, period.getHours(),
                            period.getMinutes(), period.getSeconds());
        }
        return formattedText;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted here because onStop cancels the timer, and a cancelled java.util.Timer cannot
        // schedule new tasks.
        startTimer();
        // Asks for images already queued for this attempt; a match comes back as
        // NOTIFY_ANSWER_IMAGE and switches the button to continue mode. A teacher viewing the
        // paper has no attempt.
        if (attempt != null) {
            Intent intent = new Intent("com.norsanix.tests.action.GET_ANSWER_IMAGE");
            Bundle bundle = new Bundle();
            bundle.putString("attempt_id", attempt.getAttemptId());
            intent.putExtras(bundle);
            broadcastIntent(intent);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers registered in this app's
     * process.
     */
    private void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the background ticks while the screen is not visible; onStart builds a new timer.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this, no result broadcasts reach this
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    /**
     * Only delegates to TestInstructionActivity; it neither reads nor changes this activity's
     * state.
     */
    public static Intent createInstructionIntent(Context context, AppConfigParcel appConfigParcel, String message) {
        return TestInstructionActivity.createIntent(context, appConfigParcel, message);
    }

    /**
     * No title and not cancelable, so the retry button, which dismisses the dialog and resubmits,
     * is the only way out. Its event is logged under the upload-answer category.
     */
    private void showSubmitFailureDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_failure_retry);
        Button skipSubmitButton = (Button) dialog.findViewById(R.id.skip_submit_button);
        skipSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tracker.send(new HitBuilders.EventBuilder().setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("SUBMIT_TEST_RETRY_CLICKED").setLabel(content.getContentName()).setCustomDimension(2, new Date().toString()).build());
                submitTest();
            }
        });
        dialog.show();
    }

    /**
     * Shows the spinner before broadcasting so it is already up when a result arrives. It sends
     * the attempt id, the test id and the MANUAL end type, and it requires a non-null attempt.
     */
    private void submitTest() {
        submitProgressDialog.show();
        Intent intent = new Intent("com.norsanix.tests.action.SUBMIT_TEST");
        Bundle bundle = new Bundle();
        bundle.putString("attempt_id", attempt.getAttemptId());
        bundle.putString("test_id", attempt.getTestId());
        bundle.putString("content_status", ContentConstants.TestEndType.MANUAL.toString());
        intent.putExtras(bundle);
        broadcastIntent(intent);
    }

    /**
     * The listener runs on any dismissal, including the OK button. It asks for this attempt's
     * stored data to be deleted and then finishes the screen, so the data is cleared before
     * leaving.
     */
    private void showSubmitSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.test_submit_success).setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Intent intent = new Intent("com.norsanix.tests.action.DELETE_CONTENT_DATA");
                        Bundle bundle = new Bundle();
                        bundle.putString("attempt_id", attempt.getAttemptId());
                        intent.putExtras(bundle);
                        broadcastIntent(intent);
                        exitTest();
                    }
                });
        builder.create().show();
    }
}
