/*
 * Collects the shared vocabulary for whiteboard sessions as fixed values: enums for call, session,
 * upload, focus, drawing and error states, string keys for extras and JSON payloads, intent action
 * strings, and a few numeric limits and intervals. Nothing here runs logic or holds mutable state;
 * every field is static and final, and the rest are enums and holder classes, so other classes
 * interact only by referring to the same names. Request strings (ACTION_*) and the NOTIFY_*
 * strings marked as broadcast intents are grouped in SessionIntentAction, and keys for extras sit
 * in SessionExtraInfoKey. The String and primitive fields are compile-time constants, so the
 * compiler copies their values into the classes that use them, and a changed value reaches those
 * classes only after they are recompiled.
 */
package com.norsanix.Utilities;

/**
 * Holds all constants for whiteboard
 */
public class WhiteboardConstants {

	/**
	 * Four of the five members split a phone failure two ways: by side (student or teacher) and by
	 * check (verified or whitelisted). UNKNOWN is the one member outside that split. name()
	 * returns these identifiers exactly, and valueOf is case-sensitive, so renaming a member
	 * changes both the text produced from it and the text it accepts.
	 */
	public static enum PhoneCallError {
		STUDENT_NUMBER_NOT_VERIFIED,
		TEACHER_NUMBER_NOT_VERIFIED,
		STUDENT_NUMBER_NOT_WHITELISTED,
		TEACHER_NUMBER_NOT_WHITELISTED,
		UNKNOWN
	};

	/**
	 * Two members only; ordinal() is 0 for AUTO and 1 for MANUAL, following declaration order.
	 */
	public static enum SessionCallMode { AUTO, MANUAL };

	/**
	 * Distinct from the CallState enum declared further down, even though both have a CONNECTING
	 * member; the two types are not interchangeable, and values of one cannot be assigned or
	 * compared to the other.
	 */
	public static enum SessionCallState { ACTIVE, INACTIVE, CONNECTING };

	/**
	 * Members are used exactly as spelled; UNKNOWN gives a value to use when neither named member
	 * applies.
	 */
	public static enum RtcCallType { NORSANIX, CYBEVIK, UNKNOWN };

	/**
	 * Each of these two enums holds a single member, so any switch over them has only one case to
	 * handle.
	 */
	public static enum ContextType { SESSION };
	public static enum EntityType { USER };

	/**
	 * Declaration order gives INIT ordinal 0, ABORTED 1, UPLOADING 2 and COMPLETED 3, and
	 * compareTo follows these ordinals, so inserting or moving a member changes both the ordinals
	 * and every ordering comparison built on them.
	 */
	public static enum ImageUploadState { 
		INIT, 
		ABORTED, 
		UPLOADING, 
		COMPLETED
		};

	/**
	 * The words LEFT and JOIN also appear in the FOCUS action and notification strings below, but
	 * the enum and the strings are separate values; nothing in this file ties one to the other.
	 */
	public static enum FocusState { LEFT, JOIN };
	/**
	 * UNKNOWN is the second of two members, so its ordinal is 1.
	 */
	public static enum FocusLeaveReason { IN_PHONE_CALL, UNKNOWN };

	/**
	 * An int, compared as a plain number; with this value a 10-character string matches it and
	 * strings of 9 or 11 characters do not.
	 */
	public static final int VALID_PHONE_NUMBER_LENGTH = 10;


