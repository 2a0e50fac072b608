// Stand-in for the platform REST API: the tests and notes endpoints (lms/getContents, cmds/test/*,
// uploadFile/cmds/answerUpload), with contents shared by teachers, attempts and evaluations in memory.
// Shapes follow ContentRestInterface, ContentEngine's parsers, ContentEvent and AttemptDetail.
// A student's content is SHARED until an attempt is submitted (ATTEMPTED), then EVALUATED once the
// teacher evaluates it; a shared one past its expiry time is EXPIRED.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ContentEndpoints {

    public static final String ANSWER_BUCKET = "answers";

    public static class Question {
        public String id, text, type = "TEXT", category = "DEFAULT_CATEGORY_NAME";
        public float positive = 1, negative;
        /** Option texts; their labels are A, B, C... */
        public List<String> options = new ArrayList<>();
        /** Correct labels (objective questions). */
        public List<String> correct = new ArrayList<>();
    }

    public static class Content {
        public String id, title, contentType = "TEST", lmsType = "CMDS", contentInfoType = "SUBJECTIVE", testType,
                courseName = "Course", subject = "Maths", contentLink, studentActionLink, teacherActionLink, teacherFullName;
        public long teacherId, creationTime = System.currentTimeMillis(), expiryTime;
        /** Duration in ms (null: none). */
        public Long duration = 3600000L;
        public final List<Question> questions = new ArrayList<>();
        public final Set<Long> students = new CopyOnWriteArraySet<>();
    }

    public static class Attempt {
        public String id, contentId;
        public long studentId, creationTime, startTime;
        public Long endedAt, evaluatedTime, viewedTime;
        public String testEndType, remarks;
        public final Map<String, List<String>> answers = new LinkedHashMap<>();
        public final Map<String, Float> marks = new LinkedHashMap<>();
        public final Map<String, String> questionRemarks = new LinkedHashMap<>();
        public final Map<String, String> questionStates = new LinkedHashMap<>();
        /** keyName -> evaluatedKeyName (null until the teacher annotates), in image order. */
        public final Map<String, String> images = new LinkedHashMap<>();
    }

    public final Map<String, Content> contents = new ConcurrentHashMap<>();
    public final Map<String, Attempt> attempts = new ConcurrentHashMap<>();
    /** Upload keys handed out by answerUpload: keyName -> fileName. */
    public final Map<String, String> uploadKeys = new ConcurrentHashMap<>();
    public final List<JsonObject> submissions = new CopyOnWriteArrayList<>();
    /** The next n submitAttempt calls fail with 500 (server trouble), as storage.failUploads does for uploads. */
    public final java.util.concurrent.atomic.AtomicInteger failSubmits = new java.util.concurrent.atomic.AtomicInteger();
    private final RestStandIn rest;
    private final StorageStandIn storage;

    /** A teacher shares a content with students; returns it for the caller to fill in (questions...). */
    public Content share(RestStandIn.Account teacher, String title, String contentType, RestStandIn.Account... students) {
        Content c = new Content();
        c.id = "c" + rest.ids.incrementAndGet();
        c.title = title;
        c.contentType = contentType;
        c.teacherId = teacher.userId;
        c.teacherFullName = teacher.firstName + " " + teacher.lastName;
        c.contentLink = rest.baseUrl() + "lms/paper/" + c.id;
        c.studentActionLink = rest.baseUrl() + "lms/view/" + c.id;
        c.teacherActionLink = c.studentActionLink;
        c.expiryTime = System.currentTimeMillis() + 7 * 24 * 3600000L;
        for (RestStandIn.Account s : students) {
            c.students.add(s.userId);
        }
        contents.put(c.id, c);
        return c;
    }

    public Question addQuestion(Content c, String text, String type, String... options) {
        Question q = new Question();
        q.id = c.id + "q" + (c.questions.size() + 1);
        q.text = text;
        q.type = type;
        Collections.addAll(q.options, options);
        c.questions.add(q);
        return q;
    }

    /** A student's attempt that was started and submitted earlier (the server's prior state). */
    public Attempt attempted(Content c, RestStandIn.Account student) {
        Attempt a = new Attempt();
        a.id = "a" + rest.ids.incrementAndGet();
        a.contentId = c.id;
        a.studentId = student.userId;
        a.creationTime = a.startTime = System.currentTimeMillis() - 600000;
        a.endedAt = System.currentTimeMillis() - 60000;
        attempts.put(a.id, a);
        return a;
    }

    public Attempt attemptOf(String contentId, long studentId) {
        for (Attempt a : attempts.values()) {
            if (a.contentId.equals(contentId) && a.studentId == studentId) {
                return a;
            }
        }
        return null;
    }

    public String state(Content c, long studentId) {
        Attempt a = attemptOf(c.id, studentId);
        if (a != null && a.evaluatedTime != null) {
            return "EVALUATED";
        }
        if (a != null && a.endedAt != null) {
            return "ATTEMPTED";
        }
        return c.expiryTime > 0 && c.expiryTime < System.currentTimeMillis() ? "EXPIRED" : "SHARED";
    }

    ContentEndpoints(final RestStandIn rest, final StorageStandIn storage) {
        this.rest = rest;
        this.storage = storage;

        rest.handle("GET", "lms/getContents", call -> {
            RestStandIn.Account user = call.requireUser();
            boolean teacher = "TEACHER".equals(user.role);
            List<String> states = call.url.queryParameterValues("contentState");
            List<String> types = call.url.queryParameterValues("contentType");
            String lmsType = call.query("lmsType");
            List<JsonObject> items = new ArrayList<>();
            List<Content> sorted = new ArrayList<>(contents.values());
            final boolean byDeadline = "deadLine".equals(call.query("sortParam"));
            sorted.sort((a, b) -> byDeadline ? Long.compare(a.expiryTime, b.expiryTime) : Long.compare(b.creationTime, a.creationTime));
            for (Content c : sorted) {
                if ((teacher && c.teacherId != user.userId) || (lmsType != null && !lmsType.equals(c.lmsType))
                        || (!types.isEmpty() && !types.contains(c.contentType))) {
                    continue;
                }
                for (Long studentId : c.students) {
                    String state = state(c, studentId);
                    if ((teacher || studentId == user.userId) && (states.isEmpty() || states.contains(state))) {
                        items.add(item(c, studentId, state));
                    }
                }
            }
            int start = call.query("start") == null ? 0 : Integer.parseInt(call.query("start"));
            // The app's end index is inclusive.
            int end = call.query("end") == null ? items.size() : Integer.parseInt(call.query("end")) + 1;
            JsonArray list = new JsonArray();
            for (JsonObject o : items.subList(Math.min(start, items.size()), Math.min(Math.max(start, end), items.size()))) {
                list.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });

        rest.handle("POST", "cmds/test/startAttempt", call -> {
            RestStandIn.Account user = call.requireUser();
            Content c = contents.get(call.str("contentInfoId"));
            if (c == null || !c.students.contains(user.userId)) {
                throw new RestStandIn.Failure(404, "NOT_FOUND", "No such test");
            }
            Attempt a = attemptOf(c.id, user.userId);
            if ((a != null && a.endedAt != null) || "EXPIRED".equals(state(c, user.userId))) {
                throw new RestStandIn.Failure(400, "CMDS_TEST_ENDED", "The test has ended");
            }
            if (a == null) {
                a = new Attempt();
                a.id = "a" + rest.ids.incrementAndGet();
                a.contentId = c.id;
                a.studentId = user.userId;
                a.creationTime = a.startTime = System.currentTimeMillis();
                attempts.put(a.id, a);
            }
            return detail(c, a);
        });

        rest.handle("GET", "cmds/test/getAttemptDetails", call -> {
            RestStandIn.Account user = call.requireUser();
            Attempt a = attempts.get(String.valueOf(call.query("attemptId")));
            Content c = a == null ? null : contents.get(a.contentId);
            if (c == null || (a.studentId != user.userId && c.teacherId != user.userId)) {
                throw new RestStandIn.Failure(404, "NOT_FOUND", "No such attempt");
            }
            return detail(c, a);
        });

        rest.handle("GET", "cmds/test/attemptViewed", call -> {
            call.requireUser();
            Attempt a = attempts.get(String.valueOf(call.query("attemptId")));
            if (a == null) {
                throw new RestStandIn.Failure(404, "NOT_FOUND", "No such attempt");
            }
            a.viewedTime = System.currentTimeMillis();
            return new JsonObject();
        });

        rest.handle("POST", "cmds/test/submitAttempt", call -> {
            RestStandIn.Account user = call.requireUser();
            Attempt a = attempts.get(String.valueOf(call.str("attemptId")));
            if (a == null || a.studentId != user.userId) {
                throw new RestStandIn.Failure(404, "NOT_FOUND", "No such attempt");
            }
            if (a.endedAt != null) {
                throw new RestStandIn.Failure(400, "CMDS_TEST_ENDED", "The test has ended");
            }
            if (failSubmits.getAndDecrement() > 0) {
                throw new RestStandIn.Failure(500, "INTERNAL_ERROR", "Please try again");
            }
            submissions.add(call.json());
            a.endedAt = System.currentTimeMillis();
            a.testEndType = call.str("testEndType");
            JsonObject map = call.json().has("questionAttemptsMap") ? call.json().getAsJsonObject("questionAttemptsMap") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : map.entrySet()) {
                List<String> given = new ArrayList<>();
                JsonElement attempt = e.getValue().getAsJsonObject().get("attempt");
                if (attempt != null && attempt.isJsonArray()) {
                    attempt.getAsJsonArray().forEach(x -> given.add(x.getAsString()));
                }
                a.answers.put(e.getKey(), given);
            }
            if (call.json().has("fileInfos")) {
                for (JsonElement f : call.json().getAsJsonArray("fileInfos")) {
                    a.images.put(f.getAsJsonObject().get("keyName").getAsString(), null);
                }
            }
            return new JsonObject();
        });

        rest.handle("POST", "cmds/test/evaluateTest", call -> {
            RestStandIn.Account user = call.requireUser();
            Attempt a = attempts.get(String.valueOf(call.str("attemptId")));
            Content c = a == null ? null : contents.get(a.contentId);
            if (c == null || c.teacherId != user.userId) {
                throw new RestStandIn.Failure(404, "NOT_FOUND", "No such attempt");
            }
            a.remarks = call.str("attemptRemarks");
            for (JsonElement r : call.json().getAsJsonArray("results")) {
                JsonObject o = r.getAsJsonObject();
                String id = o.get("questionId").getAsString();
                if (o.has("marksGiven") && !o.get("marksGiven").isJsonNull()) {
                    a.marks.put(id, o.get("marksGiven").getAsFloat());
                }
                if (o.has("questionRemarks") && !o.get("questionRemarks").isJsonNull()) {
                    a.questionRemarks.put(id, o.get("questionRemarks").getAsString());
                }
                if (o.has("questionAttemptState") && !o.get("questionAttemptState").isJsonNull()) {
                    a.questionStates.put(id, o.get("questionAttemptState").getAsString());
                }
            }
            if (call.json().has("fileInfos")) {
                for (JsonElement f : call.json().getAsJsonArray("fileInfos")) {
                    JsonObject o = f.getAsJsonObject();
                    if (o.has("evaluatedKeyName") && !o.get("evaluatedKeyName").isJsonNull()) {
                        a.images.put(o.get("keyName").getAsString(), o.get("evaluatedKeyName").getAsString());
                    }
                }
            }
            a.evaluatedTime = System.currentTimeMillis();
            return new JsonObject();
        });

        rest.handle("POST", "uploadFile/cmds/answerUpload", call -> {
            RestStandIn.Account user = call.requireUser();
            JsonObject reply = new JsonObject();
            reply.addProperty("uploadFileSourceId", call.str("uploadFileSourceId"));
            reply.addProperty("uploadFileSourceType", call.str("uploadFileSourceType"));
            reply.addProperty("userId", user.userId);
            JsonArray infos = new JsonArray();
            for (JsonElement f : call.json().getAsJsonArray("fileInfos")) {
                JsonObject in = f.getAsJsonObject();
                String fileName = in.has("fileName") && !in.get("fileName").isJsonNull() ? in.get("fileName").getAsString() : "file";
                String key = call.str("uploadFileSourceId") + "-" + user.userId + "-" + rest.ids.incrementAndGet() + "-" + fileName;
                uploadKeys.put(key, fileName);
                JsonObject out = new JsonObject();
                out.addProperty("fileName", fileName);
                out.addProperty("keyName", key);
                out.add("contentType", in.get("contentType"));
                out.addProperty("uploadUrl", storage.url(ANSWER_BUCKET, key) + "?signature=" + rest.random.nextInt(1 << 30));
                out.addProperty("downloadUrl", storage.url(ANSWER_BUCKET, key));
                infos.add(out);
            }
            reply.add("fileInfos", infos);
            return reply;
        });

        // The question paper and the LMS pages that contentLink / studentActionLink open.
        rest.handle("GET", "lms/paper/{id}", call -> page(contents.get(call.params.get("id"))));
        rest.handle("GET", "lms/view/{id}", call -> page(contents.get(call.params.get("id"))));
    }

    private RestStandIn.Reply page(Content c) {
        if (c == null) {
            return RestStandIn.Reply.error(404, "NOT_FOUND", "No such content");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + c.title + "</h1><ol>");
        for (Question q : c.questions) {
            html.append("<li>").append(q.text).append("</li>");
        }
        return new RestStandIn.Reply(200, html.append("</ol></body></html>").toString()).header("Content-Type", "text/html");
    }

    private JsonObject item(Content c, long studentId, String state) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("creationTime", c.creationTime);
        o.addProperty("lastUpdated", c.creationTime);
        o.addProperty("studentId", studentId);
        RestStandIn.Account student = rest.accounts.get(studentId);
        o.addProperty("studentFullName", student == null ? "" : student.firstName + " " + student.lastName);
        o.addProperty("teacherId", c.teacherId);
        o.addProperty("teacherFullName", c.teacherFullName);
        o.addProperty("contentTitle", c.title);
        o.addProperty("courseName", c.courseName);
        o.addProperty("subject", c.subject);
        o.addProperty("expiryTime", c.expiryTime);
        o.addProperty("contentType", c.contentType);
        o.addProperty("contentState", state);
        o.addProperty("lmsType", c.lmsType);
        o.addProperty("contentLink", c.contentLink);
        o.addProperty("studentActionLink", c.studentActionLink);
        o.addProperty("teacherActionLink", c.teacherActionLink);
        o.addProperty("contentInfoType", c.contentInfoType);
        if (c.testType != null) {
            o.addProperty("testType", c.testType);
        }
        if ("CMDS".equals(c.lmsType)) {
            JsonObject meta = new JsonObject();
            if (c.duration != null) {
                meta.addProperty("duration", String.valueOf(c.duration));
            }
            float total = 0;
            for (Question q : c.questions) {
                total += q.positive;
            }
            meta.addProperty("totalMarks", String.valueOf(total));
            meta.addProperty("noOfQuestions", String.valueOf(c.questions.size()));
            JsonArray tried = new JsonArray();
            Attempt a = attemptOf(c.id, studentId);
            if (a != null && a.endedAt != null) {
                JsonObject t = new JsonObject();
                t.addProperty("id", a.id);
                t.addProperty("marksAcheived", String.valueOf(marks(a)));
                t.addProperty("endedAt", a.endedAt);
                if (a.evaluatedTime != null) {
                    t.addProperty("evaluatedTime", a.evaluatedTime);
                }
                tried.add(t);
            }
            meta.add("testAttempts", tried);
            o.add("metadata", meta);
        }
        return o;
    }

    private static float marks(Attempt a) {
        float sum = 0;
        for (Float m : a.marks.values()) {
            sum += m;
        }
        return sum;
    }

    /** AttemptDetail: every question has its resultEntries row (ContentManager looks each one up). */
    private JsonObject detail(Content c, Attempt a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("contentInfoId", c.id);
        o.addProperty("creationTime", a.creationTime);
        o.addProperty("startTime", a.startTime);
        float total = 0;
        for (Question q : c.questions) {
            total += q.positive;
        }
        o.addProperty("totalMarks", total);
        o.addProperty("marksAcheived", marks(a));
        o.addProperty("timeTakenByStudent", a.endedAt == null ? 0 : a.endedAt - a.startTime);
        o.addProperty("attemptRemarks", a.remarks);
        if (a.evaluatedTime != null) {
            o.addProperty("attemptState", "EVALUATE_COMPLETE");
            o.addProperty("evaluatedTime", a.evaluatedTime);
        }
        JsonArray results = new JsonArray();
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        int index = 1;
        for (Question q : c.questions) {
            List<String> given = a.answers.get(q.id);
            JsonObject r = new JsonObject();
            r.addProperty("questionId", q.id);
            if (a.marks.containsKey(q.id)) {
                r.addProperty("marksGiven", a.marks.get(q.id));
            }
            String state = a.questionStates.get(q.id);
            boolean objective = "SCQ".equals(q.type) || "MCQ".equals(q.type);
            // a submitted subjective test is answered on its sheets: every question waits for marks
            boolean answered = given != null && !given.isEmpty() || !objective && a.endedAt != null;
            r.addProperty("questionAttemptState", state != null ? state : answered ? "NOT_EVALUATED" : "NOT_ATTEMPTED");
            r.addProperty("questionRemarks", a.questionRemarks.get(q.id));
            r.addProperty("correctness", !objective || a.endedAt == null ? "UNKNOWN"
                    : given != null && given.equals(q.correct) ? "CORRECT" : "INCORRECT");
            r.add("correctAnswer", a.endedAt == null ? new JsonArray() : RestStandIn.GSON.toJsonTree(q.correct));
            results.add(r);

            JsonObject question = new JsonObject();
            question.addProperty("questionId", q.id);
            question.addProperty("questionText", q.text);
            question.addProperty("questionType", q.type);
            JsonObject marks = new JsonObject();
            marks.addProperty("positive", q.positive);
            marks.addProperty("negative", q.negative);
            question.add("marks", marks);
            question.addProperty("questionIndex", index++);
            JsonArray options = new JsonArray();
            for (int i = 0; i < q.options.size(); i++) {
                JsonObject opt = new JsonObject();
                opt.addProperty("index", String.valueOf(i + 1));
                opt.addProperty("label", String.valueOf((char) ('A' + i)));
                opt.addProperty("text", q.options.get(i));
                options.add(opt);
            }
            question.add("options", options);
            question.add("answerGiven", RestStandIn.GSON.toJsonTree(given == null ? new ArrayList<String>() : given));
            byCategory.computeIfAbsent(q.category, k -> new JsonArray()).add(question);
        }
        o.add("resultEntries", results);
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject cat = new JsonObject();
            cat.addProperty("category", e.getKey());
            cat.add("questions", e.getValue());
            categories.add(cat);
        }
        o.add("categories", categories);
        JsonArray images = new JsonArray();
        int imageIndex = 1;
        for (Map.Entry<String, String> e : a.images.entrySet()) {
            JsonObject img = new JsonObject();
            img.addProperty("keyName", e.getKey());
            img.addProperty("fileName", uploadKeys.getOrDefault(e.getKey(), e.getKey()));
            img.addProperty("publicUrl", storage.url(ANSWER_BUCKET, e.getKey()));
            if (e.getValue() != null) {
                img.addProperty("evaluatedKeyName", e.getValue());
                img.addProperty("evaluatedFileName", uploadKeys.getOrDefault(e.getValue(), e.getValue()));
                img.addProperty("evaluatedPublicUrl", storage.url(ANSWER_BUCKET, e.getValue()));
            }
            img.addProperty("imageIndex", imageIndex++);
            images.add(img);
        }
        o.add("imageDetails", images);
        return o;
    }
}
