// Stand-in for de.tavendo.autobahn.WebSocket (Autobahn|Android, not served): the connection
// interface and its handler.
package de.tavendo.autobahn;

public interface WebSocket {

    interface ConnectionHandler {
        int CLOSE_NORMAL = 1;
        int CLOSE_CANNOT_CONNECT = 2;
        int CLOSE_CONNECTION_LOST = 3;
        int CLOSE_PROTOCOL_ERROR = 4;
        int CLOSE_INTERNAL_ERROR = 5;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler wsHandler, WebSocketOptions options) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
