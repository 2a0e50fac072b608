/*
 * Holds the shared constants and small enums for the chat feature: string keys for reading and
 * writing chat payloads, event names, Intent action strings for talking to the chat service and
 * hearing back from it, Intent extra keys, and enums for message, presence and connection states.
 * Nothing here has state or behaviour, so there is no call order to respect. Components stay
 * compatible only while the sending and receiving sides refer to the same constant, because each
 * one matches on the exact string value.
 */
package com.norsanix.Utilities;

/**
 * The static final String and int fields are compile-time constants, so Java inlines their values
 * into every class that reads them. Changing a value therefore needs those callers recompiled too,
 * or they keep the old text.
 */
public class ChatConstants {

	public static final int TYPING_TIMER_LENGTH = 1000;
	public static final int AUDIO_SEEK_MAX = 100;

	/**
	 * Each value is the literal key text, so renaming the Java constant is harmless but editing
	 * the string changes what is built or parsed.
	 */
	public static final String URL_KEY_USER_ID = "userId";
	public static final String URL_KEY_SESSION_ID = "sessionId";
	public static final String URL_KEY_USER_NAME = "name";
	public static final String URL_KEY_NON_SESSION = "nonSession";
	public static final String URL_SCHEME_HTTPS = "https";
	public static final String IS_TYPING = "is typing..";
	/**
	 * Declared as a boxed Long, so the long literal is autoboxed. The trailing lowercase l is the
	 * long suffix, not a digit, which makes the value 1456943401000.
	 */
	public static final Long PUBNUB_FIRST_TIME = 1456943401000l;

	/**
	 * SET_STATUS_TYPE and STATUS_TYPE_CHANGED hold the same strings as CHAT_SET_STATUS and
	 * CHAT_STATUS_TYPE_CHANGED further down, so either name matches the same event text.
	 */
	public static final String SET_STATUS_TYPE = "SET_STATUS_TYPE";
	public static final String STATUS_TYPE_CHANGED = "STATUS_TYPE_CHANGED";
	public static final String GET_MY_STATUS_TYPE = "GET_MY_STATUS_TYPE";
	public static final String MY_STATUS_TYPE = "MY_STATUS_TYPE";
	/**
	 * Key matching is case-sensitive and some keys are short forms of the constant name, for
	 * example CHAT_MESSAGE is "msg" and CHAT_TIMESTAMP is "timeCreated". Lookups must use the
	 * constant rather than a string written from the name.
	 */
	public static final String CHAT_SENDER_ID = "senderId";
	public static final String CHAT_TIMESTAMP = "timeCreated";
	public static final String CHAT_TARGET_USER_ID = "targetUserId";
	public static final String CHAT_MESSAGE = "msg";
	public static final String CHAT_MESSAGE_DATA = "data";
	public static final String CHAT_MESSAGE_TYPE = "type";
	public static final String CHAT_AVAILABILITY_STATUS = "onlineStatus";
	public static final String CHAT_READY_TO_TEACH_STATUS = "statusType";
	public static final String CHAT_STATUS_MESSAGE = "statusMessage";
	/**
	 * The key text is "reset", not anything derived from the constant name, so code reading this
	 * flag must go through this constant.
	 */
	public static final String CHAT_IS_AVAILABILITY_PERSISTENT = "reset";
	public static final String CHAT_ROOM_ID = "roomId";
	/**
	 * This is the same "userId" text as URL_KEY_USER_ID and ChatJsonInfoKey.USER_ID, so all three
	 * match the same field.
	 */
	public static final String CHAT_USER_ID = "userId";
	public static final String CHAT_CONTEXT = "context";
	public static final String CHAT_MULTIPLE_USERID = "userIds";
	public static final String CHAT_STATUS = "status";
	public static final String SENDER_TIME = "senderTime";
	public static final String MIME_TYPE = "mimeType";
	public static final String CHAT_MULTIPLE_USERS_STATUS = "statuses";
	public static final String CHAT_SENDER_NAME = "senderName";


