// Stand-in for the CybeVik conference signalling server that com.cybevik.client.ConferenceClient talks
// to (ws://{rtc_data.cybevik_tenant_name}/browser; a Java-WebSocket server). JSON messages as the client
// sends and reads them: guestLoginRequest{name,confId} -> loginResponse{status "0",id,session};
// turnCredentialsRequest{id,session,relay} -> turnCredentialsResponse{iceServers}; voice/videoConfRequest
// {sdp} -> videoConfResponse{status,sdp}; confMainCandidate both ways; confAudioMuted/Unmuted; ping.
// A conference room (confId) holds up to two callers: each caller's offer is answered with the other
// caller's description once both have sent one (a third caller gets status -2), candidates are relayed
// to the other caller (kept until it is there), mute changes are passed on, and a caller that leaves
// is announced to the other as confVideoDisconnect.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a WebSocket server on a free local port; the constructor waits up to ten seconds for
 * onStart and then writes host:port into the app's rtc_data tenant name. Each incoming message is
 * handled under the server's lock. A caller logs in with a non-empty confId and gets an id and a
 * random session; any later message without that matching session is dropped. The first two
 * callers to send an offer form the conference, and once both have offers each is answered with
 * the other's description, typed as an answer, followed by the other's candidates so far; later
 * candidates are forwarded directly, and a third caller gets status -2. TURN credentials reuse the
 * caller's id and session, mute changes go to the other caller, and a joined caller that closes is
 * announced to the one left as confVideoDisconnect. Guest is a client that records every message
 * it receives and, after a successful login, sends one audio offer and one host candidate.
 */
public class ConferenceServer extends WebSocketServer {

    private static final class Caller {
        final WebSocket ws;
        String id, session, name, confId, offer;
        boolean muted;
        final List<JsonObject> candidates = new ArrayList<>();

        Caller(WebSocket ws) { this.ws = ws; }
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Caller> callers = new HashMap<>();
    /** The callers of each conference, in the order they sent their offer. */
    private final Map<String, List<Caller>> rooms = new HashMap<>();
    private int nextId;

    /** Starts on a free port and points the app's rtc_data at it. */
    public ConferenceServer(RestStandIn rest) throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("conference server did not start");
        rest.start.config.rtcData.addProperty("cybevik_tenant_name", "127.0.0.1:" + getPort());
    }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public synchronized void onOpen(WebSocket ws, ClientHandshake handshake) { callers.put(ws, new Caller(ws)); }

    @Override
    public synchronized void onClose(WebSocket ws, int code, String reason, boolean remote) {
        Caller c = callers.remove(ws);
        if (c == null || c.confId == null || !rooms.containsKey(c.confId) || !rooms.get(c.confId).remove(c)) return;
        JsonObject gone = new JsonObject();
        gone.addProperty("type", "confVideoDisconnect");
        gone.addProperty("id", c.id);
        for (Caller other : rooms.get(c.confId)) other.ws.send(gone.toString());
    }

    @Override
    public void onError(WebSocket ws, Exception ex) { System.err.println("ConferenceServer: " + ex); }

    @Override
    public synchronized void onMessage(WebSocket ws, String text) {
        Caller c = callers.get(ws);
        JsonObject m = new JsonParser().parse(text).getAsJsonObject();
        String type = m.get("type").getAsString();
        JsonObject reply = new JsonObject();
        if ("guestLoginRequest".equals(type)) {
            String confId = m.has("confId") && !m.get("confId").isJsonNull() ? m.get("confId").getAsString() : "";
            reply.addProperty("type", "loginResponse");
            if (confId.isEmpty()) {
                reply.addProperty("status", "1");
            } else {
                c.name = m.get("name").getAsString();
                c.confId = confId;
                c.id = "caller-" + (++nextId);
                c.session = UUID.randomUUID().toString();
                reply.addProperty("status", "0");
                reply.addProperty("id", c.id);
                reply.addProperty("session", c.session);
            }
            ws.send(reply.toString());
            return;
        }
        if (c.session == null || !m.has("session") || !c.session.equals(m.get("session").getAsString())) {
            return; // not logged in: ignored
        }
        if ("turnCredentialsRequest".equals(type)) {
            reply.addProperty("type", "turnCredentialsResponse");
            if (m.has("relay") && m.get("relay").getAsBoolean()) {
                JsonArray servers = new JsonArray();
                JsonObject turn = new JsonObject();
                turn.addProperty("urls", "turn:127.0.0.1:3478");
                turn.addProperty("username", c.id);
                turn.addProperty("credential", c.session);
                servers.add(turn);
                reply.add("iceServers", servers);
            } else {
                JsonObject servers = new JsonObject();
                JsonArray urls = new JsonArray();
                urls.add("stun:127.0.0.1:3478");
                servers.add("urls", urls);
                reply.add("iceServers", servers);
            }
            ws.send(reply.toString());
        } else if ("voiceConfRequest".equals(type) || "videoConfRequest".equals(type)) {
            List<Caller> room = rooms.computeIfAbsent(c.confId, k -> new ArrayList<>());
            if (!room.contains(c) && room.size() >= 2) {
                reply.addProperty("type", "videoConfResponse");
                reply.addProperty("status", -2);
                ws.send(reply.toString());
                return;
            }
            c.offer = m.getAsJsonObject("sdp").get("sdp").getAsString();
            if (!room.contains(c)) room.add(c);
            Caller other = other(c);
            if (other != null && other.offer != null) {
                answer(c, other);
                answer(other, c);
            }
        } else if ("confMainCandidate".equals(type)) {
            c.candidates.add(m.getAsJsonObject("candidate"));
            Caller other = other(c);
            if (other != null && other.offer != null && c.offer != null) sendCandidate(other, m.getAsJsonObject("candidate"));
        } else if ("confAudioMuted".equals(type) || "confAudioUnmuted".equals(type)) {
            c.muted = "confAudioMuted".equals(type);
            Caller other = other(c);
            reply.addProperty("type", type);
            reply.addProperty("id", c.id);
            reply.addProperty("userName", c.name);
            if (other != null) other.ws.send(reply.toString());
        }
    }

