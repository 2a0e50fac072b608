/*
 * Keeps login state, user settings, app config and push-registration state in memory, mirrors them
 * to storage through the profile and config persisters, and announces changes on the shared event
 * bus. start must run first: it wires the singletons, registers this object's subscribers, and
 * posts any restored profile, settings and config. stop unregisters it. Login, logout and config
 * fetches are delegated to the authentication engine, and engine error and config events are
 * handled by the subscribers near the end. Push registration uses two states: GcmUnregistered
 * resolves or requests a registration id and attaches the user, then switches to GcmRegistered,
 * where further register calls do nothing.
 */
package com.norsanix.managers.authenticationmanager;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.WhatsNewDataConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.authentication.AuthenticationEngineHandler;
import com.norsanix.android.platform.PlatformFactory;
import com.norsanix.android.platform.UserProfileSettings;
import com.norsanix.android.sharedpreferences.authentication.AppConfigPersister;
import com.norsanix.interfaces.business.authentication.IAppConfigEvent;
import com.norsanix.interfaces.business.authentication.IAuthenticationManager;
import com.norsanix.interfaces.business.authentication.WhatsNewData;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.GcmPreference;
import com.norsanix.interfaces.business.authentication.events.LoginError;
import com.norsanix.interfaces.business.authentication.events.LoginSuccess;
import com.norsanix.interfaces.business.authentication.events.LogoutSuccess;
import com.norsanix.interfaces.business.authentication.events.UnauthorizedLogin;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.authentication.IAuthenticationEngine;
import com.norsanix.interfaces.engine.authentication.events.AppEngineConfig;
import com.norsanix.interfaces.engine.authentication.events.IAppConfigError;
import com.norsanix.interfaces.engine.authentication.events.NetworkError;
import com.norsanix.interfaces.engine.authentication.events.UnAuthorizedLoginError;
import com.norsanix.interfaces.engine.rest.events.ITokenRefreshEvent;
import com.norsanix.interfaces.platform.IAppConfigPersister;
import com.norsanix.interfaces.platform.IUserPreferenceUpdate;
import com.norsanix.interfaces.platform.IUserProfileSetting;
import com.norsanix.managers.IManager;

import java.util.List;

public class AuthenticationManager implements IAuthenticationManager, IManager {

    private final static String logTag = AuthenticationManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, and getInstance always returns this object, although
     * the public constructor does not prevent other instances.
     */
    private static AuthenticationManager instance = new AuthenticationManager();
    private IAuthenticationEngine authenticationEngine;
    private IEventBus eventBus;
    private IBusinessExecutor businessExecutor;
    private UserProfile userProfile;
    /**
     * loadSavedUserProfile, onAuthenticated and clearUser set or clear this flag together with
     * userProfile, so loggedIn is true exactly when userProfile is non-null; onTokenRefresh relies
     * on this to dereference the profile without a check.
     */
    private boolean loggedIn;
    private IUserProfileSetting userProfileSettings;
    private IAppConfigPersister appConfigPersister;
    /**
     * In-memory copy returned by getUserSettings, which only loadUserSettings replaces.
     */
    private UserSettings userSettings;
    /**
     * In-memory copy returned by getAppConfig, which only loadAppConfig and onReceiveAppConfig
     * replace.
     */
    private AppConfig appConfig;
    /**
     * Assigned only at the end of start, so it holds the int default 0 until the first start
     * finishes; fetchConfig, getWhatsNewText and removeUserIdFromGcmServer read it.
     */
    private int appVersion;
    /**
     * Last app version whose what's-new data was shown. -1 means unknown, and loadPrevAppVersion
     * then falls back to the version stored with the GCM registration.
     */
    private int prevAppVersion;

    /**
     * Cached push registration id, null until it is read from the GCM preference or returned by
     * the engine. clearUser does not reset it, so a later removal or registration can still use
     * it.
     */
    private String gcmRegId;
    /**
     * Current registration state. After construction it is replaced only through setGcmStrategy.
     */
    private IGcmRegStrategy gcmRegStrategy;

