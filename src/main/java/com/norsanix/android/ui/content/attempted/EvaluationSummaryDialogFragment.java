/*
 * Shows a dialog that summarizes an evaluated test attempt and submits that evaluation. The caller
 * must pass the test and the attempt through setEvaluationData before the view is created, because
 * onViewCreated reads both. The dialog sums the marks of evaluated questions, shows them as text
 * and as a donut, and lets the user add remarks. Submitting sends an EVALUATE_TEST local
 * broadcast, and a receiver listens for progress, success and failure broadcasts about this
 * attempt to drive a progress dialog and the follow-up alerts.
 */
package com.norsanix.android.ui.content.attempted;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.DisplayUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.android.ui.common.DonutProgress;
import com.norsanix.android.ui.common.PanEditText;
import com.norsanix.student.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

public class EvaluationSummaryDialogFragment extends DialogFragment {
  private static final String TAG = EvaluationSummaryDialogFragment.class.getSimpleName();

  ContentParcel contentParcel;
  TestAttemptParcel attemptParcel;

  /**
   * Set this before submitting, because the success path calls it directly once the success alert
   * is dismissed.
   */
  SubmitEventListener submitListener;
  /**
   * Created in onViewCreated with a range of 0 to 100, so the "content_status" value from each
   * progress broadcast is used as the percentage as it is.
   */
  ProgressDialog progressDialog;

  DonutProgress marksDonut;
  TextView marksObtainedView;
  TextView totalMarksView;
  private Tracker tracker;

  private IntentFilter intentFilter = new IntentFilter();

  @Bind(R.id.test_title)
  TextView mTestTitle;

  @Bind(R.id.donut_marks_layout)
  RelativeLayout marksView;