    /** Whether the caller of that name is in the conference with its sound muted. */
    public synchronized Boolean muted(String confId, String name) {
        for (Caller c : rooms.getOrDefault(confId, new ArrayList<>())) if (name.equals(c.name)) return c.muted;
        return null;
    }

    private Caller other(Caller c) {
        for (Caller o : rooms.getOrDefault(c.confId, new ArrayList<>())) if (o != c) return o;
        return null;
    }

    /** Answers the caller with the other caller's description, then hands it the other's candidates so far. */
    private void answer(Caller to, Caller from) {
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "videoConfResponse");
        reply.addProperty("status", 0);
        JsonObject sdp = new JsonObject();
        sdp.addProperty("type", "answer");
        sdp.addProperty("sdp", from.offer);
        reply.add("sdp", sdp);
        to.ws.send(reply.toString());
        for (JsonObject candidate : from.candidates) sendCandidate(to, candidate);
    }

    private static void sendCandidate(Caller to, JsonObject candidate) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "confMainCandidate");
        message.add("candidate", candidate);
        to.ws.send(message.toString());
    }

    /** The other user's conference client (a test drives it): logs in, offers its audio and one candidate. */
    public static class Guest extends WebSocketClient {
        public final List<JsonObject> received = new CopyOnWriteArrayList<>();
        private final String name;

        public Guest(ConferenceServer server, String name, String confId) throws InterruptedException {
            super(URI.create("ws://127.0.0.1:" + server.getPort() + "/browser"));
            this.name = name;
            connectBlocking(10, TimeUnit.SECONDS);
            JsonObject login = new JsonObject();
            login.addProperty("type", "guestLoginRequest");
            login.addProperty("name", name);
            login.addProperty("confId", confId);
            send(login.toString());
        }

        /** The last message of the type received, or null. */
        public JsonObject last(String type) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (type.equals(received.get(i).get("type").getAsString())) return received.get(i);
            }
            return null;
        }

        @Override
        public void onMessage(String text) {
            JsonObject m = new JsonParser().parse(text).getAsJsonObject();
            received.add(m);
            if ("loginResponse".equals(m.get("type").getAsString()) && "0".equals(m.get("status").getAsString())) {
                String id = m.get("id").getAsString(), session = m.get("session").getAsString();
                JsonObject offer = new JsonObject(), sdp = new JsonObject(), candidate = new JsonObject();
                offer.addProperty("type", "voiceConfRequest");
                sdp.addProperty("type", "offer");
                sdp.addProperty("sdp", "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                        + "a=mid:audio\r\na=msid:" + name + " " + name + "a0\r\na=sendrecv\r\n");
                offer.add("sdp", sdp);
                offer.addProperty("id", id);
                offer.addProperty("session", session);
                send(offer.toString());
                candidate.addProperty("sdpMid", "audio");
                candidate.addProperty("sdpMLineIndex", 0);
                candidate.addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0");
                JsonObject message = new JsonObject();
                message.addProperty("type", "confMainCandidate");
                message.add("candidate", candidate);
                message.addProperty("id", id);
                message.addProperty("session", session);
                send(message.toString());
            }
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { System.err.println("ConferenceServer.Guest: " + ex); }
    }
}
