// Stand-in for the platform REST API's live-session endpoints (SessionRestInterface: upcoming and latest
// sessions, wave/getNodeServer, session/end, reviews, tech ratings, the user's phones, session calls, the
// whiteboard image uploads of filemgmt/: init hands out a signed form for the storage stand-in, changeState
// and fetchDownloadUrl follow the file) and for the whiteboard data server's /fetchsessiondata, which is
// served from the same port. Sessions,
// their whiteboard records (written by RtcServer), ratings and phones live in memory.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionEndpoints {

    /** A scheduled session between a student and a teacher. */
    public static class Session {
        public long id, studentId, teacherId, startTime, endTime, startedAt;
        public String subject, title, topic;
        /** SCHEDULED, STARTED (someone joined), ENDED. */
        public volatile String state = "SCHEDULED";
        /** The call service the RTC server announces in JOINED (NORSANIX or CYBEVIK). */
        public String service = "NORSANIX";
        /** Whiteboard records as stored by the RTC server: {type, userId, serverTime, data (JSON text)}. */
        public final List<JsonObject> records = new CopyOnWriteArrayList<>();
        /** The number the student chose for this session (ACTIVE_SESSION_NO). */
        public volatile String activeNumber;
    }

    private final RestStandIn rest;
    public final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    /** Reviews (reviews/addReview) and tech ratings (feedback/giveTechRating) as received. */
    public final List<JsonObject> reviews = new CopyOnWriteArrayList<>(), techRatings = new CopyOnWriteArrayList<>();
    /** Session calls placed (session/connectSessionCall): sessionId -> number called. */
    public final Map<Long, String> sessionCalls = new ConcurrentHashMap<>();
    /** Extra phone numbers by userId (besides the account's own contact number), in the order added. */
    public final Map<Long, List<String>> phones = new ConcurrentHashMap<>();
    /** The number each user marked active for calls. */
    public final Map<Long, String> activePhone = new ConcurrentHashMap<>();
    /** Numbers on the do-not-disturb register, not whitelisted for session calls (CALLS helper). */
    public final java.util.Set<String> dndNumbers = ConcurrentHashMap.newKeySet();
    /** Image uploads (filemgmt/init) by id: name, type, size, bucket, path (the object name), state. */
    public final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();
    /** While set, the whiteboard data server (/fetchsessiondata) answers 503. */
    public volatile boolean dataServerDown;
    /** Where the RTC socket.io server listens (getNodeServer's socketServerPort). */
    volatile int rtcPort = -1;

    public SessionEndpoints(final RestStandIn rest, final StorageStandIn storage) {
        this.rest = rest;

        rest.handle("POST", "filemgmt/init", call -> {
            call.requireUser();
            JsonObject upload = new JsonObject();
            String id = "wb-" + rest.ids.incrementAndGet();
            String path = call.lng("userId") + "/" + id + "/" + call.str("name");
            upload.addProperty("id", id);
            upload.addProperty("name", call.str("name"));
            upload.addProperty("type", call.str("type"));
            upload.addProperty("size", call.lng("size"));
            upload.addProperty("bucket", "whiteboard-images");
            upload.addProperty("path", path);
            upload.addProperty("state", "INITIALIZED");
            JsonObject signature = new JsonObject();
            signature.addProperty("actionUrl", storage.baseUrl() + "whiteboard-images");
            signature.addProperty("success_action_status", 201);
            signature.addProperty("policy", java.util.Base64.getEncoder().encodeToString(
                    ("{\"key\":\"" + path + "\",\"content-type\":\"" + call.str("type") + "\"}").getBytes()));
            // The signature is only the hex String.hashCode of the base64 policy text, whereas a
            // Cloud Storage signed POST form carries an RSA-SHA256 signature of the policy made
            // with the private key of the service account named by googleAccessId, and a real
            // policy document also needs expiration and conditions, which this one leaves out.
            signature.addProperty("signature", Integer.toHexString(signature.get("policy").getAsString().hashCode()));
            signature.addProperty("key", path);
            signature.addProperty("contentType", call.str("type"));
            signature.addProperty("acl", "public-read");
            signature.addProperty("googleAccessId", "uploads@norsanix");
            upload.add("uploadSignature", signature);
            uploads.put(id, upload);
            return upload;
        });

        rest.handle("POST", "filemgmt/changeState", call -> {
            JsonObject upload = uploads.get(call.str("id"));
            if (upload == null) {
                return RestStandIn.Reply.error(400, "FILE_NOT_FOUND", "Unknown upload");
            }
            upload.addProperty("state", call.str("state"));
            return new JsonObject();
        });

        rest.handle("GET", "filemgmt/fetchDownloadUrl", call -> {
            JsonObject upload = uploads.get(call.query("id"));
            String bucket = upload == null ? null : upload.get("bucket").getAsString();
            if (upload == null || storage.get(bucket, upload.get("path").getAsString()) == null) {
                return RestStandIn.Reply.error(404, "FILE_NOT_FOUND", "The file was not uploaded");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("url", storage.url(bucket, upload.get("path").getAsString()));
            return reply;
        });

        rest.handle("GET", "session/getUserScheduledUpcomingSessions", call -> {
            long userId = Long.parseLong(call.query("userId"));
            long after = Long.parseLong(call.query("afterTimeMillis"));
            int start = Integer.parseInt(call.query("start"));
            int limit = Integer.parseInt(call.query("limit"));
            List<Session> mine = new ArrayList<>();
            for (Session s : sessions.values()) {
                if ((s.studentId == userId || s.teacherId == userId) && s.endTime > after && !"ENDED".equals(s.state)) {
                    mine.add(s);
                }
            }
            mine.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            JsonArray page = new JsonArray();
            for (int i = start; i < mine.size() && i < start + limit; i++) {
                page.add(toJson(mine.get(i)));
            }
            JsonObject reply = new JsonObject();
            reply.add("sessionsInfoRes", page);
            reply.addProperty("currentSystemTime", System.currentTimeMillis());
            return reply;
        });

        rest.handle("GET", "session/getUserLatestActiveSession", call -> {
            long userId = Long.parseLong(call.query("userId"));
            Session latest = null;
            for (Session s : sessions.values()) {
                if ((s.studentId == userId || s.teacherId == userId) && !"ENDED".equals(s.state)
                        && s.endTime > System.currentTimeMillis() && (latest == null || s.startTime < latest.startTime)) {
                    latest = s;
                }
            }
            if (latest == null) {
                return RestStandIn.Reply.error(404, "SESSION_NOT_FOUND", "No active session");
            }
            JsonObject reply = new JsonObject();
            reply.add("sessionRes", toJson(latest));
            reply.addProperty("currentSystemTime", System.currentTimeMillis());
            return reply;
        });

        rest.handle("GET", "wave/getNodeServer", call -> {
            Session s = sessions.get(Long.parseLong(call.query("sessionId")));
            if (s == null || "ENDED".equals(s.state) || s.endTime < System.currentTimeMillis()) {
                return RestStandIn.Reply.error(400, "SESSION_NOT_ACTIVE", "The session is not active");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("socketServerIp", "127.0.0.1");
            reply.addProperty("socketServerPort", rtcPort);
            reply.addProperty("dataSourceServerIp", "127.0.0.1");
            reply.addProperty("dataSourceServerPort", Integer.parseInt(rest.baseUrl().replaceAll(".*:(\\d+)/.*", "$1")));
            return reply;
        });

        // the whiteboard data server (absolute path /fetchsessiondata)
        rest.handle("GET", "fetchsessiondata", call -> {
            if (dataServerDown) {
                return RestStandIn.Reply.error(503, "UNAVAILABLE", "The whiteboard data server is down");
            }
            Session s = sessions.get(Long.parseLong(call.query("sessionId")));
            int start = Integer.parseInt(call.query("start"));
            int size = Integer.parseInt(call.query("size"));
            String after = call.query("afterTimeStamp");
            JsonArray result = new JsonArray();
            int index = 0;
            for (JsonObject record : s == null ? new ArrayList<JsonObject>() : s.records) {
                if (after != null && record.get("serverTime").getAsLong() < Long.parseLong(after)) {
                    continue;
                }
                if (index++ >= start && result.size() < size) {
                    result.add(record);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("result", result);
            return reply;
        });

        rest.handle("POST", "session/end", call -> {
            Session s = sessions.get(call.lng("sessionId"));
            if (s == null) {
                return RestStandIn.Reply.error(400, "SESSION_NOT_FOUND", "Unknown session");
            }
            s.state = "ENDED";
            rest.start.feedbackPending.add(s.studentId);
            return new JsonObject();
        });

        rest.handle("POST", "reviews/addReview", call -> {
            call.requireUser();
            reviews.add(call.json());
            return new JsonObject();
        });

        rest.handle("POST", "feedback/giveTechRating", call -> {
            call.requireUser();
            techRatings.add(call.json());
            rest.start.feedbackPending.remove(call.lng("senderId"));
            return new JsonObject();
        });

        rest.handle("GET", "user/getUserProfile", call -> {
            RestStandIn.Account account = rest.accounts.get(Long.parseLong(call.query("userId")));
            if (account == null) {
                return RestStandIn.Reply.error(400, "USER_NOT_FOUND", "Unknown user");
            }
            JsonObject reply = account.toJson();
            JsonArray list = new JsonArray();
            for (String number : numbers(account)) {
                JsonObject phone = new JsonObject();
                phone.addProperty("number", number);
                phone.addProperty("isVerified", number.equals(account.contactNumber) && account.isContactNumberVerified);
                phone.addProperty("isDND", dndNumbers.contains(number));
                phone.addProperty("isWhitelisted", false);
                phone.addProperty("isActiveForCall", number.equals(activePhone.get(account.userId)));
                list.add(phone);
            }
            reply.add("phones", list);
            JsonObject info = new JsonObject();
            info.addProperty("extensionNumber", String.valueOf(account.userId % 10000));
            reply.add("info", info);
            return reply;
        });

        rest.handle("POST", "user/updateAndMarkActivePhoneNumber", call -> {
            RestStandIn.Account account = rest.accounts.get(call.lng("userId"));
            String number = call.str("number");
            if (account == null || number == null || !number.matches("\\d{6,12}")) {
                return RestStandIn.Reply.error(400, "INVALID_NUMBER", "Not a valid phone number");
            }
            if (!numbers(account).contains(number)) {
                phones.computeIfAbsent(account.userId, k -> new CopyOnWriteArrayList<>()).add(number);
            }
            activePhone.put(account.userId, number);
            JsonObject reply = new JsonObject();
            reply.addProperty("number", number);
            reply.addProperty("isDND", false);
            reply.addProperty("isWhitelisted", false);
            reply.addProperty("isVerified", false);
            reply.addProperty("isActiveForCall", true);
            return reply;
        });

        rest.handle("POST", "session/connectSessionCall", call -> {
            Session s = sessions.get(call.lng("sessionId"));
            String number = s == null ? null : s.activeNumber != null ? s.activeNumber : activePhone.get(s.studentId);
            if (number == null) {
                return RestStandIn.Reply.error(400, "NO_ACTIVE_NUMBER", "No number to call");
            }
            RestStandIn.Account student = rest.accounts.get(s.studentId);
            if (!number.equals(student.contactNumber) || !student.isContactNumberVerified) {
                return RestStandIn.Reply.error(400, "STUDENT_NUMBER_NOT_VERIFIED", "The number is not verified");
            }
            if (dndNumbers.contains(number)) {
                return RestStandIn.Reply.error(400, "STUDENT_NUMBER_NOT_WHITELISTED", "The number is on the DND register");
            }
            sessionCalls.put(s.id, number);
            JsonObject reply = new JsonObject();
            reply.addProperty("callSid", "CA" + rest.ids.incrementAndGet());
            return reply;
        });
    }

    /** Schedules a session between the two accounts; returns it. */
    public Session schedule(RestStandIn.Account student, RestStandIn.Account teacher, String subject, long startTime, long endTime) {
        Session s = new Session();
        s.id = rest.ids.incrementAndGet();
        s.studentId = student.userId;
        s.teacherId = teacher.userId;
        s.subject = subject;
        s.title = subject + " class";
        s.startTime = startTime;
        s.endTime = endTime;
        sessions.put(s.id, s);
        return s;
    }

    private List<String> numbers(RestStandIn.Account account) {
        List<String> all = new ArrayList<>();
        if (account.contactNumber != null) {
            all.add(account.contactNumber);
        }
        all.addAll(phones.getOrDefault(account.userId, new ArrayList<>()));
        return all;
    }

    private JsonObject toJson(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("subject", s.subject);
        o.addProperty("title", s.title);
        o.addProperty("topic", s.topic);
        o.addProperty("scheduledBy", s.teacherId);
        o.addProperty("startTime", s.startTime);
        o.addProperty("endTime", s.endTime);
        o.addProperty("displayState", s.state);
        o.addProperty("sessionExpireTime", s.endTime);
        o.addProperty("startedAt", s.startedAt);
        JsonArray attendees = new JsonArray();
        for (long id : new long[]{s.studentId, s.teacherId}) {
            RestStandIn.Account a = rest.accounts.get(id);
            JsonObject at = new JsonObject();
            at.addProperty("userId", id);
            at.addProperty("role", a.role);
            at.addProperty("fullName", a.firstName + " " + a.lastName);
            at.addProperty("contactNumber", a.contactNumber);
            at.addProperty("primaryCallingNumberForTeacher", "1800" + (id % 1000000));
            at.addProperty("extensionNumber", String.valueOf(id % 10000));
            attendees.add(at);
        }
        o.add("attendees", attendees);
        return o;
    }
}
