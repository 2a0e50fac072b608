// Stand-in for the platform REST API's chat part (notification-centre/chat/*, notification-centre/message/messageUser)
// and the chat server behind the Ably channels: one room (channel) per pair of users, created by initiateChatWithUser;
// the server listens on each room's "chat:<room>" channel of the Ably relay and keeps the messages as the history
// getChatMessageHistory returns. Shapes follow ChatRestInterface and ChatEngine's parsers.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.Message;
import io.ably.lib.types.PresenceMessage;

/**
 * Registers handlers for the chat endpoints on the RestStandIn and keeps one Room in memory for
 * each unordered pair of users, keyed "min-max", so room(x, y) and room(y, x) return the same
 * room. room() creates a room on first use. It subscribes to the room's "chat:" channel on the
 * relay and publishes a Join notice on the other user's own channel. The subscription stores only
 * MESSAGE and FILE messages as the history, which getChatMessageHistory pages through as the last
 * size entries before the given server time, and it moves lastChattedTime forward. sendAs,
 * sendFileAs and typingAs publish on a room as the other user. For non-typing messages they raise
 * the receiver's unread count only when none of the receiver's clients is present on the channel.
 * An unknown channel gets a 400 ROOM_NOT_FOUND reply. fetchUsersLastChattedWith lists, newest
 * first, only the rooms whose lastChattedTime is nonzero.
 */
public class ChatEndpoints {

    /** A conversation between two users. */
    public static class Room {
        public final String channel;
        public final long a, b;
        public volatile long lastChattedTime;
        public final Map<Long, Integer> unread = new ConcurrentHashMap<>();
        /** Stored messages: {senderId, targetUserId, senderTime, serverTime, channel, data: "<msg JSON>"}. */
        public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
        /** Every chat message type published in the room, as "senderId:TYPE" (MESSAGE, FILE, TYPING, ...). */
        public final List<String> events = new CopyOnWriteArrayList<>();

        Room(String channel, long a, long b) {
            this.channel = channel;
            this.a = a;
            this.b = b;
        }

        long peerOf(long user) {
            return user == a ? b : a;
        }
    }

    private final RestStandIn rest;
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** Bodies of notification-centre/message/messageUser (first-message notices). */
    public final List<JsonObject> userMessages = new CopyOnWriteArrayList<>();
    private AblyRealtime ably;

