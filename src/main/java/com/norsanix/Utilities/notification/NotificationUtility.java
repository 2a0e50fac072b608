/*
 * Posts and cancels app notifications under five fixed ids: 1 for chat messages, 2 for standard
 * notifications, 3 for a single plain notification, 4 for InstaLearn notifications and 5 for
 * InstaLearn disconnection. Chat, standard and InstaLearn entries accumulate in static lists, and
 * each new send reposts its id with a big-text layout for one entry or an inbox layout listing up
 * to five entries once there are more. The matching clear methods cancel the id and empty the
 * list, so the next send starts again with the single-entry layout.
 */
package com.norsanix.Utilities.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.business.notification.Notifications;

import java.util.ArrayList;
import java.util.List;

public class NotificationUtility {

    private static final String TAG = NotificationUtility.class.getSimpleName();

    /**
     * Chat messages shown under id 1, in arrival order; only clearImNotifications empties it, and
     * ChatNotificationMessage.equals drives its duplicate check.
     */
    private static List<ChatNotificationMessage> imNotifications = new ArrayList<ChatNotificationMessage>();

    /**
     * Standard notifications shown under id 2, deduplicated by entity id and emptied by
     * clearStandardNotifications.
     */
    private static List<StandardNotificationMessage> standardNotifications = new ArrayList<StandardNotificationMessage>();

    /**
     * InstaLearn notifications shown under id 4; entries are not deduplicated, and
     * clearInstaLearnNotifications empties it.
     */
    private static List<NotificationMessage> instaLearnNotifications = new ArrayList<NotificationMessage>();

    /**
     * Adds a chat message to imNotifications and reposts notification 1 with all messages so far,
     * unless an equal message with the same sender, time and type is already listed, in which case
     * nothing is shown. sessionStartTime sets the shown time only for a lone message; the grouped
     * layout uses the current time and groupTitle.
     */
    public static void sendImNotification(boolean isNotificationEnabled, String senderName, String message,
                                          Long sessionStartTime, final Long senderId, Intent notificationIntent, int smallIcon,
                                          String groupTitle, Long senderTime, ChatConstants.ChatMessageType messageType) {

        ChatNotificationMessage chatNotificationMessage = new ChatNotificationMessage();
        chatNotificationMessage.setMessage(message);
        chatNotificationMessage.setTitle(senderName);
        chatNotificationMessage.setSenderId(senderId);
        chatNotificationMessage.setMessageType(messageType);
        chatNotificationMessage.setSenderTime(senderTime);

        // contains uses ChatNotificationMessage.equals, so a redelivered message with the same
        // sender, time and type is dropped before it can raise sound or vibration again.
        if (imNotifications.contains(chatNotificationMessage)) {
            Log.d(TAG, "duplicate notification");
        } else {
            Context context = BaseApp.getAppContext();
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Log.d(TAG, "senderName : " + senderName);
            Log.d(TAG, "message : " + message);

            // The chat PendingIntent uses its notification id 1 as request code; the others use
            // 0, so their intents that compare equal under Intent.filterEquals share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Added before the size check below, so the first message gives size 1 and the
            // single-message layout.
            imNotifications.add(chatNotificationMessage);

            NotificationCompat.Builder builder = null;
            if (imNotifications.size() == 1) {
                builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon)
                        .setContentTitle(chatNotificationMessage.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message).setCategory("msg")
                        .setVisibility(Notification.VISIBILITY_PRIVATE).setTicker(senderName + ": " + message)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setWhen(sessionStartTime);
            } else {
                // several messages: inbox style showing at most 5 lines
                int totalMessages = imNotifications.size();
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                // Example: after 7 messages, totalMessages is 7 and linesToExpand is 5, the five
                // oldest stored messages are listed, and the summary reads "2 more messages..".
                int linesToExpand = (totalMessages > 5 ? 5 : totalMessages);
                Log.d(TAG, "totalMessages: " + totalMessages);
                for (int i = 0; i < linesToExpand; i++) {
                    inboxStyle.addLine(imNotifications.get(i).getTitle() + " : "
                            + imNotifications.get(i).getMessage());
                }
                inboxStyle.setBigContentTitle(totalMessages + " new messages received");
                if (totalMessages > linesToExpand) {
                    inboxStyle.setSummaryText((totalMessages - linesToExpand) + " more messages..");
                }
                // The group key is the latest sender's id, so it changes with each sender even
                // though every chat message shares notification id 1.
                builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon)
                        .setContentTitle(groupTitle).setStyle(inboxStyle)
                        .setCategory("msg").setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setGroup(String.valueOf(senderId)).setWhen(System.currentTimeMillis())
                        .setTicker(senderName + ": " + message)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentText(totalMessages + " new messages received");
            }

