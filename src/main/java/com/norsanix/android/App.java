/*
 * Application class that at startup sets up the analytics tracker and routes uncaught exceptions
 * to it, initializes Joda time, and logs two login actions received over local broadcast. It
 * registers with the event bus so settings updates toggle analytics opt-out and user
 * authentication or profile events tag analytics and crash reports with the user's identity.
 * Static accessors expose the application context and instance, which are set only once onCreate
 * has run.
 */
package com.norsanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import net.danlew.android.joda.JodaTimeAndroid;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.content.TestInstructionActivity;
import com.norsanix.android.ui.content.tests.UploadAnswerActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.ComposeQuestionActivity;
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoMVP;
import com.norsanix.android.ui.signup.AskDoubtSignupActivity;
import com.norsanix.android.ui.signup.verifyContact.VerifyContactActivity;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class App extends BaseApp {
    /**
     * Assigned in onCreate, so getAppContext and getInstance return null before then.
     */
    private static Context appContext;
    private static final String TAG = App.class.getSimpleName();
    private GradeInfoMVP.Model gradeInfoService;

    /**
     * Maps activity simple names to screen labels; both upload and test instruction activities map
     * to the same label, so they report as one screen.
     */
    @Override
    protected void registerScreenNames(Map<String, String> screenNames) {
        screenNames.put(AskDoubtActivity.class.getSimpleName(), "ASK_DOUBT_LANDING_SCREEN");
        screenNames.put(ComposeQuestionActivity.class.getSimpleName(), "ASK_DOUBT_COMPOSE_SCREEN");
        screenNames.put(VerifyContactActivity.class.getSimpleName(), "VERIFY_CONTACT");
        screenNames.put(AskDoubtSignupActivity.class.getSimpleName(), "ASK_DOUBT_SIGNUP");
        screenNames.put(GradeInfoActivity.class.getSimpleName(), "ASK_DOUBT_CHOOSE_GRADE_SUBJECT");
        screenNames.put(FindingTeachersActivity.class.getSimpleName(), "ASK_DOUBT_FINDING_TEACHER");
        screenNames.put(UploadAnswerActivity.class.getSimpleName(), "UPLOAD_ANSWER_WINDOW");
        screenNames.put(TestInstructionActivity.class.getSimpleName(), "UPLOAD_ANSWER_WINDOW");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "starting App");

        // Set before the analytics and exception handler setup below, which reads the package name
        // through it.
        appContext = this;
        googleAnalytics = GoogleAnalytics.getInstance(this);
        googleAnalytics.setDryRun(false);
        if ("com.norsanix.student".equals("com.norsanix.student")) {
            sTracker = googleAnalytics.newTracker("UA-XXXXXXXX-1");
        } else {
            sTracker = googleAnalytics.newTracker("UA-XXXXXXXX-2");
        }
        sTracker.setSessionTimeout(-1);
        sTracker.enableExceptionReporting(true);
        sTracker.enableAutoActivityTracking(false);

        // The app's own package name is passed to the exception parser as the base package.
        Collection<String> basePackage = new ArrayList<String>();
        basePackage.add(appContext.getPackageName());
        // Wraps the handler that was the default until now, so the exception is reported and then
        // still handed on to it.
        ExceptionReporter exceptionReporter = new ExceptionReporter(
                sTracker,                                       // Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(),    // Current default uncaught exception handler.
                this);                                          // Context of the application.

        // Add a parser that is used by the ExceptionReporter
        exceptionReporter.setExceptionParser(new AnalyticsExceptionParser(this, basePackage));

        // Make exceptionReporter the new default UncaughtExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);

        // register for events
        eventBus.register(this);
        // Runs after event bus registration and before the local receiver, so Joda time data is
        // ready for later code.
        JodaTimeAndroid.init(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS");
        intentFilter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_ERROR");
        // This receiver only logs the action of each login success or error intent and is
        // registered for the life of the process.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.vf(TAG, "::onReceive:: " + intent.getAction());
                    }
                }, intentFilter);

    }

    public static Tracker getTracker() {
        return sTracker;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static App getInstance() {
        // The cast holds because appContext is only ever set to this App instance.
        return (App) appContext;
    }

    @Subscribe
    public void onUserPreferencesUpdate(UserSettings settings) {
        Log.d(TAG, "onUserPreferencesUpdate");
        boolean disabled = googleAnalytics.getAppOptOut();
        if (settings.isSendCrashReportAllowed() && disabled) {
            googleAnalytics.setAppOptOut(false);
        } else if (!settings.isSendCrashReportAllowed() && !disabled) {
            googleAnalytics.setAppOptOut(true);
        }
    }

    @Subscribe
    public void onUserAuthenticated(UserDetails event) {
        Log.df(TAG, "::onUserAuthenticated:: event = [" + event + "]");
        // Sends custom dimension 1 as the user id; a null id fails here with a
        // NullPointerException before Crashlytics is updated.
        sTracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, event.getUserId().toString()).build());
        Crashlytics.getInstance().core.setUserIdentifier(event.getUserId().toString());
        Crashlytics.getInstance().core.setUserEmail(event.getEmail());
        // The user name is first and last name joined by one space, so a null part appears as the
        // text null.
        Crashlytics.getInstance().core.setUserName(event.getFirstName() + " " + event.getLastName());
    }

    @Subscribe
    public void onUserProfileLoaded(UserProfile event) {
        Log.d(TAG, "onUserProfileLoaded");
        sTracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, event.getUserId().toString()).build());
        Crashlytics.getInstance().core.setUserIdentifier(event.getUserId().toString());
        Crashlytics.getInstance().core.setUserEmail(event.getEmail());
        Crashlytics.getInstance().core.setUserName(event.getFirstName() + " " + event.getLastName());
    }


    /**
     * Reports the thread name, a line separator and the full stack trace as the exception
     * description.
     */
    private class AnalyticsExceptionParser extends StandardExceptionParser {

        public AnalyticsExceptionParser(Context context, Collection<String> basePackage) {
            super(context, basePackage);
        }

        @Override
        public String getDescription(String threadName, Throwable t) {
            return threadName + System.getProperty("line.separator") + android.util.Log.getStackTraceString(t);
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so the bus is already available
     * when onCreate registers this instance.
     */
    private IEventBus eventBus = EventBusImpl.getInstance();

    public GradeInfoMVP.Model getGradeInfoService() {
        return gradeInfoService;
    }
}
