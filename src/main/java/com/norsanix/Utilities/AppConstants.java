/*
 * Gathers the app's shared fixed values: upload limits and sentinels, an HTTP header name, role
 * strings, Intent extra keys and actions for the service, storage directory names, analytics event
 * strings, help video references and default remote-configuration values. Nothing here holds state
 * or runs logic; every field is public static final, so all callers see one fixed value. Nested
 * classes and enums group related values and are reached through the outer class, as in
 * AppConstants.FileUploadIntentKeys.FILE. Most strings are compile-time constants that javac
 * copies into each class that reads them, so changing one means recompiling those readers.
 * DEFAULT_RTC_CLIENT_TYPE comes from a toString() call and is instead set when AppConfigConstants
 * initializes.
 */
package com.norsanix.Utilities;

public class AppConstants {

    /**
     * Max size of each file which can be uplod is 5 MB
     */
    public static final long MAX_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * Maximum number of files that can be uplod at a time is 10
     */
    public static final int MAX_NUMBER_FILE_UPLOAD = 10;

    /**
     * Default values of different variables
     */
    public static final int MARSHMALLOW_INT_VALUE = 23;
    /**
     * Page size for scrolling lists, as a plain count of items.
     */
    public static final int SCROLL_LIST_SIZE = 20;
    /**
     * An upper bound on how many times the what's-new content is shown; 2 means it may appear
     * twice and no more.
     */
    public static final int MAX_WHATS_NEW_SHOW_COUNT = 2;
    /**
     * Sentinel for a time that is unset; typed long so it compares directly with millisecond
     * timestamps without a cast.
     */
    public static final long INVALID_TIME = -1;

    /**
     * Headers value and keys
     */
    public static final String TOKEN_HEADER = "X-Ved-Token";


    /**
     * Default values of models
     */
    public static final int INVALID_APP_VERSION = -1;

    /**
     * Error in HTTP responses
     */
    public static final String NULL_RESPONSE_ERROR = "Response is null";

    /**
     * Roles type
     */
    public static final String ROLE_STUDENT = "STUDENT";
    /**
     * Role strings are upper case and String.equals is case-sensitive, so a role given as
     * "teacher" would not match this value.
     */
    public static final String ROLE_TEACHER = "TEACHER";

    /**
     * Intent extra keys used by the service
     */
    public static class NorsanixServiceExtraKey {
        /**
         * These are bare keys, so the Intent sender and the receiving service must use the same
         * constant for an extra to be found; a missing key returns the getter's default rather
         * than failing.
         */
        public static final String ACTIVITY_NAME = "name";
        /**
         * Title and message are separate keys so the service can build a notification from both
         * parts.
         */
        public static final String NOTIFICATION_TITLE = "title";
        public static final String NOTIFICATION_MESSAGE = "message";
        public static final String SOUND = "sound";
        /**
         * Key for the connection flag; the value spelled "connected" differs from the constant
         * name, and only the value travels in the Intent.
         */
        public static final String ISCONNECTED = "connected";
    }

    /**
     * Intent actions used by the service
     */
    public static class NorsanixServiceIntentAction {
        /**
         * Actions carry a package-style prefix so they cannot collide with action strings from
         * other apps; start and stop differ only in their last word.
         */
        public static final String ACTION_START_FOREGROUND = "com.norsanix.vedantuservice.action.START_FOREGROUND";
        public static final String ACTION_STOP_FOREGROUND = "com.norsanix.vedantuservice.action.STOP_FOREGROUND";
    }

    /**
     * Sits outside NorsanixServiceIntentAction and uses a different prefix from the two actions
     * there, so a filter for those actions will not match it.
     */
    public static final String NOTIFY_SERVICE_STARTED = "com.norsanix.action.NOTIFY_SERVICE_STARTED";

