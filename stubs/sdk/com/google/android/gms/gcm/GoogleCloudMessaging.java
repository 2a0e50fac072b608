// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served):
// registration with the local push stand-in. The registration id is the system property
// "gcm.registration.id" when set, else an id generated once per install and kept in the app's
// preferences; the stand-in server addresses pushes to this id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging(context);
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No senderIds");
        String fixed = System.getProperty("gcm.registration.id");
        if (fixed != null && !fixed.isEmpty()) return fixed;
        SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = "gcm-" + UUID.randomUUID();
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** As GCM: null unless the intent is a GCM RECEIVE; else its "message_type" extra, default a message. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