  @Bind(R.id.input_comments)
  PanEditText remarksInput;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NO_TITLE, 0);
    setCancelable(true);
    // Applies to the host activity's window: the keyboard starts hidden, and the content pans
    // rather than resizes when the keyboard opens.
    getActivity().getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    // Restores the parcels only after recreation. On first creation they must already have been
    // set through setEvaluationData.
    if (savedInstanceState != null) {
      contentParcel = savedInstanceState.getParcelable("test");
      attemptParcel = savedInstanceState.getParcelable("attempt_id");
    }

    // Listens for the three outcome actions. Registering in onCreate and unregistering in
    // onDestroy keeps the receiver active for the fragment's whole life, even while it is stopped.
    intentFilter.addAction("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_FAILURE");
    intentFilter.addAction("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_SUCCESS");
    intentFilter.addAction("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_PROGRESS");

    tracker = BaseApp.getTracker();
    //Register a local broadcast receiver here

    LocalBroadcastManager.getInstance(getContext())
        .registerReceiver(resultReceiver, intentFilter);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // Sets full width and a fixed 600dp height. This happens in onStart because the dialog's
      // window exists by then.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(600f, getContext()));
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.layout_eval_summary, container, false);
    ButterKnife.bind(this, rootView);


    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The marks views sit inside the bound marks layout, so they are looked up after ButterKnife
    // has filled marksView in onCreateView.
    marksDonut = (DonutProgress) marksView.findViewById(R.id.marks_donut);
    marksObtainedView = (TextView) marksView.findViewById(R.id.marks_obtained);
    totalMarksView = (TextView) marksView.findViewById(R.id.total_marks);

    mTestTitle.setText(contentParcel.getContentName());
    // Existing remarks on the attempt pre-fill the input, so a resubmission keeps them unless the
    // user edits them.
    if (!TextUtils.isEmpty(attemptParcel.getRemarks())) {
      remarksInput.setText(attemptParcel.getRemarks());
    }

    totalMarksView.setText(DisplayUtils.fmtFloat(attemptParcel.getTotalMarks()));

    // Only questions in the EVALUATED state count. For example, evaluated questions given 2.5 and
    // 1, plus one unevaluated question, give 3.5.
    float marksObtained = 0;
    for (TestQuestionParcel question : attemptParcel.getQuestions()) {
      //Ensure the question is already evaluated
      if (ContentConstants.QuestionAttemptState.EVALUATED.equals(question.getQuestionAttemptState())) {
        marksObtained += question.getMarksGiven();
      }
    }

    // FLOOR with at most two decimals truncates instead of rounding: 3.456 shows as "3.45" and 3.0
    // shows as "3".
    DecimalFormat df = new DecimalFormat("#.##");
    df.setRoundingMode(RoundingMode.FLOOR);
    Log.d(TAG, "marksObtained: " + marksObtained);
    marksObtainedView.setText(df.format(marksObtained));
    // Gives the share of total marks as a whole percentage, and the int cast drops the fraction.
    // For example, 3.5 of 10 gives 35, and 3.456 of 10 gives 34.56, which becomes 34.
    int donutProgress = (int) ((marksObtained / attemptParcel.getTotalMarks()) * 100);
    Log.d(TAG, "donutProgress: " + donutProgress);

    marksDonut.setProgressWithAnimation(donutProgress);

    progressDialog = new ProgressDialog(getContext());
    progressDialog.setIndeterminate(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // Not cancelable, so it stays on screen until a success or failure broadcast for this attempt
    // dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.setTitle("Saving...");
    progressDialog.setMessage(getString(R.string.submit_evaluation_waiting));
    progressDialog.setMax(100);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("test", contentParcel);
    outState.putParcelable("attempt_id", attemptParcel);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    LocalBroadcastManager.getInstance(getContext())
        .unregisterReceiver(resultReceiver);
  }

  /**
   * Must be called before the dialog's view is created, because onViewCreated and the receiver
   * read both parcels. onSaveInstanceState keeps them after that.
   */
  public void setEvaluationData(ContentParcel contentParcel, TestAttemptParcel attemptParcel) {
    this.contentParcel = contentParcel;
    this.attemptParcel = attemptParcel;
  }

  public void setSubmitEventListener(SubmitEventListener listener) {
    this.submitListener = listener;
  }

  @OnClick(R.id.close_view)
  public void onClose() {
    Log.vf(TAG, "::onClose::");

    AppUtils.hideKeyboard(getContext(), remarksInput);
    dismiss();
  }

  /**
   * Each branch compares the "attempt_id" extra with this dialog's attempt, so broadcasts about
   * other attempts are ignored.
   */
  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String intentAction = intent.getAction();
      if (null != intent.getAction()) {
        Log.d(TAG, "onReceive: " + intent.getAction());

        // Failure and success both close the progress dialog first and then show the matching
        // alert.
        if ("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_FAILURE".equals(intentAction)) {
          String attemptId = intent.getExtras().getString("attempt_id");
          if (attemptParcel.getAttemptId().equals(attemptId)) {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            showSubmitError();
          }
        }
        else if ("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_SUCCESS".equals(intentAction)) {
          String attemptId = intent.getExtras().getString("attempt_id");
          if (attemptParcel.getAttemptId().equals(attemptId)) {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            showSubmitSuccess();
          }
        }
        else if ("com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_PROGRESS".equals(intentAction)) {
          Bundle bundle = intent.getExtras();
          String attemptId = bundle.getString("attempt_id");
          if (attemptParcel.getAttemptId().equals(attemptId)) {
            int status = bundle.getInt("content_status");
            Log.d(TAG, "notifyEvalSubmitProg: " + status);
            progressDialog.setProgress(status);
          }
        }
      }
    }
  };

  @OnClick(R.id.eval_button)
  public void onSubmitEvalClick() {
    Log.vf(TAG, "::onSubmitEvalClick::");

    AppUtils.hideKeyboard(getActivity(), remarksInput);
    // Logs the submit choice, with the test name as label and the current time string in custom
    // dimension 2, before the confirmation appears.
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("ATTEMPTED_TEST_WINDOW")
        .setAction("EVALUATION_SUMMARY_SUBMIT_SELECTED")
        .setLabel(contentParcel.getContentName())
        .setCustomDimension(2, new Date ().toString())
        .build());

    // Nothing is sent until the user confirms. Choosing "yes" shows the progress dialog and then
    // broadcasts the request.
    new AlertDialog.Builder(getContext())
        .setMessage(R.string.are_you_sure)
        .setNegativeButton(R.string.no, null)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            progressDialog.show();
            submitEvaluation();
          }
        })
        .create().show();

  }

  /**
   * Packs the test id, the attempt id and, only when not empty, the typed remarks under the
   * "index" key into an EVALUATE_TEST broadcast. The outcome comes back later through
   * resultReceiver.
   */
  private void submitEvaluation() {
    String remarks = remarksInput.getText().toString();
    Intent intent = new Intent("com.norsanix.tests.action.EVALUATE_TEST");
    Bundle b = new Bundle();
    b.putString("test_id", attemptParcel.getTestId());
    b.putString("attempt_id", attemptParcel.getAttemptId());
    if (!TextUtils.isEmpty(remarks)) {
      b.putString("index", remarks);
    }
    intent.putExtras(b);
    broadcastIntent(intent);
  }

  private void showSubmitSuccess() {
    // The deletion broadcast and the listener call run when this alert is dismissed by any route,
    // not when it is shown.
    new AlertDialog.Builder(getContext()).setTitle(R.string.add_contact_success)
        .setMessage(R.string.test_eval_submit_success)
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            Intent globalIntent = new Intent("com.norsanix.tests.action.DELETE_CONTENT_DATA");
            globalIntent.putExtra("attempt_id", attemptParcel.getAttemptId());

            broadcastIntent(globalIntent);

            submitListener.onEvaluationSubmitted();
          }
        })
        .setPositiveButton(R.string.button_ok, null)
        .create().show();
  }

  private void broadcastIntent(Intent intent) {
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  /**
   * Offers a retry. Choosing "yes" reopens the progress dialog at 0, records a retry event and
   * resends the request with the current remarks; choosing "no" leaves the summary open for
   * editing or closing.
   */
  private void showSubmitError() {
    new AlertDialog.Builder(getContext())
        .setTitle(R.string.oops)
        .setMessage(R.string.eval_submit_error)
        .setNegativeButton(R.string.no, null)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            progressDialog.show();
            progressDialog.setProgress(0);
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ATTEMPTED_TEST_WINDOW")
                .setAction("EVALUATION_SUMMARY_SUBMIT_RETRY_SELECTED")
                .setLabel(contentParcel.getContentName())
                .setCustomDimension(2, new Date ().toString())
                .build());
            submitEvaluation();
          }
        }).create().show();
  }

  public interface SubmitEventListener {
    void onEvaluationSubmitted();
  }
}