            builder.setContentIntent(pendingIntent);

            Log.d(TAG, "isNotificationEnabled : " + isNotificationEnabled);

            // Lights always; sound and vibration only when notifications are enabled, so a
            // disabled setting still posts silently.
            builder.setDefaults(isNotificationEnabled ? (Notification.DEFAULT_LIGHTS
                    | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    : Notification.DEFAULT_LIGHTS);
            // Auto-cancel removes the notification when tapped, but imNotifications keeps its
            // entries until clearImNotifications runs.
            builder.setAutoCancel(true);

            // Reusing id 1 replaces the previous chat notification instead of adding another one.
            nm.notify(1, builder.build());
        }
    }

    /**
     * Cancels id 1 and empties imNotifications, so the next chat message again shows alone.
     */
    public static void clearImNotifications() {
        NotificationManager notificationManager = (NotificationManager) BaseApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        imNotifications.clear();
    }

    /**
     * Cancels id 2 and empties standardNotifications, which also lets a previously seen entity id
     * be shown again.
     */
    public static void clearStandardNotifications() {
        NotificationManager notificationManager = (NotificationManager) BaseApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager
                .cancel(2);
        standardNotifications.clear();
    }

    /**
     * Cancels id 4 and empties instaLearnNotifications, resetting the count shown in the grouped
     * layout.
     */
    public static void clearInstaLearnNotifications() {
        NotificationManager notificationManager = (NotificationManager) BaseApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager
                .cancel(4);
        instaLearnNotifications.clear();
    }

    /**
     * Cancels id 5 only; the disconnection notification has no list behind it.
     */
    public static void clearInstaLearnDisconnectionNotifications() {
        NotificationManager notificationManager = (NotificationManager) BaseApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager
                .cancel(5);
    }

    /**
     * Adds a server notification to standardNotifications and reposts notification 2, or does
     * nothing when an entry with the same notification id is already listed. contentTitle is the
     * grouped heading and ticker prefix, and the notification's creation time is shown only for a
     * lone entry.
     */
    public static void sendStandardNotification(boolean isNotificationEnabled,
                                                Notifications notification, int smallIcon, Intent notificationIntent,
                                                String contentTitle) {

        StandardNotificationMessage standardNotificationMessage = new StandardNotificationMessage();
        standardNotificationMessage.setEntityId(notification.getNotificationId());
        standardNotificationMessage.setTitle(notification.getTitle());
        standardNotificationMessage.setMessage(notification.getNotificationMessage());
        // The constant is the receiver of equals, so a null entity type simply fails the test.
        // Such requests get a fixed title before storage, which the inbox lines then show too.
        if (NotificationConstants.NotificationEntityType.INSTANT_SESSION_REQUEST
                .equals(notification.getNotificationEntityType())) {
            standardNotificationMessage.setTitle("INSTANT SESSION REQUEST");
        }

        // Comparison is by entity id alone, so a repeat carrying new text is ignored rather than
        // updated.
        if (standardNotifications.contains(standardNotificationMessage)) {
            return;
        }
        standardNotifications.add(standardNotificationMessage);
        Context context = BaseApp.getAppContext();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // With extras, FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent and replaces
        // its extras; without extras, FLAG_CANCEL_CURRENT cancels it and creates a new one.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (notificationIntent.getExtras() != null) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        Log.vf(TAG, "::sendStandardNotification:: Flag : Has extras ? %s", (notificationIntent.getExtras() != null));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, flag | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = null;
        if (standardNotifications.size() == 1) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(
                            standardNotificationMessage
                                    .getTitle())
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(standardNotificationMessage
                                            .getMessage()))
                    .setContentText(
                            standardNotificationMessage
                                    .getMessage())
                    .setCategory("msg")
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setTicker(
                            contentTitle
                                    + ": "
                                    + standardNotificationMessage
                                    .getTitle())
                    .setPriority(
                            Notification.PRIORITY_MAX)
                    .setWhen(
                            notification
                                    .getNotificationCreationTime());
        } else {
            // several notifications: inbox style showing at most 5 lines
            int totalNotifications = standardNotifications
                    .size();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // For 3 notifications, linesToExpand is 3 and no summary is set; from 6 on, the
            // summary counts the entries beyond the first five.
            int linesToExpand = (totalNotifications > 5 ? 5
                    : totalNotifications);
            Log.d(TAG, "totalNotification: "
                    + totalNotifications);
            for (int i = 0; i < linesToExpand; i++) {

                inboxStyle.addLine(standardNotifications.get(i)
                        .getTitle()
                        + " : "
                        + standardNotifications.get(i)
                        .getMessage());
            }
            inboxStyle.setBigContentTitle(totalNotifications
                    + " new notifications received");
            if (totalNotifications > linesToExpand) {
                inboxStyle
                        .setSummaryText((totalNotifications - linesToExpand)
                                + " more notifications..");
            }

            // Grouped by the newest notification's entity type; String.valueOf turns a null type
            // into the text "null".
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(contentTitle)
                    .setStyle(inboxStyle)
                    .setCategory("msg")
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setGroup(
                            String.valueOf(notification
                                    .getNotificationEntityType()))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(
                            contentTitle
                                    + ": "
                                    + standardNotificationMessage
                                    .getTitle())
                    .setPriority(
                            Notification.PRIORITY_MAX)
                    .setContentText(
                            totalNotifications
                                    + " new notifications received");
        }

        builder.setContentIntent(pendingIntent);

        Log.d(TAG, "isNotificationEnabled : "
                + isNotificationEnabled);

        builder.setDefaults(isNotificationEnabled ? (Notification.DEFAULT_LIGHTS
                | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                : Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        // Id 2 replaces the previous standard notification, so the inbox layout is rebuilt from
        // the whole list on every call.
        nm.notify(2,
                builder.build());
    }

    /**
     * Posts a one-off notification under id 3 without storing it, so each call replaces the
     * previous one; clearSessionNotification cancels it.
     */
    public static void sendNotification(String title, String message,
                                        boolean isNotificationEnabled, Intent notificationIntent, int smallIcon) {

        Context context = BaseApp.getAppContext();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setCategory("msg")
                .setVisibility(Notification.VISIBILITY_PRIVATE).setTicker(message)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());

        builder.setContentIntent(pendingIntent);

        Log.d(TAG, "isNotificationEnabled : " + isNotificationEnabled);

        builder.setDefaults(isNotificationEnabled ? (Notification.DEFAULT_LIGHTS
                | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                : Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        nm.notify(3,
                builder.build());
    }

    /**
     * Builds its own intent for notificationActivityClass and posts it under id 5, with no list
     * behind it, so each call replaces the previous one.
     */
    public static void sendInstaLearnDisConnectionNotification(
            Class notificationActivityClass, String contentTitle, String text,
            boolean isNotificationEnabled, int smallIcon, Uri soundUri) {
        Context context = BaseApp.getAppContext();

        Intent notificationIntent = new Intent(context,
                notificationActivityClass);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity, clearing the
        // activities above it in its task, instead of starting a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(text)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setCategory("msg")
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setTicker(text).setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // Starts at 0, so with notifications disabled this notification has no lights, unlike the
        // other send methods. When enabled, a non-null soundUri is set as the sound and
        // DEFAULT_SOUND is left out, since that flag would make the system play its default sound
        // instead.
        int defaults = 0;
        if (isNotificationEnabled) {
            defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            if (soundUri != null) {
                builder.setSound(soundUri);
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(
                5,
                builder.build());
    }

    /**
     * Adds an InstaLearn notification to instaLearnNotifications and reposts id 4, or returns with
     * no change when its message is null. No duplicate check is made, so sending the same
     * notification twice lists it twice.
     */
    public static void sendInstaLearnNotification(boolean isNotificationEnabled, int smallIcon,
                                                  String contentTitle, Notifications notification, Intent notificationIntent, Uri soundUri) {

        NotificationMessage notificationMessage = new NotificationMessage();
        String title = notification.getTitle();
        String message = notification.getNotificationMessage();
        notificationMessage.setTitle(title);
        notificationMessage.setMessage(message);
        // The holder is filled before this check but stored only after it, so a null message
        // leaves both the list and the shown notification untouched.
        if (message == null) {
            return;
        }

        instaLearnNotifications.add(notificationMessage);

        Context context = BaseApp.getAppContext();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = null;
        if (instaLearnNotifications.size() == 1) {
            builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message).setCategory("msg")
                    .setVisibility(Notification.VISIBILITY_PRIVATE).setTicker(contentTitle + ": " + message)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(notification.getNotificationCreationTime());
        } else {
            int totalStandardNotifications = instaLearnNotifications.size();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // For example, 6 entries give linesToExpand 5 and the summary "1 more
            // notifications..".
            int linesToExpand = totalStandardNotifications > 5 ? 5
                    : totalStandardNotifications;
            Log.d(TAG, "totalNotification: "
                    + totalStandardNotifications);
            for (int i = 0; i < linesToExpand; i++) {
                inboxStyle.addLine(instaLearnNotifications.get(i).getTitle()
                        + " : " + instaLearnNotifications.get(i).getMessage());
            }
            inboxStyle.setBigContentTitle(totalStandardNotifications + " new notifications received");
            if (totalStandardNotifications > linesToExpand) {
                inboxStyle.setSummaryText((totalStandardNotifications - linesToExpand) + " more notifications..");
            }
            // Grouped by the newest notification's id, so the group key changes with each
            // notification.
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(contentTitle)
                    .setStyle(inboxStyle)
                    .setCategory("msg")
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setGroup(String.valueOf(notification.getNotificationId()))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(contentTitle + ": " + message)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(totalStandardNotifications + " new notifications received");
        }

        builder.setContentIntent(pendingIntent);
        Log.d(TAG, "isNotificationEnabled : " + isNotificationEnabled);

        // Lights are always on here, unlike the disconnection notification; sound follows the same
        // soundUri rule as there.
        int defaults = 0;
        defaults = Notification.DEFAULT_LIGHTS;
        if (isNotificationEnabled) {
            defaults |= Notification.DEFAULT_VIBRATE;
            if (soundUri != null) {
                builder.setSound(soundUri);
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);
        builder.setAutoCancel(true);
        nm.notify(4,
                builder.build());
    }

    /**
     * Plays the default notification ringtone once, outside any notification; getRingtone can
     * return null, in which case nothing plays.
     */
    public static void playNotificationSound() {
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(BaseApp.getAppContext(),
                notification);
        if (r != null) {
            r.play();
        }
    }

    /**
     * Cancels id 3, the notification posted by sendNotification.
     */
    public static void clearSessionNotification() {
        NotificationManager notificationManager = (NotificationManager) BaseApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(3);
    }

    /**
     * cancelAll removes every notification this app posted, but the three static lists keep their
     * entries, so the next chat, standard or InstaLearn send still counts them.
     */
    public static void clearAll() {
        NotificationManager notificationManager = (NotificationManager) BaseApp
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