	/**
	 * Holds key strings only; the nested class is static, so callers write
	 * WhiteboardConstants.SessionExtraInfoKey.NAME without an outer instance, and keys must be
	 * compared with equals, not ==, wherever strings arrive from outside this code.
	 */
	public static class SessionExtraInfoKey {
		public static final String BOARD_INDEX = "board_index";
		public static final String CALL_STATE = "call_state";
		public static final String CALLING_USER_ID = "calling_user_id";
		public static final String CONTACT_NUMBER = "contact_number";
		public static final String ERROR_CODE = "error_code";
		/**
		 * The value "id" is also used by JSON_KEY_ID and JSON_KEY_DATA_ID in the outer class; that
		 * is harmless only while extras and JSON objects stay in separate maps.
		 */
		public static final String ID = "id";
		public static final String IS_DND_WHITELISTED = "is_dnd_whitelisted";
		public static final String IS_UNDO = "is_undo";
		public static final String LIMIT_INDEX = "end_index";
		public static final String MESSAGE = "message";
		public static final String PHONENUMBER_TO_VERIFY = "phonenumber_to_verify";
		public static final String NUM_BOARDS = "num_boards";
		public static final String PHONENUMBER_TO_ADD = "phoneNumber_to_add";
		public static final String SCREEN_ORIENTATION = "screen_orientation";
		/**
		 * Shares its value "session" with JSON_KEY_SESSION in the outer class, so a map that mixed
		 * both kinds of key would let one overwrite the other.
		 */
		public static final String SESSION = "session";
		public static final String SESSION_FEEDBACK = "session_feedback";
		public static final String SESSION_ID = "session_id";
		public static final String SESSIONS = "sessions";
		public static final String SHAPE_TYPE = "shape_type";
		public static final String START_INDEX = "start_index";
		public static final String STUDENT_REPORT = "student_report";
		public static final String STUDENT_ACTIVE_NUMBER = "student_active_number";
		public static final String SERVER_TIME = "server_time";
		public static final String TEACHER_EXTENSION = "teacher_extension";
		public static final String TEACHER_FEEDBACK = "teacher_feedback";
		public static final String TRANSACTION_ID = "transaction_id";
		public static final String USER_ID = "user_id";
		public static final String WHITEBOARD_DATA = "whiteboard_data";
		public static final String IMAGE_TASK = "image_task";
		public static final String UPLOAD_PROGRESS = "upload_progress";
		public static final String FILE_SIZE = "file_size";
		public static final String UNIQUE_FILE_NAME = "unique_file_name";
		public static final String MIME_TYPE = "mime_type";
		public static final String FILE_PATH = "file_path";
		public static final String FILE_STATE = "file_state";
		public static final String EXPIRATION_TIME = "file_expiration";
		public static final String BUCKET_SUBDIRECTORY = "bucket_subdirectory";
		public static final String BUCKET_NAME = "bucket_name";		
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String ADD_IN_SESSION_CONTACT_RESPONSE_PARCEL = "add_in_session_contact_response_parcel";
	}


	/**
	 * Every value starts with "com.norsanix.session." and each string must stay unique within the
	 * class, because two actions with equal text could not be told apart by a receiver that
	 * matches on the action string.
	 */
	public static class SessionIntentAction {

		public static final String ACTION_CONNECT_CS_CALL       = "com.norsanix.session.action.CONNECT_CS_CALL";
		public static final String ACTION_DISCONNECT_WHITEBOARD = "com.norsanix.session.action.DISCONNECT_WHITEBOARD";
		public static final String ACTION_CONNECT_WHITEBOARD    = "com.norsanix.session.action.CONNECT_WHITEBOARD";
		public static final String ACTION_END_SESSION            = "com.norsanix.session.action.END_SESSION";
		public static final String ACTION_JOIN_SESSION           = "com.norsanix.session.action.JOIN_SESSION";
		public static final String ACTION_FOCUS_JOIN             = "com.norsanix.session.action.FOCUS_JOIN";
		public static final String ACTION_FOCUS_LEFT             = "com.norsanix.session.action.FOCUS_LEFT";
		public static final String ACTION_GET_ALL_WHITEBOARD_DATA_FOR_SESSION = "com.norsanix.session.action.GET_ALL_WHITEBOARD_DATA_FOR_SESSION";
		public static final String ACTION_FETCH_HISTORY_WHITEBOARD_DATA = "com.norsanix.session.action.FETCH_HISTORY_WHITEBOARD_DATA";
		public static final String ACTION_GET_HISTORY_WHITEBOARD_DATA_BY_INDEX = "com.norsanix.session.action.GET_HISTORY_WHITEBOARD_DATA_BY_INDEX";
		public static final String ACTION_CLEANUP_DB			= "com.norsanix.session.action.CLEANUP_DB";
		public static final String ACTION_SEND_WHITEBOARD_DATA  = "com.norsanix.session.action.SEND_WHITEBOARD_DATA";
		public static final String ACTION_SEND_ACTIVE_NUMBER    = "com.norsanix.session.action.SEND_ACTIVE_NUMBER";
		public static final String ACTION_GET_LATEST_WHITEBOARD_DATA    = "com.norsanix.session.action.GET_LATEST_WHITEBOARD_DATA";
		public static final String ACTION_GET_COORDINATES       = "com.norsanix.session.action.GET_COORDINATES";
		public static final String ACTION_GET_NEXT_COMPONENT     = "com.norsanix.session.action.GET_NEXT_COMPONENT";
		public static final String ACTION_GET_LATEST_SESSION    = "com.norsanix.session.action.GET_LATEST_SESSION";
		public static final String ACTION_SUBMIT_FEEDBACK_FROM_STUDENT = "com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_STUDENT";
		public static final String ACTION_GET_UPCOMING_SESSIONS = "com.norsanix.session.action.GET_UPCOMING_SESSIONS";
		public static final String ACTION_ADD_SESSION_CONTACT_NUMBER = "com.norsanix.session.action.ADD_SESSION_CONTACT_NUMBER";
		public static final String ACTION_CLEAR_SESSION_NOTIFICATION = "com.norsanix.session.action.CLEAR_SESSION_NOTIFICATION";
		public static final String ACTION_GET_STUDENT_ACTIVE_NUMBER = "com.norsanix.session.ACTION_GET_STUDENT_ACTIVE_NUMBER";
		public static final String ACTION_GET_TEACHER_EXTENSION = "com.norsanix.session.action.ACTION_GET_TEACHER_EXTENSION";

