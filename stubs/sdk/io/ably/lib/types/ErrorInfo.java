// Stand-in for io.ably.lib.types.ErrorInfo (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.types;

public class ErrorInfo {
    public String message;
    public int statusCode;
    public int code;

    public ErrorInfo(String message, int statusCode, int code) {
        this.message = message;
        this.statusCode = statusCode;
        this.code = code;
    }

    @Override
    public String toString() {
        return "{ErrorInfo message=" + message + " code=" + code + " statusCode=" + statusCode + "}";
    }
}
