/*
 * Runs the signed-in home screen. It shows the chat history list in a content frame, a navigation
 * drawer with a profile header, a notification badge in the action bar, and a bottom dialog that
 * offers to join an upcoming session. It exchanges local broadcasts instead of calling other code
 * directly: onResume registers the receiver and sends GET requests, and the replies update the
 * badge, show the what's-new dialog or drive the session countdown. A successful join moves the
 * session times onto the device clock, schedules end-of-session alarms and opens the whiteboard,
 * whose result can lead to a feedback screen. The user and config parcels come from the starting
 * intent or saved state and are required; without them, or without the service running, the
 * activity hands off to the main screen.
 */
package com.norsanix.android.ui.chat;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.authentication.WhatsNewParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.platform.AppStartIndication;
import com.norsanix.android.platform.SessionEndAlarmReceiver;
import com.norsanix.android.platform.SessionEndWarningReceiver;
import com.norsanix.android.reporting.GoogleNavigationAnalyticsTracker;
import com.norsanix.android.reporting.GoogleSessionsAnalyticsTracker;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceReader;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceWriter;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.common.RoundedImageView;
import com.norsanix.android.ui.content.NotesActivity;
import com.norsanix.android.ui.content.TestsActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.notification.NotificationActivity;
import com.norsanix.android.ui.postsession.PostSessionFeedbackActivity;
import com.norsanix.android.ui.session.MySessionActivity;
import com.norsanix.android.ui.userpreferences.UserSettingsActivity;
import com.norsanix.android.ui.whiteboard.MockWhiteBoardActivity;
import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;
import com.norsanix.android.ui.zeroLevelScreens.WhatsNewDialogFragment;
import com.norsanix.interfaces.reporting.INavigationAnalyticsTracker;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Date;

import junit.framework.Assert;

import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Responsible for Main Chat UI.
 * <p>
 * Manages notifications, user profile info
 */
public class ChatMainActivity extends AbstractToolBarActivity implements WhatsNewDialogFragment.onRemoveButtonClicked {

    /**
     * Set to true when the dialog's join button is pressed and passed to the session tracker with
     * each join success or failure. Being static, it outlives this activity instance.
     */
    public static boolean joinRequested;
    private static final String TAG = ChatMainActivity.class.getSimpleName();
    /**
     * True between onStart and onStop. It is public and static so other code can check whether
     * this screen is currently started.
     */
    public static boolean isActivityStarted = false;
    private ISessionAnalyticsTracker sessionTracker;
    private ZeroScreensPreferenceReader zeroScreenReader;
    INavigationAnalyticsTracker navigationTracker;
    private Tracker tracker;
    private UserParcel userParcel;
    private DrawerLayout drawerLayout;
    private RoundedImageView profileIcon;
    private TextView userNameText;
    private NavigationView navigationView;                          // The left drawer.
    private Dialog joinSessionDialog;
    private ImageButton cancelButton;
    private Button joinButton;
    private TextView topicText;
    private TextView timerText;
    private TextView startsInText;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds from the server's current time to the session start, taken from the
     * latest-session broadcast. It is forced to 0 when the start is under one second away.
     */
    private long timeUntilStart;
    /**
     * Countdown tick period: 1000 ms for a scheduled session, 0 for one that is already active.
     */
    private long tickInterval;
    /**
     * Latest session received by broadcast. The join button and the join-success handling read it,
     * and a NOTIFY_LATEST_SESSION or join-success reply sets it.
     */
    private SessionParcel session;
    private ProgressDialog progressDialog;
    private AppConfigParcel appConfig;

    // Intent filter used when setting the broadcast receiver.
    private IntentFilter intentFilter = new IntentFilter();

    // Shows the unread notification count in the action bar.
    private TextView notificationCountView = null;
    /**
     * Last count shown on the badge. updateNotificationCount compares new values against it, and
     * the GCM case adds one to it.
     */
    private int unreadCount = 0;

    /**
     * Created with the activity on the main thread, so runnables posted to it with a delay run
     * there and can start activities.
     */
    private Handler handler = new Handler();

