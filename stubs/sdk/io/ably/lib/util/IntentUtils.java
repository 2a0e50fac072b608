// Stand-in for io.ably.lib.util.IntentUtils (Ably client for Android; no served version has the Android push API the
// code calls): a small client that relays through the local realtime relay (stubs/server
// com.norsanix.standin.AblyRelay) over WebSocket.
package io.ably.lib.util;

import android.content.Intent;

import io.ably.lib.types.ErrorInfo;

public class IntentUtils {
    /** The error a push broadcast carries, or null when it reports success. */
    public static ErrorInfo getErrorInfo(Intent intent) {
        if (!intent.getBooleanExtra("hasError", false)) return null;
        return new ErrorInfo(intent.getStringExtra("error.message"), intent.getIntExtra("error.statusCode", 0),
                intent.getIntExtra("error.code", 0));
    }

    public static void addErrorInfo(Intent intent, ErrorInfo error) {
        intent.putExtra("hasError", error != null);
        if (error != null) {
            intent.putExtra("error.message", error.message);
            intent.putExtra("error.statusCode", error.statusCode);
            intent.putExtra("error.code", error.code);
        }
    }
}