    /**
     * Directory names in which files get stored
     */
    public static final String ROOT_DIRECTORY_NAME = "norsanix";
    /**
     * Directory names are bare segments with no separators, so any code building a path adds the
     * separator between the root name and these.
     */
    public static final String IMAGE_DIRECTORY_NAME = "images";
    /**
     * Audio recordings get their own folder beside images, which keeps the two media kinds apart
     * on disk.
     */
    public static final String AUDIO_DIRECTORY_NAME = "audio";
    /**
     * Authority of the FileProvider that lets a viewer app open the kept images.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.norsanix.student.fileprovider";


    /**
     * phone call state
     */
    public enum PhoneCallState {
        /**
         * Three states that a phone call moves between.
         */
        IDLE,
        RINGING,
        OFF_HOOK
    }

    /**
     * valueOf on these names is case-sensitive and throws IllegalArgumentException for any other
     * text; ACTIVE has ordinal 0 and SUCCESS ordinal 3.
     */
    public enum FileUploadStatus{
        ACTIVE,
        DORMANT,
        FAILED,
        SUCCESS
    }

    /**
     * Order differs from FileUploadStatus: here DORMANT has ordinal 0, while in FileUploadStatus
     * it has ordinal 1, so ordinals cannot be mixed between the two enums.
     */
    public enum FileDownloadStatus{
        DORMANT,
        ACTIVE
    }

    /**
     * File Upload keys
     */
    public static class FileUploadIntentKeys {

        /**
         * Keys for the values that go with one file: the file itself, its name, its MIME type and
         * its progress.
         */
        public static final String FILE = "file";
        public static final String FILE_NAME = "file_name";
        public static final String MIME_TYPE = "mime_type";
        /**
         * Progress travels under its own key, apart from the file's identity keys.
         */
        public static final String FILE_PROGRESS = "file_progress";
    }

    /**
     * The login sources this enum names: email and two social providers.
     */
    public enum SocialSource {
        EMAIL,
        GOOGLE,
        FACEBOOK
    }

    public enum DeviceType {
        /**
         * ANDROID is the only constant, so name() always returns "ANDROID".
         */
        ANDROID
    }

    /**
     * Upper-case string naming the request source, separate from the DeviceType enum.
     */
    public static final String REQUEST_SOURCE_MOBILE = "MOBILE";


    /**
     * Google analytics constants
     */

    public static class GoogleAnalyticsConstants {