    /**
     * Builds only the engine and the initial GCM state; the event bus, executor and persisters
     * stay null until start, so start must run before any other call.
     */
    public AuthenticationManager() {
        authenticationEngine = new AuthenticationEngineHandler();
        gcmRegId = null;
        // Assigned directly rather than through setGcmStrategy, so construction does not ask the
        // engine to remove a regId.
        gcmRegStrategy = new GcmUnregistered();
        prevAppVersion = -1;
    }

    public static AuthenticationManager getInstance() {
        return instance;
    }

    @Override
    public void start(int appVersion) {
        Log.d(logTag, "onStart: appVersion: " + appVersion);
        eventBus = EventBusImpl.getInstance();
        businessExecutor = BusinessExecutor.getInstance();
        userProfileSettings = UserProfileSettings.getInstance();
        appConfigPersister = AppConfigPersister.getInstance();
        eventBus.register(this);

        loadPrevAppVersion();
        loadSavedUserProfile();
        authenticationEngine.onStart();
        loadUserSettings();
        loadAppConfig();
        // Assigned last, so during the loads above the field still holds its previous value, which
        // is 0 on the first start.
        this.appVersion = appVersion;
    }

    /**
     * Prefers the version saved for what's-new data; -1 there means none was saved, so it uses the
     * app version recorded with the GCM registration. Example: a what's-new version of -1 and a
     * GCM version of 42 give prevAppVersion 42, so with appVersion 43 getWhatsNewText asks for
     * data between 42 and 43.
     */
    private void loadPrevAppVersion() {
        prevAppVersion = userProfileSettings.getGcmPreference().getWhatsNewAppVersion();
        if(prevAppVersion == -1) {
            prevAppVersion = userProfileSettings.getGcmPreference().getAppVersion();
        }
        Log.d(logTag, "loadPrevAppVersion: " + prevAppVersion);
    }

    /**
     * Treats the stored profile as a live login only when both the email and the auth token are
     * non-null, and then posts the profile object itself on the bus. The getter must return a
     * non-null profile, because its fields are read directly.
     */
    private void loadSavedUserProfile() {
        UserProfile userProfileFromPreference = userProfileSettings.getUserProfileFromPreference();
        if (userProfileFromPreference.getEmail() != null && userProfileFromPreference.getAuthToken() != null) {
            loggedIn = true;
            userProfile = userProfileFromPreference;
            eventBus.post(userProfileFromPreference);
        }
    }