		/**
		 * Call-control requests; each START, ACCEPT, REJECT, END, MUTE and UNMUTE action is a
		 * separate string, so a receiver must register for each one it handles.
		 */
		public static final String ACTION_GET_CALL_STATE        = "com.norsanix.session.action.GET_CALL_STATE";
		public static final String ACTION_START_CALL            = "com.norsanix.session.action.START_CALL";
		public static final String ACTION_UNMUTE_AUDIO          = "com.norsanix.session.action.UNMUTE_AUDIO";
		public static final String ACTION_MUTE_AUDIO            = "com.norsanix.session.action.MUTE_AUDIO";
		public static final String ACTION_ACCEPT_CALL           = "com.norsanix.session.action.ACCEPT_CALL";
		public static final String ACTION_REJECT_CALL           = "com.norsanix.session.action.REJECT_CALL";
		public static final String ACTION_END_CALL              = "com.norsanix.session.action.END_CALL";

		/**
		 * Pairs by name with NOTIFY_TOTAL_BOARDS further down, which carries the same
		 * GET_TOTAL_BOARDS subject.
		 */
		public static final String ACTION_GET_TOTAL_BOARDS      = "com.norsanix.session.action.GET_TOTAL_BOARDS";


		/**
		 * The four image-upload requests share the UPLOAD_IMAGE stem and differ only in their
		 * suffix, so each name must be used exactly as declared.
		 */
		public static final String ACTION_UPLOAD_IMAGE 						 = "com.norsanix.session.action.UPLOAD_IMAGE ";
		public static final String ACTION_UPLOAD_IMAGE_INIT				 = "com.norsanix.session.action.UPLOAD_IMAGE_INIT ";
		public static final String ACTION_UPLOAD_IMAGE_FETCH_URL 		 = "com.norsanix.session.action.UPLOAD_IMAGE_FETCH_URL ";
		public static final String ACTION_UPLOAD_IMAGE_CHANGE_STATE		 = "com.norsanix.session.action.UPLOAD_IMAGE_CHANGE_STATE ";

		public static final String ACTION_SUBMIT_FEEDBACK_FROM_TEACHER = "com.norsanix.session.action.SUBMIT_FEEDBACK_FROM_TEACHER";

		// Broadcast Intents
		public static final String NOTIFY_CONNECT_CS_CALL_SUCCESS   = "com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_SUCCESS";
		/**
		 * Most notification pairs below differ only by the final SUCCESS or FAILURE word, so a
		 * receiver that wants both outcomes must register for both strings.
		 */
		public static final String NOTIFY_CONNECT_CS_CALL_FAILURE   = "com.norsanix.session.action.NOTIFY_CONNECT_CS_CALL_FAILURE";
		public static final String NOTIFY_WHITEBOARD_CONNECTED      = "com.norsanix.session.action.NOTIFY_WHITEBOARD_CONNECTED";
		public static final String NOTIFY_WHITEBOARD_DISCONNECTED   = "com.norsanix.session.action.NOTIFY_WHITEBOARD_DISCONNECTED";
		public static final String NOTIFY_WHITEBOARD_DATA           = "com.norsanix.session.action.NOTIFY_WHITEBOARD_DATA";
		public static final String NOTIFY_WHITEBOARD_DATA_RECEIVED  = "com.norsanix.session.action.NOTIFY_WHITEBOARD_DATA_RECEIVED";
		public static final String NOTIFY_ALL_WHITEBOARD_DATA_FOR_SESSION = "com.norsanix.session.action.NOTIFY_ALL_WHITEBOARD_DATA_FOR_SESSION";
		public static final String NOTIFY_HISTORY_WHITEBOARD_DATA_SUCCESS = "com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_SUCCESS";
		public static final String NOTIFY_HISTORY_WHITEBOARD_DATA_FETCH_START = "com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_FETCH_START";
		public static final String NOTIFY_HISTORY_WHITEBOARD_DATA_FAILURE = "com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_FAILURE";
		public static final String NOTIFY_HISTORY_WHITEBOARD_DATA_BY_INDEX = "com.norsanix.session.action.NOTIFY_HISTORY_WHITEBOARD_DATA_BY_INDEX";
		public static final String NOTIFY_LATEST_WHITEBOARD_DATA    = "com.norsanix.session.action.NOTIFY_LATEST_WHITEBOARD_DATA";
		public static final String NOTIFY_LATEST_SESSION_FAILURE	= "com.norsanix.session.action.NOTIFY_LATEST_SESSION_FAILURE";
		public static final String NOTIFY_LATEST_SESSION    		= "com.norsanix.session.action.NOTIFY_LATEST_SESSION";

