/*
 * Drives the answer-upload screen of a test attempt: a three-column grid of answer images, an
 * upload button, a submit button and the dialogs around submitting. The work runs through local
 * broadcasts. Adding or retrying an image sends an upload request, and submitting sends a submit
 * request. The registered receiver applies the replies (init, progress, success, failure, existing
 * images, submit outcome, test end) to the shared answers list and refreshes the adapter.
 * initialize builds the views, handler and progress dialog and registers the receiver, so it has
 * to run before the add, refresh and dialog paths work; onDestroy unregisters the receiver, and
 * saveState with initialize carries the list across recreation.
 */
package com.norsanix.android.ui.content.tests;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.platform.TestEndAlarmReceiver;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the controller the screen drives and as the touch listener the grid adapter calls
 * back for retry, preview and missing-image events.
 */
public class UploadGridLayoutController implements IUploadGridLayoutController, IUploadImageTouchListener {
    private static final String TAG = UploadGridLayoutController.class.getSimpleName();

    private RecyclerView recyclerView;
    private UploadAnswerGridAdaptor adapter;
    private RelativeLayout container;
    private Button submitButton;
    private Button uploadButton;
    private TextView emptyText;

    private ContentParcel content;
    /**
     * Every outgoing request carries this attempt's ids, and incoming submit and image broadcasts
     * are ignored unless their attempt id matches it.
     */
    private TestAttemptParcel attempt;
    private IUploadGridCallback callback;

    /**
     * Created in initialize; shown while a submit is pending and dismissed by the submit success
     * or failure broadcast.
     */
    private ProgressDialog progressDialog;

    private Context context;
    /**
     * Created in initialize on the calling thread and used only to defer work in
     * onImageUnavailable.
     */
    private Handler handler;

    private Tracker tracker;

    /**
     * Filled with the nine handled actions in initialize just before the receiver is registered.
     */
    private IntentFilter filter = new IntentFilter();

    /**
     * The single list the adapter shows; the receiver, the add methods, saveState and the preview
     * all read or change it in place, and insertions are followed by a re-sort by image index.
     */
    private ArrayList<TestUploadImageParcel> answers = new ArrayList<>();