    /**
     * Reads the preference on the resource thread and invokes the callback on that same thread, so
     * a callback that touches manager state must switch threads itself, as
     * GcmUnregistered.register does.
     */
    private void loadGcmPreference(GcmPrefCallBack callBack) {
        Log.d(logTag, "loadGcmPreference");
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                GcmPreference gcmPreference = userProfileSettings.getGcmPreference();
                callBack.onGcmPrefLoaded(gcmPreference.getGcmRegId(), gcmPreference.getUserId(),
                        gcmPreference.getAppVersion());
            }
        });
    }

    @Override
    public void onAuthenticated(UserProfile userProfile) {
        Log.d(logTag, "onAuthenticated");
        // Persists only on a fresh login: when a restored profile has already set loggedIn, the
        // incoming profile replaces it in memory but is not written to storage.
        if (!loggedIn) persistUserProfile(userProfile);
        this.userProfile = userProfile;
        // userProfile must be non-null here, because getRole is called on it.
        UserRole.setRole(this.userProfile.getRole());
        loggedIn = true;
        eventBus.post(new LoginSuccess() {});
    }

    @Override
    public void updateUserSettings(UserSettings settings) {
    }

    @Override
    public void updateAppConfig(AppConfig config) {

    }

    /**
     * Hands the storage write to the resource thread and returns at once.
     */
    private void persistUserProfile(final UserProfile profile) {
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                userProfileSettings.storeUserProfile(profile);
            }
        });
    }

    @Override
    public void clearUser() {
        // Switching to GcmUnregistered immediately tells the engine, through syncWithEngine, to
        // remove the cached regId.
        setGcmStrategy(new GcmUnregistered());
        UserRole.resetRole();
        // The server-side removal reads userProfile before it is nulled below, so when a regId is
        // cached the profile must still be non-null here. The stored GCM user is invalidated only
        // when the engine reports completion.
        if (gcmRegId != null) {
            String deviceUuid = PlatformFactory.getDeviceUuidFactory().getDeviceUuid();
            authenticationEngine.removeUserIdFromGcmServer(gcmRegId, userProfile.getUserId(), deviceUuid, new IAuthenticationEngine.IGcmUserRegisterCallBack() {
                @Override
                public void onCompleted() {
                    invalidateUser();
                }
            });
        }
        userProfile = null;
        loggedIn = false;
        // In-memory state is already reset on the caller's thread. Clearing the stored profile and
        // posting LogoutSuccess share one resource-thread task, so listeners get the event only
        // after storage is wiped.
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                userProfileSettings.clearUserProfile();
                eventBus.post(new LogoutSuccess() {});
            }
        });

    }


    /**
     * State changes after construction pass through here, so the engine's regId handling matches
     * the new state: it is removed for GcmUnregistered and set for GcmRegistered.
     */
    private void setGcmStrategy(IGcmRegStrategy strategy) {
        gcmRegStrategy = strategy;
        gcmRegStrategy.syncWithEngine();
    }

    /**
     * Unregisters the subscribers and stops the engine; the in-memory profile, flags and cached
     * regId are left as they are.
     */
    @Override
    public void stop() {
        Log.d(logTag, "onStop");
        eventBus.unregister(this);
        authenticationEngine.onStop();
    }

    @Override
    public boolean checkLogin() {
        return loggedIn;
    }

    /**
     * Delegates to the engine without changing local state. Engine network and unauthorized errors
     * come back as LoginError and UnauthorizedLogin events through the subscribers below.
     */
    @Override
    public void login(String identifier, String secret, String type) {
        // call engine to login
        authenticationEngine.login(identifier, secret, type);
    }

    /**
     * Same as login, but through the engine's social login path.
     */
    @Override
    public void socialLogin(String identifier, String secret, String type) {
        // call engine to login
        authenticationEngine.socialLogin(identifier, secret, type);
    }


    @Override
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * What happens depends on the current state: GcmUnregistered may read preferences and contact
     * the engine, while GcmRegistered only logs, so calls after registration do nothing.
     */
    @Override
    public void registerOnGcm(int appVersion) {
        gcmRegStrategy.register(appVersion);
    }


    @Override
    public void removeUserIdFromGcmServer(final Long userId) {
        Log.d(logTag, "removeUserIdToGcmServer");
        // Without a profile the stored GCM user is invalidated, but execution continues and still
        // removes userId from the server.
        if (userProfile == null) {
            invalidateUser();
        }
        if (gcmRegId != null) {
            removeUserFromGcm(gcmRegId, userId);
        } else {
            authenticationEngine.registerOnGcm(new IAuthenticationEngine.IGcmRegisterCallBack() {
                @Override
                public void onCompleted(String gcmRegId) {
                    Log.d(logTag, "registerOnGcm: onCompleted");
                    // Qualified because the callback parameter shadows the field.
                    AuthenticationManager.this.gcmRegId = gcmRegId;
                    writeGcmPreference(AuthenticationManager.this.gcmRegId, appVersion);
                    removeUserFromGcm(AuthenticationManager.this.gcmRegId, userId);
                }
            });
        }
    }

    /**
     * Does nothing unless logged in. It leaves the local profile, loggedIn flag and GCM state
     * untouched; clearUser is what resets them.
     */
    @Override
    public void logout() {
        if (loggedIn) {
            if (userProfile != null && gcmRegId != null) {
                removeUserFromGcm(gcmRegId, userProfile.getUserId());

            }
            authenticationEngine.logout();
        }
    }

    /**
     * Only writes to storage. The value returned by getUserSettings changes later, when an
     * IUserPreferenceUpdate event triggers loadUserSettings.
     */
    @Override
    public void storeUserSettings(final UserSettings settings) {
        businessExecutor.executeInResourceThread(new Runnable() {

            @Override
            public void run() {
                Log.d(logTag, "storeUserSettings");
                userProfileSettings.storeUserSettings(settings);
            }
        });
    }

    @Override
    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * A logged-out user fetches config with a null userId. Nothing is returned here; config and
     * config-error events are handled by onReceiveAppConfig and onReceiveAppConfigError.
     */
    @Override
    public void fetchConfig() {
        if(userProfile != null) {
            authenticationEngine.fetchConfig(userProfile.getUserId(), appVersion);
        }else {
            authenticationEngine.fetchConfig(null, appVersion);
        }
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public List<WhatsNewData> getWhatsNewText() {
        Log.d(logTag, "getWhatsNewText: " + prevAppVersion);
        // A null result means there is nothing new to show.
        List<WhatsNewData> list = null;
        // Example: with prevAppVersion 40 and appVersion 42, the data for 40 to 42 is fetched,
        // then prevAppVersion becomes 42 and is persisted, so a second call returns null. Unlike
        // most writes in this class, the persist runs on the caller's thread.
        if(prevAppVersion != appVersion) {
            list = WhatsNewDataConstants.getVersionsWhatsNewData(prevAppVersion, appVersion);
            prevAppVersion = appVersion;
            userProfileSettings.updateAppVersionForWhatsNew(prevAppVersion);
        }
        return list;
    }

    private void loadUserSettings() {
        Log.d(logTag, "loadUserPreferences");
        UserSettings userSettings = userProfileSettings.getUserSettings();
        // Posts only on the first load or when the stored value differs by equals, so repeated
        // update events with unchanged settings post nothing. equals is called on the freshly read
        // value, so that value must be non-null once one is already held.
        if (this.userSettings == null || !userSettings.equals(this.userSettings)) {
            Log.d(logTag, "updating UserPreferences");
            this.userSettings = userSettings;
            eventBus.post(this.userSettings);
        }
    }

    /**
     * Reads storage on the calling thread and, unlike loadUserSettings, posts the result
     * unconditionally.
     */
    private void loadAppConfig() {
        Log.d(logTag, "loadAppConfig");
        appConfig = appConfigPersister.getAppConfig();
        eventBus.post(appConfig);
    }

    /**
     * Completion only logs: unlike the removal in clearUser, no preference or in-memory state
     * changes.
     */
    private void removeUserFromGcm(final String gcmRegId, final Long userId) {
        String deviceUuid = PlatformFactory.getDeviceUuidFactory().getDeviceUuid();
        authenticationEngine.removeUserIdFromGcmServer(gcmRegId, userId, deviceUuid, new IAuthenticationEngine.IGcmUserRegisterCallBack() {
            @Override
            public void onCompleted() {
                Log.d(logTag, "removed UserId FromGcm Server successfully: " + String.valueOf(userId));

            }
        });
    }


    /**
     * Runs the settings' invalidateUser on the resource thread; in-memory fields are untouched.
     */
    private void invalidateUser() {
        Log.d(logTag, "invalidateUserFromGcmPref");
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                userProfileSettings.invalidateUser();
            }
        });
    }


    /**
     * Records userId against the GCM preference on the resource thread, so a later register call
     * finds that user already attached.
     */
    private void updateUserIdForGcm(final Long userId) {
        Log.d(logTag, "updateUserIdForGcm");
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                userProfileSettings.updateUserIdForGcm(userId);
            }
        });
    }
    /**
     * Stores the regId with the app version it was obtained for; GcmUnregistered.register compares
     * that version to decide whether to register again.
     */
    private void writeGcmPreference(final String gcmRegId, final int appVersion) {
        Log.d(logTag, "writeGcmPreference");
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                userProfileSettings.writeGcmPreference(gcmRegId, appVersion);
            }
        });

    }

    private void addUserToGcm(final String gcmRegId, final Long userId) {
        Log.d(logTag, "addUserIdToGcmServer");
        String deviceUuid = PlatformFactory.getDeviceUuidFactory().getDeviceUuid();
        authenticationEngine.addUserIdToGcmServer(gcmRegId, userId, deviceUuid, new IAuthenticationEngine.IGcmUserRegisterCallBack() {
            @Override
            public void onCompleted() {
                Log.d(logTag, "addUserIdToGcmServer: success");
                setGcmStrategy(new GcmRegistered());
                updateUserIdForGcm(userId);
            }
        });
    }

    /**
     * Reloads from storage; loadUserSettings decides whether anything is posted again.
     */
    @Subscribe
    public void onUserPreferencesUpdate(IUserPreferenceUpdate update) {
        Log.d(logTag, "onUserPreferencesUpdate");
        loadUserSettings();
    }

    @Subscribe
    public void onReceiveAppConfig(AppEngineConfig config) {
        Log.d(logTag, "onReceiveAppConfig");
        AppConfig newConfig = toAppConfig(config);
        // newConfig is never null, so this comparison also copes with a null current config. A
        // changed config is stored synchronously on the event's thread and then posted.
        if (!newConfig.equals(appConfig)) {
            appConfigPersister.storeAppConfig(newConfig);
            appConfig = newConfig;
            eventBus.post(appConfig);
        }
        // Posted on every receipt, whether or not the config changed. getConfig reads the
        // manager's field each time it is called rather than a snapshot, so a late reader sees any
        // later config.
        eventBus.post(new IAppConfigEvent() {
            @Override
            public AppConfig getConfig() {
                return appConfig;
            }
        });
    }

    /**
     * Lets listeners go on with the last known config, such as the one loaded from storage at
     * start.
     */
    @Subscribe
    public void onReceiveAppConfigError(IAppConfigError error) {
        Log.d(logTag, "onReceiveAppConfigError");
        eventBus.post(new IAppConfigEvent() {
            @Override
            public AppConfig getConfig() {
                return appConfig;
            }
        });
    }

    private AppConfig toAppConfig(AppEngineConfig config) {
        AppConfig appConfig = new AppConfig();
        appConfig.setMessage(config.getMessage());
        appConfig.setUpdateAvailable(config.isUpdateAvailable());
        appConfig.setSessionEnabled(config.isSessionEnabled());
        appConfig.setForceUpgrade(config.isForceUpgrade());
        appConfig.setFeedbackPending(config.isFeedBackPending());
        appConfig.setRtcConfig(config.getRtcConfig());
        appConfig.setEnableCmds(config.isEnableCmds());
        appConfig.setCmdsStudentHelpVideo(config.getCmdsStudentHelpVideo());
        appConfig.setCmdsTeacherHelpVideo(config.getCmdsTeacherHelpVideo());
        String supportEmail = config.getSupportEmail();
        // A null support email leaves whatever value a new AppConfig already holds, instead of
        // overwriting it with null.
        if(supportEmail != null) appConfig.setSupportEmail(supportEmail);
        appConfig.setVerifyContact(config.getVerifiedContactEnabled());
        appConfig.setEnableAskDoubt(config.isEnableAskDoubt());
        return appConfig;
    }

    /**
     * Wraps the engine error; both getters delegate to it on every call.
     */
    @Subscribe
    public void onNetworkError(final NetworkError error) {
        eventBus.post(new LoginError() {
            @Override
            public String getReason() {
                return error.getReason();
            }

            @Override
            public String getLoginType() {
                return error.getLoginType();
            }
        });
    }

    /**
     * Maps the engine's unauthorized error to the business UnauthorizedLogin event, keeping only
     * the login type.
     */
    @Subscribe
    public void onUnauthorizedLoginError(final UnAuthorizedLoginError error) {
        eventBus.post(new UnauthorizedLogin() {
            @Override
            public String getLoginType() {
                return error.getLoginType();
            }
        });
    }

    /**
     * Relies on loggedIn implying a non-null profile: the token is updated in place and the same
     * object is persisted. While logged out, refreshed tokens are ignored.
     */
    @Subscribe
    public void onTokenRefresh(ITokenRefreshEvent event) {
        if (loggedIn) {
            userProfile.setAuthToken(event.getToken());
            persistUserProfile(userProfile);
        }

    }

    /**
     * syncWithEngine pushes this state's regId handling to the engine; register does this
     * state's registration work.
     */
    private interface IGcmRegStrategy {
        void syncWithEngine();
        void register(int appVersion);
    }

    /**
     * State used from construction and after clearUser, in which no regId is confirmed for the
     * current user.
     */
    class GcmUnregistered implements IGcmRegStrategy {

        @Override
        public void syncWithEngine() {
            // Passes the cached regId, which may be null.
            authenticationEngine.removeGcmRegId(gcmRegId);
        }

        @Override
        public void register(final int appVersion) {
            Log.d(logTag, "GcmUnregistered: registerOnGcm");
            loadGcmPreference(new GcmPrefCallBack() {
                @Override
                public void onGcmPrefLoaded(final String gcmRegId, final Long userId, final int prefAppVersion) {
                    // Switches to the business thread, because the preference callback runs on the
                    // resource thread.
                    businessExecutor.executeInBusinessThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(logTag, "getGcmFromPref: onCompleted");
                            // Caches the stored regId even when a new one is requested below.
                            AuthenticationManager.this.gcmRegId = gcmRegId;
                            // A missing regId, or one stored for a different app version, forces a
                            // new engine registration. Example: a stored version of 42 with
                            // appVersion 43 registers again, while 43 with 43 reuses the stored
                            // id.
                            if (gcmRegId == null || appVersion != prefAppVersion) {
                                authenticationEngine.registerOnGcm(new IAuthenticationEngine.IGcmRegisterCallBack() {
                                    @Override
                                    public void onCompleted(String newGcmRegId) {
                                        Log.d(logTag, "registeredOnGcm: onCompleted");
                                        AuthenticationManager.this.gcmRegId = newGcmRegId;
                                        writeGcmPreference(newGcmRegId, appVersion);
                                        // With no profile the new id is only stored, and the state
                                        // stays GcmUnregistered until a later register call
                                        // attaches a user.
                                        if (userProfile != null) {
                                            addUserToGcm(newGcmRegId, userProfile.getUserId());
                                        }
                                    }
                                });
                            } else if (userProfile != null) {
                                // Same regId and version with a logged-in profile: the userId is
                                // attached only if it differs from the stored one; otherwise the
                                // state just switches.
                                if (!userProfile.getUserId().equals(userId)) {

                                    // The profile's userId must be non-null; a null stored userId
                                    // counts as different, because equals then returns false.
                                    Log.d(logTag, "Registering OnGcm with gcmId: " + gcmRegId);
                                    Log.d(logTag, "registerOnGcm: only userId is changed");
                                    addUserToGcm(gcmRegId, userProfile.getUserId());

                                } else {
                                    Log.d(logTag, "Already registered OnGcm with gcmId: " + gcmRegId);
                                    // No server call is needed; the state switch alone pushes the
                                    // regId to the engine.
                                    setGcmStrategy(new GcmRegistered());
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * State entered after a user is attached to the regId, and left only when clearUser resets it;
     * entering it hands the cached regId to the engine.
     */
    class GcmRegistered implements IGcmRegStrategy {

        @Override
        public void syncWithEngine() {
            authenticationEngine.setGcmRegId(gcmRegId);
        }

        @Override
        public void register(int appVersion) {
            // Nothing to do, since registration is already complete in this state.
            Log.d(logTag, "GcmRegistered: registerOnGcm");
        }
    }

    /**
     * Carries the three values read in loadGcmPreference: the regId, the stored userId, and the
     * app version the regId was saved with.
     */
    private interface GcmPrefCallBack {
        void onGcmPrefLoaded(String gcmRegId, Long userId,  int appVersion);
    }
}