        /**
         * Each value here is the string itself, not the constant name, and several differ from
         * their names: CHAT_MAIN_WINDOW holds HOME_WINDOW, TEST_WINDOW holds TESTS_WINDOW and
         * NORSANIX_SERVICE holds NORSANIX_PROCESS.
         */
        public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
        public static final String LOGIN_FAILURE = "LOGIN_FAILURE";
        public static final String LOGIN_UNAUTHORIZED = "LOGIN_UNAUTHORIZED";
        public static final String LOGOUT_LABEL = "LOGOUT";
        public static final String NOTIFICATION_LABEL = "NOTIFICATION_CLICK";
        public static final String ACTION_LOGOUT = "LOGOUT_CLICK";
        public static final String ACTION_DRAWER_ITEM_CLICK = "ACTION_DRAWER_ITEM_CLICK";
        public static final String STATUS_CHANGE = "STATUS_CHANGE";
        public static final String STATUS_ACTION = "STATUS_CLICK";
        public static final String SETTING_ACTION = "SETTING_CLICK";
        public static final String SETTING_AUTO_DOWNLOAD = "SETTING_AUTO_DOWNLOAD";
        public static final String SETTING_NOTIFICATION_TONE = "SETTING_NOTIFICATION_TONE";
        public static final String SETTING_SEND_CRASH_REPORT = "SETTING_SEND_CRASH_REPORT";
        public static final String GCM_NOTIFICATION = "GCM_NOTIFICATION";
        public static final String GCM_NOTIFICATION_RECEIVED = "GCM_NOTIFICATION_RECEIVED";
        public static final String MESSAGES_RECEIVED = "MESSAGES_RECEIVED";
        public static final String CHAT_WINDOW_OPEN = "CHAT_WINDOW_OPEN";
        public static final String GCM_BLOCKED_NOTIFICATION_RECEIVED = "GCM_BLOCKED_NOTIFICATION_RECEIVED";
        public static final String GCM_IM_NOTIFICATION_RECEIVED = "GCM_IM_NOTIFICATION_RECEIVED";
        public static final String GCM_INSTANT_SESSION_REQUEST = "GCM_INSTANT_SESSION_REQUEST";
        public static final String STATUS_READY_TO_TEACH = "STATUS_READY_TO_TEACH";
        /**
         * A pair of values for a setting that is turned on or off; note the missing space before
         * the string literal has no effect on the value.
         */
        public static final String SETTING_ENABLED ="SETTING_ENABLED";
        public static final String SETTING_DISABLED ="SETTING_DISABLED";
        public static final String MESSAGES_SENT = "MESSAGES_SENT";
        public static final String CHAT_WINDOW = "CHAT_WINDOW";
        public static final String WEBVIEW_WINDOW = "WEBVIEW_WINDOW";
        public static final String HELP_VIDEO_LINK_CLICKED = "HELP_VIDEO_LINK_CLICKED";
        /**
         * FAILURE and SUCCESS end in an underscore, so appending a name yields a single token,
         * e.g. SUCCESS + "LOGIN" gives SUCCESS_LOGIN.
         */
        public static final String FAILURE = "FAILURE_";
        public static final String SUCCESS = "SUCCESS_";
        public static final String STATUS_OFFLINE = "STATUS_OFFLINE";
        public static final String STATUS_ONLINE = "STATUS_ONLINE";
        public static final String TRY_WHITEBOARD_WINDOW = "TRY_WHITEBOARD_WINDOW";
        public static final String WHITEBOARD_WINDOW = "WHITEBOARD_WINDOW";
        public static final String CHAT_MAIN_WINDOW = "HOME_WINDOW";
        public static final String CALENDAR_AVAILABILITY = "CALENDAR_AVAILABILITY";
        public static final String SETTINGS_WINDOW = "SETTINGS_WINDOW";
        public static final String NOTIFICATIONS_WINDOW = "NOTIFICATIONS_WINDOW";
        public static final String INSTA_HELP_ZERO_VIDEO_CLICKED = "INSTA_HELP_ZERO_VIDEO_CLICKED";
        public static final String INSTA_HELP_ZERO_SCREEN_OPEN_CLICKED = "INSTA_HELP_ZERO_SCREEN_OPEN_CLICKED";
        public static final String INSTA_HELP_ZERO_SCREEN_CLOSE_CLICKED = "INSTA_HELP_ZERO_SCREEN_CLOSE_CLICKED";
        public static final String INSTA_HELP_DOUBT_CLICKED = "INSTA_HELP_DOUBT_CLICKED";
        public static final String INSTALEARN_WINDOW = "INSTALEARN_WINDOW";
        public static final String INSTALEARN_NOTIFICATION_REJECT = "INSTALEARN_NOTIFICATION_REJECT";
        public static final String INSTALEARN_NOTIFICATION_REJECTCANCEL = "INSTALEARN_NOTIFICATION_REJECTCANCEL";
        public static final String INSTALEARN_NOTIFICATION_SEEN = "INSTALEARN_NOTIFICATION_SEEN";
        public static final String INSTALEARN_NOTIFICATION_INTERMEDIATE_REJECT = "INSTALEARN_NOTIFICATION_INTERMEDIATE_REJECT";
        public static final String INSTALEARN_NOTIFICATION_STARTCHAT = "INSTALEARN_NOTIFICATION_STARTCHAT";
        public static final String INSTA_HELP_WINDOW = "INSTA_HELP_WINDOW";
        public static final String INSTA_DOUBT_STATUS = "INSTA_DOUBT_STATUS";
        public static final String NORSANIX_SERVICE = "NORSANIX_PROCESS";
        public static final String PROCESS_START = "PROCESS_START";
        public static final String PROCESS_KILL = "PROCESS_KILL";
        public static final String APP_STARTED_EVENT = "APP_STARTED";
        public static final String APP_KILLED_EVENT = "APP_KILLED";
        /**
         * The only int members in this class, among string event names; they are distinct values,
         * 2 and 1.
         */
        public static final int FIELD_TIMESTAMP = 2;
        public static final int FIELD_USERID = 1;
        public static final String SOCIAL_FAILURE = "SOCIAL_FAILURE";
        public static final String APP_LAUNCH = "APP_LAUNCH";
        public static final String REVEAL_CHAT_OPTIONS_CLICKED = "REVEAL_CHAT_OPTIONS_CLICKED";
        /**
         * The constant name and its string value differ here, and only the string value is what
         * any receiver sees.
         */
        public static final String OPEN_GALLERY_CLICKED = "OPEN_GALLEY_CLICKED";
        public static final String OPEN_CAMERA_CLICKED = "OPEN_CAMERA_CLICKED";
        public static final String REVEAL_CAMERA_CLICKED = "REVEAL_CAMERA_CLICKED";
        public static final String REVEAL_AUDIO_CLICKED = "REVEAL_AUDIO_CLICKED";
        public static final String REVEAL_DOODLE_CLICKED = "REVEAL_DOODLE_CLICKED";
        public static final String ALBUM_SELECT_WINDOW = "ALBUM_SELECT_WINDOW";
        public static final String CAMERA_WINDOW = "CAMERA_WINDOW";
        public static final String DRAWING_VIEW_WINDOW = "DRAWING_VIEW_WINDOW";
        public static final String MESSAGE_ATTACHMENT_SENT = "MESSAGE_ATTACHMENT_SENT";
        public static final String MESSAGE_IMAGE_SENT = "MESSAGE_IMAGE_SENT";
        public static final String MESSAGE_DOODLED_IMAGE_SENT = "MESSAGE_DOODLED_IMAGE_SENT";
        public static final String REVEAL_ATTACHMENT_CLICKED = "REVEAL_ATTACHMENT_CLICKED";
        public static final String CAMERA_CLICKED = "CAMERA_CLICKED";
        public static final String ATTACHMENT_CLICKED = "ATTACHMENT_CLICKED";
        public static final String LOGIN_WINDOW = "LOGIN_WINDOW";
        public static final String STATUS_WINDOW = "STATUS_WINDOW";
        public static final String LEAD_CALL_ACTION = "LEAD_CALL_ACTION";
        public static final String LEAD_CALL_VIA_NORSANIX_ACTION = "LEAD_CALL_VIA_NORSANIX_ACTION";
        public static final String LEAD_CALL_VIA_NORSANIX_CANCEL_ACTION = "LEAD_CALL_VIA_NORSANIX_CANCEL_ACTION";
        public static final String LEAD_ITEM_SELECT = "LEAD_ITEM_SELECT";
        public static final String LEAD_STATUS_CHANGE = "LEAD_STATUS_CHANGE";
        public static final String LEAD_LIST_WINDOW = "LEAD_LIST_WINDOW";
        public static final String LEAD_DETAIL_WINDOW = "LEAD_DETAIL_WINDOW";
        public static final String FILTER_WINDOW_SELECT = "FILTER_WINDOW_SELECT";
        public static final String FILTERS_SELECTED = "FILTERS_SELECTED";
        /**
         * Uses the plural TESTS in its value although the constant name is singular.
         */
        public static final String TEST_WINDOW = "TESTS_WINDOW";
        public static final String START_TEST_WINDOW = "START_TEST_WINDOW";
        public static final String TEST_TAKING_WINDOW = "TEST_TAKING_WINDOW";
        public static final String OBJECTIVE_TEST_TAKING_WINDOW = "OBJECTIVE_TEST_TAKING_WINDOW";
        public static final String TEST_SELECT_ATTEMPTED = "TEST_SELECT_ATTEMPTED";
        public static final String TEST_SELECT_NOT_ATTEMPTED = "TEST_SELECT_NOT_ATTEMPTED";
        public static final String TEST_SELECT_EVALUATED = "TEST_SELECT_EVALUATED";
        public static final String OBJECTIVE_NEXT_QUESTION_CLICKED = "OBJECTIVE_NEXT_QUESTION_CLICKED";
        public static final String OBJECTIVE_OPTION_RESET_CLICKED = "OBJECTIVE_OPTION_RESET_CLICKED";
        public static final String SUBMIT_TEST_CLICKED = "SUBMIT_TEST_CLICKED";
        /**
         * Variants of the submit-test event for when an upload is in progress, cancelled, retried
         * or skipped, each a separate string so the cases stay apart.
         */
        public static final String SUBMIT_TEST_CLICKED_ONGOING_UPLOAD = "SUBMIT_TEST_CLICKED_ONGOING_UPLOAD";
        public static final String SUBMIT_TEST_CANCEL_CLICKED = "SUBMIT_TEST_CANCEL_CLICKED";
        public static final String SUBMIT_TEST_RETRY_CLICKED = "SUBMIT_TEST_RETRY_CLICKED";
        public static final String SUBMIT_TEST_UPLOAD_RETRY_CLICKED = "SUBMIT_TEST_UPLOAD_RETRY_CLICKED";
        public static final String SUBMIT_TEST_SKIP_UPLOAD_CLICKED = "SUBMIT_TEST_SKIP_UPLOAD_CLICKED";
        public static final String SUBMIT_TEST_CONFIRMATION_CLICKED = "SUBMIT_TEST_CONFIRMATION_CLICKED";
        public static final String OBJECTIVE_GRID_NAV_CLICKED = "OBJECTIVE_GRID_NAV_CLICKED";
        public static final String TEST_INSTRUCTION_WINDOW = "TEST_INSTRUCTION_WINDOW";
        public static final String ATTEMPTED_TEST_WINDOW = "ATTEMPTED_TEST_WINDOW";
        public static final String EVALUATE_IMAGE_WINDOW = "EVALUATE_IMAGE_WINDOW";
        public static final String ANSWER_IMAGE_PENCIL_SELECTED = "ANSWER_IMAGE_PENCIL_SELECTED";
        public static final String ANSWER_IMAGE_SAVE_SELECTED = "ANSWER_IMAGE_SAVE_SELECTED";
        public static final String ANSWER_IMAGE_ERASURE_SELECTED = "ANSWER_IMAGE_ERASURE_SELECTED";
        public static final String ANSWER_IMAGE_EVAL_SELECTED = "ANSWER_IMAGE_EVAL_SELECTED";
        public static final String EVALUATION_QUESTION_CLICKED = "EVALUATION_QUESTION_CLICKED";
        public static final String QUESTION_EVALUATION_UPDATE_CLICKED = "QUESTION_EVALUATION_UPDATE_CLICKED";
        public static final String QUESTION_CLEAR_EVALUATION_CLICKED = "QUESTION_CLEAR_EVALUATION_CLICKED";
        public static final String EVALUATION_SUMMARY_SUBMIT_SELECTED = "EVALUATION_SUMMARY_SUBMIT_SELECTED";
        public static final String EVALUATION_SUMMARY_SUBMIT_RETRY_SELECTED = "EVALUATION_SUMMARY_SUBMIT_RETRY_SELECTED";
        public static final String EVALUATED_TEST_WINDOW = "EVALUATED_TEST_WINDOW";
        public static final String EVALUATION_SUBMIT_SELECTED = "EVALUATION_SUBMIT_SELECTED";
        public static final String TEST_TAKING_HELP_CLICKED = "TEST_TAKING_HELP_CLICKED";
        public static final String TEST_EVALUATE_HELP_CLICKED = "TEST_EVALUATE_HELP_CLICKED";
        public static final String QUESTION_NOT_ATTEMPTED_CLICKED = "QUESTION_NOT_ATTEMPTED_CLICKED";
        public static final String QUESTION_EVALUATION_CLOSE_CLICKED = "QUESTION_EVALUATION_CLOSE_CLICKED";
        /**
         * A single event string for contact verification, with no WINDOW or CLICKED suffix.
         */
        public static final String VERIFY_CONTACT = "VERIFY_CONTACT";
        public static final String IMAGE_SELECT_WINDOW = "IMAGE_SELECT_WINDOW";
        public static final String NOTES_WINDOW = "NOTES_WINDOW";
        public static final String NOTES_SELECT = "NOTES_SELECT";
        public static final String ASK_DOUBT_LANDING_SCREEN = "ASK_DOUBT_LANDING_SCREEN";
        public static final String POST_SESSION_FEEDBACK_WINDOW = "POST_SESSION_FEEDBACK_WINDOW";
        public static final String ATTEMPT_LOGIN = "ATTEMPT_LOGIN";
        public static final String ASK_DOUBT_SIGNUP = "ASK_DOUBT_SIGNUP";
        public static final String ASK_DOUBT_COMPOSE_SCREEN = "ASK_DOUBT_COMPOSE_SCREEN";
        public static final String ASK_DOUBT_FINDING_TEACHER = "ASK_DOUBT_FINDING_TEACHER";
        public static final String ASK_DOUBT_CHOOSE_GRADE_SUBJECT = "ASK_DOUBT_CHOOSE_GRADE_SUBJECT";
        public static final String INSTRUCTION_SKIP_CLICKED = "INSTRUCTION_SKIP_CLICKED";
        public static final String INSTRUCTION_NEXT_CLICKED = "INSTRUCTION_NEXT_CLICKED";
        public static final String INSTRUCTION_FINISH_CLICKED = "INSTRUCTION_FINISH_CLICKED";
        public static final String DOUBT_DETAIL_WINDOW = "DOUBT_DETAIL_WINDOW";
        public static final String DRAWER_ITEM_CLICK_CHAT = "DRAWER_ITEM_CLICK_CHAT";
        public static final String DRAWER_ITEM_CLICK_INSTALEARN = "DRAWER_ITEM_CLICK_INSTALEARN";
        public static final String TEST_UPLOAD_ANSWER_CLICKED = "TEST_UPLOAD_ANSWER_CLICKED";
        public static final String UPLOAD_ANSWER_WINDOW = "UPLOAD_ANSWER_WINDOW";
        /**
         * One event per button of the audio recorder: start, stop, pause, play, cancel and send.
         */
        public static final String AUDIO_RECORD_START_CLICKED = "AUDIO_RECORD_START_CLICKED";
        public static final String AUDIO_RECORD_STOP_CLICKED = "AUDIO_RECORD_STOP_CLICKED";
        public static final String AUDIO_RECORD_PAUSE_CLICKED = "AUDIO_RECORD_PAUSE_CLICKED";
        public static final String AUDIO_RECORD_PLAY_CLICKED = "AUDIO_RECORD_PLAY_CLICKED";
        public static final String AUDIO_RECORD_CANCEL_CLICKED = "AUDIO_RECORD_CANCEL_CLICKED";
        public static final String AUDIO_RECORD_SEND_CLICKED = "AUDIO_RECORD_SEND_CLICKED";
        public static final String DOUBT_ACCEPTED_CLICKED = "DOUBT_ACCEPTED_CLICKED";
        public static final String IMAGE_ANSWER_DELETE_CLICKED = "IMAGE_ANSWER_DELETE_CLICKED";
        public static final String IMAGE_ANSWER_PREV_CLICKED = "IMAGE_ANSWER_PREV_CLICKED";
        public static final String IMAGE_ANSWER_NEXT_CLICKED = "IMAGE_ANSWER_NEXT_CLICKED";
        public static final String MARK_RESOLVED_CLICKED = "MARK_RESOLVED_CLICKED";

