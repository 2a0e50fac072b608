/*
 * Runnable that loads a session's whiteboard history page by page and turns each record into
 * WbEngineData through WhiteboardDataParser. Each loop pass posts a looped event, fetches one page
 * synchronously, parses it and posts a success event holding that page's list. Another pass runs
 * only when the page held exactly pageSize raw records. An error code, an empty or unsuccessful
 * reply, a JSON error or an IO error posts a failure event and ends the task. Interruption is
 * checked before the request, after it and after parsing, so cancelling the running thread stops
 * the task between stages.
 */
package com.norsanix.android.engine.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.session.SessionRestInterface;
import com.norsanix.interfaces.engine.session.WbEngineData;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardDataFetchLooped;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardHistoryDataFailureEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardHistoryDataSuccessEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class WhiteBoardDataFetchTask implements Runnable {

    private static final String logTag = WhiteBoardDataFetchTask.class.getSimpleName();

    /**
     * Start index sent with each request. It grows by each page's raw record count, so after two
     * full pages it is 5000.
     */
    private int offset = 0;
    /**
     * When non-null, every page is requested through fetchSessionDataAfter with this timestamp.
     */
    private Long afterTimeStamp = null;
    /**
     * A page whose raw record count equals this value exactly triggers another fetch.
     */
    private int pageSize = 2500;
    /**
     * context and order never change, so every page asks for whiteboard records in ascending
     * order.
     */
    private String context = "whiteboard";
    private String order = "ASC";
    private Long sessionId;
    private int fetchedCount = 0;
    private Long userId;
    private SessionRestInterface restInterface;
    private EngineUtility engineUtility;
    private IEventBus eventBus;
    private WhiteboardDataParser dataParser;

    /**
     * sessionId, userId and the optional timestamp stay fixed for every page. The parser is
     * created per task and reused for all records.
     */
    public WhiteBoardDataFetchTask(Long sessionId, Long userId, Long afterTimeStamp, SessionRestInterface restInterface,
                                   IEventBus eventBus) {
        this.afterTimeStamp = afterTimeStamp;
        this.sessionId = sessionId;
        this.userId = userId;
        this.restInterface = restInterface;
        this.engineUtility = new EngineUtility();
        this.eventBus = eventBus;
        this.dataParser = new WhiteboardDataParser();
    }

    @Override
    public void run() {
        // Each pass handles one page. The loop is left only by return: on cancellation, on
        // failure, or after a page shorter than pageSize.
        while (true) {
            try {
                // Checked before each request, so cancellation between pages stops the task before
                // another request is sent.
                if (Thread.currentThread().isInterrupted()) {
                    Log.d(logTag, "WhiteBoardDataFetchTask task cancelled");
                    return;
                }
                fetchedCount = 0;
                /* Posting an event to the eventBus to let others know of the
                 * fetch loop activity*/
                eventBus.post(new IWhiteBoardDataFetchLooped() {
                });
                Response<JSONObject> response;
                // execute() blocks this thread and may throw IOException, which is handled by the
                // outer catch.
                if (afterTimeStamp == null) {
                    response = restInterface
                            .fetchSessionData(userId, offset, context, pageSize, sessionId, order)
                            .execute();
                } else {
                    response = restInterface
                            .fetchSessionDataAfter(
                                    userId, offset, context, pageSize, sessionId, order, afterTimeStamp)
                            .execute();
                }
                Log.d(logTag, "WhiteBoardDataFetchTask");
                // Checked again once the blocking call returns, so a reply that arrives after
                // cancellation is dropped unparsed.
                if (Thread.currentThread().isInterrupted()) {
                    Log.d(logTag, "WhiteBoardDataFetchTask task cancelled");
                    return;
                }
                JSONObject respObj = null;

                try {
                    // getString throws JSONException when errorCode is absent. That is caught just
                    // below and treated as no error, so a normal reply without the key falls
                    // through.
                    respObj = response.body();
                    String err = respObj != null ? respObj.getString("errorCode") : null;
                    if (err != null && !err.isEmpty()) {
                        Log.d(logTag, err);
                        eventBus.post(new IWhiteBoardHistoryDataFailureEvent() {
                        });
                        return;
                    }
                } catch (JSONException ex) {
                    Log.d(logTag, ex.getMessage(), ex);
                }

                // Retrofit leaves body() null for a non-2xx reply, so both conditions end in the
                // same failure event.
                if (respObj == null || !response.isSuccessful()) {
                    Log.d(logTag, "received empty data");
                    eventBus.post(new IWhiteBoardHistoryDataFailureEvent() {
                    });
                    return;
                }

                try {
                    final List<WbEngineData> whiteboardData;
                    whiteboardData = new ArrayList<>();

                    // A missing or non-array result throws JSONException, which ends in the
                    // failure event below.
                    JSONArray data = respObj.getJSONArray("result");
                    if (data == null) {
                        eventBus.post(new IWhiteBoardHistoryDataSuccessEvent() {

                            @Override
                            public List<WbEngineData> getWhiteboardData() {
                                return whiteboardData;
                            }
                        });
                        return;
                    }

                    for (int i = 0; i < data.length(); i += 1) {
                        JSONObject record = data.getJSONObject(i);
                        // A REDRAWALL record with a non-null wavebookId holds a board snapshot:
                        // its data string contains the arrays da and fhda. Each array element
                        // becomes its own CREATE entry sharing the record's user and server time,
                        // so 3 da items and 2 fhda items give up to 5 entries from one record.
                        if ("REDRAWALL".equals(record.getString("type")) &&
                                record.has("wavebookId") && !record.isNull("wavebookId")) {
                            Long timeStamp = record.getLong("serverTime");
                            Long userIdRec = record.getLong("userId");
                            JSONObject resultRedrawAll = new JSONObject(record.getString("data"));
                            // getJSONArray throws if da or fhda is absent, which fails the whole
                            // page.
                            JSONArray nda = resultRedrawAll.getJSONArray("da");
                            if (nda != null && nda.length() != 0) {
                                for (int nd = 0; nd < nda.length(); nd += 1) {
                                    WbEngineData engineData = new WbEngineData();
                                    engineData.setSessionId(sessionId);
                                    engineData.setUserId(userIdRec);
                                    engineData.setTimeStamp(timeStamp);
                                    engineData.setActionType(WhiteboardConstants.ActionType.CREATE);
                                    JSONObject shapeDaData = nda.getJSONObject(nd);
                                    // A fresh WbEngineData is built per element because the parser
                                    // fills and returns the object it is given. A null result
                                    // means the parser rejected that shape and it is skipped.
                                    WbEngineData wbEngineData = dataParser.parseEngineData(engineData, shapeDaData);
                                    if (wbEngineData != null) {
                                        whiteboardData.add(wbEngineData);
                                    }
                                }
                            }

                            JSONArray nfhda = resultRedrawAll.getJSONArray("fhda");
                            if (nfhda != null && nfhda.length() != 0) {
                                for (int nfhd = 0; nfhd < nfhda.length(); nfhd += 1) {
                                    WbEngineData engineData = new WbEngineData();
                                    engineData.setSessionId(sessionId);
                                    engineData.setUserId(userIdRec);
                                    engineData.setTimeStamp(timeStamp);
                                    engineData.setActionType(WhiteboardConstants.ActionType.CREATE);
                                    JSONObject shapeDaData = nfhda.getJSONObject(nfhd);
                                    WbEngineData wbEngineData = dataParser.parseEngineData(engineData, shapeDaData);
                                    if (wbEngineData != null) {
                                        whiteboardData.add(wbEngineData);
                                    }
                                }
                            }
                        } else {
                            // Any other record becomes at most one entry, whose action is the
                            // ActionType named by its type string.
                            WbEngineData engineData = new WbEngineData();
                            engineData.setSessionId(sessionId);
                            engineData.setUserId(record.getLong("userId"));
                            engineData.setTimeStamp(record.getLong("serverTime"));
                            try {
                                // valueOf throws for a type outside ActionType. That record is
                                // logged and skipped without failing the page, yet it still counts
                                // toward fetchedCount.
                                engineData.setActionType(WhiteboardConstants.ActionType.valueOf(record.getString("type")));
                            } catch (IllegalArgumentException ex) {
                                Log.w(logTag, "unsupported action type: " + ex.getMessage());
                                continue;
                            }

                            // DISCONNECT records are dropped without reading their data field.
                            if (!WhiteboardConstants.ActionType.DISCONNECT.equals(engineData.getActionType())
                                    && engineData.getActionType() != null) {
                                JSONObject shapeData = new JSONObject(record.getString("data"));
                                WbEngineData wbEngineData = dataParser.parseEngineData(engineData, shapeData);
                                if (wbEngineData != null) {
                                    whiteboardData.add(wbEngineData);
                                }
                            }
                        }
                    }

                    // Checked before posting, so a cancelled task never delivers the page it just
                    // parsed.
                    if (Thread.currentThread().isInterrupted()) {
                        Log.d(logTag, "WhiteBoardDataFetchTask task cancelled");
                        return;
                    }

                    // This counts raw records, not parsed entries. Expanded or skipped records
                    // therefore do not change it.
                    fetchedCount = data.length();
                    // Each page goes out as its own event, so listeners receive the history in
                    // pieces rather than as one combined list.
                    eventBus.post(new IWhiteBoardHistoryDataSuccessEvent() {

                        @Override
                        public List<WbEngineData> getWhiteboardData() {
                            return whiteboardData;
                        }
                    });
                } catch (JSONException ex) {
                    // Any JSON error while reading the page, from this loop or from the parser,
                    // discards the whole page, including entries already built.
                    Log.w(logTag, ex.getMessage());
                    eventBus.post(new IWhiteBoardHistoryDataFailureEvent() {
                    });
                    return;
                }
            } catch (IOException ex) {
                // A network failure from execute() ends the task with a failure event and no
                // retry.
                Log.d(logTag, ex.getMessage());
                eventBus.post(new IWhiteBoardHistoryDataFailureEvent() {
                });
                return;
            }

            // With 2500 per page, 6000 records come as pages of 2500, 2500 and 1000, the last
            // ending the task. If the total is an exact multiple of pageSize, one more request
            // returns an empty page and posts a success event with an empty list.
            offset += fetchedCount;
            if (fetchedCount != pageSize) {
                return;
            }
        }

    }

}