    /**
     * Only actions added to intentFilter reach this receiver, and it is registered only between
     * onResume and onPause. The three session actions are added only when the session feature is
     * enabled; otherwise their branches never run.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.df(TAG, "onReceive: action : %s", intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_UNREAD_NOTIFICATION_COUNT")) {
                    Log.d(TAG, "onReceive: NOTIFY_NOTIFICATION_LIST");
                    // The reply to a GET_UNREAD_NOTIFICATION_COUNT request carries the full unread
                    // count under "start".
                    int start = intent.getExtras().getInt("start");
                    updateNotificationCount(start);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION")) {
                    Log.d(TAG, "onReceive: NOTIFY_GCM_NOTIFICATION");
                    // A push notification counts as one more unread item on top of the current
                    // badge value, so 3 becomes 4.
                    updateNotificationCount(unreadCount + 1);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.NOTIFY_MARK_SEEN")) {
                    Log.d(TAG, "onReceive: NOTIFY_MARK_SEEN");
                    // Marking items seen does not say how many remain, so a fresh count is
                    // requested. The answer comes back as NOTIFY_UNREAD_NOTIFICATION_COUNT.
                    Intent getNotificationCount = new Intent("com.norsanix.notification.action.GET_UNREAD_NOTIFICATION_COUNT");
                    broadcastIntent(getNotificationCount);
                } else if ("com.norsanix.session.action.NOTIFY_LATEST_SESSION".equals(intent.getAction())) {
                    session = intent.getExtras().getParcelable("session");
                    Long serverTime = intent.getExtras().getLong("server_time");
                    Log.d(TAG, session.toString());

                    // Measured against the server time sent with the session rather than the
                    // device clock, so a wrong device clock does not shift the countdown.
                    timeUntilStart = session.getStartTime() - serverTime;

                    // Only sessions starting within 300000 ms (five minutes) open the dialog. A
                    // start 150000 ms away is shown as scheduled, a start 600000 ms away only
                    // closes any open dialog, and a start 500 ms away counts as active.
                    if (300001L > timeUntilStart) {
                        // With under one second left, the session is treated as started. A zero
                        // duration makes CountDownTimer call onFinish as soon as it starts, which
                        // reveals the join button.
                        if (timeUntilStart < 1000L) {
                            timeUntilStart = 0;
                            tickInterval = 0;
                            topicText.setText("Your session: '" + session.getTitle() + "' is active");
                        } else {
                            // For a scheduled session the join button stays hidden and the
                            // countdown texts stay visible until the timer finishes.
                            tickInterval = 1000L;
                            topicText.setText("Your session: '" + session.getTitle() + "' is scheduled");
                            startsInText.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.VISIBLE);
                            joinButton.setVisibility(View.GONE);
                        }
                        // A newer latest-session reply replaces the running countdown. Without
                        // cancelling, two timers would write to the same text views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer =
                                new CountDownTimer(timeUntilStart, tickInterval) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Each one-second tick rewrites the remaining time; 150000
                                        // ms is formatted as 2 minutes and 30 seconds.
                                        timerText.setText(formatCountdown(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // At zero the countdown texts are hidden and the join
                                        // button takes their place.
                                        startsInText.setVisibility(View.GONE);
                                        timerText.setVisibility(View.GONE);
                                        joinButton.setVisibility(View.VISIBLE);
                                    }
                                };
                        // Re-enabled here because an earlier join click disables it.
                        joinButton.setEnabled(true);
                        joinSessionDialog.show();
                        countDownTimer.start();
                    } else if (joinSessionDialog.isShowing()) {
                        joinSessionDialog.dismiss();
                    }
                } else if ("com.norsanix.session.action.NOTIFY_JOIN_SESSION_SUCCESS".equals(intent.getAction())) {
                    Log.d(TAG, "onReceive: NOTIFY_JOIN_SESSION_SUCCESS");
                    Bundle extras = intent.getExtras();
                    // The success reply carries the joined session, which replaces the cached one
                    // before its times are adjusted and the whiteboard opens.
                    session = extras.getParcelable("session");
                    Long serverTime = intent.getExtras().getLong("server_time");
                    onSessionJoinSuccess(serverTime);
                    sessionTracker.joinSessionSuccess(joinRequested);
                } else if ("com.norsanix.session.action.NOTIFY_JOIN_SESSION_FAILURE".equals(intent.getAction())) {
                    Log.d(TAG, "onReceive: NOTIFY_JOIN_SESSION_FAILURE");
                    // A failed join ends the spinner started by the button click and enables the
                    // button again so the user can retry.
                    progressDialog.dismiss();
                    joinButton.setEnabled(true);
                    sessionTracker.joinSessionFailure(joinRequested);
                    Toast.makeText(ChatMainActivity.this,
                            getString(R.string.test_error_message),
                            Toast.LENGTH_SHORT).show();
                } else if ("com.norsanix.authentication.action.NOTIFY_WHATS_NEW_TEXT".equals(intent.getAction())) {
                    Log.d(TAG, "onReceive: NOTIFY_WHATS_NEW_TEXT");
                    // The what's-new items arrive under "parcelable", and showWhatsNew replaces
                    // any what's-new dialog already shown.
                    ArrayList<WhatsNewParcel> whatsNew = intent.getExtras().getParcelableArrayList("parcelable");
                    showWhatsNew(whatsNew);
                }
            }
        }
    };

    static {
        // Enable vector drawables for pre lollipop.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // redirect if norsanix service is not started.
        if (!AppStartIndication.isNorsanixServiceStarted) {
            redirectToMain();
            return;
        }

        zeroScreenReader = new ZeroScreensPreferenceReader();

        tracker = BaseApp.getTracker();
        navigationTracker = new GoogleNavigationAnalyticsTracker(tracker);
        toolbar.setTitle(R.string.title_activity_chat_main);
        toolbar.inflateMenu(R.menu.menu_chat_main);
        configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A fresh start reads the parcels from the launching intent. After recreation they come
        // from onSaveInstanceState, which stores them under the same keys.
        if (savedInstanceState == null) {
            userParcel = getIntent().getParcelableExtra("user_data");
            appConfig = getIntent().getParcelableExtra("config");
        } else {
            userParcel = savedInstanceState.getParcelable("user_data");
            appConfig = savedInstanceState.getParcelable("config");
        }
        // redirect if user data is not found.
        if (userParcel == null || appConfig == null) {
            redirectToMain();
            return;
        }

        // Show the history list that will allow users to select from instabook and sessions.
        showFragment(HistoryListFragment.newInstance(userParcel), "HistoryListFragment");

        setupDrawer();

        // The join dialog is built once and reused. The receiver only changes its texts and
        // visibility and shows or dismisses it.
        joinSessionDialog = new Dialog(this);
        joinSessionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        joinSessionDialog.setContentView(R.layout.join_session_dialog_layout);
        joinSessionDialog.setCancelable(true);
        Window window = joinSessionDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Not cancelable, so the spinner stays until a join reply arrives or onResume dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // The dialog sits at the bottom of the screen, and the dim flag is cleared so the content
        // behind it stays undimmed.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        cancelButton = (ImageButton) joinSessionDialog.findViewById(R.id.cancel_dialog_image_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinSessionDialog.dismiss();
            }
        });

        topicText = (TextView) joinSessionDialog.findViewById(R.id.session_topic_text_view);
        timerText = (TextView) joinSessionDialog.findViewById(R.id.session_timer_text_view);
        startsInText = (TextView) joinSessionDialog.findViewById(R.id.session_starts_in_text);
        joinButton = (Button) joinSessionDialog.findViewById(R.id.join_session_dialog_button);
        // A click broadcasts JOIN_SESSION for the cached session's id and disables the button so
        // repeated taps do not send duplicate requests. The reply arrives as
        // NOTIFY_JOIN_SESSION_SUCCESS or NOTIFY_JOIN_SESSION_FAILURE.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The message is set after show, so it also updates a spinner that was already
                // visible.
                progressDialog.setMessage(getString(R.string.wait_join_session));
                Intent joinSession = new Intent("com.norsanix.session.action.JOIN_SESSION");
                joinSession.putExtra("session_id", session.getSessionId());
                broadcastIntent(joinSession);
                joinButton.setEnabled(false);
                sessionTracker.dialogJoinSessionClicked();
                joinRequested = true;
            }
        });

        // These four actions are always handled. The receiver itself is registered with this
        // filter in onResume.
        intentFilter.addAction("com.norsanix.notification.action.NOTIFY_UNREAD_NOTIFICATION_COUNT");
        intentFilter.addAction("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");
        intentFilter.addAction("com.norsanix.notification.action.NOTIFY_MARK_SEEN");
        intentFilter.addAction("com.norsanix.authentication.action.NOTIFY_WHATS_NEW_TEXT");

        if (appConfig.getFeatureConfigParcel().isSessionEnabled()) {
            intentFilter.addAction("com.norsanix.session.action.NOTIFY_LATEST_SESSION");
            intentFilter.addAction("com.norsanix.session.action.NOTIFY_JOIN_SESSION_SUCCESS");
            intentFilter.addAction("com.norsanix.session.action.NOTIFY_JOIN_SESSION_FAILURE");
        }
        // Created at the end of onCreate, but everything that uses it (the receiver and the join
        // button) only runs after onCreate returns.
        sessionTracker = new GoogleSessionsAnalyticsTracker(BaseApp.getTracker());
        sessionTracker.setCategory("HOME_WINDOW");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Takes the new parcels only when both are present; otherwise the current pair is left as
        // it is.
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            UserParcel user = extras.getParcelable("user_data");
            AppConfigParcel config = extras.getParcelable("config");
            if (user != null && config != null) {
                appConfig = config;
                userParcel = user;
                setIntent(intent); // Important step to make the intent useful.
            }
        }
    }

    /**
     * Must run after appConfig and userParcel are set, since it reads feature flags and binds the
     * user header.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.left_drawer);

        View view = navigationView.inflateHeaderView(R.layout.drawerlist_header);
        profileIcon = (RoundedImageView) view.findViewById(R.id.drawer_profile_icon);
        userNameText = (TextView) view.findViewById(R.id.drawer_user_name);

        Menu drawerMenu = navigationView.getMenu();
        // Items for disabled features are removed from the drawer menu rather than hidden.
        if (!appConfig.getFeatureConfigParcel().isSessionEnabled()) {
            drawerMenu.removeItem(R.id.nav_my_session);
        }

        // The "new" mark on the insta-help item is hidden once the stored selection count reaches
        // 2. Clicks raise that count from 0 to 2 and then stop, and the change shows the next time
        // the drawer is built. This runs before applyFeatureGates, which may remove the same item.
        if (zeroScreenReader.getInstaHelpSelected() >= 2) {
            drawerMenu.findItem(R.id.nav_insta_help)
                    .getActionView().findViewById(R.id.tv_new_indication)
                    .setVisibility(View.GONE);
        }

        applyFeatureGates(drawerMenu);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Unchecking keeps no drawer entry highlighted; five of the six handled
                        // entries start another activity.
                        menuItem.setChecked(false);
                        drawerLayout.closeDrawers();
                        // Handle navigation view item clicks here.
                        int selectedId = menuItem.getItemId();
                        switch (selectedId) {
                            case R.id.nav_myTeachers:
                                toolbar.setTitle(R.string.title_activity_chat_main);
                                // showFragment skips the replace when the history list is already
                                // visible, so choosing this entry again does not rebuild it.
                                showFragment(HistoryListFragment.newInstance(userParcel), "HistoryListFragment");
                                navigationTracker.drawerChatListClick();
                                break;
                            case R.id.nav_tests:
                                openTests();
                                navigationTracker.drawerTestsClick();
                                break;
                            case R.id.nav_notes:
                                openNotes();
                                navigationTracker.drawerNotesClick();
                                break;
                            case R.id.nav_my_session:
                                // Open my sessions activity.
                                Intent intent = new Intent(ChatMainActivity.this, MySessionActivity.class);
                                Bundle args = new Bundle();
                                args.putParcelable("user_data", userParcel);
                                intent.putExtras(args);
                                startActivity(intent);
                                navigationTracker.drawerSessionsClick();
                                break;
                            case R.id.nav_whiteboard:
                                navigationTracker.drawerTryWhiteboardClick();
                                openWhiteboard();
                                break;
                            case R.id.nav_insta_help:
                                // Throws an AssertionFailedError if the user parcel is missing.
                                Assert.assertNotNull(userParcel);
                                // Counts selections only up to 2, the threshold that hides the new
                                // mark.
                                if (zeroScreenReader.getInstaHelpSelected() < 2) {
                                    ZeroScreensPreferenceWriter.getInstance().incrementInstaHelpSelected();
                                }
                                startActivity(AskDoubtActivity.createIntent(ChatMainActivity.this,
                                        userParcel,
                                        appConfig));
                                navigationTracker.drawerInstaHelpClick();
                                break;
                        }
                        // Returns true for every id, including ids not listed, so the selection is
                        // always consumed.
                        return true;
                    }
                });

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle listens to drawer events, and syncState makes the toolbar icon match the
        // drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        bindUserHeader();
    }

    private void applyFeatureGates(Menu menu) {
        /**
         * Apply the feature gates for menu items
         */
        Log.vf(TAG, "::handleFeatureGate::");
        // A boxed Boolean, unboxed by the negation below.
        Boolean isEnabled = appConfig.getFeatureConfigParcel().getEnableAskDoubt();
        Log.vf(TAG, "Is ask doubt enabled: %s", isEnabled);
        if (!isEnabled) {
            menu.removeItem(R.id.nav_insta_help);
        }
    }

    private void openNotes() {
        Intent notesIntent = new Intent(ChatMainActivity.this, NotesActivity.class);
        notesIntent.putExtra("userId", userParcel.getUserId());
        startActivity(notesIntent);
    }

    private void openWhiteboard() {
        // The demo whiteboard starts 200 ms after the click, posted to the main-thread handler
        // after closeDrawers has already been called. It receives the whole user parcel under
        // "userId", while notes and tests receive only the id.
        final int DELAY = 200;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent whiteboardIntent = new Intent(ChatMainActivity.this, MockWhiteBoardActivity.class);
                whiteboardIntent.putExtra("userId", userParcel);
                startActivity(whiteboardIntent);
            }
        }, DELAY);
    }

    private void openTests() {
        Intent testIntent = new Intent(ChatMainActivity.this, TestsActivity.class);
        testIntent.putExtra("userId", userParcel.getUserId());
        testIntent.putExtra("index", 0);
        startActivity(testIntent);
    }

    /**
     * Finishing removes this screen from the back stack, so back does not return to it.
     */
    private void redirectToMain() {
        startActivity(MainActivity.createIntent(ChatMainActivity.this));
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_main;
    }

    /**
     * Shows a fragment if it is not showing(or not added to the manager).
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
        // Replaces when the tagged fragment is missing or not visible. The commit is applied
        // asynchronously.
        if (foundFragment == null || !foundFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The badge view is created here, so notificationCountView stays null until the menu
        // exists.
        getMenuInflater().inflate(R.menu.menu_chat_main, menu);
        MenuItem item = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        View menuItemView = MenuItemCompat.getActionView(item);
        notificationCountView = (TextView) menuItemView.findViewById(R.id.notification_count);
        updateNotificationCount(unreadCount); // update the initial set of notifications.

        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each badge tap logs an analytics event with the click time as custom dimension 2
                // before opening the notification list with the user parcel.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("HOME_WINDOW")
                        .setAction("NOTIFICATION_CLICK")
                        .setLabel("NOTIFICATIONS_WINDOW")
                        .setCustomDimension(2, new Date().toString()).build());
                Intent feedIntent = new Intent(BaseApp.getAppContext(), NotificationActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("user_data", userParcel);
                feedIntent.putExtras(args);
                startActivity(feedIntent);
            }
        });

        return true;
    }

    /**
     * Updates the unread notification count shown in the action bar.
     */
    private void updateNotificationCount(int updateCount) {
        // Acts only when the badge view exists and the count has changed. With unreadCount at 3,
        // an update to 0 hides the badge and stores 0, while a repeat of 3 does nothing. While the
        // view is null, unreadCount is not changed either.
        if (notificationCountView != null && unreadCount != updateCount) {
            if (updateCount == 0) {
                notificationCountView.setVisibility(View.INVISIBLE);
            } else {
                notificationCountView.setVisibility(View.VISIBLE);
                notificationCountView.setText(Integer.toString(updateCount));
            }
            unreadCount = updateCount;
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        isActivityStarted = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        isActivityStarted = false;
        super.onStop();
    }

    /**
     * Registers the receiver and broadcasts intents to get what's new, clear all lock screen
     * notifications, get the notification count and get the latest session.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering before the GET broadcasts below lets their replies reach the receiver. The
        // registration lasts until onPause.
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).registerReceiver(receiver, intentFilter);
        Intent getWhatsNew = new Intent("com.norsanix.authentication.action.GET_WHATS_NEW_TEXT");
        broadcastIntent(getWhatsNew);

        Intent clearNotify = new Intent("com.norsanix.gcm.action.CLEAR_NOTIFICATION");
        broadcastIntent(clearNotify);

        Intent getNotificationCount = new Intent("com.norsanix.notification.action.GET_UNREAD_NOTIFICATION_COUNT");
        broadcastIntent(getNotificationCount);

        Intent getSession = new Intent("com.norsanix.session.action.GET_LATEST_SESSION");
        broadcastIntent(getSession);

        // Dialogs left from a previous visit are closed here. Local broadcasts are delivered later
        // on the main thread, so a fresh NOTIFY_LATEST_SESSION reply can reopen the join dialog.
        if (joinSessionDialog.isShowing()) {
            joinSessionDialog.dismiss();
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Save the data
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // Stores the parcels under the keys onCreate reads back on recreation.
        outState.putParcelable("user_data", userParcel);
        outState.putParcelable("config", appConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops receiving after pause, so replies sent while another screen is in front are not
        // handled here.
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).unregisterReceiver(receiver);
    }

    /**
     * Handles Log out and Settings button.
     * send an intent to norsanix service for logging out.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch except the last reports the item as handled.
        boolean isHandled = true;
        int selectedId = item.getItemId();
        if (selectedId == android.R.id.home) {
            isHandled = true;
        } else if (selectedId == R.id.action_settings) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("HOME_WINDOW")
                    .setAction("SETTING_CLICK")
                    .setLabel("SETTINGS_WINDOW")
                    .setCustomDimension(2, new Date().toString()).build());
            isHandled = true;
            openSettings();
        } else if (selectedId == R.id.Logout) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("HOME_WINDOW")
                    .setAction("LOGOUT_CLICK")
                    .setLabel("LOGOUT")
                    .setCustomDimension(2, new Date().toString()).build());
            isHandled = true;
            // Only broadcasts the request; this activity is not finished here.
            Intent logout = new Intent("com.norsanix.authentication.action.LOGOUT");
            broadcastIntent(logout);
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only otherwise leaves the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Opens up the settings UI for the user
     */
    private void openSettings() {
        Intent settingsIntent = new Intent(BaseApp.getAppContext(), UserSettingsActivity.class);
        startActivity(settingsIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any what's-new dialog without opening the drawer.
        dismissWhatsNewDialog(false);
        // Cancelling stops countdown ticks from touching the dialog views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Leaving this screen asks for the chat socket and chat channel to be closed and the
        // session database to be cleaned.
        Intent disconnect = new Intent("com.norsanix.chat.action.SEND_DISCONNECT_SOCKET");
        broadcastIntent(disconnect);
        Intent cleanup = new Intent("com.norsanix.chat.action.DISCONNECT_CHAT_CHANNEL");
        broadcastIntent(cleanup);
        cleanup = new Intent("com.norsanix.session.action.CLEANUP_DB");
        broadcastIntent(cleanup);
    }

    /**
     * Shows a dialog fragment with information about what's new in the app.
     * @param whatsNew array list of whats new parcels.
     */
    private void showWhatsNew(ArrayList<WhatsNewParcel> whatsNew) {
        Log.d(TAG, "showing what's new");
        FragmentManager fm = getSupportFragmentManager();
        // Only one what's-new dialog exists at a time: any previous one under this tag is
        // dismissed before the new one is shown.
        Fragment prevFragment = fm.findFragmentByTag("whats_new_fragment");
        // remove the previous fragment if it exists.
        if (prevFragment != null) {
            DialogFragment df = (DialogFragment) prevFragment;
            df.dismiss();
        }

        WhatsNewDialogFragment whatsNewDialogFragment = WhatsNewDialogFragment.newInstance(whatsNew);
        whatsNewDialogFragment.show(fm, "whats_new_fragment");
    }

    /**
     * Called when any button in the what's new dialog fragment is clicked.
     */
    @Override
    public void onButtonClicked(boolean isLeftButton) {
        // When the left button was clicked (true here), the drawer is also opened after the dialog
        // is dismissed; other buttons only dismiss it.
        dismissWhatsNewDialog(isLeftButton);
    }

    private void dismissWhatsNewDialog(boolean closeDrawer) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prevFragment = fm.findFragmentByTag("whats_new_fragment");
        // remove the previous fragment if it exists.
        if (prevFragment != null) {
            DialogFragment df = (DialogFragment) prevFragment;
            df.dismiss();
        }
        // When this flag is true, the left drawer is opened after the dialog goes away.
        if (closeDrawer) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void bindUserHeader() {
        // Set the user name.
        String userName = userParcel.getFirstName() + " " + userParcel.getLastName();
        userNameText.setText(userName);

        // Set the user image.
        String profileUrl = userParcel.getProfilePicUrl();
        // The default user image is shown while loading, on a load error and when the URL is null.
        // RESULT caches the transformed image on disk rather than the source.
        Glide
                .with(this)
                .load(profileUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .fallback(R.drawable.default_user)
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .into(profileIcon);
    }

    /**
     * Local broadcasts stay inside this app process and reach only receivers registered with
     * LocalBroadcastManager.
     */
    private void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Navigates to the whiteboard after a successful session join.
     * @param serverTime server time in milliseconds.
     */
    private void onSessionJoinSuccess(Long serverTime) {
        joinSessionDialog.dismiss();
        Log.d(TAG, "sessionparcel: " + session.toString());
        // The gap between the device clock and the server clock at reply time, used to move the
        // session times onto the device clock. A server time of 1,000,000 and a device time of
        // 1,003,000 give 3000, so an end time of 2,000,000 becomes 2,003,000.
        long timeSpent = System.currentTimeMillis() - serverTime;
        session.setEndTime(session.getEndTime() + timeSpent);
        session.setStartTime(session.getStartTime() + timeSpent);
        session.setSessionExpirationTime(timeSpent + session.getSessionExpirationTime());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The end alarm and the warning alarm both use request code 0, but their intents target
        // different receivers. FLAG_CANCEL_CURRENT therefore replaces only an earlier pending
        // intent for the same receiver.
        Intent notifyStoreAttendance = new Intent(this, SessionEndAlarmReceiver.class);
        Bundle args = new Bundle();
        args.putLong("session_id", session.getSessionId());
        notifyStoreAttendance.putExtras(args);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, notifyStoreAttendance, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP fires at the device-clock end time even if the device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                session.getEndTime(), pendingIntent);

        Intent notifySessionExpiringSoon = new Intent(this, SessionEndWarningReceiver.class);
        notifySessionExpiringSoon.putExtras(args);
        // The warning is set five minutes (300000 ms) before the end and is skipped when that
        // moment has already passed. A session ending in three minutes gets only the end alarm.
        long timeBeforeExpiration = session.getEndTime() - DateUtils.MINUTE_IN_MILLIS * 5;
        if (timeBeforeExpiration > System.currentTimeMillis()) {
            pendingIntent = PendingIntent.getBroadcast(this, 0,
                    notifySessionExpiringSoon, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    timeBeforeExpiration, pendingIntent);
        }

        // The chat socket disconnect is requested before the whiteboard opens.
        Intent disconnectSocket = new Intent("com.norsanix.chat.action.SEND_DISCONNECT_SOCKET");
        broadcastIntent(disconnectSocket);

        progressDialog.dismiss();
        Intent whiteboardIntent = WhiteBoardActivity.createIntent(this, session, userParcel);
        // Request code 101 is matched in onActivityResult.
        startActivityForResult(whiteboardIntent, 101);
    }

    /**
     * formats the time for count down using joda api
     * @param milliseconds count down timer.
     * @return formatted countdown string
     */
    private String formatCountdown(long milliseconds) {
        // Splits the duration into days, hours, minutes and seconds with milliseconds dropped; the
        // days field is never displayed. Under one hour only minutes and seconds are used, so
        // 150000 gives 2 and 30. Otherwise hours are added, so 3725000 gives 1, 2 and 5.
        PeriodType periodType = PeriodType.dayTime().withMillisRemoved();
        Period period = new Period(milliseconds, periodType);
        if (milliseconds < DateUtils.HOUR_IN_MILLIS) {
            return getResources().getString(R.string.count_down_time_format_mins,
                    period.getMinutes(), period.getSeconds());
        }
        return getResources().getString(R.string.count_down_time_format_hours,
                period.getHours(), period.getMinutes(), period.getSeconds());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // Show post session feedback for result code 100.
                if (resultCode == 100) {
                    startActivity(PostSessionFeedbackActivity.createIntent(this, (SessionParcel) data.getParcelableExtra("session")));
                }
                break;
        }
    }
}
