/*
 * Runs one client's side of one-to-one chat. Outgoing messages, typing signals and status changes
 * are published through pubnubHandler, which is built on Ably realtime types, or emitted through a
 * socket. Room details, message history and online status types come from REST calls. Incoming
 * socket events, channel messages, presence changes and REST replies are turned into typed events
 * on the shared event bus. Three fields hold the shared state: userStatusMap caches per-user
 * status, userRoomIds maps users to channels, and pendingMessages holds sent events until their
 * echo comes back. onStart must run first, then setUserDetails, then the connect methods;
 * invalidateUser undoes the user-specific setup.
 */
package com.norsanix.android.engine.chatengine;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.FileUploadUtility;
import com.norsanix.Utilities.fileupload.IFileUploadCallBack;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.chat.ChatRestInterface;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.interfaces.business.chat.events.IChatChannelNotificationEvent;
import com.norsanix.interfaces.engine.chat.IChatEngine;
import com.norsanix.interfaces.engine.chat.events.ChatMessage;
import com.norsanix.interfaces.engine.chat.events.ChatSocketConnectionNotification;
import com.norsanix.interfaces.engine.chat.events.CustomStatusOfUsersList;
import com.norsanix.interfaces.engine.chat.events.IChatConnectedEvent;
import com.norsanix.interfaces.engine.chat.events.IChatDisconnectedEvent;
import com.norsanix.interfaces.engine.chat.events.IChatServerError;
import com.norsanix.interfaces.engine.chat.events.IHistoryChatList;
import com.norsanix.interfaces.engine.chat.events.IHistoryMessagesList;
import com.norsanix.interfaces.engine.chat.events.ILastContactTimeUpdated;
import com.norsanix.interfaces.engine.chat.events.IMessageSendSuccessEvent;
import com.norsanix.interfaces.engine.chat.events.ITargetUserDetail;
import com.norsanix.interfaces.engine.chat.events.MessageEvent;
import com.norsanix.interfaces.engine.chat.events.MyStatusNotification;
import com.norsanix.interfaces.engine.chat.events.OnlineStatusOfUser;
import com.norsanix.interfaces.engine.chat.events.OnlineStatusTypeUser;
import com.norsanix.interfaces.engine.chat.events.TargetUserDetails;
import com.norsanix.interfaces.engine.chat.events.UserJoinsRoomNotification;
import com.norsanix.managers.common.ably.ConnectionCallback;
import com.norsanix.managers.common.ably.PresenceHistoryRetrievedCallback;
import com.norsanix.managers.common.pubnub.IPubnubHandler;
import com.norsanix.managers.common.pubnub.PubnubHandler;
import com.norsanix.managers.common.socket.ISocketListener;
import com.norsanix.managers.common.socket.ISocketSender;
import com.norsanix.managers.common.socket.SocketListener;
import com.norsanix.managers.common.socket.SocketSender;

import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.Presence;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.types.PresenceMessage;
import io.socket.emitter.Emitter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most socket, channel and presence callbacks move their work onto the business thread through
 * businessExecutor before they touch userStatusMap. REST callbacks run on whatever thread HttpCall
 * delivers them on, except in fetchHistoryMessages, which moves its parsing onto the business
 * thread itself.
 */
public class ChatEngine implements IChatEngine {

    private static final String TAG = ChatEngine.class.getSimpleName();
    /**
     * Sentinel user id. It is held before setUserDetails runs and again after invalidateUser, and
     * the channel and presence handlers compare incoming ids against it.
     */
    private static final Long INVALID_USER_ID = -1L;
    private static final Long BASE_TIMESTAMP = 1457096348456L;
    /**
     * userName and userId are stamped into every outgoing payload as the sender, so setUserDetails
     * must run before any send or status call.
     */
    private String userName = null;
    private Long userId = INVALID_USER_ID;
    /**
     * These collaborators are filled in by onStart and stay null until then, so any call that
     * reaches them before onStart throws NullPointerException.
     */
    private IBusinessExecutor businessExecutor;
    private IEventBus eventBus;
    private ISocketSender socketSender;
    private ISocketListener socketListener;
    private IPubnubHandler pubnubHandler;
    private IFilterFactory filterFactory;

    /**
     * Cached chat state for one other user. onlineStatusType comes from status-type events or the
     * status REST call, and onlineStatus comes from presence. roomSubscribed marks that
     * getOnlineAvailabilty(Map) has already subscribed to this user's room, so repeated calls do
     * not subscribe again.
     */
    private class ChatStatusOfUser {
        String roomId = null;
        ChatConstants.OnlineStatusType onlineStatusType = null;
        ChatConstants.ChatOnlineStatus onlineStatus = null;
        boolean roomSubscribed = false;
    }

    /**
     * Keyed by user id. An entry is created by whichever source reports on that user first, so
     * either status field may still be null. The map is cleared by invalidateUser and by
     * disconnectPubnub.
     */
    private Map<Long, ChatStatusOfUser> userStatusMap = new HashMap<>();
    private Gson gson;
    private FileUploadUtility fileUploadUtility;

    /**
     * Maps another user's id to the channel name of the shared room. It is filled from REST
     * responses, Join messages and getOnlineAvailabilty(Map), and read when a presence leave needs
     * the room for a presence-history lookup.
     */
    private Map<Long, String> userRoomIds = new HashMap<>();
    private EngineUtility engineUtility;
    /**
     * Events this client has published and not yet seen echoed back. pubnubMessageListener finds
     * the echo by MessageEvent equality, removes the entry, and for text and file messages posts a
     * send-success event.
     */
    private List<MessageEvent> pendingMessages = new ArrayList<>();

