/*
 * Drives startup, shutdown and authentication transitions for the business managers and the shared
 * rest, socket and media layers. init must run first: it registers on the event bus, starts the
 * rest layer, socket and media, then creates each manager class by reflection and starts it. The
 * event-bus handlers then pass each event to those layers and to every started manager. The
 * authenticated flag and the last refreshed token link the authentication events to token refresh
 * handling. deInit undoes init, stopping the managers first and then releasing the layers.
 */
package com.norsanix.interfaces.business;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.ReflectionUtility;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.android.App;
import com.norsanix.android.engine.rest.IRestLayer;
import com.norsanix.android.engine.rest.RestController;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.authentication.events.IAuthenticationLost;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;
import com.norsanix.interfaces.engine.rest.events.ITokenRefreshEvent;
import com.norsanix.managers.IManager;
import com.norsanix.managers.common.Media.IMedia;
import com.norsanix.managers.common.Media.MediaHandler;
import com.norsanix.managers.common.socket.ISocket;
import com.norsanix.managers.common.socket.SocketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A helper class that provides startup and managers lifecycle events to each manager so that they could control their own lifecycle transitions.
 *
 */
public class ManagerLifeCycleController
{
    /**
     * Module tag.
     */
    private static final String TAG = ManagerLifeCycleController.class.getSimpleName();

    /**
     * Socket interface.
     */
    private ISocket socket;

    /**
     * Media interface.
     */
    private IMedia media;

    /**
     * Rest layer interface.
     */
    private IRestLayer restLayer;

    /**
     * User token.
     */
    private String token;

    /**
     * Authenticated flag. If true signals that the user is authenticated with a current session.
     */
    private boolean authenticated;

    /**
     * Business manager interfaces.
     */
    private final List<IManager> managers = new ArrayList<>();

    /**
     * Application event bus.
     */
    private final IEventBus eventBus = EventBusImpl.getInstance();

    /**
     * Initialize.
     *
     * @param startId Identifier passed to each manager on start.
     * @param managerTypeList A list of classes that represent business manager implementations.
     */
    public void init(int startId, Set<Class<? extends IManager>> managerTypeList)
    {
        Log.d(TAG, "init");

        // Registering first means events posted from here on, including any raised while the
        // layers and managers start, reach the handlers below.
        eventBus.register(this);

        // Stays false unless the native library loads, and media is started with that result
        // instead of init failing.
        boolean jingleLibraryLoaded = false;

        // Catching Throwable covers UnsatisfiedLinkError, so a missing native library is only
        // logged.
        try
        {
            System.loadLibrary("jingle_peerconnection_so");
            jingleLibraryLoaded = true;
        }
        catch (Throwable throwable)
        {
            Log.d(TAG, throwable.getMessage());
        }

        // The shared layers start in this order and before any manager; deInit stops the managers
        // first, then the socket, media and rest layer.
        restLayer = RestController.getInstance();
        restLayer.onStart();

        socket = SocketHandler.getInstance();
        socket.initialize();

        media = MediaHandler.getInstance();
        media.startMedia(jingleLibraryLoaded);

        ReflectionUtility reflectionUtility = ReflectionUtility.getInstance();

        // Each class is instantiated by reflection, kept in managers for later events and for
        // stopping, then started with the same startId; the start order is whatever order the
        // given set iterates in.
        for (Class<? extends IManager> managerType : managerTypeList)
        {
            IManager manager = reflectionUtility.instantiate(managerType);
            managers.add(manager);
            manager.start(startId);
        }
    }

    /**
     * Deinitialize.
     */
    public void deInit()
    {
        Log.d(TAG, "deinit");

        // Unregistering first keeps new events from reaching managers that are about to stop.
        eventBus.unregister(this);

        // Managers stop in the order they were started, before the shared layers are released.
        for (IManager manager : managers)
        {
            manager.stop();
        }

        socket.release();

        media.stopMedia();

        restLayer.onStop();
    }

    /**
     * An event that signals that the user is authenticated.
     *
     * @param userDetails User details.
     */
    @Subscribe
    public void onUserAuthenticated(UserDetails userDetails)
    {
        Log.d(TAG, "onUserAuthenticated: " + userDetails.toString());

        UserProfile userProfile = new UserProfile();

        // Set before the fan-out so that a later token refresh is pushed to the rest layer, the
        // socket and the cookie.
        authenticated = true;

        userProfile.setUserId(userDetails.getUserId());
        userProfile.setEmail(userDetails.getEmail());
        userProfile.setFirstName(userDetails.getFirstName());
        userProfile.setLastName(userDetails.getLastName());
        userProfile.setRole(userDetails.getRole());
        userProfile.setAppliedCoupon(userDetails.getAppliedCoupon());
        // The token comes from the last onTokenRefresh, not from userDetails, and is null if no
        // refresh has arrived yet.
        userProfile.setAuthToken(token);
        userProfile.setTncVersion(userDetails.getTncVersion());
        userProfile.setProfilePicUrl(userDetails.getProfilePicUrl());
        userProfile.setIsEmailVerified(userDetails.getIsEmailVerified());
        userProfile.setLoginType(userDetails.getLoginType());
        userProfile.setIsContactNumberVerified(userDetails.getIsContactNumberVerified());
        userProfile.setContactNumber(userDetails.getContactNumber());
        userProfile.setPhoneCode(userDetails.getPhoneCode());

        // The profile goes to media, socket and rest layer before any manager's onAuthenticated,
        // the same order onUserProfileLoaded uses.
        media.setUserProfile(userProfile);

        socket.authenticate(userProfile);

        restLayer.applyUserProfile(userProfile);

        for (IManager manager : managers)
        {
            manager.onAuthenticated(userProfile);
        }
    }