    /**
     * Each upload event is matched to an item in answers with indexOf, so only an item equal to
     * the one in the intent, by the parcel's own equals, is updated; items not found are skipped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.df(TAG, "onReceive: action : %s", intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_SUCCESS")) {
                    Bundle extras = intent.getExtras();
                    // The key index carries a whole parcel, not a number; its equality to a stored
                    // item picks the one marked done at 100 percent.
                    TestUploadImageParcel testUrl = extras.getParcelable("index");
                    int eventIndex = answers.indexOf(testUrl);
                    if (eventIndex != -1) {
                        TestUploadImageParcel content = answers.get(eventIndex);
                        content.setUploadStatus(AppConstants.FileUploadStatus.SUCCESS);
                        content.setUploadProgress(100);
                        adapter.notifyDataSetChanged();
                    }

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_FAILURE")) {
                    Bundle extras = intent.getExtras();
                    TestUploadImageParcel testUrl = extras.getParcelable("index");
                    int eventIndex = answers.indexOf(testUrl);
                    if (eventIndex != -1) {
                        TestUploadImageParcel content = answers.get(eventIndex);
                        // A failed upload drops back to zero progress, and trySubmit later counts
                        // it among the failed images.
                        content.setUploadStatus(AppConstants.FileUploadStatus.FAILED);
                        content.setUploadProgress(0);
                        adapter.notifyDataSetChanged();
                    }

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_PROGRESS")) {
                    Bundle extras = intent.getExtras();
                    TestUploadImageParcel testUrl = extras.getParcelable("index");
                    // The percentage travels under the key content_status, and each progress
                    // update also puts the item back to ACTIVE.
                    int progress = extras.getInt("content_status");
                    int eventIndex = answers.indexOf(testUrl);
                    if (eventIndex != -1) {
                        TestUploadImageParcel content = answers.get(eventIndex);
                        content.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
                        content.setUploadProgress(progress);
                        adapter.notifyDataSetChanged();
                    }

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_CONTENT_UPLOAD_URL_FAILED")) {
                    Bundle extras = intent.getExtras();
                    // Marks every listed image as failed; listed images that are not in answers
                    // are ignored.
                    ArrayList<TestUploadImageParcel> testUploadImages = extras.getParcelableArrayList("tests");
                    for (TestUploadImageParcel testUploadUrl : testUploadImages) {
                        int eventIndex = answers.indexOf(testUploadUrl);
                        if (eventIndex != -1) {
                            TestUploadImageParcel content = answers.get(eventIndex);
                            content.setUploadStatus(AppConstants.FileUploadStatus.FAILED);
                            content.setUploadProgress(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_ANSWER_IMAGE")) {

                    Bundle extras = intent.getExtras();

                    ArrayList<TestUploadImageParcel> testUploadImages = extras.getParcelableArrayList("tests");

                    // Ignore images that belong to another attempt
                    if (testUploadImages != null &&
                            !testUploadImages.isEmpty() &&
                            !testUploadImages.get(0).getAttemptId().equals(attempt.getAttemptId()))
                        return;

                    // The attempt check above looks only at the first image. Only images not yet
                    // present are appended, then the list is re-sorted and the empty text and
                    // submit button updated, so replies to the onStart request merge with images
                    // already added locally.
                    for (TestUploadImageParcel test : testUploadImages) {
                        int eventIndex = answers.indexOf(test);
                        if (eventIndex == -1) {
                            answers.add(test);
                        }
                        Collections.sort(answers, new TestUploadImageParcel.IndexAscComparator());
                        adapter.notifyDataSetChanged();
                        updateEmptyTextVisibility();

                    }

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE")) {
                    Bundle extras = intent.getExtras();
                    // Submit outcomes for other attempts are ignored; for this attempt the spinner
                    // from submitTest is closed before the retry dialog opens.
                    String attemptId = extras.getString("attempt_id");
                    if (attemptId.equals(attempt.getAttemptId())) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        showSubmitFailureRetry();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS")) {
                    Bundle extras = intent.getExtras();
                    String attemptId = extras.getString("attempt_id");
                    // Same attempt filter as the failure branch, leading to the success dialog
                    // instead.
                    if (attemptId.equals(attempt.getAttemptId())) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        showSubmitSuccess();
                    }

                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_TEST_ENDED")) {
                    Bundle extras = intent.getExtras();
                    String attemptId = extras.getString("attempt_id");
                    // When the test ends for this attempt, the non-cancelable spinner covers the
                    // screen until a submit outcome broadcast dismisses it.
                    if (attempt != null && attemptId.equals(attempt.getAttemptId())) {
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_INIT")) {
                    Bundle extras = intent.getExtras();
                    // Upload initialisation returns the storage key, public URL and pre-signed
                    // upload URL. They are copied onto the stored instance so the item the adapter
                    // shows and saveState writes holds them, and the item is reset to ACTIVE at
                    // zero progress.
                    ArrayList<TestUploadImageParcel> parcels = extras.getParcelableArrayList("tests");
                    for (TestUploadImageParcel parcel : parcels) {
                        int eventIndex = answers.indexOf(parcel);
                        Log.d(TAG, "NOTIFY_UPLOAD_ANSWER_INIT: " + eventIndex);
                        if (eventIndex != -1) {
                            TestUploadImageParcel content = answers.get(eventIndex);
                            content.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
                            content.setUploadProgress(0);
                            content.setS3key(parcel.getS3key());
                            content.setPublicUrl(parcel.getPublicUrl());
                            content.setPreSignedUploadUrl(parcel.getPreSignedUploadUrl());
                        }
                        Collections.sort(answers, new TestUploadImageParcel.IndexAscComparator());
                        adapter.notifyDataSetChanged();
                        updateEmptyTextVisibility();
                    }

                }
            }
        }
    };

    /**
     * Only stores its arguments; no view, dialog or receiver exists until initialize runs.
     */
    public UploadGridLayoutController(Context context, IUploadGridCallback callback, RelativeLayout container, ContentParcel content, TestAttemptParcel attempt, Tracker mTracker) {
        this.context = context;
        this.callback = callback;
        this.container = container;
        this.content = content;
        this.attempt = attempt;
        this.tracker = mTracker;
    }