    /**
     * Handles the socket event STATUS_TYPE_CHANGED, which setUserDetails registers. It expects
     * args[0] to be a JSONObject carrying userId and statusType, updates or creates the cache
     * entry, and posts OnlineStatusTypeUser.
     */
    private Emitter.Listener statusTypeChangedListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onStatusTypeChange");
                    try {

                        // The cast assumes the socket library delivers the payload as an org.json
                        // object in the first argument.
                        JSONObject json = (JSONObject) args[0];
                        Log.d(TAG, "onStatusTypeChange socket: " + json.toString());

                        final Long userId = json.getLong("userId");
                        // valueOf needs the exact enum constant name. Any other string throws
                        // IllegalArgumentException, which the JSONException catch below does not
                        // handle.
                        final ChatConstants.OnlineStatusType onlineStatusType = ChatConstants.OnlineStatusType.valueOf(
                                json.getString("statusType")
                        );
                        // The entry is created with only the status type, so its presence status
                        // stays null until a presence event arrives.
                        ChatStatusOfUser chatStatusOfUser = userStatusMap.get(userId);
                        if (chatStatusOfUser == null) {
                            chatStatusOfUser = new ChatStatusOfUser();
                            chatStatusOfUser.onlineStatusType = onlineStatusType;
                            userStatusMap.put(userId, chatStatusOfUser);
                        } else {
                            chatStatusOfUser.onlineStatusType = onlineStatusType;
                        }

                        eventBus.post(new OnlineStatusTypeUser() {
                            @Override
                            public Long getUserId() {
                                return userId;
                            }

                            @Override
                            public ChatConstants.OnlineStatusType getOnlineStatusType() {
                                return onlineStatusType;
                            }
                        });

                    } catch (JSONException e) {
                        // A missing userId or statusType is rethrown as an unchecked exception on
                        // the business thread, and no event is posted.
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        }
    };

    /**
     * Handles MY_STATUS_TYPE, the socket reply to getMyStatus. It reports this user's own status
     * type and message, and always reports the presence part as ONLINE whatever the payload holds.
     */
    private Emitter.Listener myStatusListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG, "onMyStatusReceive");

                            String statusMessage = null;
                            ChatConstants.OnlineStatusType onlineStatusType = null;
                            ChatConstants.ChatOnlineStatus onlineStatus = ChatConstants.ChatOnlineStatus.ONLINE;
                            try {

                                final JSONObject json = (JSONObject) args[0];
                                Log.d(TAG, "onMyStatusReceive: " + json.toString());

                                onlineStatusType = ChatConstants.OnlineStatusType.valueOf(
                                        json.getString("statusType")
                                );

                                // statusMessage is required here. If it is absent, getString
                                // throws and the handler aborts with a RuntimeException before
                                // anything is posted.
                                statusMessage = json.getString("statusMessage");

                            } catch (JSONException e) {
                                throw new RuntimeException(e.getMessage());
                            }

                            // Copied into final locals so the anonymous MyStatusNotification can
                            // capture them. The originals are reassigned inside the try, so they
                            // cannot be captured.
                            final String finalStatusMessage = statusMessage;
                            final ChatConstants.OnlineStatusType finalOnlineStatusType = onlineStatusType;
                            final ChatConstants.ChatOnlineStatus finalOnlineStatus = onlineStatus;

                            eventBus.post(new MyStatusNotification() {
                                @Override
                                public String getStatusMessage() {
                                    return finalStatusMessage;
                                }

                                @Override
                                public ChatConstants.OnlineStatusType getOnlineStatusType() {
                                    return finalOnlineStatusType;
                                }

                                @Override
                                public ChatConstants.ChatOnlineStatus getOnlineStatus() {
                                    return finalOnlineStatus;
                                }
                            });
                        }
                    }
            );
        }
    };

    /**
     * Posts CONNECTED when the socket reports connect. It is registered in setUserDetails and
     * removed in invalidateUser.
     */
    private Emitter.Listener socketConnectedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG, "onSocketConnected socketId: " + socketSender.getSocketId());
                            eventBus.post(new ChatSocketConnectionNotification() {
                                @Override
                                public ChatConstants.ChatSocketConnectionStatus getChatSocketConnectionStatus() {
                                    return ChatConstants.ChatSocketConnectionStatus.CONNECTED;
                                }
                            });
                        }
                    }
            );
        }
    };

    /**
     * Posts DISCONNECTED. Unlike the connect and error listeners, it is attached only by
     * connectSocket and only for the TEACHER role.
     */
    private Emitter.Listener socketDisconnectedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            businessExecutor.executeInBusinessThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onSocketDisconnected socketId: " + socketSender.getSocketId());
                            eventBus.post(new ChatSocketConnectionNotification() {
                                @Override
                                public ChatConstants.ChatSocketConnectionStatus getChatSocketConnectionStatus() {
                                    return ChatConstants.ChatSocketConnectionStatus.DISCONNECTED;
                                }
                            });
                        }
                    }
            );
        }

    };

    /**
     * Posts ERROR for the socket's error event. The socket id is logged only for diagnostics.
     */
    private Emitter.Listener socketErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            businessExecutor.executeInBusinessThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onSocketError socketId: " + socketSender.getSocketId());
                            eventBus.post(new ChatSocketConnectionNotification() {
                                @Override
                                public ChatConstants.ChatSocketConnectionStatus getChatSocketConnectionStatus() {
                                    return ChatConstants.ChatSocketConnectionStatus.ERROR;
                                }
                            });
                        }
                    }
            );
        }
    };

    /**
     * Acquires every singleton collaborator and registers this engine on the event bus. No other
     * method works until this has run, because the fields it sets are dereferenced without null
     * checks.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        gson = new Gson();
        businessExecutor = BusinessExecutor.getInstance();
        eventBus = EventBusImpl.getInstance();
        eventBus.register(this);
        fileUploadUtility = FileUploadUtility.getInstance();
        socketListener = SocketListener.getInstance();
        socketSender = SocketSender.getInstance();
        engineUtility = EngineUtility.getInstance();
        pubnubHandler = PubnubHandler.getInstance();
        filterFactory = FilterFactory.getInstance();
    }

    /**
     * Only reverses the bus registration. Socket listeners, channel subscriptions and cached state
     * stay in place until invalidateUser or the disconnect methods run.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        eventBus.unregister(this);
    }

    /**
     * Stores the identity used as sender in every payload, initialises the channel handler with
     * the user id, and attaches four socket listeners. The disconnect listener is not attached
     * here; connectSocket handles it.
     */
    @Override
    public void setUserDetails(String userName, Long userId) {
        Log.d(TAG, "setUserDetails userName: " + userName + " userId: " + userId);
        this.userName = userName;
        this.userId = userId;
        pubnubHandler.init(userId);
        socketListener.addListener("STATUS_TYPE_CHANGED", statusTypeChangedListener);
        socketListener.addListener("MY_STATUS_TYPE", myStatusListener);
        socketListener.addListener("connect", socketConnectedListener);
        socketListener.addListener("error", socketErrorListener);
    }

    /**
     * A STUDENT is always reported as connected, matching connectSocket, which opens the socket
     * only for TEACHER. Every role other than STUDENT reports the socket's real state.
     */
    @Override
    public boolean isConnected() {
        boolean ret = false;
        if ( !"STUDENT".equals(UserRole.getRole())) {
            ret = socketSender.isConnected();
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Writes the same sender id, name and caller-supplied timestamp into both payload objects.
     * senderTime goes in as a number here, for example 1000 becomes "senderTime":1000 in each
     * object.
     */
    private void addSenderInfo(final JsonObject jsonObject,
                               final Long timeStamp,
                               final JsonObject jsonObjectSocket) {
        jsonObject.addProperty("senderId", this.userId);
        jsonObject.addProperty("senderName", this.userName);
        jsonObject.addProperty("senderTime", timeStamp);

        jsonObjectSocket.addProperty("senderId", this.userId);
        jsonObjectSocket.addProperty("senderName", this.userName);
        jsonObjectSocket.addProperty("senderTime", timeStamp);
    }

    /**
     * Stamps the current time and returns that same value. The caller can then give the matching
     * MessageEvent an identical timestamp, which the echo-matching in pubnubMessageListener
     * depends on. The own id is written as both senderId and userId, and the time is written as a
     * string.
     */
    private Long addSenderInfoAndTime(final JsonObject jsonObject) {
        jsonObject.addProperty("senderId", this.userId);
        jsonObject.addProperty("userId", this.userId);
        jsonObject.addProperty("senderName", this.userName);
        Long time = System.currentTimeMillis();
        jsonObject.addProperty("senderTime", String.valueOf(time));
        return time;
    }

    /**
     * Works in two phases. Users already cached with a status type are answered at once in one
     * posted list and removed from the caller's list. The rest are fetched over REST, and the
     * reply posts a second list. For example, with ids [5, 7] and only 5 cached, the first post
     * holds 5, the list becomes [7], and REST is asked about 7. isNorsanixUser is not read.
     */
    @Override
    public void getOnlineAvailabilty(ArrayList<Long> listOfUserIds, boolean isNorsanixUser) {
        Log.d(TAG, "getOnlineAvailability");
        CustomStatusOfUsersList customStatusOfUsersList = new CustomStatusOfUsersList();
        List<Long> userIds = new ArrayList<>();
        // Iterates a copy because the loop removes items from listOfUserIds, and removing from the
        // list being iterated would throw ConcurrentModificationException.
        userIds.addAll(listOfUserIds);
        for (Long userId : userIds) {
            ChatStatusOfUser chatStatusOfUser = userStatusMap.get(userId);
            // Only a known status type counts as a cache hit. A user seen only through presence
            // still goes to the server.
            if (chatStatusOfUser != null && chatStatusOfUser.onlineStatusType != null) {
                customStatusOfUsersList.addUserStatusInList(
                        userId,
                        chatStatusOfUser.roomId,
                        chatStatusOfUser.onlineStatusType,
                        chatStatusOfUser.onlineStatus
                );
                // userId is a Long, so this calls remove(Object) and removes by value, not by
                // index. The caller's list is changed in place.
                listOfUserIds.remove(userId);
            }
        }
        // The first list is posted even when it is empty, so subscribers always get a reply for
        // the cached phase.
        eventBus.post(customStatusOfUsersList);

        if (listOfUserIds.isEmpty()) {
            Log.d(TAG, "getOnlineAvailability : no new userId found");
        } else {
            ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                    ChatRestInterface.class,
                    ServerAddresses.SERVER_URL_FOR_CHAT
            );

            // Sends the remaining ids together with the requesting user's own id.
            HttpCall<JSONObject> call = chatRestInterface.getStatusTypes(listOfUserIds, userId);

            BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {

                @Override
                protected void handleResponse(JSONObject jsonObject, long callCount) {
                    CustomStatusOfUsersList customStatusOfUsersList = new CustomStatusOfUsersList();
                    try {
                        // The result object is keyed by user id strings, and each value carries
                        // userId and statusType.
                        final JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                        Preconditions.checkNotNull(jsonObjectData);
                        Iterator<String> iterator = jsonObjectData.keys();
                        while (iterator.hasNext()) {
                            String userId = iterator.next();
                            JSONObject jsonObject1 = jsonObjectData.getJSONObject(userId);
                            final Long userIdLong = jsonObject1.getLong("userId");
                            final ChatConstants.OnlineStatusType onlineStatusType = ChatConstants.OnlineStatusType.valueOf(
                                    jsonObject1.getString("statusType")
                            );
                            ChatStatusOfUser chatStatusOfUser = userStatusMap.get(userIdLong);

                            // A new entry has no presence data, so the posted presence status is
                            // null. An existing entry keeps and reports its cached onlineStatus.
                            // The room id is reported as null in both cases.
                            if (chatStatusOfUser == null) {
                                chatStatusOfUser = new ChatStatusOfUser();
                                chatStatusOfUser.onlineStatusType = onlineStatusType;
                                userStatusMap.put(userIdLong, chatStatusOfUser);
                                customStatusOfUsersList.addUserStatusInList(
                                    userIdLong,
                                    null,
                                    onlineStatusType,
                                    null
                                );
                            } else {
                                chatStatusOfUser.onlineStatusType = onlineStatusType;
                                customStatusOfUsersList.addUserStatusInList(
                                    userIdLong,
                                    null,
                                    onlineStatusType,
                                    chatStatusOfUser.onlineStatus
                                );
                            }
                            userStatusMap.put(userIdLong, chatStatusOfUser);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, e.getMessage());
                    }
                    eventBus.post(customStatusOfUsersList);
                }

                // A transport or server failure is reported as IChatServerError carrying the error
                // text, and no status list is posted.
                @Override
                protected void handleError(String error) {
                    final String finalerror = error;
                    eventBus.post(new IChatServerError() {
                        @Override
                        public String getReason() {
                            return finalerror;
                        }
                    });
                }
            };

            // Every REST call in this class adds this same auth status filter before it is
            // enqueued.
            callback.addFilter(filterFactory.createAuthStatusFilter());

            call.enqueue(callback);
        }

    }

    /**
     * Emits SET_STATUS_TYPE over the socket with the full sender block and a StatusTypeChanged
     * tag. onlineStatusType must not be null, because toString is called on it.
     */
    @Override
    public void setStatusSocket(String statusMessage, ChatConstants.OnlineStatusType onlineStatusType) {
        Log.d(TAG, "setStatus");
        try {

            JSONObject json = new JSONObject();
            json.put("senderId", this.userId);
            json.put("userId", this.userId);
            json.put("senderName", this.userName);
            json.put("senderTime", String.valueOf(System.currentTimeMillis()));
            json.put("statusMessage", statusMessage);
            json.put("statusType", onlineStatusType.toString());
            json.put("type", "StatusTypeChanged");

            socketSender.sendData("SET_STATUS_TYPE", json);

        } catch (JSONException e) {
            // A JSON build failure is only logged, and nothing is sent.
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sends the same status change as a channel broadcast to every subscribed channel. Other
     * clients route it through the StatusTypeChanged branch of pubnubMessageListener, and this
     * client's own echo is ignored there because the sender id equals its own id.
     */
    @Override
    public void setStatusPubnub(String statusMessage, ChatConstants.OnlineStatusType onlineStatusType) {
        Log.d(TAG, "setStatus");

        final JsonObject pubnubJsonObject = new JsonObject();

        addSenderInfoAndTime(pubnubJsonObject);

        pubnubJsonObject.addProperty("statusMessage", statusMessage);
        pubnubJsonObject.addProperty("statusType", onlineStatusType.toString());
        pubnubJsonObject.addProperty("type", "StatusTypeChanged");

        pubnubHandler.publishToAllChannels(pubnubJsonObject, sendCompletionListener);

    }

    /**
     * Sends only the status message over the socket. Unlike setStatusSocket, it includes neither
     * statusType nor the type tag.
     */
    @Override
    public void setStatus(String statusMessage) {
        Log.d(TAG, "setStatus");

        try {

            JSONObject json = new JSONObject();
            json.put("senderId", this.userId);
            json.put("userId", this.userId);
            json.put("senderName", this.userName);
            json.put("senderTime", String.valueOf(System.currentTimeMillis()));
            json.put("statusMessage", statusMessage);

            socketSender.sendData("SET_STATUS_TYPE", json);

        } catch (JSONException e) {
            Log.w(TAG, e.getMessage(), e);
        }

    }

    /**
     * Asks the server for this user's own status. The reply arrives as MY_STATUS_TYPE and is
     * handled by myStatusListener.
     */
    @Override
    public void getMyStatus() {
        Log.d(TAG, "getStatus");

        try {
            JSONObject json = new JSONObject();
            json.put("senderId", this.userId);
            json.put("userId", this.userId);
            json.put("senderName", this.userName);
            json.put("senderTime", String.valueOf(System.currentTimeMillis()));
            json.put("type", "StatusTypeChanged");
            socketSender.sendData("GET_MY_STATUS_TYPE", json);
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Opens or looks up the room with one user over REST. On success it records the room, posts
     * UserJoinsRoomNotification, subscribes to the room's channel and fetches the latest 20
     * messages. The order matters: the room id must be known before the subscribe and the history
     * fetch can use it.
     */
    @Override
    public void createRoom(final Long userId) {
        Log.d(TAG, "createRoom , userID: " + userId + " socketId: " + this.socketSender.getSocketId());


        ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        // The response's result object holds the other user's profile and, under channelName, the
        // room id that parseTargetUserDetails maps to roomId.
        final HttpCall<JSONObject> call = chatRestInterface.initiateChatWithUser(this.userId, userId);

        final BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                Log.d(TAG, "createRoom success");

                try {
                    Log.d(TAG, "createRoom: " + jsonObject);
                    JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                    final TargetUserDetails targetUserDetails = parseTargetUserDetails(jsonObjectData);

                    userRoomIds.put(targetUserDetails.getUserId(), targetUserDetails.getRoomId());

                    eventBus.post(new UserJoinsRoomNotification() {
                        @Override
                        public Long getUserId() {
                            return targetUserDetails.getUserId();
                        }

                        @Override
                        public String getRoomId() {
                            return targetUserDetails.getRoomId();
                        }
                    });
                    subscribeToRoom(targetUserDetails.getRoomId());
                    // A null timestamp asks for the newest messages, with no lower bound, limited
                    // to 20.
                    fetchHistoryMessages(
                            targetUserDetails.getRoomId(),
                            targetUserDetails.getUserId(),
                            null,
                            20
                    );

                } catch (JSONException e) {
                    // A malformed response becomes IChatServerError. No room is recorded and no
                    // subscription is made.
                    eventBus.post(new IChatServerError() {
                        @Override
                        public String getReason() {
                            return e.getMessage();
                        }
                    });
                }
            }

            @Override
            protected void handleError(String error) {
                final String finalerror = error;
                eventBus.post(new IChatServerError() {
                    @Override
                    public String getReason() {
                        return finalerror;
                    }
                });
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    /**
     * The room id doubles as the channel name on the handler.
     */
    private void subscribeToRoom(final String roomId) {
        pubnubHandler.subscribeChannel(roomId);
    }

    /**
     * Fetches up to limit messages for a room from before timeStamp, where null means the newest.
     * Parsing runs on the business thread. The posted IHistoryMessagesList carries the userId
     * passed in, the other party, so subscribers can tell which conversation it belongs to.
     */
    private void fetchHistoryMessages(
            final String roomId,
            final Long userId,
            final Long timeStamp,
            int limit
    ) {
        ChatRestInterface restInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        final HttpCall<JSONObject> call = restInterface.getChatMessageHistory(
                roomId,
                limit,
                timeStamp
        );

        final BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                businessExecutor.executeInBusinessThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                Log.d(TAG, "mHistoryMessageCallBack success");

                                try {
                                    // Messages come in the messages array. parseHistoryMessages
                                    // drops every type except text and file.
                                    JSONArray JSONArrayData = jsonObject.getJSONArray("messages");
                                    final List<ChatMessage> messageList = parseHistoryMessages(JSONArrayData);
                                    eventBus.post(new IHistoryMessagesList() {
                                        @Override
                                        public Long getUserId() {
                                            return userId;
                                        }

                                        @Override
                                        public List<ChatMessage> getHistoryMessagesList() {
                                            return messageList;
                                        }
                                    });

                                } catch (JSONException e) {
                                    // A parse failure is both logged and posted as
                                    // IChatServerError, so no partial list is posted.
                                    String errorMessage = e.getMessage();
                                    Log.w(TAG, errorMessage);
                                    final String finalErrorMessage = errorMessage;
                                    eventBus.post(new IChatServerError() {
                                        @Override
                                        public String getReason() {
                                            return finalErrorMessage;
                                        }
                                    });
                                }
                            }
                        }
                );
            }

            // Unlike handleResponse, this posts directly on the callback thread without moving to
            // the business thread.
            @Override
            protected void handleError(String error) {
                Log.d(TAG, "mHistoryMessageCallBack error: " + error);
                final String finalerror = error;
                eventBus.post(new IChatServerError() {
                    @Override
                    public String getReason() {
                        return finalerror;
                    }
                });
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    @Override
    public void createRoom(final ArrayList<Long> userIds) {
    }

    /**
     * Builds two payloads with identical sender fields and the same msg object. One is published
     * to the room, and the other is nested under push.data.info with notification type IM as the
     * push section. The caller's timeStamp later serves as the message id in the send-success
     * event. The event is queued as pending before publishing, so a fast echo can still be
     * matched.
     */
    @Override
    public void sendMessage(Long timeStamp, String roomId, String messageData, Long toUserId) {
        Log.d(TAG, "sendMessage");
        final JsonObject jsonObjectPubnub = new JsonObject();
        final JsonObject jsonObjectMsg = new JsonObject();
        final JsonObject jsonObjectSocket = new JsonObject();
        // Both payloads get the caller's timestamp. The echo is matched back to this pending event
        // using that timestamp as part of the event.
        addSenderInfo(jsonObjectPubnub, timeStamp, jsonObjectSocket);

        jsonObjectMsg.addProperty("type", ChatConstants.ChatMessageType.MESSAGE.toString());
        jsonObjectMsg.addProperty("data", messageData);
        // pubnub specific properties
        jsonObjectPubnub.add("msg", jsonObjectMsg);
        jsonObjectPubnub.addProperty("targetUserId", toUserId);
        jsonObjectPubnub.addProperty("type", "Message");
        // push notification payload
        jsonObjectSocket.add("msg", jsonObjectMsg);
        jsonObjectSocket.addProperty("targetUserId", toUserId);
        jsonObjectSocket.addProperty("type", "Message");

        // The nesting is push, then data, then info (the socket payload) with type IM.
        JsonObject gcmNotificationJson = new JsonObject();
        final JsonObject dataJson = new JsonObject();
        dataJson.add("info", jsonObjectSocket);
        dataJson.addProperty("type", NotificationConstants.GcmNotificationType.IM.toString());
        gcmNotificationJson.add("data", dataJson);

        final JsonObject pushSection = new JsonObject();
        pushSection.add("push", gcmNotificationJson);

        Log.d(TAG, "sendMessage: " + jsonObjectPubnub);

        final MessageEvent messageEvent = new MessageEvent();
        messageEvent.setRoomId(roomId);
        messageEvent.setFileUrl(null);
        messageEvent.setFromUserId(this.userId);
        messageEvent.setMessageType(ChatConstants.ChatMessageType.MESSAGE);
        messageEvent.setTextMessage(messageData);
        messageEvent.setTimeStamp(timeStamp);
        messageEvent.setToUserId(toUserId);

        // Queued before publish so the echo handler finds it even if the echo arrives before
        // publishToChannel returns.
        pendingMessages.add(messageEvent);
        pubnubHandler.publishToChannel(roomId, jsonObjectPubnub, pushSection, sendCompletionListener);
        // The unread counter is bumped only from cached presence, after publishing.
        incrementUnreadIfOffline(roomId, toUserId);
    }

    /**
     * Increments the server-side unread count by 1 only when the cached presence says OFFLINE. An
     * unknown user, or a user whose presence is still null, leaves the count unchanged.
     */
    private void incrementUnreadIfOffline(String roomId, Long toUserId) {
        ChatStatusOfUser chatStatusOfUser = userStatusMap.get(toUserId);
        if (chatStatusOfUser != null) {
            if (ChatConstants.ChatOnlineStatus.OFFLINE.equals(chatStatusOfUser.onlineStatus)) {
                updateNewMessageCount(toUserId, roomId, 1);
            }
        }
    }

    /**
     * Same flow as sendMessage, with msg type FILE and the URL string as data. mimeType is written
     * into msg and into both top-level payloads, where parseMessageEvent prefers the top-level
     * copy. fileUrl must not be null, because toString is called on it.
     */
    @Override
    public void sendFileInChat(Long timeStamp,
                               String roomId,
                               URL fileUrl,
                               String mimeType,
                               Long toUserId) {

        Log.d(TAG, "sendFileInChat");
        final JsonObject jsonObjectPubnub = new JsonObject();
        final JsonObject jsonObjectMsg = new JsonObject();
        final JsonObject jsonObjectSocket = new JsonObject();
        addSenderInfo(jsonObjectPubnub, timeStamp, jsonObjectSocket);

        jsonObjectMsg.addProperty("type", ChatConstants.ChatMessageType.FILE.toString());
        jsonObjectMsg.addProperty("data", fileUrl.toString());
        jsonObjectMsg.addProperty("mimeType", mimeType);
        // pubnub specific properties
        jsonObjectPubnub.add("msg", jsonObjectMsg);
        jsonObjectPubnub.addProperty("targetUserId", toUserId);
        jsonObjectPubnub.addProperty("type", "Message");
        jsonObjectPubnub.addProperty("mimeType", mimeType);

        // push notification payload
        jsonObjectSocket.add("msg", jsonObjectMsg);
        jsonObjectSocket.addProperty("targetUserId", toUserId);
        jsonObjectSocket.addProperty("type", "Message");
        jsonObjectSocket.addProperty("mimeType", mimeType);

        //GCM Attributes
        JsonObject gcmNotificationJson = new JsonObject();
        final JsonObject dataJson = new JsonObject();
        dataJson.add("info", jsonObjectSocket);
        dataJson.addProperty("type", NotificationConstants.GcmNotificationType.IM.toString());
        gcmNotificationJson.add("data", dataJson);

        final JsonObject pushSection = new JsonObject();
        pushSection.add("push", gcmNotificationJson);

        Log.d(TAG, "sendFileInChat: " + jsonObjectPubnub);

        final MessageEvent messageEvent = new MessageEvent();
        messageEvent.setRoomId(roomId);
        messageEvent.setFileUrl(fileUrl);
        messageEvent.setFromUserId(this.userId);
        messageEvent.setMessageType(ChatConstants.ChatMessageType.FILE);
        messageEvent.setTextMessage(null);
        messageEvent.setTimeStamp(timeStamp);
        messageEvent.setToUserId(toUserId);
        messageEvent.setContentType(mimeType);
        pendingMessages.add(messageEvent);
        pubnubHandler.publishToChannel(roomId, jsonObjectPubnub, pushSection, sendCompletionListener);
        incrementUnreadIfOffline(roomId, toUserId);
    }

    /**
     * Publishes a TYPING signal with no push section, so no push notification payload is sent. The
     * pending entry is removed when its echo arrives, but no send-success event is posted for
     * typing.
     */
    @Override
    public void sendTyping(String channel, Long toUserId) {
        Log.d(TAG, "sendTyping");
        final JsonObject jsonObjectPubnub = new JsonObject();
        final JsonObject jsonObjectMsg = new JsonObject();
        final MessageEvent messageEvent = new MessageEvent();

        // The returned time is the one written into the payload, so the pending event and the
        // echoed one carry the same timestamp.
        Long timeStamp = addSenderInfoAndTime(jsonObjectPubnub);

        jsonObjectMsg.addProperty("type", ChatConstants.ChatMessageType.TYPING.toString());
        // pubnub specific properties
        jsonObjectPubnub.add("msg", jsonObjectMsg);
        jsonObjectPubnub.addProperty("targetUserId", toUserId);
        jsonObjectPubnub.addProperty("type", "Message");

        messageEvent.setTimeStamp(timeStamp);
        messageEvent.setRoomId(channel);
        messageEvent.setFromUserId(this.userId);
        messageEvent.setMessageType(ChatConstants.ChatMessageType.TYPING);
        messageEvent.setToUserId(toUserId);

        pendingMessages.add(messageEvent);
        pubnubHandler.publishToChannel(channel, jsonObjectPubnub, null, sendCompletionListener);
    }

    /**
     * Mirror of sendTyping with STOPPED_TYPING. Its echo is likewise consumed from pendingMessages
     * without a success event.
     */
    @Override
    public void sendStopTyping(String channel, Long toUserId) {
        Log.d(TAG, "sendStopTyping");
        final JsonObject jsonObjectPubnub = new JsonObject();
        final JsonObject jsonObjectMsg = new JsonObject();
        final MessageEvent messageEvent = new MessageEvent();

        Long timeStamp = addSenderInfoAndTime(jsonObjectPubnub);

        jsonObjectMsg.addProperty("type", ChatConstants.ChatMessageType.STOPPED_TYPING.toString());
        // pubnub specific properties
        jsonObjectPubnub.add("msg", jsonObjectMsg);
        jsonObjectPubnub.addProperty("targetUserId", toUserId);
        jsonObjectPubnub.addProperty("type", "Message");

        messageEvent.setTimeStamp(timeStamp);
        messageEvent.setRoomId(channel);
        messageEvent.setFromUserId(this.userId);
        messageEvent.setMessageType(ChatConstants.ChatMessageType.STOPPED_TYPING);
        messageEvent.setToUserId(toUserId);

        pendingMessages.add(messageEvent);
        pubnubHandler.publishToChannel(channel, jsonObjectPubnub, null, sendCompletionListener);
    }

    @Override
    public void leaveChat(String channel) {
    }

    /**
     * Fetches the users this user most recently chatted with, up to limit entries before
     * beforeTime. Each valid entry is parsed into TargetUserDetails, and its room is recorded. The
     * list is posted even when empty.
     */
    @Override
    public void getHistoryChatList(long beforeTime, long limit) {
        Log.d(TAG, "getHistoryChatList");

        ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        final HttpCall<JSONObject> call = chatRestInterface.fetchUsersLastChattedWith(userId, limit, beforeTime);

        final BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                Log.d(TAG, "getHistoryChatList success");
                try {
                    final List<TargetUserDetails> targetUserDetailsList = new ArrayList<>();
                    JSONArray JSONArrayData = jsonObject.
                            getJSONArray("result");
                    if (JSONArrayData != null) {
                        for (int i = 0; i < JSONArrayData.length(); i++) {
                            JSONObject jsonObjectData = JSONArrayData.getJSONObject(i);
                            // org.json returns a JSON null from getString as the text null, so
                            // that string is skipped along with real null.
                            String userId = jsonObjectData.getString("userId");
                            if (userId != null && !userId.equalsIgnoreCase("null")) {
                                // A missing required field in any one entry throws, which abandons
                                // the whole list and posts IChatServerError instead.
                                TargetUserDetails targetUserDetails = parseTargetUserDetails(jsonObjectData);

                                targetUserDetailsList.add(targetUserDetails);
                                userRoomIds.put(targetUserDetails.getUserId(), targetUserDetails.getRoomId());
                            }
                        }
                    }
                    Log.d(TAG, "getHistoryChatList size: " + targetUserDetailsList.size());
                    eventBus.post(new IHistoryChatList() {
                        @Override
                        public List<TargetUserDetails> getHistoryChatList() {
                            return targetUserDetailsList;
                        }
                    });


                } catch (JSONException e) {
                    final String errorMessage = e.getMessage();
                    eventBus.post(new IChatServerError() {
                        @Override
                        public String getReason() {
                            return errorMessage;
                        }
                    });
                }

            }

            @Override
            protected void handleError(String errorMessage) {
                final String finalErrormessage = errorMessage;
                eventBus.post(new IChatServerError() {
                    @Override
                    public String getReason() {
                        return finalErrormessage;
                    }
                });
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    /**
     * Maps one REST user object to TargetUserDetails. userId, firstName, role, profilePicUrl,
     * lastChattedTime, newMessagesCount and channelName are required, and any one missing throws
     * JSONException. lastName is optional: isNull is true both for a missing key and for JSON
     * null, so either case leaves it unset.
     */
    private TargetUserDetails parseTargetUserDetails(JSONObject jsonObjectData) throws JSONException {

        final TargetUserDetails targetUserDetails = new TargetUserDetails();
        targetUserDetails.setUserId(jsonObjectData.getLong("userId"));
        targetUserDetails.setFirstName(jsonObjectData.getString("firstName"));

        if (!jsonObjectData.isNull("lastName")) {
            targetUserDetails.setLastName(jsonObjectData.getString("lastName"));
        }
        targetUserDetails.setRole(jsonObjectData.getString("role"));
        targetUserDetails.setProfilePic(jsonObjectData.getString("profilePicUrl"));


        targetUserDetails.setLastTimeOfChat(jsonObjectData.getLong("lastChattedTime"));
        targetUserDetails.setNewMessageCount(jsonObjectData.getInt("newMessagesCount"));
        // in response object room id is present as channelName
        targetUserDetails.setRoomId(jsonObjectData.getString("channelName"));
        return targetUserDetails;
    }

    /**
     * It calls REST API to notify the target user for the first message
     */
    @Override
    public void notifyFirstMessage(Long targetUserId, String context, boolean isChatNotification) {
        // The payload carries from and to ids, the context text as the message, and sendNoEmail
        // taken from isChatNotification. The response and any error are only logged, so callers
        // get no event either way.
        Log.d(TAG, "notifyFirstMessage");

        final ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        JsonObject requestPayload = new JsonObject();
        requestPayload.addProperty("fromUserId", this.userId);
        requestPayload.addProperty("toUserId", targetUserId);
        requestPayload.addProperty("message", context);
        requestPayload.addProperty("sendNoEmail", isChatNotification);

        HttpCall<JSONObject> call = chatRestInterface.sendMessage(requestPayload);

        final BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                // doesn't matter
                Log.d(TAG, "doesn't matter.. LOL!");
            }

            @Override
            protected void handleError(String errorMessage) {
                // doesn't matter
                Log.d(TAG, "doesn't matter.. LOL!");
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    /**
     * It calls the rest API to get old messages, or creates the room if no room id is known
     *
     * @param beforeTime time before which messages should be fetched
     * @param limit      maximum number of messages to return
     * @param toUserId   other userId
     * @param roomId     other channelName to get messages for that room
     */
    @Override
    public void getHistoryChatMessages(long beforeTime,
                                       long limit,
                                       final Long toUserId,
                                       final String roomId) {
        // limit is cast to int, so values above the int range wrap. When roomId is null,
        // createRoom fetches its own latest 20 messages and beforeTime and limit are ignored.
        Log.d(TAG, "getHistoryChatMessages by timeStamp");

        if (roomId != null) {
            fetchHistoryMessages(roomId, toUserId, beforeTime, (int) limit);
        } else {
            createRoom(toUserId);
        }
    }

    /**
     * Turns server history into ChatMessage objects marked P2P, with participants [sender,
     * target]. Each item's data field is itself a JSON string and is parsed a second time. Only
     * MESSAGE and FILE entries are kept, so input of typing, text and file gives a list of 2.
     */
    private List<ChatMessage> parseHistoryMessages(JSONArray historyMessages) throws JSONException {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        if (historyMessages != null) {
            Log.d(TAG, "getHistoryChatMessages: total messages received from server: " + historyMessages.length());
            for (int i = 0; i < historyMessages.length(); i++) {
                JSONObject jsonObjectData = historyMessages.getJSONObject(i);
                // The inner object holds type, data and optionally mimeType. A data string that is
                // not valid JSON aborts the whole parse.
                JSONObject chatData = new JSONObject(jsonObjectData.getString("data"));

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMessageType(ChatConstants.MessageType.P2P);
                Long senderId = jsonObjectData.getLong("senderId");
                Long toUserId = jsonObjectData.getLong("targetUserId");
                chatMessage.setSenderId(senderId);
                // senderTime is optional and defaults to 0. serverTime, senderId, targetUserId and
                // channel are required, and a missing one throws.
                Long senderTime = 0L;
                try {
                    senderTime = jsonObjectData.getLong("senderTime");
                } catch (JSONException e) {
                    Log.d(TAG, e.getLocalizedMessage(), e);
                }
                chatMessage.setServerTimeStamp(jsonObjectData.getLong("serverTime"));
                chatMessage.setTimeCreated(senderTime);
                chatMessage.setGroupId(jsonObjectData.getString("channel"));
                List<Long> participants = new ArrayList<>();
                participants.add(senderId);
                participants.add(toUserId);
                chatMessage.setParticipants(participants);

                if (chatData.has("mimeType") && !chatData.isNull("mimeType")) {
                    chatMessage.setMimeType(chatData.getString("mimeType"));
                }

                // An unknown type name throws IllegalArgumentException, which the caller catches
                // only as JSONException.
                ChatConstants.ChatMessageType messageType = ChatConstants.ChatMessageType.valueOf(
                        chatData.getString("type"));

                if (ChatConstants.ChatMessageType.FILE.equals(messageType) ||
                        ChatConstants.ChatMessageType.MESSAGE.equals(messageType)) {
                    chatMessage.setChatMessageType(messageType);
                    // For FILE entries this is the file URL string.
                    chatMessage.setMessageData(chatData.getString("data"));
                    chatMessageList.add(chatMessage);
                }
            }
        }
        return chatMessageList;
    }

    /**
     * Resets identity to the sentinel and clears both caches. The disconnect listener is removed
     * before the socket is closed, so this teardown is not reported as a DISCONNECTED event. The
     * remaining four socket listeners that setUserDetails added are then detached.
     */
    @Override
    public void invalidateUser() {
        this.userName = null;
        this.userId = INVALID_USER_ID;
        socketListener.removeListener("disconnect", socketDisconnectedListener);
        socketSender.disconnectSocket();
        userRoomIds.clear();
        userStatusMap.clear();
        pubnubHandler.invalidateUser();
        socketListener.removeListener("STATUS_TYPE_CHANGED", statusTypeChangedListener);
        socketListener.removeListener("MY_STATUS_TYPE", myStatusListener);
        socketListener.removeListener("connect", socketConnectedListener);
        socketListener.removeListener("error", socketErrorListener);
    }

    /**
     * Uses the same REST endpoint as createRoom but only records the room and posts
     * ITargetUserDetail. It neither subscribes nor fetches history. pubnubMessageListener calls it
     * for Join messages.
     */
    @Override
    public void getHistoryUserDetail(final Long toUserId) {
        Log.d(TAG, "getHistoryUserDetail");

        final ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        final HttpCall<JSONObject> call = chatRestInterface.initiateChatWithUser(userId, toUserId);

        final BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                Log.d(TAG, "getHistoryUserDetail success");

                try {
                    final JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                    final TargetUserDetails targetUserDetails = parseTargetUserDetails(jsonObjectData);

                    userRoomIds.put(targetUserDetails.getUserId(), targetUserDetails.getRoomId());
                    eventBus.post(new ITargetUserDetail() {
                        @Override
                        public TargetUserDetails getHistoryChatUser() {
                            return targetUserDetails;
                        }
                    });

                } catch (JSONException e) {
                    // A malformed response is rethrown unchecked from the HTTP callback, and
                    // nothing is posted.
                    throw new RuntimeException(e.getMessage());
                }
            }

            // Failures are only logged; no IChatServerError is posted.
            @Override
            protected void handleError(String error) {
                Log.w(TAG, "getHistoryUserDetail: userId: " + String.valueOf(toUserId) + " errorMessage: " + error);
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    /**
     * Only TEACHER uses the socket. The disconnect listener is attached before connecting so a
     * drop right after connecting is still reported.
     */
    @Override
    public void connectSocket() {
        if ("TEACHER".equals(UserRole.getRole())) {
            socketListener.addListener("disconnect", socketDisconnectedListener);
            socketSender.connectSocket();
        }
    }

    /**
     * Mirror of connectSocket. The listener is removed first so this deliberate close posts no
     * DISCONNECTED event.
     */
    @Override
    public void disconnectSocket() {
        if ("TEACHER".equals(UserRole.getRole())) {
            socketListener.removeListener("disconnect", socketDisconnectedListener);
            socketSender.disconnectSocket();
        }
    }

    /**
     * Clearing userStatusMap also drops every roomSubscribed flag, so a later
     * getOnlineAvailabilty(Map) subscribes those rooms again. Identity and socket listeners are
     * kept.
     */
    @Override
    public void disconnectPubnub() {
        userStatusMap.clear();
        userRoomIds.clear();
        pubnubHandler.unsubscribeAll();
    }

    @Override
    public void uploadFileToServer(
            File file,
            String bucketName,
            String key,
            String mimeType,
            IFileUploadCallBack progressUpdateCallBack) {
        // The utility takes key and mimeType before bucketName, which is a different order from
        // this method's parameters.
        fileUploadUtility.uploadFileToBucket(file, key, mimeType, bucketName, progressUpdateCallBack);
    }

    @Override
    public void cancelFileUpload(String taskName) {
        // Cancels an upload by the task name the upload utility uses.
        fileUploadUtility.cancelRequest(taskName);
    }

    /**
     * Fetches the sender's details, sets the sender name on the given message event
     * and posts the event; on failure the event is posted with a placeholder name.
     */
    @Override
    public void getHistoryUserDetail(Long userId, final MessageEvent event) {
        Log.d(TAG, "getHistoryUserDetail");

        final ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        // this.userId is needed because the parameter named userId shadows the field. The
        // parameter is the other user.
        final HttpCall<JSONObject> call = chatRestInterface.initiateChatWithUser(this.userId, userId);

        final BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                try {
                    Log.d(TAG, "getHistoryUserDetail success");
                    final JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                    final TargetUserDetails targetUserDetails = parseTargetUserDetails(jsonObjectData);

                    userRoomIds.put(targetUserDetails.getUserId(), targetUserDetails.getRoomId());
                    // The display name is the first name, a space, then whatever getLastName
                    // returns.
                    String userName = targetUserDetails.getFirstName() + " " + targetUserDetails.getLastName();
                    event.setFromUserName(userName);
                    // The message event is posted before the user details, so listeners receive it
                    // already named.
                    eventBus.post(event);
                    eventBus.post(new ITargetUserDetail() {
                        @Override
                        public TargetUserDetails getHistoryChatUser() {
                            return targetUserDetails;
                        }
                    });

                } catch (JSONException e) {
                    // A malformed response is rethrown unchecked, and the held message event is
                    // never posted.
                    throw new RuntimeException(e.getMessage());
                }
            }

            @Override
            protected void handleError(String error) {
                Log.w(TAG, "getHistoryUserDetail: userId: " + String.valueOf(userId) + " errorMessage: " + error);
                // On any request failure the event is still delivered, under this fixed
                // placeholder name.
                event.setFromUserName("New User");
                eventBus.post(event);
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    /**
     * beforeTime is ignored: a null timestamp always asks for the newest messages, and limit is
     * cast to int. Without a room id, it falls back to createRoom.
     */
    @Override
    public void getLatestHistoryChatMessages(long beforeTime, long limit, Long targetUserId, String roomId) {
        Log.d(TAG, "getLatestHistoryChatMessages");
        if (roomId != null) {
            fetchHistoryMessages(roomId, targetUserId, null, (int) limit);
        } else {
            createRoom(targetUserId);
        }
    }

    @Override
    public void parseGcmMessage(JSONObject dataJson) {
        try {
            // A push payload carries no server time, so the device clock is used as the server
            // timestamp. The event is posted directly without pending-message matching. dataJson
            // must have the channel message shape: targetUserId, senderId and msg.
            MessageEvent messageEvent = parseMessageEvent(dataJson, System.currentTimeMillis());
            eventBus.post(messageEvent);
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Takes a map of user id to room id. Each known room is recorded. Users whose presence is
     * cached are answered in one posted list and removed from the caller's map through its key-set
     * view. For the others, each room is subscribed once so presence events fill the cache later.
     * For example, with {5:r5, 7:r7} and 5 cached online, the post holds 5, the map keeps 7, and
     * r7 is subscribed and flagged.
     */
    @Override
    public void getOnlineAvailabilty(Map<Long, String> userIdMap) {
        Set<Long> userIds = userIdMap.keySet();
        CustomStatusOfUsersList customStatusOfUsersList = new CustomStatusOfUsersList();
        // Iterates a copy, because removing through userIds while iterating the key set directly
        // would throw ConcurrentModificationException.
        List<Long> userIdsCopy = new ArrayList<Long>();
        List<String> roomIds = new ArrayList<>();
        userIdsCopy.addAll(userIds);
        for (Long userId : userIdsCopy) {
            String roomId = userIdMap.get(userId);
            if (roomId != null) {
                userRoomIds.put(userId, roomId);
            }
            ChatStatusOfUser chatStatusOfUser = userStatusMap.get(userId);
            // Unlike the list variant, a hit here requires cached presence (onlineStatus), not a
            // status type.
            if (chatStatusOfUser != null && chatStatusOfUser.onlineStatus != null) {
                customStatusOfUsersList.addUserStatusInList(
                        userId,
                        chatStatusOfUser.roomId,
                        chatStatusOfUser.onlineStatusType,
                        chatStatusOfUser.onlineStatus
                );
                userIds.remove(userId);
            } else {
                if (chatStatusOfUser == null) {
                    chatStatusOfUser = new ChatStatusOfUser();
                    userStatusMap.put(userId, chatStatusOfUser);
                }
                String roomId1 = userIdMap.get(userId);
                // roomSubscribed keeps a second call for the same user from subscribing its room
                // again.
                if (roomId1 != null && !chatStatusOfUser.roomSubscribed) {
                    chatStatusOfUser.roomSubscribed = true;
                    roomIds.add(roomId1);
                }
            }
        }
        eventBus.post(customStatusOfUsersList);

        if (roomIds.isEmpty()) {
            Log.d(TAG, "getOnlineAvailability : no new roomIds found");
        } else {
            // All newly found rooms are subscribed in one batch call.
            pubnubHandler.subscribeChannels(roomIds);
        }
    }

    /**
     * Sets the server-side unread counter for the target user in the given room. The outcome is
     * only logged.
     */
    @Override
    public void updateNewMessageCount(Long targetUserId, String roomId, int newMessageCount) {
        ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        final HttpCall<JSONObject> call = chatRestInterface.updateUnreadMessageCount(
                targetUserId,
                roomId,
                newMessageCount
        );
        BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                Log.d(TAG, "updateNewMessageCount success");
            }

            @Override
            protected void handleError(String error) {
                Log.w(TAG, "updateNewMessageCount: errorMessage: " + error);
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    /**
     * Marks the conversation as just used on the server. Only a reply containing serverTime
     * produces ILastContactTimeUpdated, carrying that server time. Otherwise the outcome is only
     * logged.
     */
    @Override
    public void updateLastTimeOfChat(final Long targetUserId, String roomId) {
        ChatRestInterface chatRestInterface = ServiceGenerator.createService(
                ChatRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        final HttpCall<JSONObject> call = chatRestInterface.updateLastChattedTime(targetUserId, roomId);
        BaseJsonHttpCallBack callback = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject jsonObject, long callCount) {
                Log.d(TAG, "updateLastTimeOfChat success");
                try {
                    final Long serverTime = jsonObject.getLong("serverTime");
                    eventBus.post(new ILastContactTimeUpdated() {

                        @Override
                        public Long getUserId() {
                            return targetUserId;
                        }

                        @Override
                        public Long getTimeStamp() {
                            return serverTime;
                        }
                    });
                } catch (JSONException e) {
                    Log.w(TAG, e.getMessage());
                }
            }

            @Override
            protected void handleError(String error) {
                Log.w(TAG, "updateLastTimeOfChat: errorMessage: " + error);
            }
        };

        callback.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(callback);
    }

    @Override
    public void connectPubnub() {
        try {
            // The outcome arrives through connectionCallback. Incoming messages go to
            // pubnubMessageListener and presence changes to presenceListener.
            pubnubHandler.connect(connectionCallback, pubnubMessageListener, presenceListener);
        } catch (AblyException e) {
            // A failure to start connecting is only logged, so no connected or disconnected event
            // is posted for it.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void checkConnectivity() {
        Log.d(TAG, "checkConnectivity");
        pubnubHandler.checkConnectivity();
    }

    /**
     * Builds a MessageEvent from a channel or push payload. targetUserId, senderId and the msg
     * object with its type are required. senderName and senderTime are optional, with senderTime
     * defaulting to 0. MESSAGE fills the text and FILE fills a URL; other types such as TYPING
     * carry neither. The room id is never set here.
     */
    private MessageEvent parseMessageEvent(final JSONObject data, Long serverTimeStamp) throws JSONException {
        final MessageEvent messageEvent = new MessageEvent();

        messageEvent.setToUserId(data.getLong("targetUserId"));
        messageEvent.setFromUserId(data.getLong("senderId"));
        try {
            String userName = data.getString("senderName");
            messageEvent.setFromUserName(userName);
        } catch (JSONException e) {
            Log.w(TAG, "onNewMessage: userName not found: " + messageEvent.getFromUserId());
        }
        Long senderTime = 0L;
        try {
            senderTime = data.getLong("senderTime");
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }
        messageEvent.setTimeStamp(senderTime);
        messageEvent.setServerTimeStamp(serverTimeStamp);
        final JSONObject msg = data.getJSONObject("msg");
        ChatConstants.ChatMessageType type = ChatConstants.ChatMessageType.valueOf(
                msg.getString("type"));
        messageEvent.setMessageType(type);

        switch (type) {
            case MESSAGE:
                messageEvent.setTextMessage(msg.getString("data"));
                break;
            case FILE:
                try {
                    // A malformed file URL aborts parsing with an unchecked exception rather than
                    // a JSONException.
                    URL fileUrl = new URL(msg.getString("data"));
                    messageEvent.setFileUrl(fileUrl);
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e.getMessage());
                }
                break;
            default:
                break;
        }
        try {
            String context = msg.getString("context");
            // Only this context clears shouldNotify; any other or absent context keeps
            // MessageEvent's own default.
            if (ChatConstants.ChatContext.INSTALEARN_REQUEST.toString().equals(context)) {
                messageEvent.setShouldNotify(false);
            }
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        // The top-level mimeType wins over the copy inside msg. sendFileInChat writes both, and a
        // plain text message has neither.
        if (data.has("mimeType") && !data.isNull("mimeType")) {
            messageEvent.setContentType(data.getString("mimeType"));
        } else if (msg.has("mimeType") && !msg.isNull("mimeType")) {
            messageEvent.setContentType(msg.getString("mimeType"));
        }
        return messageEvent;
    }


    /**
     * Pubnub listeners
     **/

    private ConnectionCallback connectionCallback = new ConnectionCallback() {

        // A non-null error posts IChatDisconnectedEvent carrying isRetry. Success posts
        // IChatConnectedEvent first and then attaches channels, so subscribers still hear about
        // the connection even if attach throws.
        @Override
        public void onStateChanged(Exception error, final boolean isRetry) {
            if (error != null) {
                // notify for error
                Log.d(TAG, "non empty message: " + error.getMessage());
                eventBus.post(new IChatDisconnectedEvent() {
                    @Override
                    public boolean shouldForceRetry() {
                        return isRetry;
                    }
                });
            } else {
                try {
                    eventBus.post(new IChatConnectedEvent() {
                    });
                    Log.d(TAG, "Calling init");
                    pubnubHandler.attach();
                } catch (AblyException e) {
                    Log.d(TAG, "onConnectionCallback: " + e.getMessage());
                }
            }
        }
    };

    /**
     * Dispatches every channel message by its type tag. An unknown tag, message type or status
     * type makes valueOf throw IllegalArgumentException, which the outer catch logs and drops.
     */
    private Channel.MessageListener pubnubMessageListener = new Channel.MessageListener() {

        @Override
        public void onMessage(final Message message) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The Ably message data is serialised with Gson and re-read as org.json,
                        // so the same parseMessageEvent serves both channel and push payloads.
                        final JSONObject data = new JSONObject(gson.toJson(message.data));
                        ChatConstants.PubnubMessageType type = ChatConstants.PubnubMessageType.valueOf(
                                data.getString("type"));

                        switch (type) {
                            case Message:
                                // The channel message's own timestamp becomes the server
                                // timestamp.
                                Long serverTimeStamp = message.timestamp;
                                final MessageEvent messageEvent = parseMessageEvent(data, serverTimeStamp);
                                // A match means this is the echo of this client's own publish.
                                // Matching depends on MessageEvent equality, and the room id is
                                // copied from the pending event because the parsed one has none.
                                // Messages that do not match, from other users, are posted as
                                // parsed.
                                if (pendingMessages.contains(messageEvent)) {
                                    MessageEvent pendingEvent = pendingMessages.get(pendingMessages.indexOf(messageEvent));
                                    pendingMessages.remove(messageEvent);
                                    messageEvent.setRoomId(pendingEvent.getRoomId());
                                    // Typing echoes are consumed silently, and only text and file
                                    // messages are confirmed.
                                    if (ChatConstants.ChatMessageType.MESSAGE.equals(messageEvent.getMessageType()) ||
                                            ChatConstants.ChatMessageType.FILE.equals(messageEvent.getMessageType())) {
                                        eventBus.post(new IMessageSendSuccessEvent() {
                                            @Override
                                            public Long getMessageId() {
                                                // The sender timestamp serves as the message id,
                                                // matching the timeStamp the caller passed to
                                                // sendMessage or sendFileInChat.
                                                return messageEvent.getTimeStamp();
                                            }

                                            @Override
                                            public Long getSenderId() {
                                                return messageEvent.getFromUserId();
                                            }

                                            @Override
                                            public Long getReceiverId() {
                                                return messageEvent.getToUserId();
                                            }

                                            @Override
                                            public ChatConstants.ChatMessageType getMessageType() {
                                                return messageEvent.getMessageType();
                                            }

                                            @Override
                                            public String getMessageData() {
                                                // File messages report the URL string, while text
                                                // messages report the text.
                                                return ChatConstants.ChatMessageType.FILE.equals(messageEvent.getMessageType()) ?
                                                        messageEvent.getFileUrl().toString() : messageEvent.getTextMessage();
                                            }

                                            @Override
                                            public String getRoomId() {
                                                return messageEvent.getRoomId();
                                            }

                                            @Override
                                            public String getMimeType() {
                                                return messageEvent.getContentType();
                                            }
                                        });
                                    }
                                } else {
                                    eventBus.post(messageEvent);
                                }
                                break;
                            // Another user opened a room with this user. The handler fetches that
                            // user's details, which are posted as ITargetUserDetail, records the
                            // room and subscribes to its channel.
                            case Join:
                                Long targetUserId = data.getLong("userId");
                                final String channelName = data.getString("channelName");
                                getHistoryUserDetail(targetUserId);

                                userRoomIds.put(targetUserId, channelName);
                                pubnubHandler.subscribeChannel(channelName);
                                break;
                            case Notification:
                                targetUserId = data.getLong("userId");
                                // Only notifications addressed to this user's id are forwarded,
                                // carrying the pojo object as their data.
                                if (userId.equals(targetUserId)) {
                                    // notify for a notification event
                                    JSONObject dataJson = data.getJSONObject("pojo");
                                    final JSONObject finalJsonObjectData = dataJson;
                                    eventBus.post(new IChatChannelNotificationEvent() {

                                        @Override
                                        public JSONObject getNotificationData() {
                                            return finalJsonObjectData;
                                        }
                                    });
                                }
                                break;
                            case StatusTypeChanged:
                                try {
                                    Log.d(TAG, "onStatusTypeChange pubnub: " + data.toString());
                                    // This local shadows the field, hence ChatEngine.this.userId
                                    // below. senderId is preferred because setStatusPubnub writes
                                    // both fields.
                                    final Long userId;
                                    if (data.has("senderId")) {
                                        userId = data.getLong("senderId");
                                    } else {
                                        userId = data.getLong("userId");
                                    }
                                    // This client's own broadcast echoes back here and is skipped,
                                    // so it never caches its own status.
                                    if (!ChatEngine.this.userId.equals(userId)) {
                                        final ChatConstants.OnlineStatusType onlineStatusType = ChatConstants.OnlineStatusType.valueOf(
                                                data.getString("statusType")
                                        );
                                        ChatStatusOfUser chatStatusOfUser = userStatusMap.get(userId);
                                        if (chatStatusOfUser == null) {
                                            chatStatusOfUser = new ChatStatusOfUser();
                                            chatStatusOfUser.onlineStatusType = onlineStatusType;
                                            userStatusMap.put(userId, chatStatusOfUser);
                                        } else {
                                            chatStatusOfUser.onlineStatusType = onlineStatusType;
                                        }

                                        eventBus.post(new OnlineStatusTypeUser() {
                                            @Override
                                            public Long getUserId() {
                                                return userId;
                                            }

                                            @Override
                                            public ChatConstants.OnlineStatusType getOnlineStatusType() {
                                                return onlineStatusType;
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    Log.w(TAG, e.getMessage());
                                }
                                break;
                            default:
                                break;
                        }

                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, e.getMessage());
                    } catch (JSONException e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            });

        }
    };

    /**
     * Presence updates for the subscribed channels. present and enter mark the user ONLINE at
     * once. leave does not mark the user offline; it looks up presence history for that user's
     * room, and presenceHistoryCallback decides the status from it. This client's own presence is
     * ignored.
     */
    Presence.PresenceListener presenceListener = new Presence.PresenceListener() {
        @Override
        public void onPresenceMessage(final PresenceMessage message) {
            businessExecutor.executeInBusinessThread(new Runnable() {

                @Override
                public void run() {
                    // Client ids that cannot be turned into a user id are logged and ignored.
                    final Long userId = parseUserIdFromUuid(message.clientId);
                    if (userId == null) {
                        Log.d(TAG, "something unexpected happened: " + String.valueOf(message));
                    } else {
                        switch (message.action) {
                            case present:
                            case enter:
                                if (!ChatEngine.this.userId.equals(userId)) {
                                    ChatStatusOfUser chatStatusOfUser = userStatusMap.get(userId);
                                    if (chatStatusOfUser == null) {
                                        chatStatusOfUser = new ChatStatusOfUser();
                                        chatStatusOfUser.onlineStatus = ChatConstants.ChatOnlineStatus.ONLINE;
                                        userStatusMap.put(userId, chatStatusOfUser);
                                    } else {
                                        chatStatusOfUser.onlineStatus = ChatConstants.ChatOnlineStatus.ONLINE;
                                    }
                                    eventBus.post(new OnlineStatusOfUser() {

                                        @Override
                                        public Long getUserId() {
                                            return userId;
                                        }

                                        @Override
                                        public ChatConstants.ChatOnlineStatus getOnlineStatus() {
                                            return ChatConstants.ChatOnlineStatus.ONLINE;
                                        }
                                    });
                                }
                                break;
                            case leave:
                                if (!ChatEngine.this.userId.equals(userId)) {
                                    // The room comes from userRoomIds, so it is known only if a
                                    // REST call, Join message or getOnlineAvailabilty(Map)
                                    // recorded it.
                                    final String roomId = userRoomIds.get(userId);
                                    pubnubHandler.fetchPresenceHistory(
                                            roomId,
                                            message.clientId,
                                            presenceHistoryCallback
                                    );
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Decides a user's presence after a leave. The user is ONLINE if any present entry in the
     * fetched history parses to their id, otherwise OFFLINE. The userId argument is the raw client
     * id string, parsed again here. The result is cached and posted as a one-entry list carrying
     * only the presence status.
     */
    private PresenceHistoryRetrievedCallback presenceHistoryCallback = new PresenceHistoryRetrievedCallback() {
        @Override
        public void onHistoryRetrieved(final Iterable<PresenceMessage> messages, final String userId) {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    List<OnlineStatusOfUser> onlineStatusOfUserList = new ArrayList<>();
                    CustomStatusOfUsersList customStatusOfUsersList = new CustomStatusOfUsersList();
                    Set<Long> presentUserIds = new HashSet<>();

                    for (PresenceMessage msg : messages) {
                        if (PresenceMessage.Action.present.equals(msg.action)) {
                            Long userId = parseUserIdFromUuid(msg.clientId);
                            if (userId != null) {
                                presentUserIds.add(userId);
                            }
                        }
                    }
                    // For example, history with present for 42_a and client id 42_b gives 42 in
                    // the set, so the user stays ONLINE.
                    final Long clientUserId = parseUserIdFromUuid(userId);
                    if (presentUserIds.contains(clientUserId)) {
                        ChatStatusOfUser chatStatusOfUser = userStatusMap.get(clientUserId);
                        if (chatStatusOfUser == null) {
                            chatStatusOfUser = new ChatStatusOfUser();
                            chatStatusOfUser.onlineStatus = ChatConstants.ChatOnlineStatus.ONLINE;
                            userStatusMap.put(clientUserId, chatStatusOfUser);
                        } else {
                            chatStatusOfUser.onlineStatus = ChatConstants.ChatOnlineStatus.ONLINE;
                        }
                        customStatusOfUsersList.addUserStatusInList(
                                clientUserId,
                                null,
                                null,
                                ChatConstants.ChatOnlineStatus.ONLINE
                        );
                    } else {
                        ChatStatusOfUser chatStatusOfUser = userStatusMap.get(clientUserId);
                        if (chatStatusOfUser == null) {
                            chatStatusOfUser = new ChatStatusOfUser();
                            chatStatusOfUser.onlineStatus = ChatConstants.ChatOnlineStatus.OFFLINE;
                            userStatusMap.put(clientUserId, chatStatusOfUser);
                        } else {
                            chatStatusOfUser.onlineStatus = ChatConstants.ChatOnlineStatus.OFFLINE;
                        }
                        customStatusOfUsersList.addUserStatusInList(clientUserId, null, null, ChatConstants.ChatOnlineStatus.OFFLINE);
                    }
                    eventBus.post(customStatusOfUsersList);
                }
            });
        }
    };

    /**
     * Shared by every publish. Success and failure are only logged, and nothing reaches the event
     * bus.
     */
    private CompletionListener sendCompletionListener = new CompletionListener() {

        @Override
        public void onSuccess() {
            Log.d(TAG, "mSendDataCallBack successCallback");
        }

        @Override
        public void onError(ErrorInfo reason) {
            Log.d(TAG, "mSendDataCallBack error: " + reason);
        }
    };

    /**
     * Reads the numeric prefix before the first underscore of a client id, so 123_abc gives 123.
     * It returns null when the id contains Console or undefined, has no underscore, as with 123,
     * or has a non-numeric prefix, as with abc_1, which also logs the error.
     */
    private Long parseUserIdFromUuid(String uuid) {
        Long userId = null;
        Log.d(TAG, "parseUserIdFromUuid: " + uuid);
        if (!uuid.contains("Console") &&
                !uuid.contains("undefined")) {
            int indexOf = uuid.indexOf("_");
            if (indexOf != -1) {
                String substring = uuid.substring(0, indexOf);
                try {
                    userId = Long.parseLong(substring);
                } catch (NumberFormatException e) {
                    Log.e(TAG, uuid, e);
                }
            }
        }

        return userId;
    }
}
