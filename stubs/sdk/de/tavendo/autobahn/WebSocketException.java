// Stand-in for de.tavendo.autobahn.WebSocketException (Autobahn|Android, not served).
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) { super(message); }

    public WebSocketException(String message, Throwable cause) { super(message, cause); }
}
