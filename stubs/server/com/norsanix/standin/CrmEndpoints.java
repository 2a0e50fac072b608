// Stand-in for the platform REST API's call-back requests (teacher leads: requestcallback/getAllStatuses, get,
// updateStatus, updateCallStatus) and user/connectcall, with the leads in memory. Shapes follow CrmRestInterface
// and CrmEngine.parseLead; errors of connectcall are the codes CrmLeadActivity shows.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps teacher call-back leads in memory and answers five REST requests on them, all registered
 * on the RestStandIn in the constructor, with four status codes seeded first. The lead list
 * returns only the teacher's leads, optionally narrowed to the requested statuses, skipping the
 * first start matches and returning at most limit of them. Both updates look a lead up by id and
 * by the caller's user id, and fail with LEAD_NOT_FOUND when either does not match. connectcall
 * records the request body only when both accounts have a non-empty contact number; otherwise it
 * returns an errorCode in the reply. addLead copies the grade from the student's account, so that
 * account must already exist.
 */
public class CrmEndpoints {

    /** Lead status codes by display name. */
    public final Map<String, String> statuses = new LinkedHashMap<>();

    /** A call-back request of a student, assigned to a teacher. */
    public static class Lead {
        public String id;
        public long teacherId, studentId;
        public String message, grade, target, subject, status = "NOT_UPDATED";
        public boolean parent;
        public long creationTime = System.currentTimeMillis();
        public Long lastCallTime;
    }

    public final List<Lead> leads = new CopyOnWriteArrayList<>();
    /** Calls connected by user/connectcall: {studentId, teacherId}. */
    public final List<JsonObject> calls = new CopyOnWriteArrayList<>();

    CrmEndpoints(final RestStandIn rest) {
        statuses.put("Not updated", "NOT_UPDATED");
        statuses.put("Contacted", "CONTACTED");
        statuses.put("Interested", "INTERESTED");
        statuses.put("Not interested", "NOT_INTERESTED");
        rest.handle("GET", "requestcallback/getAllStatuses", call -> {
            call.requireUser();
            JsonObject reply = new JsonObject();
            for (Map.Entry<String, String> s : statuses.entrySet()) {
                reply.addProperty(s.getKey(), s.getValue());
            }
            return reply;
        });
        rest.handle("GET", "requestcallback/get", call -> {
            call.requireUser();
            long teacher = Long.parseLong(call.query("teacherId"));
            List<String> wanted = call.url.queryParameterValues("teacherLeadStatuses");
            int start = Integer.parseInt(call.query("start"));
            int limit = Integer.parseInt(call.query("limit"));
            JsonArray reply = new JsonArray();
            int skipped = 0;
            for (Lead lead : leads) {
                if (lead.teacherId != teacher || (!wanted.isEmpty() && !wanted.contains(lead.status))) {
                    continue;
                }
                if (skipped++ >= start && reply.size() < limit) {
                    reply.add(toJson(rest, lead));
                }
            }
            return reply;
        });
        rest.handle("PUT", "requestcallback/updateStatus", call -> {
            RestStandIn.Account user = call.requireUser();
            Lead lead = find(call.str("id"), user.userId);
            String status = call.str("teacherLeadStatus");
            if (!statuses.containsValue(status)) {
                return RestStandIn.Reply.error(400, "INVALID_STATUS", "Unknown status " + status);
            }
            lead.status = status;
            return new JsonObject();
        });
        rest.handle("PUT", "requestcallback/updateCallStatus", call -> {
            RestStandIn.Account user = call.requireUser();
            find(call.query("id"), user.userId).lastCallTime = System.currentTimeMillis();
            return new JsonObject();
        });
        rest.handle("POST", "user/connectcall", call -> {
            call.requireUser();
            RestStandIn.Account student = rest.accounts.get(call.lng("studentId"));
            RestStandIn.Account teacher = rest.accounts.get(call.lng("teacherId"));
            JsonObject reply = new JsonObject();
            if (teacher == null || teacher.contactNumber == null || teacher.contactNumber.isEmpty()) {
                reply.addProperty("errorCode", "TEACHER_ACTIVE_NUMBER_NOT_FOUND");
            } else if (student == null || student.contactNumber == null || student.contactNumber.isEmpty()) {
                reply.addProperty("errorCode", "STUDENT_ACTIVE_NUMBER_NOT_FOUND");
            } else {
                calls.add(call.json());
            }
            return reply;
        });
    }

    private Lead find(String id, long teacherId) {
        for (Lead lead : leads) {
            if (lead.id.equals(id) && lead.teacherId == teacherId) {
                return lead;
            }
        }
        throw new RestStandIn.Failure(400, "LEAD_NOT_FOUND", "No lead " + id);
    }

    /** A new lead of the student for the teacher. */
    public Lead addLead(RestStandIn rest, long teacherId, long studentId, String subject, String message) {
        Lead lead = new Lead();
        lead.id = String.valueOf(rest.ids.incrementAndGet());
        lead.teacherId = teacherId;
        lead.studentId = studentId;
        lead.subject = subject;
        lead.message = message;
        lead.grade = rest.accounts.get(studentId).grade;
        lead.target = "cbse";
        leads.add(lead);
        return lead;
    }

    private JsonObject toJson(RestStandIn rest, Lead lead) {
        RestStandIn.Account s = rest.accounts.get(lead.studentId);
        JsonObject o = new JsonObject();
        o.addProperty("id", lead.id);
        o.addProperty("message", lead.message);
        o.addProperty("grade", lead.grade);
        o.addProperty("target", lead.target);
        o.addProperty("parent", lead.parent);
        o.addProperty("teacherLeadStatus", lead.status);
        o.addProperty("creationTime", lead.creationTime);
        o.addProperty("currentSystemTime", System.currentTimeMillis());
        for (Map.Entry<String, String> e : statuses.entrySet()) {
            if (e.getValue().equals(lead.status)) {
                o.addProperty("teacherLeadStatusString", e.getKey());
            }
        }
        JsonObject student = new JsonObject();
        student.addProperty("userId", String.valueOf(s.userId));
        student.addProperty("contactNumber", s.contactNumber == null ? "" : s.contactNumber);
        student.addProperty("phoneCode", s.phoneCode == null ? null : s.phoneCode.replace("+", ""));
        student.addProperty("firstName", s.firstName);
        student.addProperty("lastName", s.lastName);
        o.add("student", student);
        JsonObject board = new JsonObject();
        board.addProperty("name", lead.subject);
        o.add("board", board);
        JsonObject colours = new JsonObject();
        colours.addProperty("textColour", "#FFFFFF");
        colours.addProperty("backgroundColour", "NOT_UPDATED".equals(lead.status) ? "#F5A623" : "#4CAF50");
        o.add("teacherLeadStatusColourCoding", colours);
        return o;
    }
}
