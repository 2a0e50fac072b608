/*
 * Connects a notification engine to the app-wide event bus. Requests from the app go to the
 * engine, tagged with the signed-in user's id, and engine results arriving on the bus are
 * re-posted as business-level events. One shared instance is created when the class loads. start
 * must run before stop or any bus handler, because it fetches the bus and registers this object on
 * it. onAuthenticated must come before the list and mark-seen requests, and clearUser drops the
 * stored profile and tells the engine to forget the user.
 */
package com.norsanix.managers.notificationmanager;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.notification.NotificationEngine;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.notification.INotificationManager;
import com.norsanix.interfaces.business.notification.Notifications;
import com.norsanix.interfaces.business.notification.events.IGetNotificationListFailure;
import com.norsanix.interfaces.business.notification.events.ILogoutRequest;
import com.norsanix.interfaces.business.notification.events.INotificationList;
import com.norsanix.interfaces.business.notification.events.INotificationMarkSeen;
import com.norsanix.interfaces.business.notification.events.INotificationReceiveEvent;
import com.norsanix.interfaces.business.notification.events.IReceiveUnreadNotificationCount;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.notification.IGetNotificationListFailureEvent;
import com.norsanix.interfaces.engine.notification.ILogoutRequestEngine;
import com.norsanix.interfaces.engine.notification.INotificationEngine;
import com.norsanix.interfaces.engine.notification.INotificationFromServer;
import com.norsanix.interfaces.engine.notification.INotificationListFromServer;
import com.norsanix.interfaces.engine.notification.IUnreadNotificationCountEvent;
import com.norsanix.interfaces.engine.notification.NotificationMarkSeenSuccess;
import com.norsanix.managers.IManager;

import java.util.List;

import org.json.JSONObject;

public class NotificationsManager implements INotificationManager, IManager
{
    private static final String TAG = NotificationsManager.class.getSimpleName();
    /**
     * Created eagerly, so getInstance never returns null, and every caller shares the single
     * engine created on the next line.
     */
    private static NotificationsManager INSTANCE   = new NotificationsManager();
    private INotificationEngine notificationEngine = new NotificationEngine();
    /**
     * Stays null until start runs, and stop and every handler below dereference it.
     */
    private IEventBus eventBus;
    /**
     * Set by onAuthenticated and cleared by clearUser; every request method takes the user id from
     * here.
     */
    private UserProfile userProfile;

    public static NotificationsManager getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void start(int priority)
    {
        Log.d(TAG, "onStart");
        eventBus = EventBusImpl.getInstance();
        // Registering is what lets the @Subscribe methods receive engine events; stop undoes it,
        // after which those handlers no longer fire.
        eventBus.register(this);
        notificationEngine.onStart();
    }

    @Override
    public void onAuthenticated(UserProfile userProfile)
    {
        Log.d(TAG, "onAuthenticated");
        this.userProfile = userProfile;
        // The engine receives only the first name and user id, not the whole profile.
        notificationEngine.setUserDetails(userProfile.getFirstName(), userProfile.getUserId());
    }

    @Override
    public void updateUserSettings(UserSettings userSettings)
    {

    }

    @Override
    public void updateAppConfig(AppConfig appConfig)
    {

    }

    @Override
    public void clearUser()
    {
        Log.d(TAG, "onAuthenticationLost");
        // The profile must be nulled here as well as in the engine, because
        // getUnreadnotificationCount uses this null to skip its request.
        userProfile = null;
        notificationEngine.invalidateUser();
    }

    @Override
    public void stop()
    {
        Log.d(TAG, "onStop");
        eventBus.unregister(this);
        notificationEngine.onStop();
    }

    @Override
    public void getNotificationList(int page, int size)
    {
        // Requires an authenticated user: userProfile is dereferenced without a check, so a call
        // before onAuthenticated or after clearUser throws NullPointerException.
        notificationEngine.getNotificationList(userProfile.getUserId(), page, size);
    }

    @Override
    public void markSeenNotifiction(String notificationId, Long studentid)
    {
        notificationEngine.markSeenNotifiction(userProfile.getUserId(), notificationId, studentid);
    }

    @Override
    public void parseGcmNotification(JSONObject notificationBody)
    {
        notificationEngine.parseGcmNotification(notificationBody);
    }

    @Override
    public void getUnreadnotificationCount()
    {
        // Unlike the list and mark-seen requests, this one is silently dropped when no user is
        // set.
        if (userProfile != null) {
            notificationEngine.getUnreadnotificationCount(userProfile.getUserId());
        }
    }

    /**
     * Each handler wraps an engine event in an anonymous business event. The wrapper's getters
     * read from the captured engine event each time they are called, rather than copying values
     * when the event is posted.
     */
    @Subscribe
    public void onReceiveNotificationList(final INotificationListFromServer listEvent)
    {
        eventBus.post(new INotificationList()
        {
            @Override
            public List<Notifications> getNotificationsList()
            {
                return listEvent.getNotificationsList();
            }
        });
    }

    @Subscribe
    public void onReceiveLogoutRequest(ILogoutRequestEngine event)
    {
        // The posted event carries no data; subscribers only learn that a logout was requested.
        eventBus.post(new ILogoutRequest()
        {
        });
    }

    @Subscribe
    public void onMarkSeenSuccess(final NotificationMarkSeenSuccess event)
    {
        // Both ids are forwarded unchanged from the engine's mark-seen result.
        eventBus.post(new INotificationMarkSeen()
        {
            @Override
            public String getNotificationId()
            {
                return event.getNotificationId();
            }

            @Override
            public Long getNotificationEntityId()
            {
                return event.getNotificationEntityId();
            }
        });
    }

    @Subscribe
    public void onReceiveNotificationFromServer(final INotificationFromServer notificationFromServer)
    {
        Log.d(TAG, "onReceiveNotificationFromServer");
        eventBus.post(new INotificationReceiveEvent()
        {
            @Override
            public Notifications getNotification()
            {
                return notificationFromServer.getNotification();
            }
        });
    }

    @Subscribe
    public void onReceiveNotificationListFailure(final IGetNotificationListFailureEvent event)
    {
        Log.d(TAG, "onReceiveNotificationListFailure");
        // Nothing from the failure event is passed on, so subscribers learn only that the list
        // request failed, not why.
        eventBus.post(new IGetNotificationListFailure()
        {
        });
    }

    @Subscribe
    public void onReceiveUnreadCount(final IUnreadNotificationCountEvent event)
    {
        Log.d(TAG, "onReceiveUnreadCount");
        eventBus.post(new IReceiveUnreadNotificationCount()
        {
            @Override
            public int getCount()
            {
                // The count is read from the engine event when a subscriber asks for it.
                return event.getCount();
            }
        });
    }

}
