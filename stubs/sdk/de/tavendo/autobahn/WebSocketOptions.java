// Stand-in for de.tavendo.autobahn.WebSocketOptions (Autobahn|Android, not served).
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int socketConnectTimeout = 6000;

    public void setSocketConnectTimeout(int timeoutMs) {
        if (timeoutMs >= 0) socketConnectTimeout = timeoutMs;
    }

    public int getSocketConnectTimeout() { return socketConnectTimeout; }
}