	/**
	 * These event names are compared as exact uppercase strings. CHAT_SEND_MESSAGE is just
	 * "MESSAGE", the same text that ChatMessageType.MESSAGE.name() returns.
	 */
	public static final String CHAT_ONLINE_STATUS_CHANGED = "ONLINE_STATUS_CHANGED";
	public static final String CHAT_STATUS_MESSAGE_CHANGED = "STATUS_MESSAGE_CHANGED";
	public static final String CHAT_CREATE_P2P_ROOM = "CREATE_P2P_ROOM";
	public static final String CHAT_CREATE_GROUP_ROOM = "CREATE_GROUP_ROOM";
	public static final String CHAT_JOINED_P2P_ROOM = "JOINED_P2P_ROOM";
	public static final String CHAT_MESSAGE_TO_CLIENT = "MESSAGE_TO_CLIENT";
	public static final String CHAT_USER_STATUSES = "USER_STATUSES";
	public static final String CHAT_SEND_MESSAGE = "MESSAGE";
	public static final String CHAT_LEAVE_ROOM = "LEAVE_ROOM";
	public static final String CHAT_SET_STATUS = "SET_STATUS_TYPE";
	public static final String CHAT_STATUS_TYPE_CHANGED = "STATUS_TYPE_CHANGED";
	public static final String CHAT_LISTEN_FOR_ONLINE_STATUS = "LISTEN_FOR_STATUS";
	public static final String CHAT_GET_MY_STATUS = "GET_MY_STATUS";
	public static final String CHAT_MY_STATUS = "MY_STATUS";

	public static final int ENHANCEMENT_HELP_MAX_COUNT = 2;

	/**
	 * Enum ordinals follow declaration order (NONE is 0, OFFLINE 1, READY_TO_TEACH 2). Inserting
	 * or reordering values changes ordinal() for anything that stores or compares it.
	 */
	public static enum OnlineStatusType{
		NONE, OFFLINE, READY_TO_TEACH
	}

