/*
 * Launch router. It starts the background service, waits until the service is running, and then
 * asks for the app config over local broadcasts. If an update is due it shows an update dialog; it
 * then asks for login status and sends the user to ask-doubt, a chat screen, signup or login. All
 * replies arrive through one LocalBroadcastManager receiver that lives from onStart to onStop, so
 * replies sent outside that window are missed. Config, user data, pending doubt and deep link are
 * kept in fields for the later broadcast handlers, and navigation proceeds only when Play Services
 * are available.
 */
package com.norsanix.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.parcels.authentication.AppUpdateParcel;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.platform.AppStartIndication;
import com.norsanix.android.ui.base.BaseActivity;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.android.ui.chat.ChatWindowActivity;
import com.norsanix.android.ui.common.AppConfigDelegate;
import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.QuestionViewModel;
import com.norsanix.android.ui.signup.PlayServiceSetupHelper;
import com.norsanix.android.ui.signup.SignupActivity;
import com.norsanix.student.R;

import java.util.Date;

public class MainActivity extends BaseActivity implements PlayServiceSetupHelper.EventListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set when the config broadcast arrives. MainActivity$$Icepick also reads and writes this
     * field, which is why it is package-private.
     */
    AppConfigParcel appConfig;
    LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver receiver;

    private IntentFilter intentFilter = new IntentFilter();
    private AppUtils appUtils;
    private UserParcel userParcel;
    private GoogleApiAvailability apiAvailability;
    private PlayServiceSetupHelper playServiceHelper;
    /**
     * True once the service has reported it is running. It gates requestConfig so config is not
     * requested before the service can answer.
     */
    private boolean isServiceInited = false;
    private boolean isPlayServiceAvailable = false;
    private boolean isLoggedIn = false;
    private QuestionViewModel pendingDoubt;
    private AlertDialog updateDialog;
    /**
     * Data URI of the launching intent. openChatScreen uses it once and then clears it.
     */
    private String deepLink = null;
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        appUtils = new AppUtils(this);
        tracker = BaseApp.getTracker();

        setContentView(R.layout.activity_main);
        Intent intent = getIntent();

        // getDataString returns null when the intent carries no data URI, which later routes
        // openChatScreen to the chat list.
        deepLink = intent.getDataString();
        // If false here, config is requested when NOTIFY_SERVICE_STARTED arrives instead of in
        // onResume.
        isServiceInited = AppStartIndication.isNorsanixServiceStarted;
        Log.d(TAG, "mIsServiceInited: " + isServiceInited);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        apiAvailability = GoogleApiAvailability.getInstance();
        Log.d(TAG, "IsPlayServiceAvailable: " + isPlayServiceAvailable);

        // A doubt passed through createIntent takes priority over the chat screen once the user is
        // logged in.
        if (intent.hasExtra("doubt")) {
            pendingDoubt = intent.getExtras().getParcelable("doubt");
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Registered before the service is started and before onResume's config request, so the
        // replies to both are caught.
        registerReceiver();

        Log.d(TAG, "starting norsanix service");
        final Intent intent = new Intent(ServerAddresses.NORSANIX_SERVICE_PATH);
        intent.setPackage(ServerAddresses.PACKAGE_NAME);
        // Started on every onStart, with an explicit package, through the application context.
        BaseApp.getAppContext().startService(intent);
        // The helper is built once and reused across restarts.
        if (playServiceHelper == null) {
            playServiceHelper = new PlayServiceSetupHelper(this, apiAvailability, this);
        }
        // The cached result later gates both navigation and the service-registered broadcast.
        isPlayServiceAvailable = playServiceHelper.checkAvailability();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Before the service is up this does nothing; the receiver's NOTIFY_SERVICE_STARTED branch
        // makes the request instead.
        if (isServiceInited) {
            requestConfig();
        }
    }

    /**
     * The answer arrives as NOTIFY_LOGIN_STATUS and is handled by handleLoginStatus.
     */
    private void sendCheckLoginBroadcast() {
        Intent intent = new Intent("com.norsanix.authentication.action.CHECK_LOGIN");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Called only from the logged-in branch of gotoHomeScreen, so registration is announced only
     * after login is confirmed.
     */
    private void setupPlayServices() {
        if (isPlayServiceAvailable) {
            playServiceHelper.sendServiceRegisteredBroadcast();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Pairs with registerReceiver in onStart. Clearing the field lets the next onStart build a
        // fresh receiver.
        localBroadcastManager.unregisterReceiver(receiver);
        receiver = null;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norsanix.authentication.action.NOTIFY_GET_CONFIG");
        filter.addAction("com.norsanix.authentication.action.NOTIFY_LOGIN_STATUS");
        filter.addAction("com.norsanix.action.NOTIFY_SERVICE_STARTED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.vf(TAG, "Intent action: %s", action);
                switch (action) {
                    case "com.norsanix.authentication.action.NOTIFY_GET_CONFIG":
                        Bundle b = intent.getExtras();
                        // Stored before onConfigReceived runs, so the later navigation steps read
                        // this same config.
                        appConfig = b.getParcelable("config");
                        onConfigReceived(appConfig);
                        break;
                    case "com.norsanix.authentication.action.NOTIFY_LOGIN_STATUS":
                        handleLoginStatus(intent);
                        break;
                    case "com.norsanix.action.NOTIFY_SERVICE_STARTED":
                        // The guard prevents a second request when the static flag already let
                        // onResume send one.
                        if (!isServiceInited) {
                            isServiceInited = true;
                            requestConfig();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private void handleLoginStatus(Intent intent) {
        Bundle b = intent.getExtras();
        // getBoolean yields false when the extra is absent, which treats the user as logged out.
        isLoggedIn = b.getBoolean("login_status");
        if (isLoggedIn) {
            // When the user is logged out, userParcel keeps its previous value; only the logged-in
            // paths read it.
            userParcel = b.getParcelable("user_data");
        }
        // Without Play Services, or while the helper's dialog is up, no screen is opened and this
        // activity stays on its own layout.
        if (isPlayServiceAvailable) {
            if (!playServiceHelper.isDialogShowing()) {
                gotoHomeScreen();
            }
        }
    }

    private void requestConfig() {
        localBroadcastManager.sendBroadcast(new Intent("com.norsanix.authentication.action.GET_CONFIG"));
    }


    /**
     * Every branch starts the next screen and finishes this activity. appConfig is read without a
     * null check here; it has already arrived, because login status is requested only after a
     * config broadcast. For logged-out users, the ask-doubt feature flag chooses signup over
     * login.
     */
    private void gotoHomeScreen() {
        Log.vf(TAG, "::gotoHomeScreen::");
        if (isLoggedIn) {
            setupPlayServices();
            if (pendingDoubt != null) {
                Log.vf(TAG, "::gotoHomeScreen:: Staring ask doubt as there is a pending doubt.");
                Log.vf("AskDoubt", "::gotoHomeScreen:: Staring ask doubt as there is a pending doubt.");
                startActivity(AskDoubtActivity.createPendingDoubtIntent(this, userParcel, appConfig, pendingDoubt));
            } else {
                openChatScreen();
            }
            finish();
        } else {
            if(appConfig.getFeatureConfigParcel().getEnableAskDoubt()){
                Log.d(TAG, "startLogin");
                startActivity(SignupActivity.newIntent(this));
                finish();
            } else {
                startActivity(LoginActivity.createIntent(this));
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Onboarding result: on success, ask-doubt opens with the current config, and either
            // way this activity closes. Other request codes are ignored.
            case 101:
                Log.vf(TAG, "::onActivityResult:: REQUEST_ON_BOARDING result: %s", resultCode == Activity.RESULT_OK ? "Success" : "Failure");
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(AskDoubtActivity.createIntent(this, appConfig));
                }
                finish();
                break;
        }
    }

    private void openChatScreen() {
        // A deep link opens one chat window directly; without one, the chat list opens.
        if (deepLink != null) {
            // Unescapes HTML entities before parsing, e.g. "a=1&amp;userId=5" becomes
            // "a=1&userId=5".
            deepLink = Html.fromHtml(deepLink).toString();
            // The name may be null if the parameter is missing; it is passed on unchanged.
            final String name = Uri.parse(deepLink).getQueryParameter("firstName");
            // A link without a numeric userId falls back to the chat list.
            final Long user_id;
            try {
                user_id = Long.parseLong(Uri.parse(deepLink).getQueryParameter("userId"));
            } catch (NumberFormatException e) {
                deepLink = null;
                // With deepLink cleared, the recursive call takes the else branch, so it ends
                // after one extra call.
                openChatScreen();
                return;
            }
            Log.d(TAG, "Deep link user_id: " + user_id + " name: " + name);

            Intent launchIntent = new Intent(this, ChatWindowActivity.class);
            Bundle bundle = new Bundle();
            // userParcel is set here, because this method is reached only from gotoHomeScreen's
            // logged-in branch.
            bundle.putLong("sender_id", userParcel.getUserId());
            bundle.putLong("user_id", user_id);
            bundle.putString("user_name", name);
            bundle.putString("user_availability", ChatConstants.ChatOnlineStatus.ONLINE.toString());
            bundle.putInt("new_message_count", 0);
            bundle.putBoolean("is_auto_download_enabled", true);
            launchIntent.putExtras(bundle);
            Toast.makeText(getApplicationContext(), " Drop a quick message to the teacher via the chat box below. The teacher is waiting to clear your doubts", Toast.LENGTH_LONG).show();

            startActivity(launchIntent);
            // Cleared so a later call does not reopen the same chat. This branch does not finish;
            // gotoHomeScreen does that after it returns.
            deepLink = null;
        } else {
            Intent intent1 = new Intent(this, ChatMainActivity.class);
            intent1.putExtra("user_data", userParcel);
            intent1.putExtra("config", appConfig);
            startActivity(intent1);
            finish();
        }
    }

    /**
     * A non-forced update is cancelable and offers "not now", and dismissing it continues to the
     * login check. A forced update cannot be cancelled, and any dismissal reopens it, so the login
     * check never runs.
     */
    private void showUpdateDialog(String message, boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_update_available))
                .setMessage(message)
                .setPositiveButton(getString(R.string.button_update_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AppUtils appUtils = new AppUtils(BaseApp.getAppContext());
                        // AlertDialog buttons dismiss the dialog after the click, so on a forced
                        // update the dialog reappears through the dismiss listener.
                        appUtils.openPlayStoreDescription(appUtils.getPackageName());
                    }
                }).setCancelable(!isForce).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A forced update keeps the dialog on screen
                        if (isForce && updateDialog != null) {
                            updateDialog.show();
                        } else {
                            sendCheckLoginBroadcast();
                        }
                    }
                });

        if (!isForce) {
            builder.setNegativeButton(R.string.btn_not_now, null);
        }

        // A repeated config broadcast does not stack a second dialog; the new builder is
        // discarded.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        updateDialog = builder.create();
        updateDialog.show();
    }

    private void onConfigReceived(AppConfigParcel appConfigParcel) {
        Log.vf(TAG, "::onResponseofConfig:: appConfigParcel = [" + appConfigParcel + "]");
        AppConfigDelegate appConfigDelegate = new AppConfigDelegate();
        // The config is cached before the update check, so it is stored whether or not an update
        // is due.
        appConfigDelegate.cacheAppConfig(appConfigParcel);
        AppUpdateParcel updateParcel = appConfigParcel.getAppUpdateParcel();
        if (updateParcel.getUpdateAvailable()) {
            // A null server message falls back to the dialog title string.
            String message = updateParcel.getMessage() != null ? updateParcel.getMessage() : getString(R.string.dialog_title_update_available);
            showUpdateDialog(message, updateParcel.getShouldForceUpdate());
        } else {
            sendCheckLoginBroadcast();
        }
    }

    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    public static Intent createIntent(Context context, QuestionViewModel pendingDoubt) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("doubt", pendingDoubt);
        // Clearing the task makes MainActivity the only activity in a fresh task, so Back cannot
        // return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onDialogCancelled() {
        Log.vf(TAG,"::onFinish::");
        // The flow cannot continue once the Play Services dialog is cancelled, so the activity
        // closes.
        finish();
    }

    @Override
    public void onVersionResolved(String version) {
        Log.vf(TAG,"::onNotifyPlayServiceVersion::");
        // Action is the Play Services client library's version constant, label is the version
        // reported at run time, and custom dimension 2 holds the current date text.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("APP_LAUNCH")
                .setAction(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE + "")
                .setLabel(version)
                .setCustomDimension(2, new Date().toString())
                .build());
    }
}
