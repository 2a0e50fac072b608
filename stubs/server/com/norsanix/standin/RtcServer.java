// Stand-in for the RTC socket.io server of live sessions (socketServerIp/Port of wave/getNodeServer;
// SocketHandler.initiateRtcSocket, SessionEngine's "whiteboard", "session" and "videochat" channels).
// Clients join the room of the sessionId in their query; every message is stamped with the sender's
// userId, the sessionId and serverTime and fanned out to the other clients of the session. A JOIN is
// answered with JOINED (call service, conference id), whiteboard records are kept for /fetchsessiondata,
// END_SESSION ends the session, ACTIVE_SESSION_NO keeps the number; a client that leaves is announced
// as a whiteboard DISCONNECT.
package com.norsanix.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.protocol.AckArgs;
import com.corundumstudio.socketio.protocol.Event;
import com.corundumstudio.socketio.protocol.JsonSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcServer {

    private volatile SocketIOServer server;
    private final SessionEndpoints sessions;
    private final int port;
    /** Every message received, "channel TYPE userId", in order (for tests and logs). */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public RtcServer(SessionEndpoints sessions) throws Exception {
        this.sessions = sessions;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server = newServer();
        sessions.rtcPort = port;
        server.start();
    }

    /** A small socket.io server on 127.0.0.1:port that reads and writes JSON with Gson (also PresenceServer's). */
    static Configuration localConfig(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.getSocketConfig().setReuseAddress(true);
        config.setJsonSupport(new GsonJsonSupport()); // the Jackson it would load clashes with the app's jackson-core 2.1
        return config;
    }

    private SocketIOServer newServer() {
        SocketIOServer server = new SocketIOServer(localConfig(port));
        server.addConnectListener(client -> client.joinRoom(room(client)));
        server.addDisconnectListener(client -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("deviceId", client.getHandshakeData().getSingleUrlParam("deviceId"));
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("type", "DISCONNECT");
            message.put("data", data);
            relay("whiteboard", client, stamp(client, message));
        });
        for (String channel : new String[]{"whiteboard", "session", "videochat"}) {
            server.addEventListener(channel, Map.class, (client, message, ack) -> onMessage(channel, client, message));
        }
        return server;
    }

    public int getPort() {
        return port;
    }

    /** Sends a session indication of the server itself (EXPIRED, UPDATEDATA, ...) to every client of the session. */
    public void indicate(long sessionId, String type, Map<String, Object> data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("userId", 0L);
        message.put("sessionId", sessionId);
        message.put("serverTime", System.currentTimeMillis());
        message.put("data", data == null ? new LinkedHashMap<>() : data);
        server.getRoomOperations("session-" + sessionId).sendEvent("session", message);
    }

    /** Stops and starts again on the same port: the clients lose their connection and come back on their own. */
    public synchronized void restart() {
        server.stop();
        server = newServer();
        server.start();
    }

    @SuppressWarnings("unchecked")
    private void onMessage(String channel, SocketIOClient client, Map<String, Object> message) {
        stamp(client, message);
        String type = String.valueOf(message.get("type"));
        log.add(channel + " " + type + " " + message.get("userId"));
        SessionEndpoints.Session session = sessions.sessions.get(message.get("sessionId"));
        Map<String, Object> data = message.get("data") instanceof Map ? (Map<String, Object>) message.get("data") : null;
        if ("whiteboard".equals(channel) && session != null) {
            JsonObject record = new JsonObject();
            record.addProperty("type", type);
            record.addProperty("userId", (Long) message.get("userId"));
            record.addProperty("serverTime", (Long) message.get("serverTime"));
            record.addProperty("data", RestStandIn.GSON.toJson(data));
            session.records.add(record);
        } else if ("session".equals(channel) && "JOIN".equals(type)) {
            message.put("type", "JOINED");
            if (session != null) {
                if (!"STARTED".equals(session.state)) {
                    session.startedAt = System.currentTimeMillis();
                    session.state = "STARTED";
                }
                message.put("service", session.service);
                message.put("conferenceId", "conf-" + session.id);
            }
            message.put("useRelay", false);
            if (data != null) {
                data.put("auto_call", false);
            }
            client.sendEvent("session", message);
        } else if ("session".equals(channel) && "END_SESSION".equals(type) && session != null) {
            session.state = "ENDED";
        } else if ("session".equals(channel) && "ACTIVE_SESSION_NO".equals(type) && session != null && data != null) {
            session.activeNumber = String.valueOf(data.get("number"));
        }
        relay(channel, client, message);
    }

    private void relay(String channel, SocketIOClient from, Map<String, Object> message) {
        server.getRoomOperations(room(from)).sendEvent(channel, from, message);
    }

    private static Map<String, Object> stamp(SocketIOClient client, Map<String, Object> message) {
        message.put("userId", Long.valueOf(client.getHandshakeData().getSingleUrlParam("userId")));
        message.put("sessionId", Long.valueOf(client.getHandshakeData().getSingleUrlParam("sessionId")));
        message.put("serverTime", System.currentTimeMillis());
        return message;
    }

    private static String room(SocketIOClient client) {
        return "session-" + client.getHandshakeData().getSingleUrlParam("sessionId");
    }

    /** Event packets ["name", {...}, ...] read into maps (whole numbers as Long) and written with Gson. */
    private static class GsonJsonSupport implements JsonSupport {
        @Override
        public AckArgs readAckArgs(ByteBufInputStream in, AckCallback<?> callback) {
            // The incoming stream is not read and every ack gets an empty argument list, unlike
            // netty-socketio's Jackson support, which decodes the ack arguments to the result
            // types of the callback.
            return new AckArgs(new ArrayList<>());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T readValue(String namespace, ByteBufInputStream in, Class<T> type) {
            // Event arguments always come out as plain maps, lists, Long, Double, Boolean or
            // String, whatever classes were registered for the event, unlike netty-socketio's
            // Jackson support, which converts them to the classes given through addEventMapping.
            JsonElement json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (type != Event.class) {
                return (T) plain(json);
            }
            JsonArray array = json.getAsJsonArray();
            List<Object> args = new ArrayList<>();
            for (int i = 1; i < array.size(); i++) {
                args.add(plain(array.get(i)));
            }
            return (T) new Event(array.get(0).getAsString(), args);
        }

        private static Object plain(JsonElement e) {
            if (e == null || e.isJsonNull()) {
                return null;
            } else if (e.isJsonObject()) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                    map.put(entry.getKey(), plain(entry.getValue()));
                }
                return map;
            } else if (e.isJsonArray()) {
                List<Object> list = new ArrayList<>();
                for (JsonElement item : e.getAsJsonArray()) {
                    list.add(plain(item));
                }
                return list;
            } else if (e.getAsJsonPrimitive().isNumber()) {
                double d = e.getAsDouble();
                return d == Math.rint(d) && !e.getAsString().contains(".") ? (Object) e.getAsLong() : (Object) d;
            } else if (e.getAsJsonPrimitive().isBoolean()) {
                return e.getAsBoolean();
            }
            return e.getAsString();
        }

        @Override
        public void writeValue(ByteBufOutputStream out, Object value) throws java.io.IOException {
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            RestStandIn.GSON.toJson(value, writer);
            writer.flush();
        }

        /**
         * Event mappings are ignored here, so the class passed to addEventListener has no effect
         * on decoding; netty-socketio's Jackson support keeps it per namespace and event to type
         * the arguments.
         */
        @Override
        public void addEventMapping(String namespace, String eventName, Class<?>... eventClass) {
        }

        @Override
        public void removeEventMapping(String namespace, String eventName) {
        }

        @Override
        public List<byte[]> getArrays() {
            // No byte arrays are set aside while writing, so nothing goes out as socket.io binary
            // attachments; netty-socketio's Jackson support returns the arrays it took out of the
            // values it serialised.
            return Collections.emptyList();
        }
    }
}