	/**
	 * Keys keep their exact mixed casing, for example MESSAGE is "Message" and MESSAGE_ID is
	 * "_id". A key with different case would not match the field.
	 */
	public static class ChatJsonInfoKey {
		public static final String POJO = "pojo";
		public static final String ACTION = "action";
		public static final String CHANNEL_NAME = "channelName";
		public static final String CHANNELS = "channels";
		public static final String USER_ID = "userId";
		public static final String UUID= "uuid";
		public static final String UUIDS= "uuids";
		public static final String MESSAGE = "Message";
		/**
		 * MESSAGE_TIME_CREATED carries the same "timeCreated" text as the outer CHAT_TIMESTAMP.
		 */
		public static final String MESSAGE_TIME_CREATED = "timeCreated";
		public static final String RESULT = "result";
		public static final String SUCCESS = "SUCCESS";
		public static final String MESSAGE_ID = "_id";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String PROFILE_PIC_URL = "profilePicUrl";
		public static final String GROUP_ID = "groupId";
		public static final String ROLE = "role";
		public static final String MESSAGE_DATA = "data";
		public static final String PARTICIPANTS_LIST = "participants";
		public static final String LAST_TIME_OF_CHAT = "roomTimeCreated";
		/**
		 * LAST_TIME_OF_CHAT and LAST_TIME_OF_CHAT_PUBNUB are different keys ("roomTimeCreated" and
		 * "lastChattedTime"), so the two cannot stand in for each other.
		 */
		public static final String LAST_TIME_OF_CHAT_PUBNUB = "lastChattedTime";
		public static final String NEW_MESSAGES_COUNT = "newMessagesCount";
		public static final String SERVER_TIME = "serverTime";
		public static final String MESSAGES = "messages";
		public static final String GCM_PACKET = "push";
		/**
		 * The value "StatusTypeChanged" is the same text as
		 * PubnubMessageType.StatusTypeChanged.name().
		 */
		public static final String STATUS_TYPE = "StatusTypeChanged";
	}
	/**
	 * Every action string starts with the same package-style prefix, which keeps them apart from
	 * actions of other apps. Each must stay unique so a receiver filtering by action can tell them
	 * apart. Several strings do not mirror their constant name (ACTION_CONNECT_SOCKET ends in
	 * SEND_CONNECT_SOCKET), so Intent filters and senders should both use the constants.
	 */
	public static class ChatIntentAction{
		/* Actions sent to service */
		public static final String ACTION_CONNECT_SOCKET = "com.norsanix.chat.action.SEND_CONNECT_SOCKET";
		public static final String ACTION_DISCONNECT_SOCKET = "com.norsanix.chat.action.SEND_DISCONNECT_SOCKET";
		public static final String ACTION_SOCKET_STATUS = "com.norsanix.chat.action.SOCKET_STATUS";
		public static final String ACTION_SEND_MESSAGE = "com.norsanix.chat.action.SEND_MESSAGE";
		public static final String ACTION_SEND_FILE_IN_CHAT = "com.norsanix.chat.action.SEND_FILE_IN_CHAT";
		public static final String ACTION_DOWNLOAD_FILE = "com.norsanix.chat.action.DOWNLOAD_FILE";
		public static final String ACTION_DOWNLOAD_CANCEL_FILE = "com.norsanix.chat.action.DOWNLOAD_CANCEL_FILE";
		public static final String ACTION_CANCEL_UPLOAD_FILE = "com.norsanix.chat.action.CANCEL_UPLOAD_FILE";
		public static final String ACTION_SEND_TYPING = "com.norsanix.chat.action.SEND_TYPING";
		public static final String ACTION_SEND_STOP_TYPING = "com.norsanix.chat.action.SEND_STOP_TYPING";
		public static final String ACTION_SET_STATUS = "com.norsanix.chat.action.SET_STATUS";
		public static final String ACTION_GET_STATUS = "com.norsanix.chat.action.GET_STATUS";
		public static final String ACTION_GET_ONLINE_AVAILABILITY = "com.norsanix.chat.action.GET_ONLINE_AVAILABILITY";
		public static final String ACTION_GET_HISTORY_USERS = "com.norsanix.chat.action.GET_HISTORY_USERS";
		public static final String ACTION_UPDATE_USER_LAST_CHAT_TIME = "com.norsanix.chat.action.UPDATE_USER_LAST_CHAT_TIME";
		public static final String ACTION_GET_HISTORY_MESSAGES = "com.norsanix.chat.action.GET_HISTORY_MESSAGES";
		public static final String ACTION_ADD_UPDATE_USER_DB = "com.norsanix.chat.action.ADD_UPDATE_USER_DB";
		public static final String ACTION_GET_LATEST_HISTORY_MESSAGES = "com.norsanix.chat.action.GET_LATEST_HISTORY_MESSAGES";
		public static final String ACTION_GET_USER_DETAIL = "com.norsanix.chat.action.GET_USER_DETAIL";
		public static final String ACTION_DISCONNECT_CHAT_CHANNEL = "com.norsanix.chat.action.DISCONNECT_CHAT_CHANNEL";
		public static final String ACTION_CONNECT_CHAT_CHANNEL = "com.norsanix.chat.action.CONNECT_CHAT_CHANNEL";
		public static final String ACTION_CREATE_ROOM = "com.norsanix.chat.action.CREATE_ROOM";
		public static final String ACTION_CLEAR_NEW_MESSAGES_COUNT = "com.norsanix.chat.action.CLEAR_NEW_MESSAGES_COUNT";
		public static final String ACTION_GET_LAST_MESSAGE = "com.norsanix.chat.action.GET_LAST_MESSAGE";
		public static final String ACTION_NOTIFY_FIRST_MESSAGE = "com.norsanix.chat.action.NOTIFY_FIRST_MESSAGE";
		public static final String ACTION_GET_DOODLE_HELP_COUNT = "com.norsanix.chat.action.GET_DOODLE_HELP_COUNT";
		public static final String ACTION_INCREASE_DOODLE_HELP_COUNT = "com.norsanix.chat.action.INCREASE_DOODLE_HELP_COUNT";
		public static final String ACTION_GET_ENHANCEMENT_HELP_COUNT = "com.norsanix.chat.action.GET_ENHANCEMENT_HELP_COUNT";
		public static final String ACTION_INCREASE_ENHANCEMENT_HELP_COUNT = "com.norsanix.chat.action.INCREASE_ENHANCEMENT_HELP_COUNT";
		public static final String ACTION_SEND_IM_NOTIFICATION = "com.norsanix.chat.action.SEND_IM_NOTIFICATION";