		public static final String NOTIFY_JOIN_SESSION_SUCCESS = "com.norsanix.session.action.NOTIFY_JOIN_SESSION_SUCCESS";
		public static final String NOTIFY_JOIN_SESSION_FAILURE = "com.norsanix.session.action.NOTIFY_JOIN_SESSION_FAILURE";
		/**
		 * Separate from NOTIFY_OTHER_USER_JOINED further down; the two strings differ, so
		 * listening for one does not deliver the other.
		 */
		public static final String NOTIFY_GOT_NEW_CONNECTION = "com.norsanix.session.action.NOTIFY_GOT_NEW_CONNECTION";
		public static final String NOTIFY_GET_STUDENT_ACTIVE_NUMBER_SUCCESS = "com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_SUCCESS";
		public static final String NOTIFY_GET_STUDENT_ACTIVE_NUMBER_FAILURE = "com.norsanix.session.NOTIFY_GET_STUDENT_ACTIVE_NUMBER_FAILURE";

		/**
		 * The warning and the expiry are two separate actions, so a receiver that reacts to both
		 * must register for each string.
		 */
		public static final String NOTIFY_SESSION_END_WARNING = "com.norsanix.session.action.NOTIFY_SESSION_END_WARNING";
		public static final String NOTIFY_SESSION_EXPIRED = "com.norsanix.session.action.NOTIFY_SESSION_EXPIRED";

		public static final String NOTIFY_FOCUS_LEFT = "com.norsanix.session.action.NOTIFY_FOCUS_LEFT";
		public static final String NOTIFY_FOCUS_JOIN = "com.norsanix.session.action.NOTIFY_FOCUS_JOIN";
		public static final String NOTIFY_OTHER_USER_JOINED = "com.norsanix.session.action.NOTIFY_OTHER_USER_JOINED";
		public static final String NOTIFY_OTHER_USER_DISCONNECTED = "com.norsanix.session.action.NOTIFY_OTHER_USER_DISCONNECTED";
		public static final String NOTIFY_END_SESSION = "com.norsanix.session.action.NOTIFY_END_SESSION";

		public static final String NOTIFY_COORDINATES = "com.norsanix.session.action.NOTIFY_COORDINATES";

		public static final String NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_SUCCESS = "com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_SUCCESS";
		public static final String NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_FAILURE = "com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_STUDENT_FAILURE";
		public static final String NOTIFY_TEACHER_RATING_FROM_STUDENT_SUCCESS = "com.norsanix.session.action.NOTIFY_TEACHER_RATING_FROM_STUDENT_SUCCESS";
		public static final String NOTIFY_SUBMIT_FEEDBACK_FROM_TEACHER_SUCCESS = "com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_TEACHER_SUCCESS ";
		public static final String NOTIFY_SUBMIT_FEEDBACK_FROM_TEACHER_FAILURE = "com.norsanix.session.action.NOTIFY_SUBMIT_FEEDBACK_FROM_TEACHER_FAILURE";
		public static final String NOTIFY_ADD_SESSION_CONTACT_NUMBER_SUCCESS = "com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_SUCCESS";
		public static final String NOTIFY_ADD_SESSION_CONTACT_NUMBER_FAILURE = "com.norsanix.session.action.NOTIFY_ADD_SESSION_CONTACT_NUMBER_FAILURE";

		public static final String NOTIFY_UPCOMING_SESSIONS_SUCCESS = "com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_SUCCESS";
		public static final String NOTIFY_UPCOMING_SESSIONS_FAILURE = "com.norsanix.session.action.NOTIFY_UPCOMING_SESSIONS_FAILURE";