    /**
     * An event that fires when the user profile was loaded.
     *
     * @param userProfile User profile.
     */
    @Subscribe
    public void onUserProfileLoaded(UserProfile userProfile)
    {
        Log.d(TAG, "onUserProfileLoaded: " + userProfile.toString());

        authenticated = true;

        // The legacy CookieSyncManager is created before CookieManager is used, as older Android
        // versions expect.
        CookieSyncManager.createInstance(App.getAppContext());

        // The cookie value comes from the loaded profile's token, and the token field is left
        // unchanged here.
        CookieManager.getInstance().setCookie(ServerAddresses.AUTH_BASE_URL, "X-Ved-Token=" + userProfile.getAuthToken());

        media.setUserProfile(userProfile);

        socket.authenticate(userProfile);

        restLayer.applyUserProfile(userProfile);

        for (IManager manager : managers)
        {
            manager.onAuthenticated(userProfile);
        }
    }

    /**
     * Loads the application configuration.
     *
     * @param appConfig Application configuration.
     */
    @Subscribe
    public void onAppConfigLoaded(AppConfig appConfig)
    {
        Log.d(TAG, "onAppConfigLoaded");

        // Layers get the config before managers, and IServiceStartedEvent is posted only after
        // every manager has been updated.
        media.applyConfig(appConfig);
        restLayer.applyAppConfig(appConfig);

        for (IManager manager : managers)
        {
            manager.updateAppConfig(appConfig);
        }

        // The anonymous event captures appConfig; Guava's EventBus delivers it to subscribers of
        // the IServiceStartedEvent type, and this controller does not subscribe to it.
        eventBus.post(new IServiceStartedEvent(){

            @Override
            public AppConfig getAppConfig()
            {
                return appConfig;
            }
        });
    }

    /**
     * An event that fires when authentication was revoked.
     *
     * @param authenticationLost An authentication lost event.
     */
    @Subscribe
    public void onAuthenticationLost(IAuthenticationLost authenticationLost)
    {
        Log.d(TAG, "onAuthenticationLost");

        // Managers clear their user before the shared layers drop authentication, the reverse of
        // the order used when authenticating.
        for (IManager manager : managers)
        {
            manager.clearUser();
        }

        socket.onAuthenticationLost();
        media.handleAuthenticationLost();
        restLayer.onAuthenticationLost();
        // Once cleared, later token refreshes only update the token field and are no longer pushed
        // to the rest layer, socket or cookie.
        authenticated = false;
        // Cookie removal is handed to the main-thread executor instead of running on the thread
        // that delivered the event.
        MainExecutor.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                removeSessionCookies();
            }
        });
    }

    /**
     * An event that signals that the user preferences have changed.
     *
     * @param userSettings User preferences.
     */
    @Subscribe
    public void onUserPreferencesUpdate(UserSettings userSettings)
    {
        Log.d(TAG, "onUserPreferencesUpdate");

        // Media gets no settings here; only the socket, the rest layer and the managers do.
        socket.applySettings(userSettings);
        restLayer.applyUserSettings(userSettings);

        for (IManager manager : managers)
        {
            manager.updateUserSettings(userSettings);
        }
    }

    /**
     * An event that fires when the user token was refreshed.
     *
     * @param tokenRefreshEvent Token refresh event.
     */
    @Subscribe
    public void onTokenRefresh(ITokenRefreshEvent tokenRefreshEvent)
    {
        Log.d(TAG, "onTokenRefresh");

        // The token is stored even when not authenticated, so a later onUserAuthenticated copies
        // it into the profile.
        token = tokenRefreshEvent.getToken();

        // Before any authentication event, or after authentication is lost, nothing beyond the
        // stored token changes.
        if (authenticated)
        {
            restLayer.onTokenRefresh(token);
            socket.setAuthToken(token);

            CookieSyncManager.createInstance(App.getAppContext());

            // Same cookie as the one set in onUserProfileLoaded, now holding the new token.
            CookieManager.getInstance().setCookie(ServerAddresses.AUTH_BASE_URL, "X-Ved-Token=" + token);
        }
    }

    /**
     * Removes all cookies once authentication is lost.
     */
    private void removeSessionCookies()
    {
        CookieManager cookieManager = CookieManager.getInstance();

        // removeAllCookies with a callback exists from API 21 (LOLLIPOP); older versions use the
        // deprecated synchronous removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.removeAllCookies(new ValueCallback()
            {
                @Override
                public void onReceiveValue(Object value)
                {
                    // The callback value is a Boolean reporting whether any cookies were removed,
                    // cast here because ValueCallback is used as a raw type.
                    logRemoveResult((Boolean) value);
                }

                public void logRemoveResult(Boolean value)
                {
                    Log.d(TAG, "removeSessionCookies: " + value);
                }
            });
        }
        else
        {
            cookieManager.removeAllCookie();
        }
    }
}