		/* Actions received from service */
		public static final String NOTIFY_SOCKET_CONNECTED = "com.norsanix.chat.action.SOCKET_CONNECTED";
		/**
		 * From here on the NOTIFY_ values are the outgoing direction of the same scheme, and
		 * receivers register for these exact strings.
		 */
		public static final String NOTIFY_SOCKET_DISCONNECTED = "com.norsanix.chat.action.SOCKET_DISCONNECTED";
		public static final String NOTIFY_SOCKET_ERROR = "com.norsanix.chat.action.NOTIFY_SOCKET_ERROR";
		public static final String NOTIFY_SEND_MESSAGE_SUCCESS = "com.norsanix.chat.action.SEND_MESSAGE_SUCCESS";
		public static final String NOTIFY_SEND_MESSAGE_REQUEST_FAILED = "com.norsanix.chat.action.SEND_MESSAGE_REQUEST_FAILED";
		
		public static final String NOTIFY_INCOMING_MESSAGE = "com.norsanix.chat.action.INCOMING_MESSAGE";
		public static final String NOTIFY_TYPING = "com.norsanix.chat.action.RECEIVE_TYPING";
		public static final String NOTIFY_STOP_TYPING = "com.norsanix.chat.action.RECEIVE_STOP_TYPING";
		public static final String NOTIFY_SET_STATUS_REQUEST_SUCCESS = "com.norsanix.chat.action.SET_STATUS_REQUEST_SUCCESS";
		public static final String NOTIFY_SET_STATUS_REQUEST_FAILED = "com.norsanix.chat.action.SET_STATUS_REQUEST_FAILED";
		public static final String NOTIFY_GET_STATUS_REQUEST_FAILED = "com.norsanix.chat.action.GET_STATUS_REQUEST_FAILED";
		public static final String NOTIFY_GET_ONLINE_AVAILABILITY_REQUEST_FAILED = "com.norsanix.chat.action.GET_ONLINE_AVAILABILITY_REQUEST_FAILED";
		public static final String NOTIFY_MY_STATUS_DETAIL = "com.norsanix.chat.action.NOTIFY_MY_STATUS_DETAIL";
		public static final String NOTIFY_ONLINE_STATUS_CHANGE = "com.norsanix.chat.action.ONLINE_STATUS_CHANGE";
		public static final String NOTIFY_STATUS_TYPE_CHANGE = "com.norsanix.chat.action.STATUS_MESSAGE_CHANGE";
		public static final String NOTIFY_ONLINE_USER_STATUS_MESSAGE = "com.norsanix.chat.action.ONLINE_USER_STATUS_MESSAGE";
		public static final String NOTIFY_LIST_USERS_STATUS = "com.norsanix.chat.action.RECEIVE_LIST_USERS_STATUS";
		public static final String NOTIFY_FILE_UPLOAD_PROGRESS = "com.norsanix.chat.action.NOTIFY_FILE_UPLOAD_PROGRESS";
		public static final String NOTIFY_FILE_URL_RECEIVED = "com.norsanix.chat.action.FILE_URL_RECEIVED";
		public static final String NOTIFY_DOWNLOAD_FILE_SUCCESS = "com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_SUCCESS";
		public static final String NOTIFY_DOWNLOAD_FILE_PROGRESS = "com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_PROGRESS";
		public static final String NOTIFY_DOWNLOAD_FILE_FAILURE = "com.norsanix.chat.action.NOTIFY_DOWNLOAD_FILE_FAILURE";
		public static final String NOTIFY_NETWORK_ERROR = "com.norsanix.chat.action.NOTIFY_NETWORK_ERROR";
		public static final String NOTIFY_HISTORY_USERS_LIST = "com.norsanix.chat.action.NOTIFY_HISTORY_USERS_LIST";
		public static final String NOTIFY_HISTORY_MESSAGES = "com.norsanix.chat.action.NOTIFY_HISTORY_MESSAGES";
		public static final String NOTIFY_USER_DETAIL = "com.norsanix.chat.action.NOTIFY_USER_DETAIL";	
		public static final String NOTIFY_CURRENT_DOWNLOADING_FILES = "com.norsanix.chat.action.NOTIFY_CURRENT_DOWNLOADING_FILES";
		public static final String NOTIFY_USER_JOINED_ROOM = "com.norsanix.chat.action.NOTIFY_USER_JOINED_ROOM";
		public static final String NOTIFY_SOCKET_STATUS = "com.norsanix.chat.action.NOTIFY_SOCKET_STATUS";
		public static final String NOTIFY_LAST_TIME_CONTACTED = "com.norsanix.chat.action.NOTIFY_LAST_TIME_CONTACTED";
		public static final String NOTIFY_DOODLE_HELP_COUNT = "com.norsanix.chat.action.NOTIFY_DOODLE_HELP_COUNT";
		public static final String NOTIFY_ENHANCEMENT_HELP_COUNT = "com.norsanix.chat.action.NOTIFY_ENHANCEMENT_HELP_COUNT";
	}

	
	/**
	 * These keys name extras placed in Intents and mix snake_case and camelCase text (ROOM_ID is
	 * "roomId", USER_ID is "user_id"). The value, not the constant name, is what a reader must ask
	 * for.
	 */
	public static class ChatExtraInfoKey {
		public static final String USER_AVAILABILITY = "user_availability";
		public static final String CHAT_HISTORY_USER_DETAIL = "chat_history_user_detail";
		public static final String CHAT_HISTORY_MESSAGES = "chat_history_user_detail";
		public static final String ROOM_ID = "roomId";
		public static final String MESSAGE_LIST = "savedMessageList";
		public static final String MESSAGE = "message";
		public static final String SENDER_ID = "sender_id";
		public static final String NEW_MESSAGE_COUNT = "new_message_count";
		public static final String LIST_CHAT_HISTORY_USERS = "list_chat_history_users";
		public static final String USER_ID = "user_id";
		public static final String USER_IDS = "user_ids";
		public static final String USER_NAME = "user_name";
		public static final String CUSTOM_STATUS_MESSAGE = "status_message";
		public static final String IS_AVAILABLITY_PERSISTENT = "is_availability_persistent";
		public static final String LIST_USER_STATUS = "list_user_status";
		public static final String MESSAGE_TIMESTAMP = "message_timestamp";
		public static final String SERVER_TIME = "server_time";
		public static final String START_INDEX = "startIndex";
		public static final String END_INDEX = "endIndex";
		public static final String IS_AVAILABLE_TO_TEACH = "is_available_to_teach";
		public static final String SEND_NO_MAIL = "send_no_mail";
		public static final String MESSAGE_ID = "messageId";
		public static final String DIRECTORY = "directory";
		public static final String FILE_URL = "file_url";
		public static final String FILE_NAME = "file_name";
		public static final String MESSAGE_TYPE = "message_type";
		public static final String MIME_TYPE = "mime_type";
	}
	
