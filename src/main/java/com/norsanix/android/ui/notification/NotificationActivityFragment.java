/*
 * Shows the user's notifications in a paged list and sends each tap to the matching screen or to a
 * message dialog. All data moves through local broadcasts. The fragment sends requests such as
 * GET_NOTIFICATION, MARK_SEEN and GET_ATTEMPT_DETAIL. Its one receiver, registered from onStart to
 * onStop, merges pages and push notifications into notificationList, removes entries once their
 * seen state is confirmed, and opens a test attempt detail when that reply arrives.
 * notificationList, listOffset and the paging flags are shared by the receiver, the tap handler
 * and the scroll listener.
 */
package com.norsanix.android.ui.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.content.ContentNotificationData;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.ObjectiveQuestion;
import com.norsanix.android.parcels.content.QuestionCategoryParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.android.ui.common.DividerItemDecoration;
import com.norsanix.android.ui.content.CmdsTestDetailActivity;
import com.norsanix.android.ui.content.NotesActivity;
import com.norsanix.android.ui.content.TestsActivity;
import com.norsanix.android.ui.crm.MyLeadsActivity;
import com.norsanix.android.ui.instaLearn.InstaHelpActivity;
import com.norsanix.android.ui.session.MySessionActivity;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NotificationActivityFragment extends Fragment
  implements NotificationListAdaptor.OnNotificationClickListener
{
  private static final String TAG = NotificationActivityFragment.class
    .getSimpleName();
  /**
   * Set in onAttach, which runs before onCreate, so the progress dialog and every sendBroadcast
   * call get a non-null context.
   */
  private Context context;
  private ProgressBar loadingBar;
  private RecyclerView recyclerView;
  private TextView emptyView;
  private NotificationListAdaptor notificationAdaptor;
  /**
   * Filled with its actions in onCreate and used each time the receiver is registered in onStart.
   */
  private IntentFilter filter = new IntentFilter();
  private List<NotificationParcel> notificationList = new ArrayList<>();
  private LinearLayoutManager layoutManager;
  private Tracker tracker;
  /**
   * Start index for the next page request; set to the list size after each page merge, e.g. 20
   * after the first page of 20.
   */
  private int listOffset = 0;
  private int pageLimit = 20;
  private NotificationParcel selectedNotification;
  private UserParcel userParcel;
  
  /**
   * Registered only between onStart and onStop, so replies that arrive while the fragment is
   * stopped are not seen here.
   */
  private BroadcastReceiver notificationReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      if (intent == null) {
        return;
      }
      if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST"))
      {
        Log.d(NotificationActivityFragment.TAG, "onReceive: NOTIFY_NOTIFICATION_LIST");
        setLoading(false);
        // Merges the page into the current list rather than replacing it, so repeated first-page
        // fetches on each resume do not duplicate entries; duplicates are found through
        // NotificationParcel equality.
        ArrayList<NotificationParcel> received = intent.getExtras().getParcelableArrayList("notifications");
        for (NotificationParcel notification : received) {
          if (-1 == notificationList.indexOf(notification)) {
            notificationList.add(notification);
          }
        }
        if (notificationList.isEmpty())
        {
          setListVisible(false);
          emptyView.setText(R.string.no_notification_description);
          setEmptyViewVisible(true);
        }
        else
        {
          setEmptyViewVisible(false);
          setListVisible(true);
          // Sorts after the merge because later pages are appended at the end and must be ordered
          // with the entries already shown.
          Collections.sort(notificationList, new NotificationParcel.NotificationParcelComparator());
          notificationAdaptor.notifyDataSetChanged();
          listOffset = notificationList.size();
        }
        notificationAdaptor.notifyDataSetChanged();
      }
      else if ("com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST_FAILURE".equals(intent.getAction()))
      {
        setLoading(false);
        // Lets the scroll listener unblock paging so that the next scroll near the end retries the
        // page request.
        pageRequestFailed = true;
        if (notificationList.isEmpty())
        {
          setListVisible(false);
          emptyView.setText(R.string.network_error);
          setEmptyViewVisible(true);
        }
      }
      else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION"))
      {
        Log.d(NotificationActivityFragment.TAG, "onReceive: NOTIFY_GCM_NOTIFICATION");
        NotificationParcel notification = (NotificationParcel)intent.getExtras().getParcelable("notifications");
        // Teacher acceptance pushes are never listed. A new push goes on top without sorting; when
        // the list was empty, updateEmptyState swaps the empty view for the list.
        if ((!NotificationConstants.NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_TEACHER.equals(notification.getNotificationEntityType())) && (-1 == notificationList.indexOf(notification)))
        {
          if (notificationList.isEmpty())
          {
            notificationList.add(notification);
            updateEmptyState();
          }
          else
          {
            notificationList.add(0, notification);
          }
          notificationAdaptor.notifyDataSetChanged();
        }
      }
      else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_MARK_SEEN"))
      {
        Log.d(NotificationActivityFragment.TAG, "onReceive: NOTIFY_MARK_SEEN");
        String notificationId = intent.getExtras().getString("notificationId");
        // Builds a parcel that carries only the id, for use as a lookup key; the match depends on
        // NotificationParcel equality accepting it.
        NotificationParcel notification = new NotificationParcel();
        notification.setNotificationId(notificationId);
        int i = notificationList.indexOf(notification);
        if (-1 != i)
        {
          Log.d(NotificationActivityFragment.TAG, "NOTIFY_MARK_SEEN index: " + i);
          // The confirmed seen notification leaves the list, and the empty view is shown if it was
          // the last one.
          notificationList.remove(i);
          updateEmptyState();
          notificationAdaptor.notifyDataSetChanged();
        }
      }
      else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.NOTIFY_GET_USER_PROFILE"))
      {
        // Replaces the user passed in the arguments with the profile returned for the
        // GET_USER_PROFILE request sent in onStart.
        userParcel = ((UserParcel)intent.getExtras().getParcelable("user_data"));
      }
      else if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS".equals(intent.getAction()))
      {
        // Dismisses the dialog and cancels its delayed show, so a reply within 200 ms never shows
        // the dialog at all.
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        handler.removeCallbacks(attemptDetailTimeout);
        attemptDetailPending = false;
        TestAttemptParcel attempt = (TestAttemptParcel)intent.getExtras().getParcelable("test");
        // An attempt that is already evaluated for content marked ATTEMPTED gets an error, and its
        // notification is removed; otherwise the detail screen opens with the fetched attempt.
        if ((ContentConstants.AttemptState.EVALUATE_COMPLETE.toString().equals(attempt.getAttemptState())) && (ContentConstants.ContentStatus.ATTEMPTED.equals(contentParcel.getContentStatus())))
        {
          showAlreadyEvaluatedError();
        }
        else
        {
          showCmdsTestDetail(contentParcel, attempt);
        }
      }
      else if ("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE".equals(intent.getAction()))
      {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        handler.removeCallbacks(attemptDetailTimeout);
        attemptDetailPending = false;
        showNetworkError();
      }
    }
  };
  private ProgressDialog progressDialog;
  private Handler handler;
  /**
   * Posted with a 200 ms delay by scheduleAttemptDetailTimeout and removed when the attempt reply
   * arrives or in onStop.
   */
  private Runnable attemptDetailTimeout = new Runnable()
  {
    public void run()
    {
      progressDialog.show();
    }
  };
  private NotificationInteractionListener interactionListener;
  private ContentParcel contentParcel;
  /**
   * True from the moment the attempt detail is requested until a success or failure reply comes.
   * It stays set across onStop so that onStart can ask again.
   */
  private boolean attemptDetailPending = false;
  private boolean pageRequestFailed = false;

  
  /**
   * Stores the user under "user_data", which onCreate reads back from the arguments.
   */
  public static Fragment newInstance(UserParcel user)
  {
    NotificationActivityFragment fragment = new NotificationActivityFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("user_data", user);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      userParcel = ((UserParcel)getArguments().getParcelable("user_data"));
    }
    filter.addAction("com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST");
    filter.addAction("com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST_FAILURE");
    filter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");
    filter.addAction("com.norsanix.notification.action.NOTIFY_MARK_SEEN");
    filter.addAction("com.norsanix.authentication.action.NOTIFY_GET_USER_PROFILE");
    filter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE");
    filter.addAction("com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS");
    tracker = BaseApp.getTracker();
    interactionListener = new NotificationInteractionListener();

    // Non-cancelable, so the spinner stays up until a reply or onStop dismisses it.
    progressDialog = new ProgressDialog(context);
    progressDialog.setIndeterminate(true);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);
    progressDialog.setMessage(getString(R.string.wait_message_test_description));

    handler = new Handler();
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d(TAG, "onSaveInstanceState");
    // Saves the current userParcel, which may already be the profile delivered by broadcast, not
    // the one from the arguments.
    outState.putParcelable("user_data", userParcel);
  }

  @Override public void onAttach(Activity activity) {
    Log.d(TAG, "onAttach");
    super.onAttach(activity);
    context = activity;
    // Built here, before any view exists, so onViewCreated can attach it; the receiver changes
    // notificationList and then calls notifyDataSetChanged on this adaptor.
    notificationAdaptor = new NotificationListAdaptor(activity, notificationList);
    notificationAdaptor.setClickListener(this);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreateView");
    return inflater.inflate(R.layout.fragment_notification, container, false);
  }
  
  public void onStart()
  {
    Log.d(TAG, "onStart");
    super.onStart();
    // The receiver is registered before the profile request is sent, so the reply to that request
    // can reach it.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, filter);
    sendBroadcast(new Intent("com.norsanix.authentication.action.GET_USER_PROFILE"));
    // A reply that came while the fragment was stopped was missed by the unregistered receiver, so
    // the attempt detail request is sent again.
    if (attemptDetailPending) {
      fetchAttemptDetail(contentParcel);
    }
  }
  
  public void onResume()
  {
    Log.d(TAG, "onResume");
    super.onResume();
    sendBroadcast(new Intent("com.norsanix.notification.action.CLEAR_STANDARD_NOTIFICATION"));
    // Asks for the first page of 20 on every resume; the receiver merges the result with what is
    // already loaded.
    fetchNotifications();
    // The spinner replaces the list only while nothing has been loaded; otherwise the old entries
    // stay visible until the reply comes.
    if (notificationList.isEmpty())
    {
      setListVisible(false);
      setLoading(true);
      setEmptyViewVisible(false);
    }
  }
  
  private void fetchMoreNotifications()
  {
    // Sends nothing while the list is empty, since the first page comes from fetchNotifications.
    // The limit sent is pageLimit + listOffset - 1, e.g. start 20 and limit 39 when listOffset is
    // 20.
    if (!notificationList.isEmpty())
    {
      Intent intent = new Intent("com.norsanix.notification.action.GET_NOTIFICATION");
      Bundle bundle = new Bundle();
      bundle.putInt("start", listOffset);
      bundle.putInt("limit", pageLimit + listOffset - 1);
      intent.putExtras(bundle);
      sendBroadcast(intent);
    }
  }
  
  private void fetchNotifications()
  {
    Intent intent = new Intent("com.norsanix.notification.action.GET_NOTIFICATION");
    Bundle bundle = new Bundle();
    bundle.putInt("start", 0);
    bundle.putInt("limit", 20);
    intent.putExtras(bundle);
    sendBroadcast(intent);
  }
  
  private void sendBroadcast(Intent intent)
  {
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
  
  /**
   * Fades the loading bar on API 13 and up. Before the fade, visibility is set so that a fade-in
   * can be seen; the end listener sets it again to hide the bar after a fade-out. The duration
   * falls back to 200 ms when the fragment is not added, because context resources are read only
   * when it is.
   */
  public void setLoading(final boolean loading) {
    int shortAnimTime;
    if (Build.VERSION.SDK_INT >= 13) {
      if (isAdded()) {
        shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
      } else {
        shortAnimTime = 200;
      }
      loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
      loadingBar.animate().setDuration(shortAnimTime).alpha(loading ? 1.0F : 0.0F)
        .setListener(new AnimatorListenerAdapter()
      {
        public void onAnimationEnd(Animator animation) {
          loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
      });
    } else {
      loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
  }
  
  public void onStop()
  {
    Log.d(TAG, "onStop");
    super.onStop();
    // Unregisters, drops a pending delayed dialog show and dismisses a showing dialog, so none of
    // them outlives the visible fragment.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
    handler.removeCallbacks(attemptDetailTimeout);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    Log.d(TAG, "onViewCreated");
    recyclerView = ((RecyclerView)view.findViewById(R.id.notification_recycler_view));
    emptyView = ((TextView)view.findViewById(R.id.noNewNotification));
    loadingBar = ((ProgressBar)view.findViewById(R.id.testsLoadingBar));
    layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(notificationAdaptor);
    recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    recyclerView.addOnScrollListener(scrollListener);
  }

  private void setListVisible(boolean isVisble) {
    recyclerView.setVisibility(isVisble ? View.VISIBLE : View.GONE);
  }
  
  private void setEmptyViewVisible(boolean isVisble) {
    emptyView.setVisibility(isVisble ? View.VISIBLE : View.GONE);
  }
  
  private void showAlreadyEvaluatedError() {
    // Removes the tapped notification, because its attempt can no longer be evaluated.
    notificationList.remove(selectedNotification);
    notificationAdaptor.notifyDataSetChanged();
    Snackbar.make(recyclerView, R.string.already_eval_error, Snackbar.LENGTH_LONG).show();
  }
  
  private void showNetworkError() {
    Snackbar.make(recyclerView, R.string.error, Snackbar.LENGTH_SHORT).show();
  }
  
  private void updateEmptyState()
  {
    if (notificationList.isEmpty())
    {
      setListVisible(false);
      emptyView.setText(R.string.no_notification_description);
      setEmptyViewVisible(true);
    }
    else
    {
      setListVisible(true);
      setEmptyViewVisible(false);
    }
  }
  
  /**
   * Logs an analytics event whose action is the entity type plus "_SEEN" and whose label is the
   * entity id. It then routes by entity type. Most branches call markSeen at once; dialog branches
   * mark seen on dismiss; the default branch does nothing and leaves the notification unseen.
   */
  @Override
  public void onNotificationClick(NotificationParcel notification)
  {
    selectedNotification = notification;
    tracker.send(new HitBuilders.EventBuilder()
      .setCategory("NOTIFICATIONS_WINDOW").setAction(selectedNotification.getNotificationEntityType() + "_SEEN")
      .setLabel(Long.toString(notification.getNotificationEntityId().longValue()))
      .setCustomDimension(2, new Date().toString())
      .build());
    switch (selectedNotification.getNotificationEntityType()) {
      case TRIAL_SESSION_SCHEDULE:
      case TRIAL_SESSION_SCHEDULE_BY_SC:
      case SUBSCRIPTION_SESSION_SCHEDULE:
      case SUBSCRIPTION_SESSION_SCHEDULE_BY_SC:
      case SUBSCRIPTION_SESSION_REQUEST_ACCEPTED:
        openMySessions();
        markSeen();
        break;

      case TRIAL_SESSION_CANCEL_BY_STUDENT:
      case TRIAL_SESSION_CANCEL_BY_TEACHER:
      case TRIAL_SESSION_CANCEL_BY_SC:
      case SUBSCRIPTION_SESSION_CANCEL_BY_STUDENT:
      case SUBSCRIPTION_SESSION_CANCEL_BY_TEACHER:
      case SUBSCRIPTION_SESSION_CANCEL_BY_SC:
      case SUBSCRIPTION_SESSION_REQUEST_REJECTED:
      case LOOSE_SESSION_SCHEDULE_BY_SC:
      case LOOSE_SESSION_SCHEDULE:
      case LOOSE_SESSION_SCHEDULE_BY_TEACHER:
      case LOOSE_SESSION_CANCEL_BY_SC:
      case LOOSE_SESSION_CANCEL_BY_TEACHER:
      case LOOSE_SESSION_CANCEL_BY_STUDENT:
        showMessageDialog();
        break;

      case SUBSCRIPTION_REQUEST_EXPIRY_REMINDER:
      case SUBSCRIPTION_REQUEST_CANCELLED:
      case SUBSCRIPTION_REQUEST_REJECTED:
      case SUBSCRIPTION_REQUEST_ACCEPTED:
      case SUBSCRIPTION_REQUEST_CREATED:
      case SUBSCRIPTION_REQUEST_EXPIRED:
        // Only the TEACHER role goes to the subscription list and is marked seen at once; other
        // roles see a dialog that marks seen on dismiss.
        if ("TEACHER".equals(UserRole.getRole())) {
          openSubscriptionList();
          markSeen();
        } else {
          showMessageDialog();
        }
        break;

      case LMS_TEST_SHARED:
      case LMS_ASSIGNMENT_SHARED:
      case LMS_TEST_REMINDER:
      case LMS_ASSIGNMENT_REMINDER:
        openAssignedTests();
        markSeen();
        break;

      case LMS_NOTES_SHARED:
        openNotes();
        markSeen();
        break;

      // A CMDS test with reference data needs the full attempt, so it is fetched and opened by the
      // receiver when the reply comes. Every other case opens the tests list. markSeen runs right
      // away in all these cases, before any reply.
      case LMS_TEST_ATTEMPTED:
        if (notification.getPayload() != null) {
          ContentNotificationData payload = (ContentNotificationData) notification.getPayload();
          Log.d(TAG, "payload not null: " + payload);
          ContentParcel contentInfo = payload.getContentInfo();
          if ((contentInfo != null) && (ContentConstants.LmsType.CMDS.toString().equals(contentInfo.getLmsType()))) {
            if (null != payload.getReferenceData()) {
              contentParcel = contentInfo;
              fetchAttemptDetail(contentParcel);
            } else {
              openTestsList();
            }
          } else {
            openTestsList();
          }
        } else {
          Log.d(TAG, "payload null: ");
          openTestsList();
        }
        markSeen();
        break;

      // Unlike LMS_TEST_ATTEMPTED, the attempt comes from the payload's reference data, so the
      // detail opens without a fetch.
      case LMS_TEST_REPORT:
        if (notification.getPayload() != null) {
          ContentNotificationData payload = (ContentNotificationData) notification.getPayload();
          ContentParcel contentInfo = payload.getContentInfo();
          if ((contentInfo != null) && (ContentConstants.LmsType.CMDS.toString().equals(contentInfo.getLmsType())) && (null != payload.getReferenceData())) {
            showCmdsTestDetail(contentInfo, payload.getReferenceData().getCmdsAttempt());
          } else {
            openTestReports();
          }
        } else {
          openTestReports();
        }
        markSeen();
        break;

      case LMS_ASSIGNMENT_REPORT:
        openTestsList();
        markSeen();
        break;

      case ASK_A_DOUBT_BROADCAST:
        openInstaHelp();
        markSeen();
        break;

      case LEAD_REQUEST_CALL_BACK:
        openMyLeads();
        markSeen();
        break;

      case GENERAL:
        showMessageDialog();
        break;

      case ASK_A_DOUBT_ACCEPTANCE_STUDENT:
        showMessageDialog();
        break;

      default:
        break;
    }
  }

  private void openMyLeads() {
    Intent intent = new Intent(getActivity(), MyLeadsActivity.class);
    intent.putExtra("user_data", userParcel);
    startActivity(intent);
  }
  
  /**
   * These three openers start TestsActivity with the user id and an "index" extra: 0 for assigned
   * tests, 1 for the tests list, 2 for reports.
   */
  private void openTestsList() {
    Intent intent = new Intent(getActivity(), TestsActivity.class);
    intent.putExtra("userId", userParcel.getUserId());
    intent.putExtra("index", 1);
    startActivity(intent);
  }
  
  private void openTestReports() {
    Intent intent = new Intent(getActivity(), TestsActivity.class);
    intent.putExtra("userId", userParcel.getUserId());
    intent.putExtra("index", 2);
    startActivity(intent);
  }
  
  private void openNotes() {
    Intent intent = new Intent(getActivity(), NotesActivity.class);
    intent.putExtra("userId", userParcel.getUserId());
    startActivity(intent);
  }
  
  private void openAssignedTests() {
    Intent intent = new Intent(getActivity(), TestsActivity.class);
    intent.putExtra("userId", userParcel.getUserId());
    intent.putExtra("index", 0);
    startActivity(intent);
  }

  private void openInstaHelp() {
    Intent intent = new Intent(getActivity(), InstaHelpActivity.class);
    intent.putExtra("user_data", userParcel);
    intent.putExtra("is_show_accepted", true);
    startActivity(intent);
  }
  
  /**
   * Fills the attempt before opening the detail screen. Each question of each category is matched
   * in attempt.getQuestions() by a key with question, attempt and test ids. Numbering and maximum
   * marks are copied onto the match, and answers, correctness, marks and state are copied back
   * onto the category question. Every category question must have a match.
   */
  private void showCmdsTestDetail(ContentParcel content, TestAttemptParcel attempt)
  {
    List<TestQuestionParcel> questions = attempt.getQuestions();
    int quesAttemptedCount = 0;
    if (attempt.getCategories() != null)
    {
      Iterator<QuestionCategoryParcel> categoryIterator = attempt.getCategories().iterator();
      TestQuestionParcel testQuestionParcel;
      while (categoryIterator.hasNext()){
        for (ObjectiveQuestion question : categoryIterator.next().getQuestions()) {
          testQuestionParcel = new TestQuestionParcel();
          testQuestionParcel.setQuestionId(question.getQuestionId());
          testQuestionParcel.setAttemptId(attempt.getAttemptId());
          testQuestionParcel.setTestId(attempt.getTestId());
          testQuestionParcel = questions.get(questions.indexOf(testQuestionParcel));
          // Counts evaluated questions, e.g. 3 of 5 evaluated gives questionsAttempted "3"; with
          // no categories the count stays "0".
          if (ContentConstants.QuestionAttemptState.EVALUATED.equals(testQuestionParcel.getQuestionAttemptState())) {
            quesAttemptedCount += 1;
          }
          testQuestionParcel.setQuestionNum(question.getQuestionIndex());
          testQuestionParcel.setMaxMarks(question.getMarks().getPositive());
          question.setCorrectAnswers(testQuestionParcel.getCorrectAnswers());
          question.setCorrectness(testQuestionParcel.getCorrectness());
          question.setMarksGiven(testQuestionParcel.getMarksGiven());
          question.setQuestionAttemptState(testQuestionParcel.getQuestionAttemptState());
        }
      }
    }
    content.setQuestionsAttempted(quesAttemptedCount + "");
    // Stamps each uploaded image with this attempt's test and attempt ids.
    Iterator<TestUploadImageParcel> imageIterator = attempt.getImageDetails().iterator();
    while (imageIterator.hasNext())
    {
      TestUploadImageParcel image = imageIterator.next();
      image.setTestId(attempt.getTestId());
      image.setAttemptId(attempt.getAttemptId());
    }
    content.setTimeTakenByStudent(String.valueOf(attempt.getTimeTakenByStudent()));
    startActivity(CmdsTestDetailActivity.createIntent(getActivity(), content, attempt));
  }
  
  private void showMessageDialog() {
    new AlertDialog.Builder(getActivity())
            .setTitle(selectedNotification.getTitle())
            .setCancelable(true)
            .setMessage(selectedNotification.getNotificationMessage())
            .setPositiveButton("Ok", null)
            .setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              public void onDismiss(DialogInterface dialog)
              {
                markSeen();
              }
            })
            .create().show();
  }
  
  private void openMySessions() {
    Intent intent = new Intent(getActivity(), MySessionActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable("user_data", userParcel);
    intent.putExtras(bundle);
    startActivity(intent);
  }
  
  private void openSubscriptionList() {
    interactionListener.startSubscriptionList((Activity)getContext(), userParcel);
  }
  
  /**
   * Marks the notification seen locally so the row redraws at once, then asks for the server
   * update. The NOTIFY_MARK_SEEN reply later removes the entry from the list.
   */
  private void markSeen() {
    selectedNotification.setSeen(true);
    notificationAdaptor.notifyDataSetChanged();
    Intent intent = new Intent("com.norsanix.notification.action.MARK_SEEN");
    Bundle bundle = new Bundle();
    bundle.putString("notificationId", selectedNotification.getNotificationId());
    bundle.putLong("entityId", selectedNotification.getNotificationEntityId().longValue());
    intent.putExtras(bundle);
    sendBroadcast(intent);
  }
  
  private void fetchAttemptDetail(ContentParcel content)
  {
    Intent intent = new Intent("com.norsanix.tests.action.GET_ATTEMPT_DETAIL");
    Bundle bundle = new Bundle();
    bundle.putString("test_id", content.getContentId());
    bundle.putString("attempt_id", content.getAttemptId());
    intent.putExtras(bundle);
    // The pending flag is set before sending, so a stop before the reply lets onStart request it
    // again.
    attemptDetailPending = true;
    sendBroadcast(intent);
    scheduleAttemptDetailTimeout();
  }
  
  // Shows the progress dialog only if the attempt detail has not arrived within 200 ms.
  private void scheduleAttemptDetailTimeout() {
    handler.postDelayed(attemptDetailTimeout, 200);
  }

  // Requests the next page once the list is scrolled near its end.
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    int visibleCount;
    int totalCount;
    int firstVisibleItem;
    // Paging starts blocked with previousTotal 0; the first scroll after the first page of 20 sees
    // 20 > 0, unblocks and records 20.
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 8;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      visibleCount = NotificationActivityFragment.this.recyclerView.getChildCount();
      totalCount = layoutManager.getItemCount();
      firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

      // After each request, paging stays blocked until the count grows again or the request fails.
      // This gives at most one request per page, and none after a page that adds nothing.
      if (loading && (totalCount > previousTotal || pageRequestFailed)) {
        loading = false;
        pageRequestFailed = false;
        previousTotal = totalCount;
      }
      // Fetches when the items left below the screen are within 8 of the first visible position,
      // e.g. 20 items, 7 on screen and first visible 5 give 13 <= 13, so a fetch starts.
      if (!loading && (totalCount - visibleCount) <= (firstVisibleItem + visibleThreshold)) {
        Log.d(TAG, "fetching more elements");
        fetchMoreNotifications();
        loading = true;
      }
    }
  };
}
