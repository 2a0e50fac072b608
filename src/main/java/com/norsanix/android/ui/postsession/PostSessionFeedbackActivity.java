/*
 * Collects a student's rating of a finished session and of its teacher, then submits both and
 * waits for result broadcasts. onCreate reads the SessionParcel extra, builds view models from it
 * and from string arrays, and binds them to the two feedback views. submitFeedback validates both
 * ratings, packs them into parcels and sends one local broadcast. The receiver, registered only
 * between onStart and onStop, counts success actions; at two it shows a success message and
 * finishes the activity after one second. A failure action dismisses progress and shows an error
 * dialog instead.
 */
package com.norsanix.android.ui.postsession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.session.SessionFeedbackParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.parcels.session.TeacherFeedbackParcel;
import com.norsanix.android.reporting.GoogleSessionsAnalyticsTracker;
import com.norsanix.android.ui.base.BaseActivity;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostSessionFeedbackActivity extends BaseActivity implements View.OnClickListener {

  // Number of success broadcasts received; both session and teacher feedback must succeed.
  int submitCount = 0;

  public static final String TAG = PostSessionFeedbackActivity.class.getSimpleName();

  IntentFilter intentFilter;
  SessionParcel sessionParcel;
  LocalBroadcastManager localBroadcastManager;

  SessionFeedbackView feedbackView;

  TeacherFeedbackView teacherFeedbackView;

  Button submitButton;

  Handler handler;

  private Runnable dismissRunnable;

  ISessionAnalyticsTracker analyticsTracker;

  /**
   * The "session" key here is the same key readExtras reads back in onCreate.
   */
  public static Intent createIntent(Context context, SessionParcel session){
    Intent intent = new Intent(context, PostSessionFeedbackActivity.class);
    intent.putExtra("session", session);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_feedback);
    feedbackView = (SessionFeedbackView) ButterKnife.findById(this, R.id.view_session_feedback);
    teacherFeedbackView = (TeacherFeedbackView) ButterKnife.findById(this, R.id.view_teacher_feedback);
    submitButton = (Button) ButterKnife.findById(this, R.id.btn_submit_feedback);
    submitButton.setOnClickListener(this);

    analyticsTracker = new GoogleSessionsAnalyticsTracker(BaseApp.getTracker());
    analyticsTracker.setCategory("SESSION");

    // Must come before buildSessionViewModel and buildTeacherViewModel, which both read
    // sessionParcel.
    readExtras(getIntent().getExtras());


    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    // Two success actions and one failure action; the receiver maps them to flows 0, 1 and 2.
    intentFilter = new IntentFilter();
    intentFilter.addAction("com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_SUCCESS");
    intentFilter.addAction("com.norsanix.session.action.NOTIFY_TEACHER_RATING_FROM_STUDENT_SUCCESS");
    intentFilter.addAction("com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_FAILURE");

    SessionFeedbackViewModel sessionModel = buildSessionViewModel();
    feedbackView.setModel(sessionModel);
    TeacherFeedbackViewModel teacherViewModel = buildTeacherViewModel();
    teacherFeedbackView.setModel(teacherViewModel);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // LocalBroadcastManager does not hold broadcasts for unregistered receivers, so results sent
    // while the activity is stopped are not seen here.
    localBroadcastManager.registerReceiver(feedbackReceiver, intentFilter);
  }

  @Override
  protected void onStop() {
    super.onStop();
    localBroadcastManager.unregisterReceiver(feedbackReceiver);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // handler and dismissRunnable stay null until the second success arrives; removing the
    // callback stops finish() from running on a destroyed activity.
    if(handler != null && dismissRunnable != null){
      handler.removeCallbacks(dismissRunnable);
    }
  }

  BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.vf(TAG, "onReceive action: %s", action);

      // Any action outside the three cases leaves flow at -1, which the second switch ignores.
      int flow = -1;
      switch (action){
        case "com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_SUCCESS":
          flow = 0;
          break;
        case "com.norsanix.session.action.NOTIFY_TEACHER_RATING_FROM_STUDENT_SUCCESS":
          flow = 1;
          break;
        case "com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_FAILURE":
          flow = 2;
          break;
      }

      switch (flow){
        case 0:
        case 1:
          // Both success actions add to one counter; for example one session success plus one
          // teacher rating success gives 2 and completes the submit.
          submitCount ++;
          if(submitCount == 2) {
            showCancellableProgress(getString(R.string.feedback_submit_success));
            handler = new Handler();
            dismissRunnable = new Runnable() {
              @Override
              public void run() {
                dismissProgress();
                finish();
              }
            };
            // After 1000 ms the progress is dismissed and the activity finishes; onDestroy cancels
            // this if the activity goes first.
            handler.postDelayed(dismissRunnable, 1000L);
            analyticsTracker.feedbackSubmitSuccess();
          }
          break;
        case 2:
          dismissProgress();
          showMessageDialog(getString(R.string.feedback_submit_failure));
          analyticsTracker.feedbackSubmitFailure();
          break;
      }
    }
  };

  private void readExtras(Bundle bundle){
    sessionParcel = bundle.getParcelable("session");
  }

  private SessionFeedbackViewModel buildSessionViewModel(){
    String[] reasons = getResources().getStringArray(R.array.feedback_session_reasons);
    String[] ratingTexts = getResources().getStringArray(R.array.feedback_session_rating);
    SessionFeedbackViewModel model = new SessionFeedbackViewModel(sessionParcel.getTopic(),
        sessionParcel.getSubject(), Arrays.asList(reasons), buildRatingRows(ratingTexts));
    return model;
  }

  /**
   * Every row starts with the logo drawable; SessionFeedbackView replaces it with a per-position
   * icon when it builds the rows.
   */
  private List<SessionFeedbackRatingRowViewModel> buildRatingRows(String[] ratingTexts){
    List<SessionFeedbackRatingRowViewModel> ratingViewModels = new ArrayList<>();
    for (String ratingText : ratingTexts) {
      ratingViewModels.add(new SessionFeedbackRatingRowViewModel(R.drawable.logo, ratingText));
    }

    return ratingViewModels;
  }

  private TeacherFeedbackViewModel buildTeacherViewModel(){
    TeacherRatingViewModel profileViewModel = new TeacherRatingViewModel(sessionParcel.getParticipantName(),
        sessionParcel.getParticipantProfilePicUrl());
    String[] reasons = getResources().getStringArray(R.array.feedback_teacher_reasons);

    return new TeacherFeedbackViewModel(Arrays.asList(reasons), profileViewModel);
  }

  public void submitFeedback(){

    // Session feedback
    int sessionFeedbackRating = feedbackView.getRating();
    // getRating returns -1 when no rating row is selected.
    if(sessionFeedbackRating == -1){
      Snackbar.make(feedbackView, R.string.error_session_feedback_needed, Snackbar.LENGTH_SHORT)
          .show();
      return;
    }

    // SessionFeedbackView maps the top row to 5, so only the top rating may be sent without a
    // reason; 1 to 4 need one picked from the spinner.
    if(sessionFeedbackRating < 5 && feedbackView.getReasons().isEmpty()) {
      Snackbar.make(feedbackView, R.string.error_session_feedback_reason_needed, Snackbar.LENGTH_LONG)
          .show();
      return;
    }

    // Teacher feedback
    int teacherFeedbackRating = teacherFeedbackView.getRating();
    if(teacherFeedbackRating == -1) {
      Snackbar.make(teacherFeedbackView, R.string.error_teacher_feedback_needed, Snackbar.LENGTH_SHORT)
          .show();
      return;
    }

    // Teacher ratings of 4 or 5 need no reason; anything lower does.
    if(teacherFeedbackRating < 4 && teacherFeedbackView.getReasons().isEmpty()) {
      Snackbar.make(feedbackView, R.string.error_teacher_feedback_reason_needed, Snackbar.LENGTH_LONG)
          .show();
      return;
    }

    List<String> sessionFeedbackReasons = feedbackView.getReasons();
    String sessionFeedbackComment = feedbackView.getComment();
    Log.vf(TAG, "Session feedback. Rating: %d, Reasons: %s, Comment: %s",
        sessionFeedbackRating, sessionFeedbackReasons, sessionFeedbackComment);

    List<String> teacherFeedbackReasons = teacherFeedbackView.getReasons();
    String teacherFeedbackComment = teacherFeedbackView.getComment();
    Log.vf(TAG, "Teacher feedback. Rating: %d, Reasons: %s, Comment: %s",
        teacherFeedbackRating, teacherFeedbackReasons, teacherFeedbackComment);

    SessionFeedbackParcel sessionFeedbackParcel = new SessionFeedbackParcel(sessionParcel.getSessionId());
    sessionFeedbackParcel.setComment(sessionFeedbackComment);
    sessionFeedbackParcel.setReasons(sessionFeedbackReasons);
    sessionFeedbackParcel.setRating(sessionFeedbackRating);

    TeacherFeedbackParcel teacherFeedbackParcel = new TeacherFeedbackParcel(sessionParcel.getSessionId());
    teacherFeedbackParcel.setComment(teacherFeedbackComment);
    teacherFeedbackParcel.setReasons(teacherFeedbackReasons);
    teacherFeedbackParcel.setRating(teacherFeedbackRating);

    // This progress stays up until the receiver gets a failure or the second success.
    showProgress(getString(R.string.message_submit_feedback));

    Intent intent = new Intent("com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_STUDENT");
    intent.putExtra("session", sessionParcel);
    intent.putExtra("session_feedback", sessionFeedbackParcel);
    intent.putExtra("teacher_feedback", teacherFeedbackParcel);
    // One broadcast carries the session and both feedback parcels, under keys "session",
    // "session_feedback" and "teacher_feedback".
    localBroadcastManager.sendBroadcast(intent);

    // Resets the count so each submit needs its own two success broadcasts before the activity
    // closes.
    submitCount = 0;
    analyticsTracker.feedbackSubmitInitiated();
  }


  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.btn_submit_feedback:
        submitFeedback();
        break;
    }
  }

}
