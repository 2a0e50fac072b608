// Stand-in for de.tavendo.autobahn.WebSocketConnectionHandler (Autobahn|Android, not served): a
// handler that ignores every event; callers override what they need.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler implements WebSocket.ConnectionHandler {
    @Override public void onOpen() { }

    @Override public void onClose(int code, String reason) { }

    @Override public void onTextMessage(String payload) { }

    @Override public void onRawTextMessage(byte[] payload) { }

    @Override public void onBinaryMessage(byte[] payload) { }
}
