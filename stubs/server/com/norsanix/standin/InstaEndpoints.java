// Stand-in for the platform REST API's ask-a-doubt side (askadoubt, askadoubt/boards, broadcast,
// user/getActiveTutorsList, instalearn/*), with the notifications and pushes it sends (through
// NotificationEndpoints). State in memory, shared by students and teachers: a posted doubt is
// broadcast to the teachers, listed open until one accepts it, then listed as accepted.
// Shapes follow AskDoubtRestInterface, InstaLearnRestInterface, InstaLearnEngine's parsers and
// NotificationEngine.parseNotification.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps doubts, broadcasts and instant-session requests in memory and answers the ask-a-doubt REST
 * requests, registering every handler in the constructor after seeding two boards. Posting a doubt
 * stores it, creates an INITIATED broadcast and pushes it to every teacher account through
 * NotificationEndpoints. Accepting a broadcast locks that broadcast object, so only the first
 * teacher wins and a later accept gets BROADCAST_ALREADY_ACCEPTED; the student and the other
 * teachers are then pushed the acceptance. Lists are sorted newest first and cut by start and
 * limit (size for insta requests). push takes the numeric id from the entity id after its
 * one-letter prefix. requestSession and lastPush are called by tests rather than through REST.
 */
public class InstaEndpoints {

    /** A subject board and the grades it is taught in. */
    public static class Board {
        public final long id;
        public final String name;
        public final List<String> grades;

        public Board(long id, String name, List<String> grades) {
            this.id = id;
            this.name = name;
            this.grades = grades;
        }
    }

    public static class Doubt {
        public String id, doubtText, status, broadcastId;
        public long userId, boardId, creationTime;
        public Long grade, assignedTo;
        public List<String> attachments = new ArrayList<>();
    }

    /** One doubt offered to all teachers: INITIATED until a teacher accepts it (ACCEPTED, acceptedBy). */
    public static class Broadcast {
        public String id, doubtId, status = "INITIATED";
        public long creationTime;
        public Long acceptedBy;
    }

    /** A student's request for an instant session with a teacher (made from the web); INPROGRESS until answered. */
    public static class InstaRequest {
        public String id, subjectName, grade, doubtText, state = "INPROGRESS", note;
        public long fromUserId, toUserId, creationTime;
    }

    public final List<Board> boards = new CopyOnWriteArrayList<>();
    public final Map<String, Doubt> doubts = new ConcurrentHashMap<>();
    public final Map<String, Broadcast> broadcasts = new ConcurrentHashMap<>();
    public final Map<String, InstaRequest> requests = new ConcurrentHashMap<>();
    private final RestStandIn rest;
    private final NotificationEndpoints notifications;

