/*
 * Runs one objective test attempt on screen. The test, the attempt with its categories and
 * questions, and a time value come from the launching intent or from saved state. The current
 * category's questions are listed in a grid, and the current one is drawn in a WebView that is
 * driven by javascript: calls and calls back through SingleQuesJSInterface. Answer changes are
 * written into the shared ObjectiveQuestion objects and sent as local broadcasts, while a
 * one-second timer shows elapsed or remaining time. Submitting sends a local broadcast, and
 * submitReceiver turns the outcome for this attempt into a retry or success dialog.
 */
package com.norsanix.android.ui.content.objective;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.Gson;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.ObjectiveOption;
import com.norsanix.android.parcels.content.ObjectiveQuestion;
import com.norsanix.android.parcels.content.QuestionCategoryParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.platform.TestEndAlarmReceiver;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Also serves as the grid adapter's callback, so a tap in the question grid arrives in
 * onQuestionSelected.
 */
public class ObjectiveTestActivity extends AppCompatActivity implements IQuestionGridCallback {
    private static final String TAG = ObjectiveTestActivity.class.getSimpleName();

    static {
        // Runs once when the class loads, before this activity inflates any layout, so compat
        // widgets can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ContentParcel contentParcel;
    @Bind(R.id.test_title) TextView testTitleView;
    @Bind(R.id.test_time) TextView testTimeView;
    @Bind(R.id.question_index) TextView questionIndexView;
    @Bind(R.id.question_index_desc) TextView totalQuestionsView;
    @Bind(R.id.main_category_spinner) AppCompatSpinner categorySpinner;
    @Bind(R.id.reset_button) Button resetButton;
    @Bind(R.id.next_button) Button nextButton;
    @Bind(R.id.webView) WebView questionView;
    @Bind(R.id.navigate_option) RelativeLayout queNavView;
    @Bind(R.id.test_timer) TextView gridtestTimerView;
    @Bind(R.id.test_time_title) TextView gridtestTimerTitleView;
    @Bind(R.id.end_test_button) Button endTestButton;
    @Bind(R.id.instruction_button) Button viewInstructionButton;
    @Bind(R.id.category_spinner) AppCompatSpinner gridCategorySpinner;
    @Bind(R.id.question_grid) GridView questionsGridView;
    @Bind(R.id.close_view) ImageView gridCloseView;
    private ProgressDialog progressDialog;

    private TestAttemptParcel attemptParcel;
    /**
     * Either -1, meaning the timer counts up from the attempt's start time, or a wall-clock
     * instant in milliseconds that the timer counts down to.
     */
    private Long endIndex;
    /**
     * Holds only the questions of currentCategory. It is replaced, not changed in place, when the
     * category changes, and the grid adapter is rebuilt around the new list.
     */
    private List<ObjectiveQuestion> questions = new ArrayList<>();
    private IntentFilter intentFilter = new IntentFilter();
    private List<String> categoryNames = new ArrayList<>();
    private String currentCategory = null;
    /**
     * Must be an element of questions so that selection, next and grid updates all act on the same
     * object the attempt holds.
     */
    private ObjectiveQuestion currentQuestion = null;
    private QuestionGridAdaptor questionGridAdapter;
    private CategoryListAdaptor categoryAdapter;
    private SingleQuesJSInterface jsInterface;
    /**
     * Set once the page has finished loading. Until then the interface's drawing calls are dropped
     * and onResume calls setupWebView again.
     */
    private boolean pageLoaded = false;
    /**
     * Set in onDestroy so that runnables already posted by the interface do nothing once the
     * activity is gone.
     */
    private boolean activityDestroyed = false;
    private Gson gson = new Gson();
    // option mapping
    private BiMap<String, String> optionLabels = HashBiMap.create();
    private Tracker tracker;
    private Timer countdownTimer;
    private Handler uiHandler;

    /**
     * The three extras are read back in onCreate under the same keys; an endIndex of -1 selects
     * count-up mode.
     */
    public static Intent createIntent(Context context, ContentParcel contentParcel, TestAttemptParcel attemptParcel,
            Long endIndex) {
        Intent intent = new Intent(context, ObjectiveTestActivity.class);
        intent.putExtra("test", contentParcel);
        intent.putExtra("attempt_id", attemptParcel);
        intent.putExtra("end_index", endIndex);
        return intent;
    }


    /**
     * Order matters here. Views are bound before any listener is set, the attempt must be known
     * before category names and questions are built, and the current question must be chosen
     * before option labels are built. A fresh start needs at least one category with a non-empty
     * question list, since both are read with get(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_objective_test);
        ButterKnife.bind(this);
        activityDestroyed = false;
        // A fresh launch reads the intent. A recreation reads the saved bundle instead, which also
        // restores the question and category the user was on.
        if (savedInstanceState == null) {
            contentParcel = getIntent().getExtras().getParcelable("test");
            attemptParcel = getIntent().getExtras().getParcelable("attempt_id");
            endIndex = getIntent().getExtras().getLong("end_index");
        }
        else {
            contentParcel = savedInstanceState.getParcelable("test");
            attemptParcel = savedInstanceState.getParcelable("attempt_id");
            currentQuestion = savedInstanceState.getParcelable("content_type");
            currentCategory = savedInstanceState.getString("content_status");
            endIndex = savedInstanceState.getLong("end_index");
        }

        tracker = BaseApp.getTracker();
        uiHandler = new Handler();

        viewInstructionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showHelpVideo();
            }
        });
        gridCloseView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideQuestionNav();
            }
        });
        endTestButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showSubmitConfirmation();
            }
        });

        testTimeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // This tracker event and every later one carry the test name as the label and the
                // current time as text in custom dimension 2.
                tracker.send(
                        new HitBuilders.EventBuilder().setCategory("OBJECTIVE_TEST_TAKING_WINDOW")
                                                      .setAction("OBJECTIVE_GRID_NAV_CLICKED")
                                                      .setLabel(contentParcel.getContentName())
                                                      .setCustomDimension(2, new Date().toString())
                                                      .build());

                // The grid overlay becomes visible only when the slide-in animation ends, through
                // animationListener.
                Animation slideInLeft = AnimationUtils.loadAnimation(ObjectiveTestActivity.this,
                        R.anim.anim_slide_in_right);
                slideInLeft.setAnimationListener(animationListener);

                queNavView.startAnimation(slideInLeft);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tracker.send(
                        new HitBuilders.EventBuilder().setCategory("OBJECTIVE_TEST_TAKING_WINDOW")
                                                      .setAction("OBJECTIVE_OPTION_RESET_CLICKED")
                                                      .setLabel(contentParcel.getContentName())
                                                      .setCustomDimension(2, new Date().toString())
                                                      .build());
                // Only an answered question is reset; on an unanswered one the tracker event is
                // still sent but nothing else changes. The grid, the page and the broadcast are
                // all updated so they agree with the cleared answer.
                if ((currentQuestion.getAnswerGiven() != null && !currentQuestion.getAnswerGiven()
                                                                                 .isEmpty())) {
                    currentQuestion.setAnswerGiven(null);
                    currentQuestion.setQuestionAttemptState(
                            ContentConstants.QuestionAttemptState.NOT_ATTEMPTED);
                    questionGridAdapter.notifyDataSetChanged();
                    jsInterface.clearAnswers();
                    broadcastQuestionUpdate(currentQuestion);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("OBJECTIVE_TEST_TAKING_WINDOW")
                                                           .setAction("OBJECTIVE_NEXT_QUESTION_CLICKED")
                                                           .setLabel(contentParcel.getContentName())
                                                           .setCustomDimension(2,
                                                                   new Date().toString())
                                                           .build());
                // On the last question of the category the grid overlay opens instead of
                // advancing. Example: with 10 questions and the tenth shown, idx is 9, which
                // equals 10 - 1. If currentQuestion is not in the list, idx is -1 and the first
                // question is shown.
                final int queSize = questions.size();
                final int idx = questions.indexOf(currentQuestion);
                if (idx == queSize - 1) {
                    queNavView.setVisibility(View.VISIBLE);
                }
                else {
                    showQuestion(questions.get(idx + 1));
                }
            }
        });

        // The progress dialog cannot be cancelled and is shown during submission; only the
        // receiver's outcome handling or onDestroy dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.test_submit_message));
        // Both spinners share one adapter and one listener, so picking a category in either keeps
        // the other in step.
        categoryNames = buildCategoryNames();
        categoryAdapter =
                new CategoryListAdaptor(this, R.layout.row_category_test_view, categoryNames);
        categorySpinner.setAdapter(categoryAdapter);
        gridCategorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(categorySelectedListener);
        gridCategorySpinner.setOnItemSelectedListener(categorySelectedListener);

        // Taken on a fresh start, or when saved state lacked a question or category. The first
        // category's first question is marked selected for the grid.
        if (currentCategory == null || currentQuestion == null) {
            currentCategory = categoryNames.get(0);
            currentQuestion = getQuestionsForCategory(currentCategory).get(0);
            currentQuestion.setSelected(true);
        }
        buildOptionLabels();
        // A restored currentQuestion is an unparceled object, not the one held in the attempt's
        // list. When indexOf finds an equal entry it is swapped for the list's own instance, so
        // answer edits land in the attempt data.
        questions = getQuestionsForCategory(currentCategory);
        int restoredIdx = questions.indexOf(currentQuestion);
        if (restoredIdx >= 0) currentQuestion = questions.get(restoredIdx);
        // These selections later trigger categorySelectedListener, which does nothing because the
        // category already matches currentCategory, so the restored question is kept.
        gridCategorySpinner.setSelection(categoryNames.indexOf(currentCategory));
        categorySpinner.setSelection(categoryNames.indexOf(currentCategory));

        questionGridAdapter = new QuestionGridAdaptor(this, R.layout.item_question_label, questions,
                this);
        questionsGridView.setAdapter(questionGridAdapter);
        testTitleView.setText(contentParcel.getContentName());
        // Shows the question's own index and the size of the current category, for example "4" and
        // "/12".
        questionIndexView.setText(currentQuestion.getQuestionIndex() + "");
        totalQuestionsView.setText("/" + questions.size());

        // The title follows the timer mode used in startCountdown: -1 shows time consumed, and any
        // other value shows time left.
        if (endIndex.equals(-1L)) {
            gridtestTimerTitleView.setText(R.string.time_consumed);
        }
        else {
            gridtestTimerTitleView.setText(R.string.time_left);
        }

        // The interface is created now but only acts once setupWebView has loaded the page. The
        // receiver listens for the three outcome actions until onDestroy.
        jsInterface = new SingleQuesJSInterface(questionView);
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_TEST_ENDED");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE");
        intentFilter.addAction("com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(submitReceiver, intentFilter);
    }

    /**
     * Maps each option's index, as a string, to its label for the current question; the page works
     * with labels and the answer lists hold indices. A BiMap lets optionSelected look up the index
     * from a label, and HashBiMap throws if two options share one label under different indices.
     */
    private void buildOptionLabels() {
        optionLabels.clear();
        for (ObjectiveOption option : currentQuestion.getOptions()) {
            optionLabels.put(String.valueOf(option.getIndex()), option.getLabel());
        }
    }

    /**
     * A new adapter is built because questions now refers to another category's list, not the one
     * the old adapter was created with.
     */
    private void refreshQuestionGrid() {
        questionGridAdapter = new QuestionGridAdaptor(this, R.layout.item_question_label, questions,
                this);
        questionsGridView.setAdapter(questionGridAdapter);
    }

    /**
     * Sent on every answer change, carrying the test id and the whole updated question under the
     * key test.
     */
    private void broadcastQuestionUpdate(ObjectiveQuestion updatedQuestion) {
        Intent intent = new Intent("com.norsanix.tests.action.UPDATE_QUESTION_ATTEMPT");
        Bundle data = new Bundle();
        data.putString("test_id", attemptParcel.getTestId());
        data.putParcelable("test", updatedQuestion);
        intent.putExtras(data);
        broadcastIntent(intent);
    }

    /**
     * Order matters. Selection flags move first so the grid highlights the new question, and
     * labels are rebuilt before drawQuestion so answer indices map to this question's labels. The
     * call also hides the grid overlay and scrolls the page to the top.
     */
    private void showQuestion(ObjectiveQuestion question) {
        currentQuestion.setSelected(false);
        currentQuestion = question;
        currentQuestion.setSelected(true);
        buildOptionLabels();
        questionIndexView.setText(currentQuestion.getQuestionIndex() + "");
        totalQuestionsView.setText("/" + questions.size());
        questionGridAdapter.notifyDataSetChanged();
        jsInterface.drawQuestion(currentQuestion, ContentConstants.QuestionAttemptMode.ATTEMPT);
        queNavView.setVisibility(View.INVISIBLE);
        questionView.scrollTo(0, 0);
    }

    /**
     * The timer runs only while the activity is started. onStop cancels it and each start creates
     * a new one.
     */
    @Override protected void onStart() {
        super.onStart();

        startCountdown();
    }

    @Override protected void onResume() {
        super.onResume();

        // Loads the page only until onPageFinished has set pageLoaded, so returning to the
        // activity does not reload a page that already finished.
        if (!pageLoaded) {
            setupWebView();
        }
    }

    /**
     * Once this flag is set, runnables still queued by the interface skip their work. The progress
     * dialog is dismissed so it is not left attached to a destroyed window.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        optionLabels.clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(submitReceiver);
    }

    /**
     * onPageFinished marks the point where the page can take calls. It sets pageLoaded, sends
     * dimensions and draws whatever currentQuestion is at that moment, so a question chosen before
     * the page loaded is still shown. Load errors are only logged.
     */
    private void setupWebView() {
        questionView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                pageLoaded = true;
                jsInterface.loadDimensions();
                jsInterface.drawQuestion(currentQuestion,
                        ContentConstants.QuestionAttemptMode.ATTEMPT);
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                Log.d(TAG, "errorCode: " + errorCode + " description: " + description);
                Log.d(TAG, "failingUrl: " + failingUrl);
            }
        });
        questionView.getSettings().setLoadsImagesAutomatically(true);
        questionView.getSettings().setLoadWithOverviewMode(true);
        questionView.getSettings().setUseWideViewPort(true);
        // JavaScript must be on for both the javascript: calls the interface makes and the calls
        // the page makes back through quesJSInterface.
        questionView.getSettings().setJavaScriptEnabled(true);
        questionView.getSettings().setDomStorageEnabled(true);
        questionView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        questionView.setScrollbarFadingEnabled(true);
        questionView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            questionView.getSettings().setAllowFileAccessFromFileURLs(true);
            questionView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        questionView.getSettings().setAllowContentAccess(true);
        questionView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This is the object name under which the page script reaches the interface's annotated
        // methods.
        questionView.addJavascriptInterface(jsInterface, "quesJSInterface");
        questionView.loadUrl("file:///android_asset/html/single_question_view.html");
    }


    /**
     * Keeps the order of the attempt's categories, so spinner position i maps back to
     * categoryNames.get(i) in the listener.
     */
    private List<String> buildCategoryNames() {
        List<String> categories = new ArrayList<>();
        for (QuestionCategoryParcel questionCategoryParcel : attemptParcel.getCategories()) {
            categories.add(questionCategoryParcel.getCategory());
        }
        return categories;
    }

    /**
     * Returns the question list of the first category whose name equals the argument, or null when
     * none does. Callers here only pass names taken from the same categories.
     */
    private List<ObjectiveQuestion> getQuestionsForCategory(String category) {
        for (QuestionCategoryParcel questionCategoryParcel : attemptParcel.getCategories()) {
            if (category.equals(questionCategoryParcel.getCategory())) {
                return questionCategoryParcel.getQuestions();
            }
        }
        return null;
    }

    /**
     * Only the positive button submits; the negative one records the cancel event and the dialog
     * closes.
     */
    private void showSubmitConfirmation() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("OBJECTIVE_TEST_TAKING_WINDOW")
                                                   .setAction("SUBMIT_TEST_CLICKED")
                                                   .setLabel(contentParcel.getContentName())
                                                   .setCustomDimension(2, new Date().toString())
                                                   .build());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.test_submission_confirm)
                          .setNegativeButton(getString(R.string.dialog_button_cancel),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialogInterface, int i) {
                                          tracker.send(new HitBuilders.EventBuilder().setCategory(
                                                  "OBJECTIVE_TEST_TAKING_WINDOW")
                                                                                     .setAction(
                                                                                             "SUBMIT_TEST_CANCEL_CLICKED")
                                                                                     .setLabel(
                                                                                             contentParcel.getContentName())
                                                                                     .setCustomDimension(
                                                                                             2, new Date().toString())
                                                                                     .build());
                                      }
                                  })
                          .setPositiveButton(getString(R.string.dialog_button_yes),
                                  new DialogInterface.OnClickListener() {
                                      @Override public void onClick(DialogInterface dialogInterface,
                                              int i) {
                                          tracker.send(new HitBuilders.EventBuilder().setCategory(
                                                  "OBJECTIVE_TEST_TAKING_WINDOW")
                                                                                     .setAction(
                                                                                             "SUBMIT_TEST_CONFIRMATION_CLICKED")
                                                                                     .setLabel(
                                                                                             contentParcel.getContentName())
                                                                                     .setCustomDimension(
                                                                                             2, new Date().toString())
                                                                                     .build());
                                          submitTest();
                                      }
                                  });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the blocking progress dialog and cancels any alarm set with an equal PendingIntent for
     * TestEndAlarmReceiver with request code 1. It then asks for submission by a local broadcast
     * marked as a manual end. The outcome arrives later in submitReceiver, which dismisses the
     * dialog.
     */
    private void submitTest() {
        progressDialog.show();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(this, 1, new Intent(ObjectiveTestActivity.this,
                        TestEndAlarmReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intent = new Intent("com.norsanix.tests.action.SUBMIT_TEST");
        Bundle data = new Bundle();
        data.putString("attempt_id", attemptParcel.getAttemptId());
        data.putString("test_id", attemptParcel.getTestId());
        data.putString("content_status", ContentConstants.TestEndType.MANUAL.toString());
        intent.putExtras(data);
        broadcastIntent(intent);
    }

    /**
     * Runs on a Timer thread: the task fires at once and then every 1000 ms, and only the view
     * updates are posted to the main thread through uiHandler.
     */
    private void startCountdown() {
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override public void run() {
                long currentTime;
                // Count-up mode measures from the attempt's start, and countdown mode measures to
                // endIndex. Example: with endIndex 90500 ms after now, currentTime is 90500, which
                // formats as 1 minute 30 seconds.
                if (endIndex == -1)
                    currentTime = System.currentTimeMillis() - attemptParcel.getStartTime();
                else currentTime = endIndex - System.currentTimeMillis();

                // A negative value, such as a deadline already past, leaves both labels showing
                // their last text. A label is only posted when its text would change and it is on
                // screen, so hidden labels are not updated every second.
                if (currentTime >= 0) {
                    final String timeString = formatTime(currentTime);
                    if (!testTimeView.getText()
                                     .toString()
                                     .equals(timeString) && testTimeView.isShown()) {
                        uiHandler.post(new Runnable() {
                            @Override public void run() {
                                testTimeView.setText(timeString);
                            }
                        });
                    }
                    if (!gridtestTimerView.getText()
                                          .toString()
                                          .equals(timeString) && gridtestTimerView.isShown()) {
                        uiHandler.post(new Runnable() {
                            @Override public void run() {
                                gridtestTimerView.setText(timeString);
                            }
                        });
                    }
                }
            }
        };
        countdownTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    public String formatTime(long timeInMillis) {
        // Millis are removed, so the seconds field holds whole seconds; 999 ms shows as 0 s. time
        // has no days field, so 25 hours formats as 25 hours.
        PeriodType periodType = PeriodType.time().withMillisRemoved();
        Period period = new Period(timeInMillis, periodType);
        // Below one hour the minutes format is used with a "00:" prefix, and from one hour up the
        // hours format is used. Example: 754000 ms gives minutes 12 and seconds 34, while 3725000
        // ms gives hours 1, minutes 2 and seconds 5.
        return timeInMillis < 3600000 ?
                "00:" + getResources().getString(R.string.count_down_time_format_mins,
                        period.getMinutes(), period.getSeconds()) :
                getResources().getString(R.string.count_down_time_format_hours,
                        period.getHours(), period.getMinutes(), period.getSeconds());

    }

    /**
     * Broadcasts stay inside this app's process through LocalBroadcastManager.
     */
    private void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override protected void onStop() {
        super.onStop();
        if (countdownTimer != null) countdownTimer.cancel();
    }

    /**
     * Saves under the same keys that onCreate reads on recreation; the question and category reuse
     * the keys content_type and content_status.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("test", contentParcel);
        outState.putParcelable("attempt_id", attemptParcel);
        outState.putParcelable("content_type", currentQuestion);
        outState.putString("content_status", currentCategory);
        outState.putLong("end_index", endIndex);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationEnd(Animation animation) {
            queNavView.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Fires for either spinner, and setting both to i keeps them matched. The category check stops
     * repeated or initial selections from resetting the user to the first question. A real change
     * swaps in the new list, rebuilds the grid and shows its first question.
     */
    private AdapterView.OnItemSelectedListener categorySelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, "onCategoryItemSelected: " + i);
                    gridCategorySpinner.setSelection(i);
                    categorySpinner.setSelection(i);
                    if (!currentCategory.equals(categoryNames.get(i))) {
                        currentCategory = categoryNames.get(i);
                        questions = getQuestionsForCategory(currentCategory);
                        refreshQuestionGrid();
                        showQuestion(questions.get(0));
                    }
                }

                @Override public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };

    /**
     * Bridges the page and the activity. The handler is created on the main thread, so every
     * posted runnable runs there. WebView calls the methods marked JavascriptInterface on another
     * thread, which is why each one posts before touching views or question state. Every runnable
     * checks activityDestroyed first.
     */
    public class SingleQuesJSInterface {
        protected Handler handler = new Handler();
        private WebView webView;

        SingleQuesJSInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * Does nothing before the page has loaded; afterwards it calls the page's
         * loadDimensionFile with the value 480.
         */
        void loadDimensions() {
            if (pageLoaded) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        if (!activityDestroyed) {
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            webView.loadUrl("javascript:loadDimensionFile(" + 480 + ")");
                        }
                    }
                });
            }
        }

        /**
         * Drawing works on the object from ObjectiveQuestion.getWebQue. Its answer and
         * correct-answer lists hold option indices, which are swapped for labels through
         * optionLabels so the page sees labels. An index with no entry becomes null in the list.
         */
        void drawQuestion(final ObjectiveQuestion question,
                final ContentConstants.QuestionAttemptMode mode) {
            if (pageLoaded) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        if (!activityDestroyed) {
                            final ObjectiveQuestion webQue = ObjectiveQuestion.getWebQue(question);
                            if (webQue.getAnswerGiven() != null) {
                                ArrayList<String> temp = new ArrayList<>();
                                for (String option : webQue.getAnswerGiven()) {
                                    temp.add(optionLabels.get(option));
                                }
                                webQue.setAnswerGiven(temp);
                            }
                            if (webQue.getCorrectAnswers() != null) {
                                ArrayList<String> temp = new ArrayList<>();
                                for (String option : webQue.getCorrectAnswers()) {
                                    temp.add(optionLabels.get(option));
                                }
                                webQue.setCorrectAnswers(temp);
                            }
                            // The JSON is written straight into the javascript: URL as an object
                            // literal, after the mode's string form in quotes.
                            String questionJSON = gson.toJson(webQue, ObjectiveQuestion.class);
                            Log.d(TAG, "showQuestion: " + questionJSON);
                            webView.loadUrl("javascript:drawQuestion('" + mode.toString() + "',"
                                    + questionJSON
                                    + ")");
                        }
                    }
                });
            }
        }

        /**
         * Tells the page to clear its selected options after a reset; the call is dropped if the
         * page has not loaded.
         */
        void clearAnswers() {
            if (pageLoaded) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        if (!activityDestroyed) {
                            webView.loadUrl("javascript:clearAnswerSelected()");
                        }
                    }
                });
            }
        }

        /**
         * Lets the page show a short toast, posted so the toast is made on the main thread.
         */
        @JavascriptInterface public void showMessage(final String msg) {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (!activityDestroyed)
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * The page sends a label, which is mapped back to its option index, and a duplicate
         * selection changes nothing. For SCQ questions the list is cleared first: with labels
         * {0:A, 1:B}, answers [0] and B selected, the result is [1]. Other types add to the list.
         * The question becomes NOT_EVALUATED, and the grid and a broadcast are updated.
         */
        @JavascriptInterface public void optionSelected(final String selOpt) {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (!activityDestroyed) {
                        Log.d(TAG, "optionSelected: " + selOpt);
                        ArrayList<String> answersGiven = currentQuestion.getAnswerGiven();
                        if (answersGiven == null) answersGiven = new ArrayList<>();
                        final String optId = optionLabels.inverse().get(selOpt);
                        if (!answersGiven.contains(optId)) {
                            if (ContentConstants.QuestionType.SCQ.equals(
                                    currentQuestion.getQuestionType())) {
                                answersGiven.clear();
                            }
                            answersGiven.add(optId);
                            currentQuestion.setAnswerGiven(answersGiven);
                            currentQuestion.setQuestionAttemptState(
                                    ContentConstants.QuestionAttemptState.NOT_EVALUATED);
                            questionGridAdapter.notifyDataSetChanged();
                            broadcastQuestionUpdate(currentQuestion);
                        }
                    }
                }
            });
        }

        /**
         * Removes the option's index and marks the question NOT_ATTEMPTED once no answer is left.
         * It relies on an earlier selection having already set an answer list.
         */
        @JavascriptInterface public void optionDeSelected(final String selOpt) {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (!activityDestroyed) {
                        Log.d(TAG, "optionDeSelected: " + selOpt);
                        String optId = optionLabels.inverse().get(selOpt);
                        currentQuestion.getAnswerGiven().remove(optId);
                        if (currentQuestion.getAnswerGiven().isEmpty()) {
                            currentQuestion.setQuestionAttemptState(
                                    ContentConstants.QuestionAttemptState.NOT_ATTEMPTED);
                        }
                        questionGridAdapter.notifyDataSetChanged();
                        broadcastQuestionUpdate(currentQuestion);
                    }
                }
            });
        }


        /**
         * Only logs that the page reported ready; drawing is started from onPageFinished instead.
         */
        @JavascriptInterface public void docReady() {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (!activityDestroyed) {
                        Log.d(TAG, "docReady");
                    }
                }
            });
        }
    }

    /**
     * Each action is acted on only when its attempt_id equals the current attempt's, so outcomes
     * for other attempts are ignored. Failure swaps the progress dialog for the retry dialog, and
     * success swaps it for the success dialog. A test-ended notice shows the progress dialog,
     * which stays up until a success or failure broadcast dismisses it.
     */
    private BroadcastReceiver submitReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent mIntent) {
            if (mIntent != null) {
                Log.df(TAG, "onReceive: action : %s", mIntent.getAction());
                if (TextUtils.equals(mIntent.getAction(),
                        "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE")) {
                    String attemptId = mIntent.getExtras().getString("attempt_id");
                    if (attemptParcel != null && attemptId.equals(attemptParcel.getAttemptId())) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        showRetryDialog();
                    }
                }
                else if (TextUtils.equals(mIntent.getAction(),
                        "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS")) {
                    String attemptId = mIntent.getExtras().getString("attempt_id");
                    if (attemptParcel != null && attemptId.equals(attemptParcel.getAttemptId())) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        showSubmitSuccessDialog();
                    }
                }
                else if (TextUtils.equals(mIntent.getAction(),
                        "com.norsanix.tests.action.NOTIFY_TEST_ENDED")) {
                    String attemptId = mIntent.getExtras().getString("attempt_id");
                    if (attemptParcel != null && attemptId.equals(attemptParcel.getAttemptId())) {
                        if (!progressDialog.isShowing()) progressDialog.show();
                    }
                }
            }
        }
    };

    /**
     * Back and outside touches cannot cancel it. Its one wired button closes it and submits again
     * through submitTest.
     */
    private void showRetryDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_failure_retry);
        final Button button = (Button) dialog.findViewById(R.id.skip_submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                tracker.send(
                        new HitBuilders.EventBuilder().setCategory("OBJECTIVE_TEST_TAKING_WINDOW")
                                                      .setAction("SUBMIT_TEST_RETRY_CLICKED")
                                                      .setLabel(contentParcel.getContentName())
                                                      .setCustomDimension(2,
                                                              new Date().toString())
                                                      .build());
                submitTest();
            }
        });
        dialog.show();
    }

    /**
     * Dismissing the dialog, by its button or otherwise, broadcasts DELETE_CONTENT_DATA with the
     * attempt id, calls BaseApp.setShouldOpenEvalScreen with true and finishes the activity.
     */
    private void showSubmitSuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.test_submit_success_objective)
                          .setPositiveButton(getString(R.string.button_ok), null)
                          .setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override public void onDismiss(DialogInterface dialogInterface) {
                                  Intent deleteIntent =
                                          new Intent("com.norsanix.tests.action.DELETE_CONTENT_DATA");
                                  Bundle data = new Bundle();
                                  data.putString("attempt_id",
                                          attemptParcel.getAttemptId());
                                  deleteIntent.putExtras(data);
                                  broadcastIntent(deleteIntent);
                                  BaseApp.setShouldOpenEvalScreen(true);
                                  finishActivity();
                              }
                          });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens a fixed video in the YouTube standalone player with start time 0, autoplay on and
     * lightbox mode on. Request code 104 is handled in onActivityResult.
     */
    private void showHelpVideo() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("OBJECTIVE_TEST_TAKING_WINDOW")
                                                   .setAction("TEST_TAKING_HELP_CLICKED")
                                                   .setLabel(contentParcel.getContentName())
                                                   .setCustomDimension(2, new Date().toString())
                                                   .build());

        final Intent intent = YouTubeStandalonePlayer.createVideoIntent(this,
                getString(R.string.youtube_key), "F_P6c99qksI", 0, true, true);
        if (AppUtils.canResolveIntent(this, intent)) {
            startActivityForResult(intent, 104);
        }
        else {
            // Could not resolve the intent - must need to install or update the YouTube API
            // service.
            YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 103).show();
        }
    }

    /**
     * Only the player's request code 104 is handled. A failed playback shows the library's
     * recovery dialog when the error is user-recoverable, and otherwise a long toast with the
     * error.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.vf(TAG,
                "::onActivityResult:: requestCode = [" + requestCode + "], resultCode = ["
                        + resultCode
                        + "], data = [" + data + "]");
        switch (requestCode) {
            case 104:
                if (resultCode != RESULT_OK) {
                    YouTubeInitializationResult errorReason =
                            YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    }
                    else {
                        String errorMessage =
                                String.format(getString(R.string.error_player), errorReason.toString());
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Back first closes the grid overlay when it is showing. Otherwise it asks before leaving, and
     * the no button just closes the dialog. Leaving does not submit the test.
     */
    @Override public void onBackPressed() {
        if (queNavView.isShown()) {
            queNavView.setVisibility(View.INVISIBLE);
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.test_window_leave).setNegativeButton(getString(R.string.no), null)
                              .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialogInterface, int i) {
                                      finishActivity();
                                  }
                              });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void hideQuestionNav() {
        queNavView.setVisibility(View.INVISIBLE);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Called by the grid adapter. Tapping the question already shown is ignored; any other
     * question is shown, and showQuestion hides the overlay.
     */
    @Override public void onQuestionSelected(ObjectiveQuestion question) {
        if (!question.equals(currentQuestion)) {
            showQuestion(question);
        }
    }
}
