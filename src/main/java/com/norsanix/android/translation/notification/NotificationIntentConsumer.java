/*
 * Listens for in-app local broadcasts and turns each of five actions into one call on the
 * notification translation singleton. register wires this up: it stores the context, starts the
 * translation (which also subscribes it to the event bus), and registers the receiver for exactly
 * those five actions with LocalBroadcastManager. unregister removes only the receiver.
 */
package com.norsanix.android.translation.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

/**
 * Receives local broadcast intents from activities and other components
 * and forwards them to the notification translation.
 */
public class NotificationIntentConsumer implements IIntentConsumers {

    private static final String TAG = NotificationIntentConsumer.class.getSimpleName();

    /**
     * Created eagerly, so getInstance never returns null, and every caller shares this one object.
     */
    private static NotificationIntentConsumer instance = new NotificationIntentConsumer();
    private INotificationTranslation translation;
    private Context context;

    private IntentFilter filter;
    /**
     * Each handled action maps to one translation method, and actions outside the five are
     * ignored. translation is assigned in register before the receiver is registered, so it is
     * already set when onReceive fires.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "receive intent: " + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.norsanix.gcm.action.CLEAR_NOTIFICATION")) {
                    translation.clearChatNotifications();
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.GET_NOTIFICATION")) {
                    // The request actions pass the whole intent so the translation can read its
                    // extras, such as start and limit, or notificationId and entityId.
                    translation.fetchNotificationList(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.MARK_SEEN")) {
                    translation.markNotificationSeen(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.CLEAR_STANDARD_NOTIFICATION")) {
                    translation.clearStandardNotifications(intent);
                } else if (TextUtils.equals(intent.getAction(), "com.norsanix.notification.action.GET_UNREAD_NOTIFICATION_COUNT")) {
                    translation.fetchUnreadCount(intent);
                }
            }

        }
    };

    /**
     * Instantiates the notification intent consumer.
     */
    private NotificationIntentConsumer() {
    }

    /**
     * Gets the single instance of the notification intent consumer.
     *
     * @return single instance of the notification intent consumer
     */
    public static NotificationIntentConsumer getInstance() {
        return instance;
    }

    @Override
    public void register(Context context) {
        Log.d(TAG, "start");
        this.context = context;
        translation = NotificationTranslation.getInstance();
        // start runs before the receiver is registered, so the translation's context and tracker
        // are set before any forwarded call reaches it.
        translation.start(context);
        filter = new IntentFilter();
        filter.addAction("com.norsanix.gcm.action.CLEAR_NOTIFICATION");
        filter.addAction("com.norsanix.notification.action.GET_NOTIFICATION");
        filter.addAction("com.norsanix.notification.action.MARK_SEEN");
        filter.addAction("com.norsanix.notification.action.CLEAR_STANDARD_NOTIFICATION");
        filter.addAction("com.norsanix.notification.action.GET_UNREAD_NOTIFICATION_COUNT");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
    }

	@Override
	public void unregister() {
		// Uses the context stored by register. The event bus subscription the translation made in
		// start is left in place.
		LocalBroadcastManager.getInstance(this.context).unregisterReceiver(receiver);
	}
}