        /**
         * Trailing events in this class, for copying availability, the file attachment dialog and
         * sending a solution.
         */
        public static final String COPY_AVAILABILITY = "COPY_AVAILABILITY";
        public static final String FILE_ATTACHMENT_DIALOG = "FILE_ATTACHMENT_DIALOG";
        public static final String SEND_SOLUTION_CLICKED = "SEND_SOLUTION_CLICKED";
    }

    /**
     * URL related constants
     */
    public static final String URL_KEY_DEVICE_ID = "deviceId";
    public static final String TNC_URL = "https://fos-qa.app.example/static/html/tnc/v2/tnc.html";
    /**
     * Built by plain concatenation with no separator added, so the result has a proper path
     * segment only if ServerAddresses.AUTH_BASE_URL ends with a slash.
     */
    public static final String MOBILE_SIGN_UP_PAGE = ServerAddresses.AUTH_BASE_URL + "v/register";

    /**
     * Text and links for help areas
     */
    public static class HelpVideoLinks {

        /**
         * Three entries are complete URLs while the ones ending in _Youtube hold only a video id,
         * so those must be given to a player or built into a full URL before use.
         */
        public static final String CRM_HELP_VIDEO_LINK = "https://www.youtube.com/watch?v=R3JOZKtVKVE";
        public static final String OBJECTIVE_TEST_HELP_VIDEO_Youtube = "F_P6c99qksI";
        public static final String EVALUATE_TEST_HELP_VIDEO_Youtube = "UV6xBRTsewM";
        public static final String UPLOAD_ANSWER_HELP_VIDEO_Youtube = "-fGCWf55Vn0";
        public static final String TEACHER_AVAILABILITY_HELP_VIDEO_LINK = "https://www.youtube.com/embed/_ZArTcaS3lc";
        public static final String AVAILABILITY_CALENDAR_HELP_VIDEO_LINK = "https://www.youtube.com/embed/PrCHLM7LAAQ";
    }