	/**
	 * name() and valueOf() use the identifiers exactly as declared. Renaming a constant therefore
	 * changes any text produced from it and breaks lookups of the old text.
	 */
	public static enum ChatMessageType
	{
	    MESSAGE,
	    FILE,
	    TYPING,
	    STOPPED_TYPING;
	}
	
	/**
	 * valueOf needs the identifiers spelled exactly as declared here, including RECIEVED.
	 */
	public static enum ChatMessageStatus
	{
		SENDING,
		SENT,
		RECIEVED,
		SENDING_FAILED;
	}
	
	public static enum MessageType {
		P2P,
		GROUP;
	}
	
	/**
	 * The constants keep their mixed case, so name() gives "Join" or "StatusTypeChanged". valueOf
	 * is case-sensitive and rejects other casings with IllegalArgumentException.
	 */
	public static enum PubnubMessageType {
		Join,
		Notification,
		Message,
		StatusTypeChanged;
	}
	
	/**
	 * These are lowercase, so name() yields "join", "leave" and "timeout" as written.
	 */
	public static enum PubnubPresenceType {
		join,
		leave,
		timeout;
	}
	
	public static enum ChatOnlineStatus {
		ONLINE, OFFLINE
	}
	
	/**
	 * The three values line up by name with NOTIFY_SOCKET_CONNECTED, NOTIFY_SOCKET_DISCONNECTED
	 * and NOTIFY_SOCKET_ERROR.
	 */
	public static enum ChatSocketConnectionStatus{
		CONNECTED, DISCONNECTED, ERROR
	}
	
	public static enum ChatContext {
		INSTALEARN_REQUEST
	}
	
	/**
	 * This is a plain literal rather than an Android string resource, so it does not change with
	 * the device locale.
	 */
	public static final String NETWORK_ERROR_MESSAGE = "Network Error!";

}
