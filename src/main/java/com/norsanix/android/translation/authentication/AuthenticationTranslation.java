/*
 * Connects the app's Android side to the authentication manager in two directions. Each request
 * method takes an Intent, pulls any extras it needs and queues the manager call on the business
 * thread, so the caller returns at once. Results come back as local broadcasts with fixed action
 * strings. Methods marked @Subscribe turn business events (login success or error, logout, service
 * start, app config) into such broadcasts. The one shared instance must get init before anything
 * is sent, because every broadcast and the logout redirect use the Context that init stores.
 */
package com.norsanix.android.translation.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.notification.NotificationUtility;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.authentication.WhatsNewParcel;
import com.norsanix.android.translation.BaseTranslation;
import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.common.AppConfigDelegate;
import com.norsanix.interfaces.business.IServiceStartedEvent;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.authentication.IAppConfigEvent;
import com.norsanix.interfaces.business.authentication.IAuthenticationManager;
import com.norsanix.interfaces.business.authentication.WhatsNewData;
import com.norsanix.interfaces.business.authentication.events.LoginError;
import com.norsanix.interfaces.business.authentication.events.LoginSuccess;
import com.norsanix.interfaces.business.authentication.events.LogoutSuccess;
import com.norsanix.interfaces.business.authentication.events.UnauthorizedLogin;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.platform.IChatServiceStarted;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationTranslation extends BaseTranslation implements
    IAuthenticationTranslation {
  /**
   * Null until init runs. broadcast and the logout redirect both read it, so init must come before
   * any request or event is handled.
   */
  private Context context;
  /**
   * Logging.
   */
  private static final String TAG = AuthenticationTranslation.class
      .getSimpleName();

  /**
   * The singleton instance.
   */
  private static AuthenticationTranslation instance =
      new AuthenticationTranslation();

  /**
   * Bus for sending or listening to notifications.
   */
  private final IEventBus eventBus = EventBusImpl.getInstance();

  /**
   * Business executor for executing business thread.
   */
  private final IBusinessExecutor businessExecutor = BusinessExecutor
      .getInstance();

  /**
   * Authentication manager to perform authentication operations.
   */
  private final IAuthenticationManager authenticationManager = ManagerFactory
      .getAuthenticationManager();

  /**
   * @return the {@code AuthenticationTranslation} singleton instance.
   */
  public static AuthenticationTranslation getInstance() {
    // Created eagerly when the class loads, so this never returns null. init still has to be
    // called on it before it is used.
    return instance;
  }

  /**
   * Default private constructor.
   */
  private AuthenticationTranslation() {
    // Singleton class.
  }

  @Override
  public void init(final Context context) {
    Log.d(TAG, "init");
    // Registration lets the @Subscribe methods below receive business events. Events posted before
    // this call never reach this object.
    eventBus.register(this);
    this.context = context;
  }

  /*
   * @see
   * com.norsanix.android.translation.authentication.IAuthenticationTranslation#
   * checkLogin(android.content.Intent)
   */
  @Override
  public void checkLogin(final Intent intent) throws IllegalArgumentException {
    // Neither the login check nor the broadcast happens on the calling thread. The intent argument
    // is not read. The result always arrives as a NOTIFY_LOGIN_STATUS broadcast.
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "checkLogin");
        boolean status = authenticationManager.checkLogin();

        Log.d(TAG, "checkLogin status: " + status);
        Intent resultIntent = new Intent(
            "com.norsanix.authentication.action.NOTIFY_LOGIN_STATUS");
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("login_status", status);
        // user_data is added only when status is true. Receivers must read login_status first and
        // expect no user_data when it is false.
        if (status) {
          UserProfile userProfile = authenticationManager.getUserProfile();
          UserParcel userParcel = AuthenticationTranslation.this
              .toUserParcel(userProfile);
          resultBundle.putParcelable("user_data", userParcel);
        }
        resultIntent.putExtras(resultBundle);
        broadcast(resultIntent);
      }
    });
  }

  /*
   * @see
   * com.norsanix.android.translation.authentication.IAuthenticationTranslation#
   * login(android.content.Intent)
   */
  @Override
  public void login(final Intent intent) throws IllegalArgumentException {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "login");
        Bundle bundle = intent.getExtras();
        // With no extras, nothing reaches the manager and nothing is broadcast, so the caller
        // hears nothing back for this request.
        if (bundle == null)
        {
          Log.e(TAG, "No extras were passed with the intent.");
          return;
        }
        String userId = bundle.getString("user_name");
        String password = bundle.getString("password");
        String role = bundle.getString("role");

        // A missing user_name or password makes Guava throw NullPointerException inside the
        // business-thread task, not to the caller of login. role is not checked and may reach the
        // manager as null.
        Preconditions.checkNotNull(userId);
        Preconditions.checkNotNull(password);

        Log.d(TAG, "login: userID: " + userId);
        // No broadcast is sent here. The outcome comes back later through onLoginSuccess,
        // onLoginError or onUnauthorizedError.
        authenticationManager.login(userId, password, role);
      }
    });
  }

  /*
   * @see
   * com.norsanix.android.translation.authentication.IAuthenticationTranslation#
   * socialLogin(android.content.Intent)
   */
  @Override
  public void socialLogin(final Intent intent) throws IllegalArgumentException {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "social login");
        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
          Log.e(TAG, "No extras were passed with the intent.");
          return;
        }
        String authCode = bundle.getString("authcode");
        String source = bundle.getString("source");
        String role = bundle.getString("role");

        // Same rule as login: authcode and source are required, and role may be null.
        Preconditions.checkNotNull(authCode);
        Preconditions.checkNotNull(source);

        Log.d(TAG, "social login: source: " + source);
        authenticationManager.socialLogin(authCode, source, role);
      }
    });
  }

  /*
   * @see
   * com.norsanix.android.translation.authentication.IAuthenticationTranslation
   * #getUserProfile(android.content.Intent)
   */
  @Override
  public void getUserProfile(final Intent intent)
      throws IllegalArgumentException {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "getUserProfile");
        UserProfile userProfile = authenticationManager.getUserProfile();
        // When the manager has no profile, no broadcast goes out at all, rather than a broadcast
        // with empty data.
        if (userProfile != null) {
          UserParcel userParcel = toUserParcel(userProfile);
          Intent resultIntent = new Intent(
              "com.norsanix.authentication.action.NOTIFY_GET_USER_PROFILE");
          Bundle resultBundle = new Bundle();

          resultBundle.putParcelable("user_data", userParcel);
          resultIntent.putExtras(resultBundle);
          broadcast(resultIntent);
        }
      }
    });
  }

  /*
   * @see
   * com.norsanix.android.translation.authentication.IAuthenticationTranslation
   * #registerOnGcm(android.content.Intent)
   */
  @Override
  public void registerOnGcm(final Intent intent)
      throws IllegalArgumentException {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "registerOnGcm");
        // Bundle.getInt returns 0 when the app_version key is absent, so a missing value reaches
        // the manager as version 0.
        authenticationManager.registerOnGcm(bundle
            .getInt("app_version"));
      }
    });
  }

  /*
   * @see
   * com.norsanix.android.translation.authentication.IAuthenticationTranslation#
   * logout(android.content.Intent)
   */
  @Override
  public void logout(Intent intent) {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "logout");
        authenticationManager.logout();
      }
    });
  }

  @Override
  public void getUserSettings(final Intent intent) {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "getUserSettings");
        UserSettings userSettings = authenticationManager.getUserSettings();

        Intent resultIntent = new Intent(
            "com.norsanix.authentication.action.NOTIFY_GET_USER_SETTINGS");
        Bundle resultBundle = new Bundle();
        // The three flags are copied one to one under the same keys that storeUserSettings reads,
        // so the broadcast bundle can be sent straight back to store.
        resultBundle.putBoolean("is_notification_enabled",
            userSettings.isNotificationEnabled());
        resultBundle.putBoolean("is_send_crash_report_allowed",
            userSettings.isSendCrashReportAllowed());
        resultBundle.putBoolean("is_auto_download_enabled",
            userSettings.isAutoDownloadEnabled());
        resultIntent.putExtras(resultBundle);
        broadcast(resultIntent);
      }
    });
  }

  @Override
  public void storeUserSettings(final Intent intent) {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "storeUserSettings");
        Bundle bundle = intent.getExtras();
        UserSettings userSettings = new UserSettings();
        // Bundle.getBoolean defaults to false. An intent that leaves out a key therefore stores
        // that setting as disabled, not unchanged. For example, extras holding only
        // is_notification_enabled=true store crash reports and auto download as false.
        userSettings.setIsNotificationEnabled(bundle
            .getBoolean("is_notification_enabled"));
        userSettings.setIsSendCrashReportAllowed(bundle
            .getBoolean("is_send_crash_report_allowed"));
        userSettings.setAutoDownloadEnabled(bundle
            .getBoolean("is_auto_download_enabled"));
        authenticationManager.storeUserSettings(userSettings);
      }
    });
  }

  @Override
  public void fetchConfig(Intent intent) {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "fetchConfig");
        // No result is broadcast here. The fetched config arrives through notifyAppConfig when the
        // manager posts an IAppConfigEvent.
        authenticationManager.fetchConfig();
      }
    });
  }

  /* (non-Javadoc)
   * @see com.norsanix.android.translation.authentication.IAuthenticationTranslation#getWhatsNewText(android.content.Intent)
   */
  @Override
  public void getWhatsNewText(Intent intent) {
    businessExecutor.executeInBusinessThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "getWhatsNewText");
        List<WhatsNewData> whatsNewData = authenticationManager.getWhatsNewText();
        // A null or empty list ends the task with no broadcast, so receivers only ever see a
        // NOTIFY_WHATS_NEW_TEXT carrying at least one entry.
        if (whatsNewData == null || whatsNewData.isEmpty()) {
          return;
        }
        // Entries are converted in list order. The parcels go under the key "parcelable" as a
        // parcelable ArrayList.
        ArrayList<WhatsNewParcel> whatsNewParcels = new ArrayList<WhatsNewParcel>();
        for (WhatsNewData whatsNewText : whatsNewData) {
          WhatsNewParcel whatsNewTextParcel = AuthenticationTranslation.this
              .toWhatsNewParcel(whatsNewText);
          whatsNewParcels.add(whatsNewTextParcel);
        }
        Intent resultIntent = new Intent(
            "com.norsanix.authentication.action.NOTIFY_WHATS_NEW_TEXT");
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelableArrayList("parcelable", whatsNewParcels);
        resultIntent.putExtras(resultBundle);
        broadcast(resultIntent);
      }
    });
  }

  /**
   * Utility method to convert authentication model to parcelable
   * 
   * @param whatsNewData
   *          The what's new entry.
   * @return The parcelable what's new entry.
   */
  private WhatsNewParcel toWhatsNewParcel(WhatsNewData whatsNewData) {
    // Only title and description are carried over to the parcel.
    WhatsNewParcel whatsNewParcel = new WhatsNewParcel();
    whatsNewParcel.setTitle(whatsNewData.getTitle());
    whatsNewParcel.setDescription(whatsNewData.getDescription());
    return whatsNewParcel;
  }


  /**
   * Utility method to convert authentication model to parcelable.
   * 
   * @param userProfile
   *          The user profile object for login.
   * @return The parcelable user profile object.
   */
  private UserParcel toUserParcel(UserProfile userProfile) {
    UserParcel userParcel = new UserParcel();
    userParcel.setUserId(userProfile.getUserId());
    userParcel.setEmail(userProfile.getEmail());
    userParcel.setFirstName(userProfile.getFirstName());
    userParcel.setLastName(userProfile.getLastName());
    userParcel.setRole(userProfile.getRole());
    userParcel.setAuthToken(userProfile.getAuthToken());
    // The applied coupon is set only when present, so a profile without one leaves the parcel's
    // own default in place.
    if (userProfile.getAppliedCoupon() != null) {
      userParcel.setAppliedCoupon(userProfile.getAppliedCoupon());
    }
    userParcel.setTncVersion(userProfile.getTncVersion());
    userParcel.setProfilePicUrl(userProfile.getProfilePicUrl());
    userParcel.setIsEmailVerified(userProfile.getIsEmailVerified());
    userParcel.setLoginType(userProfile.getLoginType());
    userParcel.setIsContactNumberVerified(userProfile.getIsContactNumberVerified());
    userParcel.setPhoneCode(userProfile.getPhoneCode());
    userParcel.setContactNumber(userProfile.getContactNumber());
    return userParcel;
  }

  /**
   * Implements callback that receives an instance of IServiceStartedEvent.
   * 
   * @param event
   *          The event arguments.
   * 
   */
  @Subscribe
  public void notifyServiceStarted(IServiceStartedEvent event) {
    Log.d(TAG, "notifyServiceStarted: ");
    // The translated config is cached before the service-started broadcast goes out, so the cache
    // is filled before receivers are told.
    new AppConfigDelegate().cacheAppConfig(translateAppConfig(event.getAppConfig()));
    broadcast(new Intent("com.norsanix.action.NOTIFY_SERVICE_STARTED"));

    // Empty anonymous implementation posted as a marker event
    IChatServiceStarted iChatServiceStarted = new IChatServiceStarted(){
    
    };
    eventBus.post(iChatServiceStarted);
  }

  /**
   * Implements callback that receives an instance of LoginError.
   * 
   * @param event
   *          The event arguments.
   */
  @Subscribe
  public void onLoginError(LoginError event) {
    // The reason goes out as login_error_message, and the login type goes out as source, so
    // receivers can tell which login path failed.
    Log.d(TAG, "onLoginError: " + event.getReason());
    Intent intent = new Intent("com.norsanix.authentication.action.NOTIFY_LOGIN_ERROR");
    Bundle resultBundle = new Bundle();
    resultBundle.putString("login_error_message", event.getReason());
    resultBundle.putString("source", event.getLoginType());
    intent.putExtras(resultBundle);
    broadcast(intent);
  }

  /**
   * Implements callback that receives an instance of UnauthorizedLogin.
   * 
   * @param event
   *          The event arguments.
   */
  @Subscribe
  public void onUnauthorizedError(UnauthorizedLogin event) {
    Log.d(TAG, "onUnauthorizedError");
    Intent intent = new Intent("com.norsanix.authentication.action.NOTIFY_UNAUTHORIZED_ERROR");
    Bundle resultBundle = new Bundle();
    // Only the login type is sent. Unlike onLoginError, no reason text goes with this broadcast.
    resultBundle.putString("source", event.getLoginType());
    intent.putExtras(resultBundle);
    broadcast(intent);
  }

  /**
   * Callback for onLogout event.
   * 
   * @param event
   *          The logout notification.
   */
  @Subscribe
  public void onLogout(LogoutSuccess event) {
    Log.d(TAG, "onLogout");

    // Notify the foreground service to end itself
    broadcast(new Intent("com.norsanix.vedantuservice.action.STOP_FOREGROUND"));

    // Clear all the notifications
    NotificationUtility.clearAll();

    // The redirect is posted to the main thread and only happens while BaseApp reports the app in
    // the foreground. In the background, the foreground-service stop and the notification clearing
    // above still run, but no screen is opened.
    MainExecutor.getInstance().executeInMainThread(new Runnable() {

      @Override
      public void run() {
        if (BaseApp.isInForeground()) {
          Intent intent = new Intent(context, LoginActivity.class);
          // NEW_TASK is needed to start an activity from a Context that may not be an Activity.
          // CLEAR_TASK drops the existing task so the login screen is left as its only activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
              | Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      }
    });

  }

  /**
   * Call back that received the notification of a successful login.
   *
   * @param loginSuccess
   *          The instance of LoginSuccess notification.
   */
  @Subscribe
  public void onLoginSuccess(LoginSuccess loginSuccess) {
    Log.d(TAG, "onLoginSuccess");
    // The profile is read back from the manager rather than from the event, and runs through the
    // same conversion checkLogin uses. Receivers therefore get the same user_data layout either
    // way.
    UserProfile userProfile = authenticationManager.getUserProfile();
    UserParcel userParcel = toUserParcel(userProfile);
    Intent intent = new Intent(
        "com.norsanix.authentication.action.NOTIFY_LOGIN_SUCCESS");
    Bundle resultBundle = new Bundle();
    resultBundle.putParcelable("user_data", userParcel);
    intent.putExtras(resultBundle);
    broadcast(intent);
    Log.vf(TAG,"::onLoginSuccess:: sent intent");
  }

  /**
   * Implements callback that receives an instance of IAppConfigEvent.
   *
   * @param event
   *          The event arguments.
   */
  @Subscribe
  public void notifyAppConfig(IAppConfigEvent event) {
    Log.d(TAG, "notifyAppConfig");
    Intent resultIntent = new Intent(
            "com.norsanix.authentication.action.NOTIFY_GET_CONFIG");
    Bundle bundle = new Bundle();
    // The event's config is translated by the inherited translateAppConfig and sent under the key
    // "config". Unlike notifyServiceStarted, this path does not cache the config.
    bundle.putParcelable("config",
            AuthenticationTranslation.this.translateAppConfig(event.getConfig()));
    resultIntent.putExtras(bundle);
    broadcast(resultIntent);
  }

  /**
   * Broadcasts the given {@code Intent} within the app.
   * 
   * @param intent
   *          The intent to broadcast.
   */
  private void broadcast(Intent intent) {
    // Delivery stays within this app's process, to receivers registered with
    // LocalBroadcastManager. The Context from init is used to get the manager instance.
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

}
