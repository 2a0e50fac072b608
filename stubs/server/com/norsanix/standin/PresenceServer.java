// Stand-in for the presence server behind ServerAddresses.URL_AUTHORITY_FOR_CHAT: the socket.io server of
// SocketHandler.authenticate (query userId, name, deviceId; header X-Ved-Token) and, on the same port, its REST
// call ChatRestInterface.getStatusTypes. Per user it keeps the live connections and the status (type + message).
//   app -> server: SET_STATUS_TYPE {userId, statusType?, statusMessage}, GET_MY_STATUS_TYPE {userId}
//   server -> app: MY_STATUS_TYPE {userId, statusType, statusMessage} to the asking connection;
//                  STATUS_TYPE_CHANGED {userId, statusType, statusMessage} to every other connection (the other users
//                  and the user's other devices) when a status is set, a user's first connection comes (its kept
//                  type) or its last connection goes (OFFLINE).
//   GET /getStatusTypes?userIds[]=..&userId=..: {"result": {"<id>": {userId, statusType}}}: the kept type of a
//   connected user, OFFLINE for one with no connection.
// A handshake whose token is not the userId's session (RestStandIn.tokens) is refused.
package com.norsanix.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.ReferenceCountUtil;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PresenceServer {

    /** A user's kept status. */
    public static class Status {
        public volatile String type = "NONE";
        public volatile String message = "";
    }

    private final RestStandIn rest;
    private final SocketIOServer server;
    /** Kept status by userId. */
    public final Map<Long, Status> statuses = new ConcurrentHashMap<>();
    /** Live connections by userId. */
    private final Map<Long, List<SocketIOClient>> connections = new ConcurrentHashMap<>();
    /** What reached the server, in order: "userId EVENT type" and "getStatusTypes by asker: ids". */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public PresenceServer(RestStandIn rest) throws Exception {
        this.rest = rest;
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = RtcServer.localConfig(port);
        config.setAuthorizationListener(data -> {
            Long owner = rest.tokens.get(String.valueOf(data.getHttpHeaders().get("X-Ved-Token")));
            return owner != null && String.valueOf(owner).equals(data.getSingleUrlParam("userId"));
        });
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "presence-rest", new StatusTypesHandler());
            }
        });
        server.addConnectListener(this::onConnect);
        server.addDisconnectListener(this::onDisconnect);
        server.addEventListener("SET_STATUS_TYPE", Map.class, (client, data, ack) -> onSetStatus(client, data));
        server.addEventListener("GET_MY_STATUS_TYPE", Map.class, (client, data, ack) -> {
            long userId = userOf(client);
            log.add(userId + " GET_MY_STATUS_TYPE");
            client.sendEvent("MY_STATUS_TYPE", status(userId, statusOf(userId).type));
        });
        server.start();
        // the app's presence address: the property (read when ServerAddresses loads) and, where it has loaded, its fields
        System.setProperty("norsanix.chat.authority", "127.0.0.1:" + port);
        RestStandIn.setAddress("URL_AUTHORITY_FOR_CHAT", "127.0.0.1:" + port);
        RestStandIn.setAddress("SERVER_URL_FOR_CHAT", "http://127.0.0.1:" + port + "/");
    }

    /** The user has a live connection. */
    public boolean isConnected(long userId) {
        List<SocketIOClient> clients = connections.get(userId);
        return clients != null && !clients.isEmpty();
    }

    /** The type others see: the kept one while connected, OFFLINE without a connection. */
    public String visibleType(long userId) {
        return isConnected(userId) ? statusOf(userId).type : "OFFLINE";
    }

    private Status statusOf(long userId) {
        return statuses.computeIfAbsent(userId, id -> new Status());
    }

    private void onConnect(SocketIOClient client) {
        long userId = userOf(client);
        List<SocketIOClient> clients = connections.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>());
        clients.add(client);
        log.add(userId + " connect");
        if (clients.size() == 1) {
            announce(client, userId, statusOf(userId).type);
        }
    }

    private void onDisconnect(SocketIOClient client) {
        long userId = userOf(client);
        List<SocketIOClient> clients = connections.get(userId);
        if (clients != null && clients.remove(client) && clients.isEmpty()) {
            log.add(userId + " disconnect");
            announce(client, userId, "OFFLINE");
        }
    }

    @SuppressWarnings("unchecked")
    private void onSetStatus(SocketIOClient client, Map<String, Object> data) {
        long userId = userOf(client);
        Status status = statusOf(userId);
        Object type = data.get("statusType");
        if (type != null) {
            status.type = String.valueOf(type);
        }
        if (data.get("statusMessage") != null) {
            status.message = String.valueOf(data.get("statusMessage"));
        }
        log.add(userId + " SET_STATUS_TYPE " + status.type);
        announce(client, userId, status.type);
    }

    /** STATUS_TYPE_CHANGED of userId to every connection but the one it came from. */
    private void announce(SocketIOClient from, long userId, String type) {
        Map<String, Object> change = status(userId, type);
        for (SocketIOClient other : server.getAllClients()) {
            if (!other.getSessionId().equals(from.getSessionId())) {
                other.sendEvent("STATUS_TYPE_CHANGED", change);
            }
        }
    }

    private Map<String, Object> status(long userId, String type) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("userId", userId);
        status.put("statusType", type);
        status.put("statusMessage", statusOf(userId).message);
        return status;
    }

    private static long userOf(SocketIOClient client) {
        return Long.parseLong(client.getHandshakeData().getSingleUrlParam("userId"));
    }

    /** GET /getStatusTypes on the socket.io port; every other request goes on to socket.io. */
    private class StatusTypesHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest)) {
                super.channelRead(ctx, msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            QueryStringDecoder query = new QueryStringDecoder(request.uri());
            if (!"/getStatusTypes".equals(query.path())) {
                super.channelRead(ctx, msg);
                return;
            }
            ReferenceCountUtil.release(request);
            HttpResponseStatus code = HttpResponseStatus.OK;
            JsonObject body = new JsonObject();
            String asker = first(query, "userId");
            Long owner = rest.tokens.get(String.valueOf(request.headers().get("X-Ved-Token")));
            if (owner == null || !String.valueOf(owner).equals(asker)) {
                code = HttpResponseStatus.UNAUTHORIZED;
            } else {
                List<String> ids = query.parameters().get("userIds[]");
                log.add("getStatusTypes by " + asker + ": " + ids);
                JsonObject result = new JsonObject();
                if (ids != null) {
                    for (String id : ids) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("userId", Long.valueOf(id));
                        entry.addProperty("statusType", visibleType(Long.parseLong(id)));
                        result.add(id, entry);
                    }
                }
                body.add("result", result);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, code, Unpooled.wrappedBuffer(bytes));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=UTF-8");
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            response.headers().set(HttpHeaderNames.DATE, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)));
            ctx.writeAndFlush(response);
        }

        private String first(QueryStringDecoder query, String name) {
            List<String> values = query.parameters().get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }
}
