// Stand-in for io.ably.lib.push.Push (Ably client for Android; no served version has the Android
// push API the code calls): registers this device's push token with the local realtime relay
// (stubs/server com.norsanix.standin.AblyRelay); activation and deactivation report through the
// local broadcasts io.ably.broadcast.PUSH_ACTIVATE / PUSH_DEACTIVATE, as Ably's do.
package io.ably.lib.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.RegistrationToken;
import io.ably.lib.util.IntentUtils;

public class Push {
    private final AblyRealtime ably;
    private volatile RegistrationToken token;
    private volatile boolean activating;
    private volatile Context context;

    public Push(AblyRealtime ably) { this.ably = ably; }

    public void onNewRegistrationToken(Context context, RegistrationToken.Type type, String token) {
        this.token = token == null ? null : new RegistrationToken(type, token);
        if (activating && token != null) activate(context);
    }

    /** Registers the device once a token is known; then broadcasts PUSH_ACTIVATE (with the error, if any). */
    public void activate(Context context) {
        this.context = context.getApplicationContext();
        activating = true;
        if (token == null) return;
        activating = false;
        JsonObject f = PushChannel.frame("push_register", deviceId(ably));
        f.addProperty("tokenType", token.type.name());
        f.addProperty("token", token.token);
        send(f, "io.ably.broadcast.PUSH_ACTIVATE");
    }

    public void deactivate(Context context) {
        this.context = context.getApplicationContext();
        activating = false;
        send(PushChannel.frame("push_deregister", deviceId(ably)), "io.ably.broadcast.PUSH_DEACTIVATE");
    }

    private void send(JsonObject frame, final String action) {
        CompletionListener result = new CompletionListener() {
            @Override public void onSuccess() { broadcast(action, null); }

            @Override public void onError(ErrorInfo reason) { broadcast(action, reason); }
        };
        try {
            PushChannel.send(ably, frame, result);
        } catch (AblyException e) {
            broadcast(action, e.errorInfo);
        }
    }

    private void broadcast(String action, ErrorInfo error) {
        Intent intent = new Intent(action);
        IntentUtils.addErrorInfo(intent, error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** This install's device id at the relay: derived from the client id, which names the device. */
    static String deviceId(AblyRealtime ably) { return "device:" + ably.options.clientId; }
}
