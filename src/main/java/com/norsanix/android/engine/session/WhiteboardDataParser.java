/*
 * Converts whiteboard JSON records into engine objects and session JSON into SessionData.
 * parseEngineData fills a caller-supplied WbEngineData: board actions read a board index and
 * sequence, and every other action is treated as a shape whose type code picks one of four field
 * readers. A rejected record yields null, while a missing required key throws JSONException to the
 * caller. parseSessionData builds data only for sessions in a live state and records the first
 * attendee whose role differs from the caller's.
 */
package com.norsanix.android.engine.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.interfaces.engine.session.SessionData;
import com.norsanix.interfaces.engine.session.WbComponentEngineData;
import com.norsanix.interfaces.engine.session.WbEngineData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardDataParser {

    private static final String logTag = WhiteboardDataParser.class.getSimpleName();

    /**
     * Mutates and returns the same engineData it is given, so callers must pass a fresh object per
     * record. Its action type must already be set, because it decides the branch.
     */
    public WbEngineData parseEngineData(WbEngineData engineData, JSONObject record) throws JSONException {
        WbComponentEngineData componentData = new WbComponentEngineData();
        // Every record, board or shape, needs _ts; without it the call throws before any branch
        // runs.
        componentData.setRelativeTime(record.getLong("_ts"));
        if (WhiteboardConstants.ActionType.CREATEBOARD.equals(engineData.getActionType())
                || WhiteboardConstants.ActionType.CHANGEBOARD.equals(engineData.getActionType())
                || WhiteboardConstants.ActionType.MOVEBOARD.equals(engineData.getActionType())
                || WhiteboardConstants.ActionType.DELETEBOARD.equals(engineData.getActionType())
                || WhiteboardConstants.ActionType.REMOVEALL.equals(engineData.getActionType())) {
            // REMOVEALL reads only the board index, while the other board actions also require bs.
            componentData.setBoardIndex(record.getInt("bi"));
            if (!WhiteboardConstants.ActionType.REMOVEALL.equals(engineData.getActionType())) {
                componentData.setBoardSequence(record.getInt("bs"));
                // A board sequence of -1 or 0 rejects the record: null is returned and the
                // component data is never attached.
                if (componentData.getBoardSequence() == -1 || componentData.getBoardSequence() == 0) {
                    return null;
                }
            }
            engineData.setComponentData(componentData);
        } else {
            try {
                // A type code outside ShapeType is logged and rejected with null, whereas a
                // missing t key throws.
                componentData.setShapeType(WhiteboardConstants.ShapeType.valueOf(record.getString("t")));
            } catch (IllegalArgumentException ex) {
                Log.w(logTag, "unsupported shape type: " + ex.getMessage());
                return null;
            }

            // A ShapeType with no case here keeps only its type and _ts time, and is still
            // returned.
            switch (componentData.getShapeType()) {

                case DRAW:
                case ERASER: {
                    parseDrawShape(componentData, record);
                    break;
                }

                case ARC:
                case LINE:
                case TRIANGLE:
                case RIGHTTRIANGLE:
                case ELLIPSE:
                case RECT: {
                    parseGeometricShape(componentData, record);
                    break;
                }

                case TEXT: {
                    parseTextShape(componentData, record);
                    break;
                }

                case IMAGE: {
                    parseImageShape(componentData, record);
                    break;
                }

            }
            engineData.setComponentData(componentData);
        }
        return engineData;
    }

    /**
     * Images read their position from the st and en strings plus si and src, and take no color or
     * size.
     */
    private void parseImageShape(WbComponentEngineData componentData, JSONObject shapeData) throws JSONException {
        componentData.setId(shapeData.getString("id"));
        componentData.setBoardIndex(shapeData.getInt("bi"));
        componentData.setBoardHeight(shapeData.getInt("bh"));
        componentData.setBoardWidth(shapeData.getInt("bw"));
        componentData.setStartPoint(shapeData.getString("st"));
        componentData.setEndPoint(shapeData.getString("en"));
        componentData.setServerId(shapeData.getString("si"));
        componentData.setImageUrl(shapeData.getString("src"));
    }

    /**
     * Text shapes read the same fields as geometric shapes plus the text in tx.
     */
    private void parseTextShape(WbComponentEngineData componentData, JSONObject shapeData) throws JSONException {
        componentData.setColor(shapeData.getString("c"));
        componentData.setSize(shapeData.getInt("s"));
        componentData.setId(shapeData.getString("id"));
        componentData.setBoardIndex(shapeData.getInt("bi"));
        componentData.setBoardHeight(shapeData.getInt("bh"));
        componentData.setBoardWidth(shapeData.getInt("bw"));
        componentData.setStartPoint(shapeData.getString("st"));
        componentData.setEndPoint(shapeData.getString("en"));
        componentData.setText(shapeData.getString("tx"));
    }

    private void parseGeometricShape(WbComponentEngineData componentData, JSONObject shapeData) throws JSONException {
        componentData.setColor(shapeData.getString("c"));
        componentData.setSize(shapeData.getInt("s"));
        componentData.setId(shapeData.getString("id"));
        componentData.setBoardIndex(shapeData.getInt("bi"));
        componentData.setBoardHeight(shapeData.getInt("bh"));
        componentData.setBoardWidth(shapeData.getInt("bw"));
        componentData.setStartPoint(shapeData.getString("st"));
        componentData.setEndPoint(shapeData.getString("en"));
    }

    /**
     * Draw and eraser strokes keep their points as the raw p string and read tm as time to draw,
     * instead of st and en points.
     */
    private void parseDrawShape(WbComponentEngineData componentData, JSONObject shapeData) throws JSONException {
        componentData.setColor(shapeData.getString("c"));
        componentData.setSize(shapeData.getInt("s"));
        componentData.setTimeToDraw(shapeData.getLong("tm"));
        componentData.setId(shapeData.getString("id"));
        componentData.setBoardIndex(shapeData.getInt("bi"));
        componentData.setBoardHeight(shapeData.getInt("bh"));
        componentData.setBoardWidth(shapeData.getInt("bw"));
        componentData.setCoordinates(shapeData.getString("p"));
    }

    /**
     * Returns null for an unknown displayState and for CANCELED, EXPIRED or ENDED sessions. A
     * missing required key throws JSONException.
     */
    public SessionData parseSessionData(JSONObject result, String myRole) throws JSONException {
        SessionData sessionData = new SessionData();
        sessionData.setSessionId(result.getLong("id"));
        sessionData.setSubject(result.getString("subject"));
        sessionData.setStartTime(result.getLong("startTime"));
        sessionData.setEndTime(result.getLong("endTime"));
        // Creation time is always set to zero here rather than read from the JSON.
        sessionData.setCreationTime(0L);

        String state = result.getString("displayState");
        WhiteboardConstants.SessionState sessionState;
        try {
            sessionState = WhiteboardConstants.SessionState.valueOf(state);
        } catch (IllegalArgumentException ex) {
            Log.w(logTag, "unknown state: " + ex.getMessage());
            return null;
        }
        if (WhiteboardConstants.SessionState.CANCELED.equals(sessionState)
                || WhiteboardConstants.SessionState.EXPIRED.equals(sessionState)
                || WhiteboardConstants.SessionState.ENDED.equals(sessionState)) {
            return null;
        }

        sessionData.setSessionState(sessionState);
        sessionData.setSessionExpirationTime(result.getLong("sessionExpireTime"));
        // Only ACTIVE, PAUSED and STARTED sessions must carry startedAt; other states leave it
        // unset.
        switch (sessionState) {
            case ACTIVE:
            case PAUSED:
            case STARTED: {
                sessionData.setStartedAt(result.getLong("startedAt"));
                break;
            }
        }

        // title, topic and scheduledBy are optional, but a missing one stops this block at that
        // point, so a missing title also skips topic and scheduledBy. isNull is true for an absent
        // key as well, so a missing topic alone does not stop the block.
        try {
            sessionData.setTitle(result.getString("title"));
            if (!result.isNull("topic")) {
                sessionData.setTopic(result.getString("topic"));
            }
            sessionData.setScheduledBy(result.getLong("scheduledBy"));
        } catch (JSONException ex) {
            Log.d(logTag, ex.getMessage());
        }

        // Attendees whose role matches myRole are skipped, and the loop stops at the first other
        // one, so only one participant is recorded. If no role differs, the participant fields
        // stay unset. myRole must be non-null, or equals throws.
        JSONArray attendees = result.getJSONArray("attendees");
        for (int e = 0; e < attendees.length(); e += 1) {
            JSONObject attendee = attendees.getJSONObject(e);
            String role = attendee.getString("role");
            if (myRole.equals(role)) {
                continue;
            }
            sessionData.setParticipantId(attendee.getLong("userId"));
            sessionData.setParticipantName(attendee.getString("fullName"));
            sessionData.setParticipantRole(role);
            // For a TEACHER caller, the other attendee's contactNumber is read only when present.
            // Any other caller gets primaryCallingNumberForTeacher and extensionNumber joined by a
            // comma, so 100 and 7 give 100,7, and both of those keys are required.
            if ("TEACHER".equals(myRole)) {
                if(attendee.has("contactNumber")){
                    sessionData.setParticipantContactNumber(attendee.getString("contactNumber"));
                }
            } else {
                sessionData.setParticipantContactNumber(
                        attendee.getString("primaryCallingNumberForTeacher")
                                + "," + attendee.getString("extensionNumber")
                );
            }
            // A missing profile picture URL is logged and otherwise ignored.
            try {
                sessionData.setParticipantProfilePicUrl(attendee.getString("profilePicUrl"));
            }catch (JSONException ex){
                Log.d(logTag, ex.getMessage());
            }
            break;
        }
        return sessionData;
    }

}
