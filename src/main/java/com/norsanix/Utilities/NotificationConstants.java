/*
 * Key names and action strings for notifications: keys for reading push payloads and notification
 * JSON, extra keys for requests, full action strings, and enums for entity and message types.
 * Nothing here runs. Code that builds and code that parses these payloads can only agree by using
 * these exact values.
 */
package com.norsanix.Utilities;

public class NotificationConstants {

    /**
     * This value is upper-case and singular, unlike the "notifications" keys in the nested
     * classes, so it is a different key.
     */
    public static final String NOTIFICATIONS = "NOTIFICATION";

    public static class GcmInfoParseKey {
        /**
         * NOTIFICATION_TYPE and NOTIFICATION_ENTITY_TYPE both map to "type", so reading either
         * from the same JSON object returns the same field.
         */
        public static final String NOTIFICATION_TYPE = "type";
        public static final String NOTIFICATION_CREATION_TIME = "creationTime";
        /**
         * The title and the message are read from the "header" and "description" fields.
         */
        public static final String NOTIFICATION_TITLE = "header";
        public static final String NOTIFICATION_MESSAGE = "description";
        public static final String NOTIFICATION_INFO = "info";
        public static final String NOTIFICATION_ID = "id";
        public static final String NOTIFICATION_ENTITY_ID = "entityId";
        public static final String NOTIFICATION_ENTITY_VALUE = "value";
        public static final String NOTIFICATION_ENTITY_TYPE = "type";
        public static final String NOTIFICATION_SUB_ENTITY_TYPE = "subType";
        public static final String IS_NOTIFICATION_SEEN = "isSeen";
    }

    public static class NotificationJsonInfoKey {
        public static final String NOTIFICATIONS = "notifications";
        public static final String NOTIFICATION_ID = "notificationId";
        public static final String IS_MARKED = "isMarked";
    }

    public static class NotificationExtraInfoKey {
        public static final String NOTIFICATIONS = "notifications";
        /**
         * START_INDEX maps to "start" and END_INDEX maps to "limit".
         */
        public static final String START_INDEX = "start";
        public static final String END_INDEX = "limit";
        public static final String NOTIFICATION_ID = "notificationId";
        public static final String NOTIFICATION_ENTITY_ID = "entityId";
    }

    /**
     * The values are package-qualified strings that are compared in full; the separate GCM clear
     * action below uses its own "gcm" namespace.
     */
    public static class NotificationIntentAction {
        public static final String ACTION_GET_NOTIFICATION = "com.norsanix.notification.action.GET_NOTIFICATION";
        public static final String NOTIFY_NOTIFICATION_LIST = "com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST";
        public static final String NOTIFY_NOTIFICATION_LIST_FAILURE = "com.norsanix.notification.action.NOTIFY_NOTIFICATION_LIST_FAILURE";
        public static final String ACTION_GET_UNREAD_NOTIFICATION_COUNT = "com.norsanix.notification.action.GET_UNREAD_NOTIFICATION_COUNT";
        public static final String NOTIFY_UNREAD_NOTIFICATION_COUNT = "com.norsanix.notification.action.NOTIFY_UNREAD_NOTIFICATION_COUNT";
        public static final String ACTION_MARK_SEEN = "com.norsanix.notification.action.MARK_SEEN";
        public static final String NOTIFY_MARK_SEEN = "com.norsanix.notification.action.NOTIFY_MARK_SEEN";
        public static final String NOTIFY_GCM_NOTIFICATION = "com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION";
        public static final String ACTION_CLEAR_STANDARD_NOTIFICATION = "com.norsanix.notification.action.CLEAR_STANDARD_NOTIFICATION";
    }

    public static class GcmIntentAction {
        public static final String ACTION_CLEAR_NOTIFICATION = "com.norsanix.gcm.action.CLEAR_NOTIFICATION";
    }

    /**
     * Entity types are grouped by prefix (trial, subscription, loose session, LMS, ask-a-doubt),
     * and several variants name who acted: student, teacher or SC. If these are matched by name to
     * payload "type" values, the spelling must stay identical.
     */
    public enum NotificationEntityType {
        GENERAL, BLOCKED, INSTANT_SESSION_REQUEST, TRIAL_SESSION_SCHEDULE, TRIAL_SESSION_SCHEDULE_BY_SC,
        TRIAL_SESSION_CANCEL_BY_STUDENT, TRIAL_SESSION_CANCEL_BY_TEACHER, TRIAL_SESSION_CANCEL_BY_SC,
        SUBSCRIPTION_SESSION_SCHEDULE, SUBSCRIPTION_SESSION_SCHEDULE_BY_SC,
        SUBSCRIPTION_SESSION_CANCEL_BY_STUDENT, SUBSCRIPTION_SESSION_CANCEL_BY_TEACHER,
        SUBSCRIPTION_SESSION_CANCEL_BY_SC, SUBSCRIPTION_REQUEST_EXPIRY_REMINDER, SUBSCRIPTION_REQUEST_CANCELLED,
        SUBSCRIPTION_REQUEST_CREATED, SUBSCRIPTION_REQUEST_EXPIRED,
        SUBSCRIPTION_REQUEST_REJECTED, SUBSCRIPTION_REQUEST_ACCEPTED, SUBSCRIPTION_SESSION_REQUEST_ACCEPTED,
        SUBSCRIPTION_SESSION_REQUEST_REJECTED, LMS_NOTIFICATION, LMS_TEST_SHARED, LMS_NOTES_SHARED, LMS_ASSIGNMENT_SHARED,
        LMS_TEST_REMINDER, LMS_ASSIGNMENT_REMINDER, LMS_TEST_REPORT, LMS_ASSIGNMENT_REPORT,
        LMS_TEST_ATTEMPTED, LEAD_REQUEST_CALL_BACK, ASK_A_DOUBT_BROADCAST,
        ASK_A_DOUBT_ACCEPTANCE_TEACHER, ASK_A_DOUBT_ACCEPTANCE_STUDENT,
        LOOSE_SESSION_SCHEDULE_BY_SC, LOOSE_SESSION_SCHEDULE, LOOSE_SESSION_SCHEDULE_BY_TEACHER,
        LOOSE_SESSION_CANCEL_BY_SC, LOOSE_SESSION_CANCEL_BY_TEACHER, LOOSE_SESSION_CANCEL_BY_STUDENT
    }

    /**
     * The two kinds of push message this code distinguishes.
     */
    public enum GcmNotificationType {
        IM,
        NOTIFICATION
    }
}