		/**
		 * Call notifications; CONNECTED, RECONNECTING and ERROR are separate strings from
		 * NOTIFY_CALL_STATE, so listening for the state action alone does not receive them.
		 */
		public static final String NOTIFY_CALL_STATE            = "com.norsanix.session.action.NOTIFY_CALL_STATE";
		public static final String NOTIFY_CALL_RECONNECTING     = "com.norsanix.session.action.NOTIFY_CALL_RECONNECTING";
		public static final String NOTIFY_CALL_CONNECTED        = "com.norsanix.session.action.NOTIFY_CALL_CONNECTED";
		public static final String NOTIFY_CALL_ERROR            = "com.norsanix.session.action.NOTIFY_CALL_ERROR";
		public static final String NOTIFY_CALL_CONFLICT_REQUEST = "com.norsanix.session.action.NOTIFY_CALL_CONFLICT_REQUEST";
		public static final String NOTIFY_CALL_REQUEST          = "com.norsanix.session.action.NOTIFY_CALL_REQUEST";
		public static final String NOTIFY_UDP_CALL_INITIATED    = "com.norsanix.session.action.NOTIFY_UDP_CALL_INITIATED";
		public static final String NOTIFY_END_CALL              = "com.norsanix.session.action.NOTIFY_END_CALL";
		public static final String NOTIFY_CALL_ACCEPTED_BY_ME   = "com.norsanix.session.action.NOTIFY_CALL_ACCEPTED_BY_ME";
		public static final String NOTIFY_TOTAL_BOARDS          = "com.norsanix.session.action.NOTIFY_TOTAL_BOARDS";

		/**
		 * Upload notifications are grouped by step (fetch URL, init, progress, final result,
		 * change state), and each step has its own SUCCESS or FAILURE string where both exist.
		 */
		public static final String NOTIFY_UPLOAD_IMAGE_FETCH_URL_SUCCESS = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_FETCH_URL_SUCCESS";
		public static final String NOTIFY_UPLOAD_IMAGE_FETCH_URL_FAILURE = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_FETCH_URL_FAILURE";

		public static final String NOTIFY_UPLOAD_IMAGE_INITIALIZED = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_INITIALIZED";

		public static final String NOTIFY_UPLOAD_IMAGE_PROGRESS = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_PROGRESS";

		public static final String NOTIFY_UPLOAD_IMAGE_SUCCESS	 = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_SUCCESS";
		public static final String NOTIFY_UPLOAD_IMAGE_FAILURE	 = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_FAILURE";

		public static final String NOTIFY_UPLOAD_IMAGE_INIT_SUCCESS	 = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_INIT_SUCCESS";
		public static final String NOTIFY_UPLOAD_IMAGE_INIT_FAILURE	 = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_INIT_FAILURE";

		/**
		 * Only a failure string is declared for the change-state step; no success counterpart
		 * appears in this class.
		 */
		public static final String NOTIFY_UPLOAD_IMAGE_CHANGE_STATE_FAILURE = "com.norsanix.session.action.NOTIFY_UPLOAD_IMAGE_CHANGE_STATE_FAILURE";

		public static final String NOTIFY_GET_TEACHER_EXTENSION_SUCCESS = "com.norsanix.session.action.NOTIFY_GET_TEACHER_EXTENSION_SUCCESS ";
		public static final String NOTIFY_GET_TEACHER_EXTENSION_FAILURE = "com.norsanix.session.action.NOTIFY_GET_TEACHER_EXTENSION_FAILURE ";

	}

	/**
	 * Both factors are int, so 30 * 1000 is computed in int as 30000 and then widened to long;
	 * that is exact here, but a product above 2147483647 would overflow before widening unless one
	 * factor had an L suffix.
	 */
	public static final long SESSION_DISCONNECTION_TOLERANCE = 30 * 1000;
	/**
	 * The L suffix is required because fourteen nines lie far outside the int range; the value is
	 * negative and well below any product formed by the other two intervals here.
	 */
	public static final long MIN_RELATIVE_TIME = -99999999999999L;
	/**
	 * Computed in int as 5 * 60 * 1000 = 300000 before widening to long, ten times the value of
	 * SESSION_DISCONNECTION_TOLERANCE.
	 */
	public static final long SESSION_NOTIFICATION_INTERVAL = 5 * 60 * 1000;

