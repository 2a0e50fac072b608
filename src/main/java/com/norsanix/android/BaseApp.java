/*
 * Sets up crash reporting, a main-thread handler and analytics screen names when the process
 * starts, then follows each activity through lifecycle callbacks. The callbacks keep two static
 * registries. Activities between create and destroy feed isInForeground, and activities between
 * start and stop feed isActivityInForeground. Each activity start also sends a screen view to the
 * analytics tracker. Process-wide state is held for other code through static accessors: the
 * application context, the feature gate built from the latest app config, an evaluation-screen
 * flag and a palm-rest timestamp.
 */
package com.norsanix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.parcels.authentication.FeatureConfigParcel;
import com.norsanix.android.ui.ConfigFeatureGateProvider;
import com.norsanix.android.ui.FeatureGateProvider;
import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.ImageSelectActivity;
import com.norsanix.android.ui.content.CmdsTestDetailActivity;
import com.norsanix.android.ui.content.NotesActivity;
import com.norsanix.android.ui.content.TestDetailActivity;
import com.norsanix.android.ui.content.TestTakingActivity;
import com.norsanix.android.ui.content.TestsActivity;
import com.norsanix.android.ui.content.attempted.AttemptedTestDetailActivity;
import com.norsanix.android.ui.content.attempted.ImageEvaluationActivity;
import com.norsanix.android.ui.content.evaluated.EvaluatedTestDetailActivity;
import com.norsanix.android.ui.content.objective.AttemptedObjectiveActivity;
import com.norsanix.android.ui.content.objective.ObjectiveTestActivity;
import com.norsanix.android.ui.crm.CrmLeadActivity;
import com.norsanix.android.ui.crm.MyLeadsActivity;
import com.norsanix.android.ui.doodleview.DrawingViewActivity;
import com.norsanix.android.ui.instaLearn.DoubtDetailActivity;
import com.norsanix.android.ui.instaLearn.InstaHelpActivity;
import com.norsanix.android.ui.instaLearn.InstaLearnActivity;
import com.norsanix.android.ui.notification.NotificationActivity;
import com.norsanix.android.ui.postsession.PostSessionFeedbackActivity;
import com.norsanix.android.ui.userpreferences.StatusActivity;
import com.norsanix.android.ui.userpreferences.UserSettingsActivity;
import com.norsanix.android.ui.webview.WebviewActivity;
import com.norsanix.android.ui.whiteboard.MockWhiteBoardActivity;
import com.norsanix.android.ui.whiteboard.WhiteBoardActivity;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.DefaultLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseApp extends Application {



    private static final String logTag = BaseApp.class.getSimpleName();
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";


    /**
     * Filled in onActivityCreated and emptied in onActivityDestroyed. The shown code only ever
     * stores true, so having a key is what marks a live activity. Keys are Activity instances, so
     * an activity recreated on rotation appears as a second entry until the old instance is
     * destroyed.
     */
    private static Map<Activity, Boolean> activityForegroundMap = new HashMap<Activity, Boolean>();

    /**
     * Holds activity instances between onActivityStarted and onActivityStopped. Activity does not
     * override equals, so membership is by identity.
     */
    private static Set<Activity> startedActivities = new HashSet<>();


    /**
     * Maps an activity's simple class name to the name reported to analytics. It is filled in
     * onCreate, and subclasses may then add or replace entries. Any activity not listed misses
     * here, and onActivityStarted falls back to its local class name.
     */
    private static Map<String,String> screenNames = new HashMap<>();


    /**
     * Built from a default-constructed feature config, so getFeatureGateProvider returns a
     * provider before any app config arrives. setAppConfigParcel replaces it.
     */
    private static FeatureGateProvider featureGateProvider = new ConfigFeatureGateProvider(new FeatureConfigParcel());



    private static boolean shouldOpenEvalScreen = false;

    /**
     * -1 means no time is set; resetPalmRestEnabledTime restores that value, so
     * getPalmRestEnabledTime returns -1 at start and after a reset.
     */
    private static long palmRestEnabledTime = -1L;

    /**
     * True if any activity has been created and not yet destroyed, even if it is stopped in the
     * background. With no live activities the loop does not run and the result is false. Example:
     * one activity created and then stopped still makes this true, while isActivityInForeground
     * reports false for it.
     */
    public static boolean isInForeground(){
        for(Activity activity:activityForegroundMap.keySet()){
            Boolean isforeground = activityForegroundMap.get(activity);
            if(isforeground != null && isforeground==true)
                return true;
        }
        return false;
    }

    /**
     * Narrower than isInForeground: true only for this exact instance, between its
     * onActivityStarted and onActivityStopped.
     */
    public static boolean isActivityInForeground(Activity activity){
        return startedActivities.contains(activity);
    }

    /**
     * The last config passed to setAppConfigParcel; null until that is called.
     */
    private static AppConfigParcel appConfigParcel;
    protected static GoogleAnalytics googleAnalytics;
    /**
     * Read by onActivityStarted on every activity start, so it has to hold a tracker before the
     * first activity starts.
     */
    public static Tracker sTracker;









    /**
     * Set to this Application in onCreate, so it lives as long as the process and is null before
     * onCreate runs.
     */
    private static Context appContext;

    public static boolean isShouldOpenEvalScreen() {
        return shouldOpenEvalScreen;
    }

    public static void setShouldOpenEvalScreen(boolean shouldOpenEvalScreen) {
        BaseApp.shouldOpenEvalScreen = shouldOpenEvalScreen;
    }

    /**
     * Returns the same object as the public sTracker field.
     */
    public static Tracker getTracker(){
        return sTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before the rest of startup; debuggable(false) keeps the Fabric
        // SDK out of its debug mode.
        final Crashlytics crashlytics = new Crashlytics();
        Fabric fabric = new Fabric.Builder(this)
            .kits(new Kit[]{crashlytics})
                .debuggable(false)
                    .logger(new DefaultLogger()).build();
        Fabric.with(fabric);

        Log.d(logTag, "starting App");

        appContext = this;

        // Application.onCreate runs on the main thread, so the new Handler is bound to the main
        // Looper, and MainExecutor can post work to the UI thread through it.
        MainExecutor.getInstance().setMainThreadHandler(new Handler());

        // Keys are simple class names, so two activity classes with the same simple name in
        // different packages would share one entry. Several classes map to the same value:
        // TestDetailActivity and CmdsTestDetailActivity both report START_TEST_WINDOW.
        screenNames.put(ChatMainActivity.class.getSimpleName(),"HOME_WINDOW");
        screenNames.put(MainActivity.class.getSimpleName(),"APP_LAUNCH");
        screenNames.put(LoginActivity.class.getSimpleName(),"LOGIN_WINDOW");
        screenNames.put(UserSettingsActivity.class.getSimpleName(),"SETTINGS_WINDOW");
        screenNames.put(StatusActivity.class.getSimpleName(),"STATUS_WINDOW");
        screenNames.put(ChatWindowActivity.class.getSimpleName(),"CHAT_WINDOW");
        screenNames.put(NotificationActivity.class.getSimpleName(),"NOTIFICATIONS_WINDOW");
        screenNames.put(InstaLearnActivity.class.getSimpleName(),"INSTALEARN_WINDOW");
        screenNames.put(WhiteBoardActivity.class.getSimpleName(),"WHITEBOARD_WINDOW");
        screenNames.put(TestsActivity.class.getSimpleName(),"TESTS_WINDOW");
        screenNames.put(NotesActivity.class.getSimpleName(),"NOTES_WINDOW");
        screenNames.put(TestDetailActivity.class.getSimpleName(),"START_TEST_WINDOW");
        screenNames.put(WebviewActivity.class.getSimpleName(),"WEBVIEW_WINDOW");
        screenNames.put(PostSessionFeedbackActivity.class.getSimpleName(),"POST_SESSION_FEEDBACK_WINDOW");
        screenNames.put(AlbumSelectActivity.class.getSimpleName(),"ALBUM_SELECT_WINDOW");
        screenNames.put(ImageSelectActivity.class.getSimpleName(),"IMAGE_SELECT_WINDOW");
        screenNames.put(MockWhiteBoardActivity.class.getSimpleName(),"TRY_WHITEBOARD_WINDOW");
        screenNames.put(MyLeadsActivity.class.getSimpleName(),"LEAD_LIST_WINDOW");
        screenNames.put(CrmLeadActivity.class.getSimpleName(),"LEAD_DETAIL_WINDOW");
        screenNames.put(DrawingViewActivity.class.getSimpleName(),"DRAWING_VIEW_WINDOW");
        screenNames.put(CameraActivity.class.getSimpleName(),"CAMERA_WINDOW");
        screenNames.put(InstaHelpActivity.class.getSimpleName(),"INSTA_HELP_WINDOW");
        screenNames.put(DoubtDetailActivity.class.getSimpleName(),"DOUBT_DETAIL_WINDOW");
        screenNames.put(CmdsTestDetailActivity.class.getSimpleName(),"START_TEST_WINDOW");
        screenNames.put(TestTakingActivity.class.getSimpleName(),"TEST_TAKING_WINDOW");
        screenNames.put(AttemptedTestDetailActivity.class.getSimpleName(),"ATTEMPTED_TEST_WINDOW");
        screenNames.put(EvaluatedTestDetailActivity.class.getSimpleName(),"EVALUATED_TEST_WINDOW");
        screenNames.put(ImageEvaluationActivity.class.getSimpleName(),"EVALUATE_IMAGE_WINDOW");
        screenNames.put(ObjectiveTestActivity.class.getSimpleName(),"OBJECTIVE_TEST_TAKING_WINDOW");
        screenNames.put(AttemptedObjectiveActivity.class.getSimpleName(),"ATTEMPTED_TEST_WINDOW");
        // Called after the defaults are in place, so a subclass put for an existing key replaces
        // the default name.
        registerScreenNames(screenNames);




        // Registered last, so the screen-name map is complete before the first activity start is
        // reported.
        registerActivityLifecycleCallbacks(new ActivityLifeCycleCallBackImpl());

    }

    // lets subclasses add or override the analytics screen names
    protected abstract void registerScreenNames(Map<String, String>screenNames);


    /**
     * The field is static, so the new config replaces the old one for the whole process. The
     * feature gate is then rebuilt from the config's feature section, and later
     * getFeatureGateProvider calls see it. Providers handed out earlier keep the old flags.
     */
    public void setAppConfigParcel(AppConfigParcel appConfigParcel) {

        if(appConfigParcel!=null) {
            Log.d(logTag, appConfigParcel.toString());
        }
        BaseApp.appConfigParcel = appConfigParcel;
        featureGateProvider = new ConfigFeatureGateProvider(appConfigParcel.getFeatureConfigParcel());
    }

    public AppConfigParcel getAppConfigParcel(){
        return appConfigParcel;
    }
    /**
     * Never null: it starts with a default provider and is only ever replaced by a newly built
     * one.
     */
    public static FeatureGateProvider getFeatureGateProvider() {
        return featureGateProvider;
    }

    /**
     * Keeps the two activity registries and the analytics reports in step with activity lifecycle
     * events.
     */
    private class ActivityLifeCycleCallBackImpl implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            // The activity counts as live for isInForeground from here until onActivityDestroyed
            // removes it.
            BaseApp.activityForegroundMap.put(activity, true);
            Log.d(logTag, "onActivityCreated " + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(logTag, "onActivityStarted " + activity.getClass().getSimpleName());
            startedActivities.add(activity);
            // Looks up by simple class name to match the keys put in onCreate. An unmapped
            // activity falls back to its class name relative to the app package, so every start
            // sends some screen name.
            String screen = screenNames.get(activity.getClass().getSimpleName());
            if (screen == null) {
                screen = activity.getLocalClassName();
            }

            // The name is set on the shared tracker before the hit is built, so the screen-view
            // hit carries it. Later hits from this tracker also carry it until the next activity
            // start changes it.
            sTracker.setScreenName(screen);
            sTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // reportActivityStart here and reportActivityStop in onActivityStopped form a pair, so
            // analytics sees each start together with its stop.
            googleAnalytics.reportActivityStart(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(logTag, "onActivityResumed " + activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {

            Log.d(logTag, "onActivityPaused " + activity.getLocalClassName());


        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(logTag, "onActivityStopped " + activity.getLocalClassName());
            // After this, isActivityInForeground is false for the activity, but it still counts
            // for isInForeground until it is destroyed.
            startedActivities.remove(activity);
            googleAnalytics.reportActivityStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d(logTag, "onActivitySaveInstanceState " + activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops the activity so the registry holds no reference past destruction; the size
            // logged next is the number of activities still alive.
            BaseApp.activityForegroundMap.remove(activity);

            Log.d(logTag, "onActivityDestroyed sActivityToForeground: " + activityForegroundMap.size());
            Log.d(logTag, "onActivityDestroyed " + activity.getLocalClassName());
        }
    }





    public static Context getAppContext() {
        return appContext;
    }



    public static void setPalmRestEnabledTime(long palmRestEnabledTime) {
        BaseApp.palmRestEnabledTime = palmRestEnabledTime;
    }

    public static void resetPalmRestEnabledTime() {
        palmRestEnabledTime = -1L;

    }

    public static long getPalmRestEnabledTime() {
        return palmRestEnabledTime;
    }



}