    InstaEndpoints(final RestStandIn rest, NotificationEndpoints notifications) {
        this.rest = rest;
        this.notifications = notifications;
        boards.add(new Board(1, "Physics", list("9", "10", "11", "12")));
        boards.add(new Board(2, "Mathematics", list("8", "9", "10")));

        rest.handle("GET", "askadoubt/boards", call -> {
            JsonArray entries = new JsonArray();
            for (Board board : boards) {
                JsonObject o = new JsonObject();
                o.addProperty("id", board.id);
                o.addProperty("name", board.name);
                o.add("grades", RestStandIn.GSON.toJsonTree(board.grades));
                entries.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", entries);
            return reply;
        });

        rest.handle("POST", "askadoubt", call -> {
            RestStandIn.Account student = call.requireUser();
            String text = call.str("doubtText");
            Board board = board(call.lng("boardId"));
            if (text == null || text.trim().isEmpty() || board == null || call.lng("grade") == null) {
                return RestStandIn.Reply.error(400, "BAD_REQUEST", "doubtText, boardId and grade are required");
            }
            Doubt doubt = new Doubt();
            doubt.id = "d" + rest.ids.incrementAndGet();
            doubt.userId = student.userId;
            doubt.doubtText = text;
            doubt.boardId = board.id;
            doubt.grade = call.lng("grade");
            for (com.google.gson.JsonElement url : call.json().has("attachments")
                    ? call.json().getAsJsonArray("attachments") : new JsonArray()) {
                doubt.attachments.add(url.getAsString());
            }
            doubt.creationTime = System.currentTimeMillis();
            doubts.put(doubt.id, doubt);
            broadcast(doubt);
            return doubtJson(doubt);
        });

        rest.handle("GET", "askadoubt", call -> {
            call.requireUser();
            String userId = call.query("userId");
            List<Doubt> mine = new ArrayList<>();
            for (Doubt doubt : doubts.values()) {
                if (userId == null || Long.parseLong(userId) == doubt.userId) {
                    mine.add(doubt);
                }
            }
            mine.sort((a, b) -> Long.compare(b.creationTime, a.creationTime));
            JsonArray reply = new JsonArray();
            for (Doubt doubt : page(mine, call.query("start"), call.query("limit"))) {
                reply.add(doubtJson(doubt));
            }
            return reply;
        });

        rest.handle("GET", "user/getActiveTutorsList", call -> {
            List<RestStandIn.Account> tutors = new ArrayList<>();
            for (RestStandIn.Account account : rest.accounts.values()) {
                if ("TEACHER".equals(account.role)) {
                    tutors.add(account);
                }
            }
            List<RestStandIn.Account> shown = page(tutors, call.query("start"), call.query("limit"));
            JsonArray users = new JsonArray();
            for (RestStandIn.Account tutor : shown) {
                users.add(tutor.toJson());
            }
            JsonObject reply = new JsonObject();
            reply.add("users", users);
            reply.addProperty("hasNext", start(call.query("start")) + shown.size() < tutors.size());
            return reply;
        });

        rest.handle("GET", "broadcast", call -> {
            RestStandIn.Account teacher = call.requireUser();
            String state = call.query("broadcastStatus");
            List<Broadcast> shown = new ArrayList<>();
            for (Broadcast b : broadcasts.values()) {
                boolean mine = b.acceptedBy != null && b.acceptedBy == teacher.userId;
                if (b.status.equals(state) && ("INITIATED".equals(state) || mine)) {
                    shown.add(b);
                }
            }
            shown.sort((a, b) -> Long.compare(b.creationTime, a.creationTime));
            JsonArray reply = new JsonArray();
            for (Broadcast b : page(shown, call.query("start"), call.query("limit"))) {
                Doubt doubt = doubts.get(b.doubtId);
                JsonObject entity = doubtJson(doubt);
                entity.addProperty("id", doubt.id);
                entity.addProperty("grade", String.valueOf(doubt.grade));
                entity.add("user", rest.accounts.get(doubt.userId).toJson());
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id);
                o.addProperty("status", b.status);
                o.addProperty("creationTime", b.creationTime);
                o.add("entity", entity);
                reply.add(o);
            }
            return reply;
        });

        rest.handle("PUT", "broadcast/updateStatus/{id}", call -> {
            RestStandIn.Account teacher = call.requireUser();
            Broadcast b = broadcasts.get(call.params.get("id"));
            if (b == null) {
                return RestStandIn.Reply.error(404, "BROADCAST_NOT_FOUND", "No such broadcast");
            }
            if (!"ACCEPT".equals(call.query("action"))) {
                return RestStandIn.Reply.error(400, "BAD_REQUEST", "Unknown action " + call.query("action"));
            }
            synchronized (b) {
                if (!"INITIATED".equals(b.status)) {
                    return RestStandIn.Reply.error(409, "BROADCAST_ALREADY_ACCEPTED", "Accepted by another teacher");
                }
                b.status = "ACCEPTED";
                b.acceptedBy = teacher.userId;
            }
            Doubt doubt = doubts.get(b.doubtId);
            doubt.status = "ACCEPTED";
            doubt.assignedTo = teacher.userId;
            JsonObject payload = acceptancePayload(b, doubt, teacher);
            push(doubt.userId, "ASK_A_DOUBT_ACCEPTANCE_STUDENT", doubt.id, "Teacher found",
                    teacher.firstName + " is answering your doubt", payload);
            for (RestStandIn.Account other : rest.accounts.values()) {
                if ("TEACHER".equals(other.role) && other.userId != teacher.userId) {
                    push(other.userId, "ASK_A_DOUBT_ACCEPTANCE_TEACHER", doubt.id, "Doubt taken",
                            teacher.firstName + " accepted a doubt", payload);
                }
            }
            return new JsonObject();
        });

        rest.handle("PUT", "askadoubt/markDoubtSolutionSubmitted/{id}", call -> {
            RestStandIn.Account teacher = call.requireUser();
            Doubt doubt = doubts.get(call.params.get("id"));
            if (doubt == null) {
                return RestStandIn.Reply.error(404, "DOUBT_NOT_FOUND", "No such doubt");
            }
            if (doubt.assignedTo == null || doubt.assignedTo != teacher.userId) {
                return RestStandIn.Reply.error(403, "NOT_ASSIGNED", "Doubt not assigned to this teacher");
            }
            doubt.status = "SOLUTION_SUBMITTED";
            return new JsonObject();
        });

        rest.handle("GET", "instalearn/getInstaRequests", call -> {
            RestStandIn.Account teacher = call.requireUser();
            List<InstaRequest> shown = new ArrayList<>();
            for (InstaRequest r : requests.values()) {
                if (r.toUserId == teacher.userId && (call.query("state") == null || r.state.equals(call.query("state")))) {
                    shown.add(r);
                }
            }
            shown.sort((a, b) -> Long.compare(b.creationTime, a.creationTime));
            JsonArray list = new JsonArray();
            for (InstaRequest r : page(shown, call.query("start"), call.query("size"))) {
                list.add(requestJson(r));
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });

        rest.handle("POST", "instalearn/submitRequest", call -> {
            RestStandIn.Account teacher = call.requireUser();
            InstaRequest r = requests.get(String.valueOf(call.str("id")));
            if (r == null || r.toUserId != teacher.userId) {
                return RestStandIn.Reply.error(404, "REQUEST_NOT_FOUND", "No such request");
            }
            JsonObject data = call.json().getAsJsonObject("data");
            if (data == null || !data.has("state")) {
                return RestStandIn.Reply.error(400, "BAD_REQUEST", "data.state is required");
            }
            r.state = data.get("state").getAsString();
            r.note = data.has("note") && !data.get("note").isJsonNull() ? data.get("note").getAsString() : null;
            return new JsonObject();
        });
    }

    /** A student's instant-session request to a teacher (sent from the web app); pushed to the teacher. */
    public InstaRequest requestSession(RestStandIn.Account student, RestStandIn.Account teacher, String subject,
                                       String grade, String doubtText) {
        InstaRequest r = new InstaRequest();
        r.id = "r" + rest.ids.incrementAndGet();
        r.fromUserId = student.userId;
        r.toUserId = teacher.userId;
        r.subjectName = subject;
        r.grade = grade;
        r.doubtText = doubtText;
        r.creationTime = System.currentTimeMillis();
        requests.put(r.id, r);
        notifications.notify(teacher.userId, "INSTANT_SESSION_REQUEST", rest.ids.incrementAndGet(), "Instant session request",
                student.firstName + " asks for a session", requestJson(r).toString());
        return r;
    }

    /** The last push sent to the user about the notification type (its GCM "type" and "info"), or null. */
    public Map<String, String> lastPush(long userId, String notificationType) {
        Map<String, String> found = null;
        for (Map<String, String> p : notifications.pushes) {
            JsonObject info = new com.google.gson.JsonParser().parse(p.get("info")).getAsJsonObject();
            if (info.get("userId").getAsLong() == userId && notificationType.equals(info.get("type").getAsString())) {
                found = p;
            }
        }
        return found;
    }

    /** Offers the doubt to every teacher: a broadcast, and an ASK_A_DOUBT_BROADCAST push to each. */
    private void broadcast(Doubt doubt) {
        Broadcast b = new Broadcast();
        b.id = "b" + rest.ids.incrementAndGet();
        b.doubtId = doubt.id;
        b.creationTime = doubt.creationTime;
        broadcasts.put(b.id, b);
        doubt.broadcastId = b.id;
        doubt.status = "BROADCASTED";
        RestStandIn.Account student = rest.accounts.get(doubt.userId);
        JsonObject payload = new JsonObject();
        payload.addProperty("broadcastId", b.id);
        payload.addProperty("doubtId", doubt.id);
        payload.addProperty("studentId", doubt.userId);
        payload.addProperty("studentName", student.firstName);
        payload.addProperty("grade", doubt.grade);
        payload.addProperty("subject", board(doubt.boardId).name);
        for (RestStandIn.Account account : rest.accounts.values()) {
            if ("TEACHER".equals(account.role)) {
                push(account.userId, "ASK_A_DOUBT_BROADCAST", doubt.id, "New doubt",
                        student.firstName + " asked a doubt in " + board(doubt.boardId).name, payload);
            }
        }
    }

    private void push(long userId, String type, String entity, String header, String description, JsonObject payload) {
        notifications.notify(userId, type, Long.parseLong(entity.substring(1)), header, description, payload.toString());
    }

    private JsonObject acceptancePayload(Broadcast b, Doubt doubt, RestStandIn.Account teacher) {
        JsonObject payload = new JsonObject();
        payload.addProperty("broadcastId", b.id);
        payload.addProperty("doubtId", doubt.id);
        payload.addProperty("studentId", doubt.userId);
        payload.addProperty("studentName", rest.accounts.get(doubt.userId).firstName);
        payload.addProperty("teacherId", teacher.userId);
        payload.addProperty("teacherFirstName", teacher.firstName);
        payload.addProperty("teacherLastName", teacher.lastName);
        payload.addProperty("teacherProfilePic", teacher.profilePicUrl);
        payload.addProperty("grade", doubt.grade);
        payload.addProperty("subject", board(doubt.boardId).name);
        return payload;
    }

    private JsonObject doubtJson(Doubt doubt) {
        Board board = board(doubt.boardId);
        JsonObject subject = new JsonObject();
        subject.addProperty("id", board.id);
        subject.addProperty("name", board.name);
        JsonObject o = new JsonObject();
        o.addProperty("id", doubt.id);
        o.addProperty("doubtText", doubt.doubtText);
        o.addProperty("grade", doubt.grade);
        o.addProperty("status", doubt.status);
        o.add("attachments", RestStandIn.GSON.toJsonTree(doubt.attachments));
        o.add("subject", subject);
        o.addProperty("creationTime", doubt.creationTime);
        if (doubt.assignedTo != null) {
            o.add("assignedToUser", rest.accounts.get(doubt.assignedTo).toJson());
        }
        return o;
    }

    private JsonObject requestJson(InstaRequest r) {
        RestStandIn.Account student = rest.accounts.get(r.fromUserId);
        JsonObject from = new JsonObject();
        from.addProperty("userId", student.userId);
        from.addProperty("fullName", student.firstName + " " + student.lastName);
        JsonObject data = new JsonObject();
        data.addProperty("grade", r.grade);
        data.addProperty("state", r.state);
        if (r.doubtText != null) {
            data.addProperty("doubtText", r.doubtText);
        }
        if (r.note != null) {
            data.addProperty("note", r.note);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("creationTime", r.creationTime);
        o.addProperty("subjectName", r.subjectName);
        o.add("fromUser", from);
        o.add("data", data);
        return o;
    }

    private Board board(Long id) {
        for (Board board : boards) {
            if (id != null && board.id == id) {
                return board;
            }
        }
        return null;
    }

    private static int start(String start) {
        return start == null ? 0 : Integer.parseInt(start);
    }

    private static <T> List<T> page(List<T> all, String start, String limit) {
        int from = Math.min(start(start), all.size());
        int to = limit == null ? all.size() : Math.min(all.size(), from + Integer.parseInt(limit));
        return new ArrayList<>(all.subList(from, to));
    }

    private static List<String> list(String... values) {
        List<String> list = new ArrayList<>();
        for (String v : values) {
            list.add(v);
        }
        return list;
    }
}