	/**
	 * The two PERSISTER_KEY constants below share this constant's PERSISTER naming, and their key
	 * strings are spelled differently: one is lowercase, the other uppercase with underscores.
	 */
	public static final String SESSION_PERSISTER = "sessionData.preferences";
	public static final String PERSISTER_KEY_TIME = "time";
	public static final String PERSISTER_KEY_SESSION_HEALTH_CHECK_DONE = "SESSION_HEALTH_CHECK_DONE";

	/**
	 * Every value from here to REQUEST_DECLINED equals its field name except ERROR_UNKNOWN and
	 * RETRY, whose values are lowercase, so matching on these two is case-sensitive against the
	 * lowercase text.
	 */
	public static final String ERROR_UNKNOWN = "error_unknown";
	public static final String RETRY = "retry";
	public static final String REQUEST_VIDEO_CALL       = "REQUEST_VIDEO_CALL";
	public static final String REQUEST_AUDIO_CALL       = "REQUEST_AUDIO_CALL";
	public static final String VIDEO_CALL_NOT_SUPPORTED_MOBILE   = "VIDEO_CALL_NOT_SUPPORTED_MOBILE";
	public static final String BROWSER_NOT_SUPPORTED    = "BROWSER_NOT_SUPPORTED";
	public static final String ACCEPTED_AUDIO_CALL      = "ACCEPTED_AUDIO_CALL";
	public static final String CHANGE_CALL_SERVICE      = "CHANGE_CALL_SERVICE";
	public static final String LINE_BUSY                = "LINE_BUSY";
	public static final String INIT_CALL                = "INIT_CALL";
	public static final String START_VIDEO_CONVERSION   = "START_VIDEO_CONVERSION";
	public static final String CALL_CONNECTED           = "CALL_CONNECTED";
	public static final String END_CALL                 = "END_CALL";
	public static final String OTHER_USER_ERROR         = "OTHER_USER_ERROR";
	/**
	 * Same text as CallErrorType.REQUEST_DECLINED.name(), so a string built from that enum member
	 * equals this constant under equals.
	 */
	public static final String REQUEST_DECLINED         = "REQUEST_DECLINED";

	/**
	 * Three members; NO_MEDIA_SUPPORT is ordinal 0 and REQUEST_DECLINED ordinal 2, and each name()
	 * is its uppercase identifier.
	 */
	public static enum CallErrorType{
		NO_MEDIA_SUPPORT,
		UNKNOWN_ERROR,
		REQUEST_DECLINED
	}

	/**
	 * Members are lowercase, so name() returns "connected", "disconnected" or "failed", and
	 * valueOf("CONNECTED") throws IllegalArgumentException because valueOf matches the exact
	 * identifier.
	 */
	public static enum MediaCallState {connected,disconnected,failed}

	// Signalling message types: offer, answer, ICE candidate
	public static final String OFFER                  = "OFFER";
	public static final String ANSWER                 = "ANSWER";
	public static final String CANDIDATE              = "CANDIDATE";

	/**
	 * Top-level key for a block of session records; the keys that follow name the fields of one
	 * session within it.
	 */
	public static final String JSON_KEY_SESSIONS_INFO = "sessionsInfoRes";
	public static final String JSON_KEY_SESSION_ID             = "sessionId";
	public static final String JSON_KEY_SESSIONS_TITLE         = "title";
	public static final String JSON_KEY_SESSIONS_CREATION_TIME = "creationTime";
	public static final String JSON_KEY_SESSIONS_START_TIME    = "startTime";
	public static final String JSON_KEY_SESSIONS_END_TIME      = "endTime";
	public static final String JSON_KEY_SESSIONS_EXPIRATION_TIME = "sessionExpireTime";
	public static final String JSON_KEY_SESSIONS_STARTED_AT    = "startedAt";
	public static final String JSON_KEY_SESSIONS_STARTED_BY    = "startedBy";
	public static final String JSON_KEY_SESSIONS_SCHEDULED_BY  = "scheduledBy";
	public static final String JSON_KEY_SESSIONS_SUBJECT       = "subject";
	public static final String JSON_KEY_SESSIONS_TOPIC         = "topic";
	public static final String JSON_KEY_SESSIONS_STATE         = "displayState";
	