    ChatEndpoints(final RestStandIn rest) {
        this.rest = rest;
        rest.handle("GET", "notification-centre/chat/initiateChatWithUser", call -> {
            call.requireUser();
            long from = Long.parseLong(call.query("fromUserId"));
            long to = Long.parseLong(call.query("toUserId"));
            RestStandIn.Account peer = rest.accounts.get(to);
            if (peer == null) {
                return RestStandIn.Reply.error(400, "USER_NOT_FOUND", "Unknown user " + to);
            }
            JsonObject reply = new JsonObject();
            reply.add("result", entry(room(from, to), from));
            return reply;
        });
        rest.handle("GET", "notification-centre/chat/fetchUsersLastChattedWith", call -> {
            call.requireUser();
            long user = Long.parseLong(call.query("userId"));
            int limit = Integer.parseInt(call.query("limit"));
            int start = Integer.parseInt(call.query("start"));
            List<Room> mine = new ArrayList<>();
            for (Room room : rooms.values()) {
                if ((room.a == user || room.b == user) && room.lastChattedTime > 0) {
                    mine.add(room);
                }
            }
            mine.sort((x, y) -> Long.compare(y.lastChattedTime, x.lastChattedTime));
            JsonArray result = new JsonArray();
            for (int i = start; i < mine.size() && i < start + limit; i++) {
                result.add(entry(mine.get(i), user));
            }
            JsonObject reply = new JsonObject();
            reply.add("result", result);
            return reply;
        });
        rest.handle("GET", "notification-centre/chat/getChatMessageHistory", call -> {
            call.requireUser();
            Room room = byChannel(call.query("channel"));
            int size = Integer.parseInt(call.query("size"));
            String before = call.query("before");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : room.messages) {
                if (before == null || m.get("serverTime").getAsLong() < Long.parseLong(before)) {
                    found.add(m);
                }
            }
            JsonArray messages = new JsonArray();
            for (JsonObject m : found.subList(Math.max(0, found.size() - size), found.size())) {
                messages.add(m);
            }
            JsonObject reply = new JsonObject();
            reply.add("messages", messages);
            return reply;
        });
        rest.handle("GET", "notification-centre/chat/updateUnreadMessageCount", call -> {
            call.requireUser();
            Room room = byChannel(call.query("channelName"));
            long user = Long.parseLong(call.query("userId"));
            int count = Integer.parseInt(call.query("count"));
            room.unread.put(user, count == 0 ? 0 : room.unread.getOrDefault(user, 0) + count);
            return new JsonObject();
        });
        rest.handle("GET", "notification-centre/chat/updateLastChattedTime", call -> {
            call.requireUser();
            Room room = byChannel(call.query("channelName"));
            room.lastChattedTime = System.currentTimeMillis();
            JsonObject reply = new JsonObject();
            reply.addProperty("serverTime", room.lastChattedTime);
            return reply;
        });
        rest.handle("POST", "notification-centre/message/messageUser", call -> {
            call.requireUser();
            userMessages.add(call.json());
            return new JsonObject();
        });
    }

    /** The room of two users, made (and listened to) on first use by x; y is told of it on its own channel. */
    public synchronized Room room(long x, long y) {
        String key = Math.min(x, y) + "-" + Math.max(x, y);
        Room room = rooms.get(key);
        if (room == null) {
            room = new Room("room-" + key, x, y);
            rooms.put(key, room);
            listen(room);
            // the other user's app learns of the room on its own channel
            JsonObject join = new JsonObject();
            join.addProperty("type", "Join");
            join.addProperty("userId", x);
            join.addProperty("channelName", room.channel);
            try {
                ably().channels.get("norsanix-" + y).publish(new Message(null, join), null);
            } catch (AblyException e) {
                throw new IllegalStateException(e);
            }
        }
        return room;
    }

    private Room byChannel(String channel) {
        for (Room room : rooms.values()) {
            if (room.channel.equals(channel)) {
                return room;
            }
        }
        throw new RestStandIn.Failure(400, "ROOM_NOT_FOUND", "Unknown channel " + channel);
    }

    /** The row initiateChatWithUser and fetchUsersLastChattedWith give for the other user of the room. */
    private JsonObject entry(Room room, long user) {
        RestStandIn.Account peer = rest.accounts.get(room.peerOf(user));
        JsonObject o = new JsonObject();
        o.addProperty("userId", peer.userId);
        o.addProperty("firstName", peer.firstName);
        o.addProperty("lastName", peer.lastName);
        o.addProperty("role", peer.role);
        o.addProperty("profilePicUrl", peer.profilePicUrl == null ? "" : peer.profilePicUrl);
        o.addProperty("lastChattedTime", room.lastChattedTime);
        o.addProperty("newMessagesCount", room.unread.getOrDefault(user, 0));
        o.addProperty("channelName", room.channel);
        return o;
    }

    private synchronized AblyRealtime ably() throws AblyException {
        if (ably == null) {
            ClientOptions options = new ClientOptions();
            options.key = "chat-server";
            options.clientId = "chat-server";
            ably = new AblyRealtime(options);
        }
        return ably;
    }

    /** Keeps the room's MESSAGE and FILE messages as its history. */
    private void listen(final Room room) {
        try {
            ably().channels.get("chat:" + room.channel).subscribe(message -> {
                JsonObject data = RestStandIn.GSON.toJsonTree(message.data).getAsJsonObject();
                JsonElement msg = data.get("msg");
                if (!"Message".equals(data.get("type").getAsString()) || msg == null) {
                    return;
                }
                String type = msg.getAsJsonObject().get("type").getAsString();
                room.events.add(data.get("senderId").getAsString() + ":" + type);
                if (!"MESSAGE".equals(type) && !"FILE".equals(type)) {
                    return;
                }
                long serverTime = message.timestamp > 0 ? message.timestamp : System.currentTimeMillis();
                JsonObject stored = new JsonObject();
                stored.add("senderId", data.get("senderId"));
                stored.add("targetUserId", data.get("targetUserId"));
                stored.add("senderTime", data.get("senderTime"));
                stored.addProperty("serverTime", serverTime);
                stored.addProperty("channel", room.channel);
                stored.addProperty("data", msg.toString());
                room.messages.add(stored);
                room.lastChattedTime = serverTime;
            });
        } catch (AblyException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The other user's app sending a text (as ChatEngine.sendMessage publishes it) on their room. */
    public void sendAs(RestStandIn.Account from, long to, String text) throws AblyException {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "MESSAGE");
        msg.addProperty("data", text);
        publishAs(from, to, msg);
    }

    /** The other user's app sending a file already uploaded to the url (as ChatEngine.sendFileInChat publishes it). */
    public void sendFileAs(RestStandIn.Account from, long to, String url, String mimeType) throws AblyException {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "FILE");
        msg.addProperty("data", url);
        msg.addProperty("mimeType", mimeType);
        publishAs(from, to, msg);
    }

    /** The other user's app sending TYPING / STOPPED_TYPING. */
    public void typingAs(RestStandIn.Account from, long to, String type) throws AblyException {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        publishAs(from, to, msg);
    }

    private void publishAs(RestStandIn.Account from, long to, JsonObject msg) throws AblyException {
        Room room = room(from.userId, to);
        JsonObject data = new JsonObject();
        data.addProperty("senderId", from.userId);
        data.addProperty("userId", from.userId);
        data.addProperty("senderName", from.firstName);
        data.addProperty("senderTime", System.currentTimeMillis());
        data.addProperty("targetUserId", to);
        data.addProperty("type", "Message");
        data.add("msg", msg);
        boolean typing = msg.get("type").getAsString().endsWith("TYPING");
        if (!typing && !present(room, to)) {
            // as ChatEngine.incrementUnreadIfOffline asks for it when the receiver is offline
            room.unread.merge(to, 1, Integer::sum);
        }
        ably().channels.get("chat:" + room.channel).publish(new Message(null, data, typing ? null : pushSection(data)), null);
    }

    /** Whether one of the user's apps is present on the room's channel (clientId "<userId>_ANDROID_<device>"). */
    private boolean present(Room room, long user) throws AblyException {
        for (PresenceMessage member : ably().channels.get("chat:" + room.channel).presence.get(null, false)) {
            if (member.clientId != null && member.clientId.startsWith(user + "_")) {
                return true;
            }
        }
        return false;
    }

    /** The push section as ChatEngine adds it to a message or file: {"push":{"data":{"info":<sender, msg, target>,"type":"IM"}}}. */
    private static JsonObject pushSection(JsonObject data) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"senderId", "senderName", "senderTime", "msg", "targetUserId", "type"}) {
            info.add(field, data.get(field));
        }
        JsonObject push = new JsonObject();
        push.add("info", info);
        push.addProperty("type", "IM");
        JsonObject extras = new JsonObject();
        extras.add("push", new JsonObject());
        extras.getAsJsonObject("push").add("data", push);
        return extras;
    }

    /** The texts of the room's stored messages, oldest first. */
    public List<String> texts(long x, long y) {
        List<String> texts = new ArrayList<>();
        for (JsonObject m : room(x, y).messages) {
            texts.add(new com.google.gson.JsonParser().parse(m.get("data").getAsString()).getAsJsonObject()
                    .get("data").getAsString());
        }
        return texts;
    }
}
