/*
 * Shared constants for the instant-session and ask-a-doubt flow: a delay value, status enums for
 * broadcasts and doubts, string keys for request data and extras, and fully qualified action
 * strings. There is no state or logic here. A sender and a receiver agree only by using the same
 * constant, so changing a value on one side alone breaks the match.
 */
package com.norsanix.Utilities;

public class InstaLearnConstants {

    /**
     * The value 30000 equals 30 * DateHelper.ONE_SECOND_IN_MILLI; its unit is whatever the reading
     * code applies.
     */
    public static final long INSTA_NOTIFICATION_DELAY = 30000;

    public enum BroadcastAction {
        ACCEPT
    }

    public enum BroadcastType {
        ASKADOUBT
    }

    /**
     * If these constants are stored or sent by name() and read back with valueOf, renaming one
     * breaks that round trip, and valueOf throws IllegalArgumentException on a name it does not
     * know; reordering them changes ordinal().
     */
    public enum BroadcastStatus {
        INITIATED,
        ACCEPTED,
        REJECTED,
        EXPIRED,
        ACCEPTED_BY_ANOTHER_USER
    }

    public enum DoubtStatus {
        INITIATED,
        ACCEPTED,
        BROADCASTED,
        SOLUTION_SUBMITTED
    }

    /**
     * The values are field names such as "fromUser" and "subjectName", not the constant names. ID
     * and STATE share the values "id" and "state" with InstantSessionExtraKey, so a single map
     * holding keys from both sets would collide on those two.
     */
    public static class InstantSessionRequestConstants {
        public static final String ID = "id";
        public static final String FROM = "fromUser";
        public static final String FULL_NAME = "fullName";
        public static final String GRADE = "grade";
        public static final String SUB_NAME = "subjectName";
        public static final String DOUBT_TEXT = "doubtText";
        public static final String USER_ID = "userId";
        public static final String DATA = "data";
        public static final String STATE = "state";
        public static final String LIST = "list";
        public static final String CREATION_TIME = "creationTime";
    }

    public static class InstantSessionExtraKey {

        public static final String ID = "id";
        public static final String REASON = "reason";
        public static final String INSTA_REQUEST = "insta_request";
        public static final String TO = "to";
        public static final String STATE = "state";

        public static final String IS_SHOW_ACCEPTED = "is_show_accepted";
        /**
         * The values are "startIndex" and "endIndex", which are longer than the constant names.
         */
        public static final String START = "startIndex";
        public static final String END = "endIndex";
    }

    public enum InstantSessionRequestStatus {
        INPROGRESS,
        REJECTED
    }

    /**
     * Each string is a full package-qualified value that has to match exactly wherever it is
     * compared; several ACTION_ entries sit beside NOTIFY_..._SUCCESS and _FAILURE strings with
     * the same stem.
     */
    public static class InstantSessionIntentAction {
        public static final String ACTION_GET_INSTA_HELPS = "com.norsanix.common.instantsession.action.GET_INSTA_HELPS";
        public static final String NOTIFY_INSTA_HELPS_SUCCESS = "com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_SUCCESS";
        public static final String NOTIFY_INSTA_HELPS_FAILURE = "com.norsanix.common.instantsession.action.NOTIFY_INSTA_HELPS_FAILURE";
        public static final String ACTION_GET_INSTA_SESSIONS = "com.norsanix.common.instantsession.action.GET_INSTA_SESSIONS";
        public static final String NOTIFY_INSTA_SESSIONS_SUCCESS = "com.norsanix.common.instantsession.action.NOTIFY_INSTA_SESSIONS_SUCCESS";
        public static final String NOTIFY_INSTA_SESSIONS_FAILURE = "com.norsanix.common.instantsession.action.NOTIFY_INSTA_SESSIONS_FAILURE";
        /**
         * The value ends in GET_ACCEPT_DOUBT rather than ACCEPT_DOUBT, so code that matches by
         * string must use that exact value.
         */
        public static final String ACTION_ACCEPT_DOUBT = "com.norsanix.common.instantsession.action.GET_ACCEPT_DOUBT";
        public static final String NOTIFY_ACCEPT_DOUBT_SUCCESS = "com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_SUCCESS";
        public static final String NOTIFY_ACCEPT_DOUBT_FAILURE = "com.norsanix.common.instantsession.action.NOTIFY_ACCEPT_DOUBT_FAILURE";
        /**
         * The replies listed with this action use the shorter stem REJECT, as in
         * NOTIFY_REJECT_SUCCESS and NOTIFY_REJECT_FAILURE.
         */
        public static final String ACTION_REJECT_SESSION = "com.norsanix.common.instantsession.action.REJECT_SESSION";
        public static final String NOTIFY_REJECT_SUCCESS = "com.norsanix.common.instantsession.action.NOTIFY_REJECT_SUCCESS";
        public static final String NOTIFY_REJECT_FAILURE = "com.norsanix.common.instantsession.action.NOTIFY_REJECT_FAILURE";
        public static final String ACTION_MARK_DOUBT_RESOLVE = "com.norsanix.common.instantsession.action.MARK_DOUBT_RESOLVE";
        public static final String NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS = "com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS";
        public static final String NOTIFY_MARK_DOUBT_RESOLVE_FAILURE = "com.norsanix.common.instantsession.action.NOTIFY_MARK_DOUBT_RESOLVE_FAILURE";

        /**
         * These two clear actions have no success or failure counterpart here.
         */
        public static final String ACTION_CLEAR_INSTA_SESSIONS_NOTIFICATION
                = "com.norsanix.common.instantsession.action.CLEAR_INSTA_SESSIONS_NOTIFICATION";
        public static final String ACTION_CLEAR_INSTA_SESSIONS_DISCONNECTION_NOTIFICATION
                = "com.norsanix.common.instantsession.action.CLEAR_INSTA_SESSIONS_DISCONNECTION_NOTIFICATION";

    }
}