	/**
	 * JSON_KEY_ACTION_TYPE, JSON_KEY_MEDIA_TYPE and JSON_KEY_SESSION_INDICATION_TYPE all use
	 * "type", so one JSON object can carry only one of them; which meaning applies depends on the
	 * message being read.
	 */
	public static final String JSON_KEY_ACTION_TYPE        = "type";
	public static final String JSON_KEY_ID                 = "id";
	/**
	 * These board keys are one or two letters, so a typo in a literal elsewhere would be hard to
	 * spot; referring to the constants keeps the text consistent with the reader.
	 */
	public static final String JSON_KEY_BOARDSEQ           = "bs";
	public static final String JSON_KEY_BOARDID            = "bi";
	public static final String JSON_KEY_SERVER_ID          = "si";
	public static final String JSON_KEY_BOARD_WIDTH        = "bw";
	public static final String JSON_KEY_BOARD_HIGHT        = "bh";
	public static final String JSON_KEY_CONTENT            = "content";
	public static final String JSON_KEY_CONTEXT            = "context";
	public static final String JSON_KEY_RELATIVE_TIME      = "_ts";
	/**
	 * Value is uppercase "MESSAGE", unlike SessionExtraInfoKey.MESSAGE, which is lowercase, so the
	 * two keys do not match each other.
	 */
	public static final String JSON_KEY_MESSAGE            = "MESSAGE";
	
	public static final String JSON_KEY_FROMTIME    = "fromtime";
	public static final String JSON_KEY_BUCKET      = "bucket";
	public static final String JSON_KEY_MEDIA_TYPE  = "type";
	public static final String JSON_KEY_PATH        = "path";
	public static final String JSON_KEY_URL         = "url";
	/**
	 * Shares the value "data" with JSON_KEY_DATA declared further down.
	 */
	public static final String JSON_KEY_MEDIA_DATA  = "data";
	
	/**
	 * Same value "id" as JSON_KEY_ID above, so the two names reach the same field in any JSON
	 * object.
	 */
	public static final String JSON_KEY_DATA_ID               = "id";
	
	public static final String JSON_KEY_CALL_ID               = "callSid";
	public static final String JSON_KEY_DEVICE_NAME           = "deviceName";
	public static final String JSON_KEY_DEVICE_TYPE           = "deviceType";
	public static final String JSON_KEY_NETWORK_OPERATOR      = "networkOperator";
	public static final String JSON_KEY_NETWORK_TYPE          = "networkType";
	public static final String JSON_KEY_STATUS                = "status";
	public static final String JSON_KEY_SCREEN_SIZE           = "screenSize";
	public static final String JSON_KEY_MEDIA_SERVICE         = "service";
	/**
	 * Server address and port are stored under separate keys, so a reader needs both values to
	 * build a full endpoint.
	 */
	public static final String JSON_KEY_RTC_SERVER_IP         = "dataSourceServerIp";
	public static final String JSON_KEY_RTC_SERVER_PORT       = "dataSourceServerPort";
	public static final String JSON_KEY_RTC_SOCKET_IP         = "socketServerIp";
	public static final String JSON_KEY_RTC_SOCKET_PORT       = "socketServerPort";

	public static final String JSON_KEY_SESSION_INDICATION_TYPE = "type";
	public static final String JSON_KEY_CONFERENCE_ID         = "conferenceId";

	/**
	 * CALL_STATUS and CALL_ID lack the JSON_KEY prefix but sit with the JSON keys;
	 * JSON_KEY_CALL_ID above uses a different string, "callSid", so the two call-id keys do not
	 * match.
	 */
	public static final String CALL_STATUS                = "callStatus";
	public static final String CALL_ID                    = "callId";
	public static final String JSON_KEY_REASON            = "reason";

	/**
	 * Drawing payloads use the short keys "tm" and "p" for time and coordinates.
	 */
	public static final String JSON_KEY_DRAWING_TIME = "tm";
	public static final String JSON_KEY_COORDINATES = "p";
	
	public static final String TENANT_NAME = "norsanix.cybevik.in";

	/**
	 * Each value is a '#' followed by six hex digits, one pair per red, green and blue channel;
	 * for example "#000000" has all three channels at zero.
	 */
	public static final String WB_BRUSH_COLOR_BLACK_STRING = "#000000";
	public static final String WB_BRUSH_COLOR_BLUE_STRING = "#007ee8";
	public static final String WB_BRUSH_COLOR_RED_STRING = "#fb0000";
	public static final String WB_BRUSH_COLOR_GREEN_STRING = "#2dc100";

	public static final int WHITEBOARD_COORDINATE_COUNT = 11;
	/**
	 * Stored as a double; as a width-to-height ratio, a width of 830 divided by 1.66 gives a
	 * height of 500.
	 */
	public static final double WHITEBOARD_ASPECT_RATIO = 1.66; /// Aspect ratio of the board

