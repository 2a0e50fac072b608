// Stand-in for the platform REST API's notification centre (notification-centre/notification/getNotifications,
// setMarkSeen) and for the push it sends: notifications are kept per user in memory; a seen one stays seen and
// is no longer listed. A push is the GCM message (extras "type" and "info") the app's GcmNotificationReceiver gets.
// Shapes follow NotificationRestInterface, NotificationEngine.parseNotification and NotificationTranslation.handleGcmIntent.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationEndpoints {

    /** Notifications by userId, oldest first: {id, type, subType?, entityId, creationTime, isSeen, header, description, info?}. */
    public final Map<Long, List<JsonObject>> byUser = new ConcurrentHashMap<>();
    /** Pushes sent, oldest first: {"type": NOTIFICATION, "info": JSON text}; each goes to the user's registration ids. */
    public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();
    private final RestStandIn rest;

    NotificationEndpoints(final RestStandIn rest) {
        this.rest = rest;
        rest.handle("GET", "notification-centre/notification/getNotifications", call -> {
            RestStandIn.Account account = call.requireUser();
            List<JsonObject> unseen = new ArrayList<>();
            for (JsonObject n : of(account.userId)) {
                if (!n.get("isSeen").getAsBoolean()) {
                    unseen.add(n);
                }
            }
            int start = call.query("start") == null ? 0 : Integer.parseInt(call.query("start"));
            int limit = call.query("limit") == null ? unseen.size() : Integer.parseInt(call.query("limit"));
            JsonArray list = new JsonArray();
            // newest first
            for (int i = unseen.size() - 1 - start; i >= 0 && list.size() < limit; i--) {
                list.add(unseen.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("notifications", list);
            return reply;
        });
        rest.handle("POST", "notification-centre/notification/setMarkSeen", call -> {
            RestStandIn.Account account = call.requireUser();
            String id = call.str("notificationId");
            boolean marked = false;
            for (JsonObject n : of(account.userId)) {
                if (n.get("id").getAsString().equals(id)) {
                    n.addProperty("isSeen", true);
                    marked = true;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("isMarked", marked);
            reply.addProperty("notificationId", id);
            return reply;
        });
    }

    private List<JsonObject> of(long userId) {
        return byUser.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
    }

    /** Adds a notification for the user (info may be null) and pushes it; returns it. */
    public JsonObject notify(long userId, String type, long entityId, String header, String description, String info) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(rest.ids.incrementAndGet()));
        n.addProperty("type", type);
        n.addProperty("entityId", entityId);
        n.addProperty("creationTime", System.currentTimeMillis());
        n.addProperty("isSeen", false);
        n.addProperty("header", header);
        n.addProperty("description", description);
        if (info != null) {
            n.addProperty("info", info);
        }
        of(userId).add(n);
        JsonObject pushed = new com.google.gson.JsonParser().parse(n.toString()).getAsJsonObject();
        pushed.addProperty("userId", userId);
        push(userId, "NOTIFICATION", pushed);
        return n;
    }

    /** Sends a GCM message with the type and info the app reads to each registration id of the user. */
    private void push(long userId, String type, JsonObject info) {
        Map<String, String> message = new ConcurrentHashMap<>();
        message.put("type", type);
        message.put("info", info.toString());
        pushes.add(message);
        for (String regId : rest.start.pushRegistrations.getOrDefault(userId, new ConcurrentHashMap<>()).keySet()) {
            GcmStandIn.send(regId, message);
        }
    }
}
