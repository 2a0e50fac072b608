/*
 * Bridges the app's UI broadcasts, incoming GCM messages and business event-bus events for
 * notifications. Requests forwarded from NotificationIntentConsumer are queued on the business
 * executor and handed to the notification manager. Results arrive as @Subscribe bus events and are
 * re-broadcast locally as NOTIFY_* intents. GCM intents are checked against the signed-in user and
 * tracked, then routed to the chat manager for IM or to the notification manager otherwise, and
 * the wakeful intent is completed. start must be called before any of this, because the bus
 * registration, context and analytics tracker are all set only there.
 */
package com.norsanix.android.translation.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.notification.NotificationUtility;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.App;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.android.platform.GcmNotificationReceiver;
import com.norsanix.android.ui.instaLearn.InstaLearnActivity;
import com.norsanix.android.ui.notification.NotificationActivity;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.authentication.IAuthenticationManager;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.chat.IChatManager;
import com.norsanix.interfaces.business.notification.INotificationManager;
import com.norsanix.interfaces.business.notification.NotificationPayload;
import com.norsanix.interfaces.business.notification.Notifications;
import com.norsanix.interfaces.business.notification.events.IGetNotificationListFailure;
import com.norsanix.interfaces.business.notification.events.ILogoutRequest;
import com.norsanix.interfaces.business.notification.events.INotificationList;
import com.norsanix.interfaces.business.notification.events.INotificationMarkSeen;
import com.norsanix.interfaces.business.notification.events.INotificationReceiveEvent;
import com.norsanix.interfaces.business.notification.events.IReceiveUnreadNotificationCount;
import com.norsanix.interfaces.business.session.ISessionManager;
import com.norsanix.interfaces.platform.IGcmNotificationReceive;
import com.norsanix.interfaces.platform.IGcmNotificationsReceive;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTranslation implements INotificationTranslation {

	private static final String TAG = NotificationTranslation.class.getSimpleName();

	private static NotificationTranslation instance = new NotificationTranslation();

	/**
	 * Business-thread executor. The request methods and GCM handling queue their work on it rather
	 * than running on the caller's thread.
	 */
	private IBusinessExecutor executor = BusinessExecutor.getInstance();

	private final IEventBus eventBus;
	private final INotificationManager notificationManager;
	private final ISessionManager sessionManager;
	private final IAuthenticationManager authManager = ManagerFactory.getAuthenticationManager();
	private final IChatManager chatManager = ManagerFactory.getChatManager();
	/**
	 * context and tracker stay null until start. sendLocalBroadcast, the notification builders and
	 * the GCM analytics events all depend on them.
	 */
	private Context context;
	private Tracker tracker;

	private NotificationTranslation() {
		executor = BusinessExecutor.getInstance();
		eventBus = EventBusImpl.getInstance();
		notificationManager = ManagerFactory.getNotificationManager();
		sessionManager = ManagerFactory.getSessionManager();
	}

	@Override
	public void start(Context context) {
		Log.d(TAG,"start");
		eventBus.register(this);
		this.context = context;
		this.tracker = BaseApp.getTracker();
	}

	public static NotificationTranslation getInstance() {
		return instance;
	}

	/**
	 * Processes one GCM intent on the business thread. It needs both a type and an info extra;
	 * info is JSON whose recipient id is targetUserId for IM and userId otherwise. Example: an IM
	 * with targetUserId 42 and senderId 7 is forwarded while user 42 is signed in. With user 7
	 * signed in, it is dropped as the user's own echo. With user 9 signed in,
	 * removeUserIdFromGcmServer(42) is called instead.
	 */
	private void handleGcmIntent(final Intent intent) {
		executor.executeInBusinessThread(new Runnable() {
			@Override
			public void run() {
				Bundle inputBundle = intent.getExtras();
				if (inputBundle == null) {
					Log.d(TAG, "GCM_MESSAGE_RECEIVED WITH NULL BUNDLE");
					return;
				}
				Log.d(TAG, "MESSAGE_RECEIVED: " + inputBundle.toString());
				for (String key : inputBundle.keySet()) {
					Log.d("GcmNotificationTranslation: key", key + " value: " + inputBundle.get(key));
				}
				String notificationType = inputBundle.getString("type");
				Log.d(TAG, "notificationType: " + notificationType);
				String rawInfo = inputBundle.getString("info");
				Log.d(TAG, "rawInfo: " + rawInfo);
				// Each return from here on completes the wakeful intent first.
				if (notificationType == null || rawInfo == null) {
					GcmNotificationReceiver.completeWakefulIntent(intent);
					return;
				}
				UserProfile userProfile = authManager.getUserProfile();
				JSONObject info;
				Long receiver;
				try {
					info = new JSONObject(rawInfo);
					// IM messages coming back to their own sender are dropped here before any
					// tracking. A null profile skips this echo check.
					if (NotificationConstants.GcmNotificationType.IM.toString().equals(notificationType)) {
						receiver = info.getLong("targetUserId");
						if (userProfile !=null && userProfile.getUserId().equals(info.getLong("senderId"))) {
							Log.d(TAG,"pubnub chutiya echo");
							GcmNotificationReceiver.completeWakefulIntent(intent);
							return;
						}
					} else {
						receiver = info.getLong("userId");
					}
					Log.d(TAG, "intendedUserId: " + receiver);
				} catch (JSONException e) {
					// Malformed info JSON or a missing id key drops the message.
					Log.e(TAG, "Invalid GCM info: " + e.getMessage());
					GcmNotificationReceiver.completeWakefulIntent(intent);
					return;
				}

				// Sent for every message whose info parsed, whether or not it is for the signed-in
				// user. It is labelled with the recipient id, and custom dimension 2 holds the
				// current time as Date.toString().
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("GCM_NOTIFICATION")
					.setAction("GCM_NOTIFICATION_RECEIVED")
					.setLabel(Long.toString(receiver))
					.setCustomDimension(2, new Date().toString())
					.build());

				// Only messages for the signed-in user are acted on. With no profile, or a
				// different user id, the recipient id is removed from the GCM server instead.
				if (userProfile !=null && userProfile.getUserId().equals(receiver)) {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BaseApp.getAppContext());
					String messageType = gcm.getMessageType(intent);
					// Only MESSAGE_TYPE_MESSAGE reaches sendNotification. Send-error and deleted
					// types are just logged, and a JSONException thrown during routing is
					// swallowed.
					if (!inputBundle.isEmpty()) {
						if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
							Log.i(TAG, "MESSAGE_TYPE_SEND_ERROR: " + inputBundle.toString());
						} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
							Log.i(TAG, "MESSAGE_TYPE_DELETED: " + inputBundle.toString());
						} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
							Log.i(TAG, "MESSAGE_TYPE_MESSAGE");
							try {
								sendNotification(notificationType,info);
							} catch (JSONException e) {
								Log.d(TAG, "No country for proper notification implementation. Keep quite.");
							}
						}
					}
				} else {
					authManager.removeUserIdFromGcmServer(receiver);
				}
				// release the wake lock provided by the WakefulBroadcastReceiver.
				GcmNotificationReceiver.completeWakefulIntent(intent);
			}
		});
	}

    @Subscribe
    public void OnReceiveGcmMessage(IGcmNotificationReceive event) {
        Log.d(TAG, "OnReceiveGcmMessage");
		handleGcmIntent(event.getMessage());

    }

    @Subscribe
    public void OnReceiveGcmMessages(IGcmNotificationsReceive event) {
        Log.d(TAG, "OnReceiveGcmMessage");
		for (Intent message : event.getMessages()) {
			handleGcmIntent(message);
		}
    }

	@Override
	public void clearChatNotifications() {
		executor.executeInBusinessThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "clearChatMessagesNotifications");
				NotificationUtility.clearImNotifications();
			}
		});
	}

	@Override
	public void clearStandardNotifications(Intent intent) {
		executor.executeInBusinessThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "clearStandardNotification");
				NotificationUtility.clearStandardNotifications();
			}
		});

	}

	/**
	 * Routes a message already matched to the signed-in user. IM goes to the chat manager after an
	 * IM analytics event. Anything else is mapped from its info type to a NotificationEntityType,
	 * optionally tracked, and given to the notification manager. JSONExceptions from missing keys
	 * propagate to handleGcmIntent, which logs and drops the message.
	 */
	private void sendNotification(String notificationType,JSONObject info)throws JSONException {
		String eventAction = null;
		Log.d(TAG, "sendNotification");
		Log.d(TAG,"NotificationType : "+notificationType);
		Log.d(TAG,"NotificationInfo : "+ info);
		if (NotificationConstants.GcmNotificationType.IM.toString().equals(notificationType)) {
			// Repeats the sender check. The profile is non-null here because handleGcmIntent only
			// calls this after matching it.
			if(authManager.getUserProfile().getUserId().equals(info.getLong("senderId"))){
				Log.d(TAG,"pubnub chutiya echo");
				return;
			}
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("GCM_NOTIFICATION")
					.setAction("GCM_IM_NOTIFICATION_RECEIVED")
					.setLabel(Long.toString(info.getLong("senderId")))
					.setCustomDimension(2, new Date().toString())
					.build());
			chatManager.parseGcmMessage(info);
		} else {
			String typeString = info.getString("type");
			NotificationConstants.NotificationEntityType type = null;
			// An unknown type name leaves type null. The message is then still parsed, but no
			// analytics event is sent.
			try {
				type = NotificationConstants.NotificationEntityType.valueOf(typeString);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, e.getLocalizedMessage());
			}
			// Example: BLOCKED tracks as GCM_BLOCKED_NOTIFICATION_RECEIVED and
			// INSTANT_SESSION_REQUEST as GCM_INSTANT_SESSION_REQUEST. Any other known value tracks
			// as GCM_ followed by its string form, such as GCM_ASK_A_DOUBT_ACCEPTANCE_STUDENT.
			if (NotificationConstants.NotificationEntityType.BLOCKED.equals(type)) {
				eventAction = "GCM_BLOCKED_NOTIFICATION_RECEIVED";
			} else if (NotificationConstants.NotificationEntityType.INSTANT_SESSION_REQUEST.equals(type)) {
				eventAction = "GCM_INSTANT_SESSION_REQUEST";
			} else if (type != null) {
				eventAction = "GCM_"+type;
			}
			// isSeen is read for every type, known or not, so a message without it throws before
			// parseGcmNotification runs. id is read only when the event is actually sent.
			if(!info.getBoolean("isSeen") && eventAction != null){
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_NOTIFICATION")
						.setAction(eventAction)
						.setLabel(Long.toString(info.getLong("id")))
						.setCustomDimension(2, new Date().toString())
						.build());
			}
			notificationManager.parseGcmNotification(info);
		}
    }

	/**
	 * Copies a business Notifications object into a NotificationParcel for broadcasting. The
	 * payload is deserialized with Gson from its JSON value into payload.type only when payload,
	 * type and value are all non-null; otherwise the parcel carries no payload.
	 */
	private NotificationParcel convertNotificationIntoParcel(Notifications notification) {
		NotificationParcel notificationParcel = new NotificationParcel();
		notificationParcel.setNotificationId(notification.getNotificationId());
		notificationParcel.setNotificationEntityId(notification.getNotificationEntityId());
		notificationParcel.setNotificationEntityType(notification.getNotificationEntityType());
		notificationParcel.setNotificationCreationTime(notification.getNotificationCreationTime());
		notificationParcel.setSeen(notification.isSeen());
		notificationParcel.setTitle(notification.getTitle());
		notificationParcel.setNotificationMessage(notification.getNotificationMessage());
		NotificationPayload payload = notification.getPayload();

		Log.vf(TAG, "::convertNotificationIntoParcel:: Payload: :%s", payload);
		if (payload != null && payload.type != null && payload.value != null) {
			notificationParcel.setPayload(new Gson().fromJson(payload.value, payload.type));
		}
		return notificationParcel;
	}

	@Override
    public void fetchNotificationList(final Intent intent) {
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getNotificationList");
                Bundle inputBundle = intent.getExtras();
                int start = inputBundle.getInt("start");
                int limit = inputBundle.getInt("limit");
                notificationManager.getNotificationList(start, limit);
            }
        });

    }

	@Override
    public void markNotificationSeen(final Intent intent) {
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "markSeenNotifiction");
                Bundle inputBundle = intent.getExtras();
				if (inputBundle == null) {
					Log.e(TAG, "No extras were passed with the intent.");
				} else {
					// A missing notificationId reads as null, and a missing entityId reads as 0
					// from Bundle.getLong.
					String notificationId = inputBundle.getString("notificationId");
					Long notificationEntityId = inputBundle.getLong("entityId");
					notificationManager.markSeenNotifiction(notificationId, notificationEntityId);
				}
            }
        });

    }

	@Override
    public void fetchUnreadCount(Intent intent) {
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getNotificationList");
                notificationManager.getUnreadnotificationCount();
            }
        });

    }

    @Subscribe
    public void onReceiveLogoutRequest(ILogoutRequest event) {
		Log.d(TAG, "onReceiveLogoutRequest");
		authManager.logout();
	}

    @Subscribe
    public void onReceiveNotificationList(INotificationList event) {
        Log.d(TAG, "onReceiveNotificationList");
        Intent intent = new Intent("com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST");
        Bundle outputBundle = new Bundle();
		ArrayList<NotificationParcel> eventList = new ArrayList<>();
		for (Notifications notification : event.getNotificationsList()) {
			if (!NotificationConstants.NotificationEntityType.INSTANT_SESSION_REQUEST.equals(notification.getNotificationEntityType())) {
				eventList.add(convertNotificationIntoParcel(notification));
			}
		}
        outputBundle.putParcelableArrayList("notifications", eventList);
        intent.putExtras(outputBundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void onReceiveNotificationListFailure(IGetNotificationListFailure event) {
        Log.d(TAG, "onReceiveNotificationListFailure");
        Intent intent = new Intent("com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST_FAILURE");
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void onReceiveUnreadNotifCount(IReceiveUnreadNotificationCount event) {
        Log.d(TAG, "onReceiveUnreadNotifCount");
        Intent intent = new Intent("com.norsanix.notification.action.NOTIFY_UNREAD_NOTIFICATION_COUNT");
        Bundle outputBundle = new Bundle();
        // Listeners read the unread count from the start extra.
        outputBundle.putInt("start", event.getCount());
        intent.putExtras(outputBundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void notifyNotificationStatus(INotificationMarkSeen event) {
        Log.d(TAG, "notifyNotificationStatus");
        Intent intent = new Intent("com.norsanix.notification.action.NOTIFY_MARK_SEEN");
        Bundle outputBundle = new Bundle();
        outputBundle.putString("notificationId", event.getNotificationId());
		outputBundle.putLong("entityId", event.getNotificationEntityId());
        intent.putExtras(outputBundle);
        sendLocalBroadcast(intent);
    }

    @Subscribe
    public void onReceiveNotification(INotificationReceiveEvent event) {
        Log.d(TAG, "onReceiveNotification");
		// The user's notification-enabled setting is passed through to NotificationUtility rather
		// than checked here.
		boolean flag = authManager.getUserSettings().isNotificationEnabled();
		Notifications notification = event.getNotification();
		if (NotificationConstants.NotificationEntityType.INSTANT_SESSION_REQUEST.equals(notification.getNotificationEntityType()) && "TEACHER".equals(UserRole.getRole())) {
			String appName = context.getResources().getString(R.string.app_name);
			Uri soundUri = Uri.parse("android.resource://com.norsanix.student/2131230721");
			NotificationUtility.sendInstaLearnNotification(flag, R.mipmap.ic_launcher, appName, notification,
					buildInstaLearnIntent(), soundUri);
		} else {
			if(!sessionManager.isInSession() && !NotificationConstants.NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_TEACHER.equals(notification.getNotificationEntityType())){
				String appName = context.getResources().getString(R.string.app_name);
				NotificationDelegate notificationDelegate = new NotificationDelegate(App.getAppContext(),
						toUserParcel(authManager.getUserProfile()));
				// NotificationDelegate returns an Intent only for ASK_A_DOUBT_ACCEPTANCE_STUDENT.
				// Other types fall back to the NotificationActivity Intent.
				Intent intent = notificationDelegate.getLauncherIntent(notification);
				if(intent == null) {
					intent = buildNotificationActivityIntent();
				}
				NotificationUtility.sendStandardNotification(flag, event.getNotification(), R.mipmap.ic_launcher, intent, appName);
			}
			Intent intent = new Intent("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION");
			Bundle outputBundle = new Bundle();
			outputBundle.putParcelable("notifications", convertNotificationIntoParcel(event.getNotification()));
			intent.putExtras(outputBundle);
			sendLocalBroadcast(intent);
		}

	}

	/**
	 * Fallback launch Intent that opens NotificationActivity with the signed-in user under
	 * user_data. The action is set to the activity's simple name, and an existing instance at the
	 * top of the task is reused.
	 */
	private Intent buildNotificationActivityIntent() {
		Intent intent = new Intent(BaseApp.getAppContext(), NotificationActivity.class);
		intent.setAction(NotificationActivity.class.getSimpleName());
		intent.putExtra("user_data", toUserParcel(authManager.getUserProfile()));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Same shape as the NotificationActivity Intent, but for InstaLearnActivity, which is launched
	 * from a teacher's instant session request.
	 */
	private Intent buildInstaLearnIntent() {
		Intent intent = new Intent(BaseApp.getAppContext(), InstaLearnActivity.class);
		intent.setAction(InstaLearnActivity.class.getSimpleName());
		intent.putExtra("user_data", toUserParcel(authManager.getUserProfile()));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Copies the profile fields, including the auth token, into a UserParcel for Intent extras.
	 * userProfile has to be non-null.
	 */
	private UserParcel toUserParcel(UserProfile userProfile) {
		UserParcel parcel = new UserParcel();
		parcel.setUserId(userProfile.getUserId());
		parcel.setEmail(userProfile.getEmail());
		parcel.setFirstName(userProfile.getFirstName());
		parcel.setLastName(userProfile.getLastName());
		parcel.setRole(userProfile.getRole());

		parcel.setAuthToken(userProfile.getAuthToken());
		parcel.setAppliedCoupon(userProfile.getAppliedCoupon());
		parcel.setTncVersion(userProfile.getTncVersion());
		parcel.setProfilePicUrl(userProfile.getProfilePicUrl());
		parcel.setIsEmailVerified(userProfile.getIsEmailVerified());
		parcel.setLoginType(userProfile.getLoginType());
		parcel.setIsContactNumberVerified(userProfile.getIsContactNumberVerified());
		return parcel;
	}

	/**
	 * LocalBroadcastManager delivers only inside this app's process, using the context given to
	 * start.
	 */
	private void sendLocalBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

}
