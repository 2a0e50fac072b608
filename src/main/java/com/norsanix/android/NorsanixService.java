/*
 * Runs a long-lived background service that starts the business layer on a worker thread and moves
 * itself in and out of the foreground on local broadcasts. onCreate builds the platform, manager
 * and translation controllers in that order on the business executor. It also registers on the
 * event bus and sends an APP_STARTED analytics event. Authentication events add or remove the
 * feature translation consumers; the authentication consumer is registered at creation. onDestroy
 * tears the controllers down in reverse order, clears notifications and sends APP_KILLED.
 */
package com.norsanix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.AppConstants.NorsanixServiceExtraKey;
import com.norsanix.Utilities.AppConstants.NorsanixServiceIntentAction;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.platform.AppStartIndication;
import com.norsanix.android.platform.PlatformLifeCycleController;
import com.norsanix.android.translation.TranslationLifeCycleController;
import com.norsanix.android.translation.crm.CrmIntentConsumer;
import com.norsanix.android.translation.instalearn.InstaLearnIntentConsumer;
import com.norsanix.android.translation.authentication.AuthenticationIntentConsumer;
import com.norsanix.android.translation.chat.ChatIntentConsumer;
import com.norsanix.android.translation.content.ContentIntentConsumer;
import com.norsanix.android.translation.notification.NotificationIntentConsumer;
import com.norsanix.android.translation.session.SessionIntentConsumer;
import com.norsanix.interfaces.business.ManagerLifeCycleController;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.engine.authentication.events.IAuthenticationLost;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;
import com.norsanix.managers.authenticationmanager.AuthenticationManager;
import com.norsanix.managers.chatmanager.ChatManager;
import com.norsanix.managers.content.ContentManager;
import com.norsanix.managers.crm.CrmManager;
import com.norsanix.managers.instalearn.InstaLearnManager;
import com.norsanix.managers.notificationmanager.NotificationsManager;
import com.norsanix.managers.session.SessionManager;
import com.norsanix.student.R;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NorsanixService extends Service {

    private static final String TAG = NorsanixService.class.getSimpleName();


    /**
     * These three controllers are created inside the business-thread task in onCreate and used by
     * the event handlers and onDestroy, so they are null until that task has run.
     */
    private PlatformLifeCycleController platformLifeCycleController;
    private ManagerLifeCycleController managerLifeCycleController;
    private TranslationLifeCycleController translationLifeCycleController;

    private IEventBus eventBus = EventBusImpl.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs through startService calls
        // such as the one in NorsanixServiceStarter.
        return null;
    }

    @Override
    public void onCreate() {

        // A fixed value, handed to the manager controller when it initialises.
        final int appVersion = getAppVersion();
        Log.d(TAG, "appVersion: " + appVersion);

        // Limits the receiver registered at the end of onCreate to the started notice and the two
        // foreground actions.
        intentFilter.addAction("com.norsanix.action.NOTIFY_SERVICE_STARTED");
        intentFilter.addAction(NorsanixServiceIntentAction.ACTION_START_FOREGROUND);
        intentFilter.addAction(NorsanixServiceIntentAction.ACTION_STOP_FOREGROUND);

        // Setup runs on the business thread, so onCreate returns without waiting for it. Inside
        // the task the order is fixed: platform layer, then managers, then translation consumers.
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {

                platformLifeCycleController = new PlatformLifeCycleController();
                platformLifeCycleController.init();

                managerLifeCycleController = new ManagerLifeCycleController();
                // The controller receives manager classes, not instances, along with the app
                // version.
                Set managerClzs = new HashSet<>();
                managerClzs.add(AuthenticationManager.class);
                managerClzs.add(ChatManager.class);
                managerClzs.add(NotificationsManager.class);
                managerClzs.add(SessionManager.class);
                managerClzs.add(ContentManager.class);
                managerClzs.add(CrmManager.class);
                managerClzs.add(InstaLearnManager.class);
                managerLifeCycleController.init(appVersion, managerClzs);

                translationLifeCycleController = new TranslationLifeCycleController();
                // Only the authentication consumer is registered at start; the six feature
                // consumers are added when UserDetails or UserProfile arrives on the bus.
                Set translationIntentConsumers = new HashSet<>();
                translationIntentConsumers.add(AuthenticationIntentConsumer.class);
                translationLifeCycleController.registerConsumers(NorsanixService.this, translationIntentConsumers);
            }
        });

        eventBus.register(this);

        // Google analytics
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("NORSANIX_PROCESS")
                .setAction("APP_STARTED")
                .setCustomDimension(2, new Date().toString())
                .setLabel("PROCESS_START")
                .build());

        // LocalBroadcastManager delivers only broadcasts sent inside this process, so the started
        // and foreground actions must come from in-app code.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(serviceStartedReceiver, intentFilter);
    }

    /**
     * Returns a constant; it is not read from the package info.
     */
    private int getAppVersion() {
        return 23;
    }

    /**
     * Runs when the bus posts UserDetails and registers the six feature consumers with the
     * translation controller.
     */
    @Subscribe
    public void onUserAuthenticated(UserDetails event) {
        Log.df(TAG, "::onUserAuthenticated:: event = [" + event + "]");
        Set translationIntentConsumers = new HashSet<>();
        translationIntentConsumers.add(ChatIntentConsumer.class);
        translationIntentConsumers.add(ContentIntentConsumer.class);
        translationIntentConsumers.add(SessionIntentConsumer.class);
        translationIntentConsumers.add(NotificationIntentConsumer.class);
        translationIntentConsumers.add(CrmIntentConsumer.class);
        translationIntentConsumers.add(InstaLearnIntentConsumer.class);

        translationLifeCycleController.registerConsumers(this, translationIntentConsumers);
    }

    /**
     * Registers the same six consumers as onUserAuthenticated, so both events lead to the same
     * set. Whether a repeated registration of a class is ignored is decided by
     * TranslationLifeCycleController.
     */
    @Subscribe
    public void onUserProfileLoaded(UserProfile event) {
        Log.d(TAG, "onUserProfileLoaded");
        Set translationIntentConsumers = new HashSet<>();

        translationIntentConsumers.add(ChatIntentConsumer.class);
        translationIntentConsumers.add(ContentIntentConsumer.class);
        translationIntentConsumers.add(SessionIntentConsumer.class);

        translationIntentConsumers.add(NotificationIntentConsumer.class);
        translationIntentConsumers.add(CrmIntentConsumer.class);
        translationIntentConsumers.add(InstaLearnIntentConsumer.class);
        translationLifeCycleController.registerConsumers(this, translationIntentConsumers);
    }

    /**
     * Unregisters the six consumers added after sign-in; the authentication consumer registered in
     * onCreate stays.
     */
    @Subscribe
    public void onAuthenticationLost(IAuthenticationLost event) {
        Log.d(TAG, "onAuthenticationLost");
        Set translationIntentConsumers = new HashSet<>();

        translationIntentConsumers.add(ChatIntentConsumer.class);
        translationIntentConsumers.add(ContentIntentConsumer.class);
        translationIntentConsumers.add(SessionIntentConsumer.class);

        translationIntentConsumers.add(NotificationIntentConsumer.class);
        translationIntentConsumers.add(CrmIntentConsumer.class);
        translationIntentConsumers.add(InstaLearnIntentConsumer.class);
        translationLifeCycleController.unregisterConsumers(translationIntentConsumers);
    }


    /**
     * Singleton executor; setup in onCreate and teardown in onDestroy both go through it, so both
     * run on the business thread.
     */
    private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent,
        // which is null on such a restart, is not read here.
        return START_STICKY;
    }

    /**
     * Sets the flag for NOTIFY_SERVICE_STARTED; START_FOREGROUND and STOP_FOREGROUND put the service in
     * and out of the foreground. Null intents and other actions are ignored.
     */
    private BroadcastReceiver serviceStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.norsanix.action.NOTIFY_SERVICE_STARTED")) {
                markServiceStarted();
            } else if (intent != null && TextUtils.equals(intent.getAction(), NorsanixServiceIntentAction.ACTION_START_FOREGROUND)) {
                // Notification id 1 is reused for every START_FOREGROUND broadcast, so a later one
                // replaces the shown notification instead of adding another.
                startForeground(1, buildForegroundNotification(intent.getExtras()));
            } else if (intent != null && TextUtils.equals(intent.getAction(), NorsanixServiceIntentAction.ACTION_STOP_FOREGROUND)) {
                // Passing true also removes the notification that startForeground posted.
                stopForeground(true);
            }
        }
    };

    /**
     * The ongoing notification of START_FOREGROUND: its extras give the title, message, sound and the
     * activity a tap opens.
     */
    private Notification buildForegroundNotification(Bundle extras) {
        // Extras must be non-null and carry the target activity's Class under ACTIVITY_NAME;
        // tapping the notification opens that activity.
        Intent open = new Intent(this, (Class<?>) extras.getSerializable(NorsanixServiceExtraKey.ACTIVITY_NAME));
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call for the same activity reuse
        // the existing PendingIntent. FLAG_IMMUTABLE keeps other apps from changing the intent it
        // sends.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(extras.getString(NorsanixServiceExtraKey.NOTIFICATION_TITLE))
                .setContentText(extras.getString(NorsanixServiceExtraKey.NOTIFICATION_MESSAGE))
                .setDefaults(extras.getBoolean(NorsanixServiceExtraKey.SOUND) ? Notification.DEFAULT_SOUND : 0)
                .setOngoing(extras.getBoolean(NorsanixServiceExtraKey.ISCONNECTED))
                .setContentIntent(pendingIntent).build();
    }

    /**
     * Static, so every instance of the service created in the process shares one filter.
     */
    private static IntentFilter intentFilter = new IntentFilter();


    /**
     * Sets the shared static flag; onDestroy clears it again.
     */
    private void markServiceStarted() {
        AppStartIndication.isNorsanixServiceStarted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and the bus are detached first, so no new broadcast or event reaches the
        // service during teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStartedReceiver);
        eventBus.unregister(this);
        AppStartIndication.isNorsanixServiceStarted = false;

        // Teardown runs on the business thread in reverse order of setup: translation consumers,
        // then managers, then the platform layer.
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                translationLifeCycleController.unregisterAll();
                managerLifeCycleController.deInit();
                platformLifeCycleController.deInit();
            }
        });



        NotificationManager nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only the foreground one.
        nManager.cancelAll();

        // Google analytics
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("NORSANIX_PROCESS")
                .setAction("APP_KILLED")
                .setCustomDimension(2, new Date().toString())
                .setLabel("PROCESS_KILL")
                .build());
    }

    /**
     * Returns a constant false.
     */
    public static boolean isLegacyModeEnabled(){
        return false;
    }


}