	/**
	 * Keys for fields of a user profile record, mixing verification and whitelist flags with
	 * display details.
	 */
	public static final String JSON_KEY_FULLNAME 							= "fullName";
	public static final String JSON_KEY_IS_VERIFIED 					= "isVerified";
	public static final String JSON_KEY_IS_WHITELISTED 				= "isWhitelisted";
	public static final String JSON_KEY_USERNAME 							= "username";
	public static final String JSON_KEY_PROFILE_PIC_URL 			= "profilePicUrl";
	public static final String JSON_KEY_ISDND 					= "isDND";



	/**
	 * Nine members in fixed order; CREATE is ordinal 0 and REMOVEALL ordinal 8, so inserting a
	 * member shifts every later ordinal.
	 */
	public static enum ActionType {
		CREATE,
		UPDATE,
		CREATEBOARD,
		CHANGEBOARD,
		DELETEBOARD,
		MOVEBOARD,
		DISCONNECT,
		REMOVE,
		REMOVEALL
	}

	/**
	 * Ten members; IMAGE is the last, with ordinal 9, and name() returns each identifier exactly
	 * as declared.
	 */
	public static enum ShapeType {
		DRAW,
		ERASER,
		RECT,
		ELLIPSE,
		TRIANGLE,
		RIGHTTRIANGLE,
		LINE,
		ARC,
		TEXT,
		IMAGE
	}

	/**
	 * Single- and two-letter keys for one shape object; "t" here is distinct from "tm" and "tx",
	 * so each must be spelled in full.
	 */
	public static final String JSON_KEY_SHAPE_TYPE  = "t";
	public static final String JSON_KEY_COLOR       = "c";
	public static final String JSON_KEY_SIZE        = "s";
	public static final String JSON_KEY_SOURCE      = "src";
	public static final String JSON_KEY_START_POINT = "st";
	public static final String JSON_KEY_END_POINT   = "en";
	public static final String JSON_KEY_TEXT        = "tx";


	/**
	 * Seven members; declaration order is SCHEDULED through EXPIRED, and compareTo follows it, so
	 * any code comparing states by order depends on this sequence.
	 */
	public static enum SessionState {
		SCHEDULED,
		CANCELED,
		STARTED,
		ACTIVE,
		PAUSED,
		ENDED,
		EXPIRED
	}

	/**
	 * Twelve members; UPDATEDATA is written as one word, so valueOf("UPDATE_DATA") would throw
	 * IllegalArgumentException.
	 */
	public static enum SessionIndication {
		JOIN,
		JOINED,
		INFORM_OTHERS,
		EXPIRED,
		END_SESSION,
		WINDOW_FOCUS,
		BILLING_STARTED,
		ACTIVE_SESSION_NO,
		ON_PAGE_LEAVE,
		JOIN_ERROR,
		SERVER_DISCONNECT,
		UPDATEDATA
	}

	/**
	 * Four members, separate from SessionCallState above; CONFLICT exists only here.
	 */
	public static enum CallState {
		OFF,
		CONNECTING,
		CONFLICT,
		CONNECTED
	}

	/**
	 * Two members; MANUAL also exists in SessionCallMode, but the two are different types and are
	 * not equal.
	 */
	public static enum EndSessionReason {
		MANUAL, TIME_UP
	}

	/**
	 * JSON_KEY_DATA repeats the value "data" used by JSON_KEY_MEDIA_DATA above, and NAME has no
	 * JSON_KEY prefix although its value is a plain JSON-style key.
	 */
	public static final String JSON_KEY_SESSION = "session";
	public static final String JSON_KEY_RESULT = "result";
	public static final String JSON_KEY_DATA = "data";
	public static final String JSON_KEY_USER_ID = "userId";
	public static final String JSON_KEY_ROLE = "role";
	public static final String NAME = "name";
	public static final String JSON_KEY_NUMBER = "number";

	/**
	 * Two boolean-style flags followed by two time keys, each a camel-case string.
	 */
	public static final String JSON_KEY_IS_ACTIVE_FOR_CALL = "isActiveForCall";
	public static final String JSON_KEY_USE_RELAY = "useRelay";
	public static final String JSON_KEY_LAST_UPDATED_TIME = "lastUpdated";
	public static final String JSON_KEY_LAST_SERVER_TIME = "serverTime";

	/**
	 * Key for the list of session participants.
	 */
	public static final String JSON_KEY_ATTENDEES = "attendees";

	/**
	 * The last two keys name the video chat and whiteboard parts of a payload.
	 */
	public static final String JSON_KEY_VIDEOCHAT = "videochat";
	public static final String JSON_KEY_WHITEBOARD = "whiteboard";
}
