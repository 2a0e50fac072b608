// Stand-in for de.tavendo.autobahn.WebSocketConnection (Autobahn|Android, not served): hands on to
// the served Java-WebSocket client; handler calls arrive on the looper of the thread that
// connected (the main looper when that thread has none), as with Autobahn.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {
    private WebSocketClient client;

    @Override
    public void connect(String wsUri, final ConnectionHandler wsHandler, WebSocketOptions options) throws WebSocketException {
        if (isConnected()) throw new WebSocketException("already connected");
        final URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        client = new WebSocketClient(uri, new Draft_6455(), null, options.getSocketConnectTimeout()) {
            private boolean opened;

            @Override public void onOpen(ServerHandshake handshake) {
                opened = true;
                handler.post(wsHandler::onOpen);
            }

            // Text arrives only through onTextMessage; onRawTextMessage is never called here,
            // whatever the options say.
            @Override public void onMessage(final String message) {
                handler.post(() -> wsHandler.onTextMessage(message));
            }

            @Override public void onMessage(ByteBuffer bytes) {
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                handler.post(() -> wsHandler.onBinaryMessage(payload));
            }

            @Override public void onClose(int code, final String reason, boolean remote) {
                // Only three codes arise: CANNOT_CONNECT before the handshake, CONNECTION_LOST for
                // a remote close other than 1000, else NORMAL; PROTOCOL_ERROR and INTERNAL_ERROR
                // are never reported.
                final int autobahnCode = !opened ? ConnectionHandler.CLOSE_CANNOT_CONNECT
                        : remote && code != 1000 ? ConnectionHandler.CLOSE_CONNECTION_LOST : ConnectionHandler.CLOSE_NORMAL;
                handler.post(() -> wsHandler.onClose(autobahnCode, reason));
            }

            @Override public void onError(Exception ex) {
                android.util.Log.w("WebSocketConnection", "error on " + uri, ex);
            }
        };
        client.connect();
    }

    @Override
    public void disconnect() {
        if (client != null) client.close();
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        if (isConnected()) client.send(payload);
    }
}