    /**
     * Important constants related to image analytics
     */
    public static final String IMAGE_ANALYTICS_CATEGORY = "image_analytics_category";
    /**
     * Key strings for image analytics data, separate from the analytics event names in
     * GoogleAnalyticsConstants.
     */
    public static final String IMAGE_DATA = "image_data";
    public static final String IMAGE_ANNOTATE = "image_annotate";
    /**
     * Tag string for the ask-doubt feature, written in mixed case unlike the upper-case constants
     * around it.
     */
    public static final String ASK_DOUBT_TAG = "AskDoubt";

    /**
     * Navigation drawer related strings
     */
    public static final String NAVIGATION_MENU_MYTEACHERS="My Teachers";
    /**
     * Hard-coded English display text for drawer items, so it is not localized through string
     * resources.
     */
    public static final String NAVIGATION_MENU_TESTS="My Tests";






    /**
     * Defaults for app configuration values, which presumably apply until other values replace
     * them.
     */
    public static class AppConfigConstants {

        public static final String DEFAULT_SUPPORT_EMAIL = "mobile-support@app.example";
        public static final String DEFAULT_MESSAGE = "";
        /**
         * All update and feedback flags default to false, so by default no update is offered or
         * forced and no feedback prompt is pending.
         */
        public static final boolean DEFAULT_FEEDBACK_PENDING = false;
        public static final boolean DEFAULT_FORCE_UPDATE = false;
        public static final boolean DEFAULT_UPDATE_AVAILABLE = false;
        public static final String DEFAULT_CYBEVIK_TENANT_NAME = "tenant.cybevik.example";
        public static final boolean DEFAULT_IS_CMDS = false;
        /**
         * The only boolean default in this class that is true.
         */
        public static final boolean DEFAULT_IS_SESSION = true;

        /**
         * Not a compile-time constant, since it calls toString() on an enum constant; it is
         * evaluated when AppConfigConstants initializes and holds whatever that toString()
         * returns.
         */
        public static final String DEFAULT_RTC_CLIENT_TYPE = WhiteboardConstants.RtcCallType.CYBEVIK.toString();
        public static final String DEFAULT_RTC_CLIENT_ICE_SERVER = "stun:stun.l.google.com:19302";
        public static final String DEFAULT_RTC_CLIENT_TURN = "turn:203.0.113.10:3478";
        public static final String DEFAULT_RTC_CLIENT_TURN_USERNAME = "<TURN_USERNAME>";
        public static final String DEFAULT_RTC_CLIENT_TURN_PASSWORD = "<TURN_PASSWORD>";

    }



}
