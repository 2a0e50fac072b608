// Stand-in for the other user's app in a live session: a socket.io client on the RTC server, as
// SocketHandler connects (query userId, deviceId, deviceType, sessionId), which tests drive (join, draw,
// call messages) and whose received messages they read.
package com.norsanix.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SessionPeer {

    public final long userId;
    public final String deviceId;
    private final Socket socket;
    /** Every message received: channel, then the message. */
    public final List<String> channels = new CopyOnWriteArrayList<>();
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();

    public SessionPeer(StandIns servers, long userId, long sessionId) throws Exception {
        this.userId = userId;
        this.deviceId = "peer-" + userId;
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        options.query = "userId=" + userId + "&deviceId=" + deviceId + "&deviceType=WEB&sessionId=" + sessionId;
        socket = IO.socket("http://127.0.0.1:" + servers.rtc.getPort(), options);
        for (String channel : new String[]{"whiteboard", "session", "videochat"}) {
            socket.on(channel, args -> {
                channels.add(channel);
                messages.add((JSONObject) args[0]);
            });
        }
        socket.connect();
    }

    /** The last message of the type received on the channel, or null. */
    public JSONObject last(String channel, String type) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (channels.get(i).equals(channel) && type.equals(messages.get(i).optString("type"))) {
                return messages.get(i);
            }
        }
        return null;
    }

    public boolean connected() {
        return socket.connected();
    }

    /** Sends {type, data} on the channel. */
    public void send(String channel, String type, JSONObject data) throws JSONException {
        JSONObject message = new JSONObject().put("context", channel).put("type", type).put("data", data);
        socket.emit(channel, message);
    }

    /** Announces this device to the session, as the app's sendJoinIndication does. */
    public void join() throws JSONException {
        send("session", "JOIN", new JSONObject().put("deviceId", deviceId).put("deviceType", "WEB"));
    }

    /** Draws a stroke on the board through the points "x,y;x,y;..." as the app sends one. */
    public void draw(String id, int boardIndex, String points) throws JSONException {
        send("whiteboard", "CREATE", new JSONObject().put("_ts", System.currentTimeMillis()).put("t", "DRAW")
                .put("c", "#ff0000").put("s", 4).put("id", id).put("bi", boardIndex).put("bh", 800).put("bw", 480)
                .put("tm", 100).put("p", points));
    }

    public void close() {
        socket.disconnect();
    }
}