    @Override
    public void initialize(Bundle savedInstanceState, ArrayList<Image> images) {

        // Restoring replaces the list before the adapter is built from it, so the grid starts with
        // the saved answers.
        if (savedInstanceState != null) {
            answers = savedInstanceState.getParcelableArrayList("answers");
        }

        handler = new Handler();

        // Three columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);

        emptyText = (TextView) container.findViewById(R.id.empty_text);

        recyclerView = (RecyclerView) container.findViewById(R.id.card_recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new UploadAnswerGridAdaptor(context, answers, this);

        recyclerView.setAdapter(adapter);

        uploadButton = (Button) container.findViewById(R.id.upload_selection_button);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click with the content name as label and the current date string as
                // custom dimension 2, then lets the callback offer image sources.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("TEST_UPLOAD_ANSWER_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());

                callback.showUploadOptions();
            }
        });

        submitButton = (Button) container.findViewById(R.id.submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("SUBMIT_TEST_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                // trySubmit decides which dialog comes next rather than submitting straight away.
                trySubmit();
            }
        });

        // Runs once the views exist so the empty text and submit button match a restored list at
        // once.
        updateEmptyTextVisibility();

        filter.addAction("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_SUCCESS");
        filter.addAction("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_FAILURE");
        filter.addAction("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_PROGRESS");
        filter.addAction("com.norsanix.tests.action.NOTIFY_CONTENT_UPLOAD_URL_FAILED");
        filter.addAction("com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_INIT");
        filter.addAction("com.norsanix.tests.action.NOTIFY_ANSWER_IMAGE");

        filter.addAction("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE");
        filter.addAction("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS");
        filter.addAction("com.norsanix.tests.action.NOTIFY_TEST_ENDED");

        // Local broadcasts reach only receivers in this process; the receiver stays registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // Indeterminate and not cancelable, so the back key cannot close it; only a submit outcome
        // broadcast dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.test_submit_message));

        // Images handed in by the caller are added last, because addImages needs the adapter, the
        // empty text and the submit button already in place.
        if (images != null) {
            addImages(images);
        }
    }

    /**
     * Picks one dialog: any image still uploading wins, then any failed images, else the plain
     * confirm. Example: statuses SUCCESS, FAILED, ACTIVE reach the third item with ongoingUpload
     * true, so the wait warning shows even though one image failed.
     */
    private void trySubmit() {

        ArrayList<TestUploadImageParcel> failedImages = new ArrayList<>();
        boolean ongoingUpload = false;
        for (TestUploadImageParcel testUploadImage : answers) {
            if (AppConstants.FileUploadStatus.ACTIVE.equals(testUploadImage.getUploadStatus())) {
                ongoingUpload = true;
                // Stopping here is enough, since an ongoing upload decides the outcome whatever
                // follows in the list.
                break;
            } else if (AppConstants.FileUploadStatus.FAILED.equals(testUploadImage.getUploadStatus())) {
                failedImages.add(testUploadImage);
            }
        }

        if (ongoingUpload) {
            showOngoingUploadWarning();
        } else if (failedImages.size() > 0) {

            showFailedUploadWarning(failedImages);
        } else {
            showSubmitConfirmDialog();
        }
    }

    /**
     * Only the Yes button submits; Cancel just records the event and closes.
     */
    private void showSubmitConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.test_submission_confirm)
                .setNegativeButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("UPLOAD_ANSWER_WINDOW")
                                .setAction("SUBMIT_TEST_CANCEL_CLICKED")
                                .setLabel(content.getContentName())
                                .setCustomDimension(2, new Date().toString())
                                .build());
                    }
                })
                .setPositiveButton(context.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("UPLOAD_ANSWER_WINDOW")
                                .setAction("SUBMIT_TEST_CONFIRMATION_CLICKED")
                                .setLabel(content.getContentName())
                                .setCustomDimension(2, new Date().toString())
                                .build());
                        submitTest();

                    }
                });

        builder.create().show();
    }

    /**
     * States how many uploads failed and offers to submit anyway or to upload the failed ones
     * again.
     */
    private void showFailedUploadWarning(final ArrayList<TestUploadImageParcel> failedImages) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_failed_warning_test);


        TextView warnTxt = (TextView) dialog.findViewById(R.id.upload_fail_warn_view);

        // One failure uses its own sentence; otherwise the count is formatted into the plural
        // text, e.g. 3 failures give that text with 3.
        if (failedImages.size() == 1)
            warnTxt.setText(R.string.upload_failed_warn_singular);
        else
            warnTxt.setText(String.format(context.getString(R.string.upload_failed_warn), failedImages.size()));


        Button skipButton = (Button) dialog.findViewById(R.id.skip_submit_button);

        // Skipping makes no sense when every answer failed to upload
        if (answers.size() == failedImages.size())
            skipButton.setVisibility(View.GONE);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("SUBMIT_TEST_SKIP_UPLOAD_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                // Submits with the failed images left as they are.
                submitTest();

            }
        });

        Button uplAgainBtn = (Button) dialog.findViewById(R.id.reupload_button);

        uplAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("SUBMIT_TEST_UPLOAD_RETRY_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());

                // Failed items become ACTIVE at zero before the request goes out, so a new submit
                // attempt treats them as ongoing and waits for their outcome.
                for (TestUploadImageParcel fail : failedImages) {
                    fail.setUploadProgress(0);
                    fail.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
                }

                adapter.notifyDataSetChanged();

                // The upload request uses the key test for its list, the same as the add and retry
                // paths.
                Intent uploadIntent = new Intent("com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE");
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("test", failedImages);
                uploadIntent.putExtras(bundle);
                sendLocalBroadcast(uploadIntent);
            }
        });

        dialog.show();
    }

    /**
     * The spinner goes up first and stays until the receiver gets a submit success or failure for
     * this attempt.
     */
    private void submitTest() {
        progressDialog.show();

        // Cancel the scheduled automatic test end
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TestEndAlarmReceiver.class);
        // AlarmManager cancels an alarm whose PendingIntent matches this one, which takes in the
        // receiver component and request code 1; changing either here leaves a matching alarm in
        // place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        final Intent submitTestIntent = new Intent("com.norsanix.tests.action.SUBMIT_TEST");
        Bundle submitBundle = new Bundle();
        submitBundle.putString("attempt_id", attempt.getAttemptId());
        submitBundle.putString("test_id", attempt.getTestId());
        // The end type MANUAL rides under the key content_status, the same key name the progress
        // broadcast uses for its percentage.
        submitBundle.putString("content_status", ContentConstants.TestEndType.MANUAL.toString());
        submitTestIntent.putExtras(submitBundle);

        sendLocalBroadcast(submitTestIntent);
    }

    /**
     * Records the attempt and shows a dialog whose OK button only closes it; nothing is submitted.
     */
    private void showOngoingUploadWarning() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UPLOAD_ANSWER_WINDOW")
                .setAction("SUBMIT_TEST_CLICKED_ONGOING_UPLOAD")
                .setLabel(content.getContentName())
                .setCustomDimension(2, new Date().toString())
                .build());

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_upload_wait_test);
        Button okBtn = (Button) dialog.findViewById(R.id.button_ok);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Not cancelable, so the user can leave it only through its button, which submits the same
     * attempt again.
     */
    private void showSubmitFailureRetry() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_failure_retry);

        Button skipButton = (Button) dialog.findViewById(R.id.skip_submit_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("SUBMIT_TEST_RETRY_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                submitTest();
            }
        });

        dialog.show();

    }

    /**
     * The dismiss listener runs however the dialog closes, then requests deletion of this
     * attempt's data and tells the callback the upload is finished.
     */
    private void showSubmitSuccess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.test_submit_success)
                .setPositiveButton(context.getString(R.string.button_ok), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent deleteIntent = new Intent("com.norsanix.tests.action.DELETE_CONTENT_DATA");
                        Bundle bundle = new Bundle();
                        bundle.putString("attempt_id", attempt.getAttemptId());
                        deleteIntent.putExtras(bundle);
                        sendLocalBroadcast(deleteIntent);

                        callback.onUploadFinished();
                    }
                });
        builder.create().show();
    }

    /**
     * Keeps submit hidden while there are no answers, so submitting is reachable only with at
     * least one image.
     */
    private void updateEmptyTextVisibility() {
        Log.d(TAG, "checkEmptyTextVisibility");
        if (answers.isEmpty()) {
            Log.d(TAG, "checkEmptyTextVisibility: no answers");
            emptyText.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes under the same answers key that initialize reads back.
     */
    @Override
    public void saveState(Bundle outState) {
        outState.putParcelableArrayList("answers", answers);
    }


    /**
     * Asks for the images stored for this attempt; the reply arrives as NOTIFY_ANSWER_IMAGE and is
     * merged in the receiver.
     */
    @Override
    public void onStart() {

        Intent intent = new Intent("com.norsanix.tests.action.GET_ANSWER_IMAGE");

        Bundle sendBundle = new Bundle();
        sendBundle.putString("attempt_id", attempt.getAttemptId());
        intent.putExtras(sendBundle);

        sendLocalBroadcast(intent);
    }

    @Override
    public void onStop() {
    }

    /**
     * Gives the new image the next index after the last item, e.g. last index 4 gives 5 and an
     * empty list gives 1. The image is marked ACTIVE at zero progress and sent alone for upload.
     */
    @Override
    public void addImage(Image image) {
        int answerIndex = 1;
        if (!answers.isEmpty()) {
            answerIndex = answers.get(answers.size() - 1).getImageIndex() + 1;
        }

        TestUploadImageParcel upload = new TestUploadImageParcel();

        upload.setTestId(attempt.getTestId());
        upload.setAttemptId(attempt.getAttemptId());
        upload.setImageName(image.name);
        upload.setLocalImagePath(image.path);
        upload.setImageIndex(answerIndex);
        // The content type comes from the file at the local path.
        upload.setContentType(FileUtils.getMimeType(new File(image.path)));
        upload.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
        upload.setUploadProgress(0);

        answers.add(upload);
        Collections.sort(answers, new TestUploadImageParcel.IndexAscComparator());
        adapter.notifyDataSetChanged();

        updateEmptyTextVisibility();

        ArrayList<TestUploadImageParcel> s3Test = new ArrayList<>();
        s3Test.add(upload);

        Intent uploadIntent = new Intent("com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("test", s3Test);
        uploadIntent.putExtras(bundle);
        sendLocalBroadcast(uploadIntent);

    }

    /**
     * Numbers the images in order from one past the last index, e.g. last index 2 and three images
     * give 3, 4 and 5, and sends the new ones in a single upload request.
     */
    @Override
    public void addImages(List<Image> images) {
        int answerIndex = 1;
        if (!answers.isEmpty()) {
            answerIndex = answers.get(answers.size() - 1).getImageIndex() + 1;
        }

        ArrayList<TestUploadImageParcel> s3Test = new ArrayList<>();

        for (Image img : images) {
            TestUploadImageParcel upload = new TestUploadImageParcel();

            upload.setTestId(attempt.getTestId());
            upload.setAttemptId(attempt.getAttemptId());
            upload.setImageName(img.name);
            upload.setLocalImagePath(img.path);
            upload.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
            upload.setUploadProgress(0);

            upload.setImageIndex(answerIndex++);
            upload.setContentType(FileUtils.getMimeType(new File(img.path)));

            // A parcel equal to one already present goes neither into the list nor into the
            // request, though its number is still used up.
            if (!answers.contains(upload)) {
                s3Test.add(upload);
                answers.add(upload);
            }
        }

        Collections.sort(answers, new TestUploadImageParcel.IndexAscComparator());
        adapter.notifyDataSetChanged();

        updateEmptyTextVisibility();

        // The request is sent even when every image was already present, in which case its list is
        // empty.
        Intent uploadIntent = new Intent("com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("test", s3Test);
        uploadIntent.putExtras(bundle);
        sendLocalBroadcast(uploadIntent);
    }

    /**
     * All requests go through the local broadcast manager, so only receivers in this process see
     * them.
     */
    private void sendLocalBroadcast(Intent uploadIntent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(uploadIntent);
    }

    /**
     * Redraws the grid and the empty state from the list as it stands, without changing it.
     */
    @Override
    public void refreshImages() {
        adapter.notifyDataSetChanged();
        updateEmptyTextVisibility();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Resets the item to ACTIVE at zero progress, redraws only its cell and sends it alone for
     * upload again.
     */
    @Override
    public void onRetryClick(final TestUploadImageParcel parcel) {
        Log.d(TAG, "onRetry");
        parcel.setUploadProgress(0);
        parcel.setUploadStatus(AppConstants.FileUploadStatus.ACTIVE);
        adapter.notifyItemChanged(answers.indexOf(parcel));

        ArrayList<TestUploadImageParcel> s3Test = new ArrayList<>();
        s3Test.add(parcel);

        Intent uploadIntent = new Intent("com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("test", s3Test);
        uploadIntent.putExtras(bundle);
        sendLocalBroadcast(uploadIntent);
    }

    /**
     * The preview gets the item's position together with the live list itself.
     */
    @Override
    public void onImageClick(TestUploadImageParcel parcel) {
        callback.openPreview(answers.indexOf(parcel), answers);
    }

    /**
     * The item leaves the list at once. The redraw, the delete request carrying the parcel under
     * test_url and the empty-state update are posted to the handler and run after the current call
     * returns.
     */
    @Override
    public void onImageUnavailable(final TestUploadImageParcel parcel) {
        answers.remove(parcel);

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

                Intent deleteIntent = new Intent("com.norsanix.tests.action.DELETE_ANSWER_IMAGE");
                deleteIntent.putExtra("test_url", parcel);
                sendLocalBroadcast(deleteIntent);


                updateEmptyTextVisibility();
            }
        });
    }
}
