/*
 * Handles the instant-learning requests over the platform REST API: rejecting an instant request,
 * listing requests and broadcast doubts, accepting a broadcast, and marking a doubt's solution as
 * submitted. Each public request method builds an InstaLearnRestInterface service and enqueues a
 * call with the auth-status filter attached. Results come back only as success or failure events
 * posted on the shared event bus. onStart must run first, because it supplies the bus and the
 * filter factory and registers the engine; onStop unregisters it. The user id from setUserDetails
 * is sent with every request, and it is -1 until it is set or after invalidateUser.
 */
package com.norsanix.android.engine.instalearn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.rest.BaseHttpCallBack;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.android.engine.rest.instalearn.InstaLearnRestInterface;
import com.norsanix.interfaces.business.instalearn.InstaHelpDoubt;
import com.norsanix.interfaces.business.instalearn.InstaLearnRequest;
import com.norsanix.interfaces.engine.instalearn.IInstaLearnEngine;
import com.norsanix.interfaces.engine.instalearn.events.IAcceptDoubtFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IAcceptDoubtSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaHelpFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaHelpSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaRequestFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaRequestSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IInstaRequestRejectFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IInstaRequestRejectSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IMarkDoubtResolveFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IMarkDoubtResolveSuccessEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaLearnEngine
        implements IInstaLearnEngine
{
    private static final String logTag = InstaLearnEngine.class.getSimpleName();

    /**
     * Sentinel meaning no user is set. Requests made in that state still send -1 as the user id.
     */
    private static final Long noUserId = -1L;

    private String userName = null;
    private Long userId = noUserId;
    private IBusinessExecutor businessExecutor;
    private IEventBus eventBus;
    private EngineUtility engineUtility;
    private IFilterFactory filterFactory;

    @Override
    public void onStart()
    {
        Log.d(logTag, "onStart");

        businessExecutor = BusinessExecutor.getInstance();
        eventBus = EventBusImpl.getInstance();
        // Balanced by the unregister in onStop.
        eventBus.register(this);
        engineUtility = EngineUtility.getInstance();

        filterFactory = FilterFactory.getInstance();
    }

    @Override
    public void onStop()
    {
        Log.d(logTag, "onStop");

        eventBus.unregister(this);
    }

    @Override
    public void setUserDetails(String userName, Long userId)
    {
        Log.d(logTag, "setUserDetails userName: " + userName + " userId: " + userId);
        this.userName = userName;
        this.userId = userId;
    }

    @Override
    public void invalidateUser()
    {
        this.userName = null;
        // Reverts to the sentinel, so the next requests send -1 rather than a stale id.
        this.userId = noUserId;
    }

    @Override
    public void rejectInstaRequest(final String requestId, String Type, String reason, Long toUserId)
    {
        Log.d(logTag, "rejectInstaRequest");

        InstaLearnRestInterface instaLearnRestInterface = ServiceGenerator.createService(InstaLearnRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject postDataObject = new JsonObject();
        postDataObject.addProperty("id", requestId);
        postDataObject.addProperty("to", toUserId);
        postDataObject.addProperty("from", userId);
        postDataObject.addProperty("callingUserId", userId);
        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("state", Type);
        dataObj.addProperty("note", reason);
        postDataObject.add("data", dataObj);
        HttpCall<JSONObject> instaLearnRequestCall = instaLearnRestInterface.submitInstaRequest(postDataObject);
        final BaseJsonHttpCallBack instaLearnRequestCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject result, long requestTimeStamp)
            {
                Log.d(logTag, "rejectInstaRequest success");
                eventBus.post(new IInstaRequestRejectSuccessEvent() {
                    @Override
                    public String getId() {
                        return requestId;
                    }
                });
            }

            @Override
            protected void handleError(String errorMessage)
            {
                Log.w(logTag, "rejectInstaRequest failed");
                eventBus.post(new IInstaRequestRejectFailureEvent() {
                    @Override
                    public String getId() {
                        return requestId;
                    }
                });
            }
        };
        instaLearnRequestCallBack.addFilter(filterFactory.createAuthStatusFilter());

        instaLearnRequestCall.enqueue(instaLearnRequestCallBack);
    }

    @Override
    public void getInstaRequests(int offset, int limit, String state)
    {
        Log.d(logTag, "getHistoryInstaRequests");
        InstaLearnRestInterface instaLearnRestInterface = ServiceGenerator.createService(InstaLearnRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> requestListCall = instaLearnRestInterface.getInstaRequests(userId, offset, limit, state);
        final BaseJsonHttpCallBack requestListCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long calledAt) {
                try {
                    final JSONArray requests = response.getJSONArray("list");
                    final ArrayList<InstaLearnRequest> instaLearnRequest = new ArrayList<>();
                    if (requests != null) {
                        for (int index = 0; index < requests.length(); index++) {
                            // A per-item try keeps one malformed request from discarding the
                            // others.
                            try {
                                final JSONObject requestObject = requests.getJSONObject(index);
                                final InstaLearnRequest newRequest = parseRequest(requestObject);
                                // parseRequest returns null for requests that are not in progress,
                                // so the success list can be shorter than the page or empty.
                                if (newRequest != null) {
                                    instaLearnRequest.add(newRequest);
                                }
                            } catch (JSONException exception) {
                                Log.d(logTag, exception.getMessage(), exception);
                            }
                        }
                    }
                    eventBus.post(new IGetHistoryInstaRequestSuccessEvent() {
                        @Override
                        public ArrayList<InstaLearnRequest> getInstaLearnRequests() {
                            return instaLearnRequest;
                        }
                    });
                } catch (JSONException exception) {
                    Log.d(logTag, exception.getMessage(), exception);
                    eventBus.post(new IGetHistoryInstaRequestFailureEvent()
                    {
                    });
                }
            }

            @Override
            protected void handleError(String errorMessage)
            {
                eventBus.post(new IGetHistoryInstaRequestFailureEvent()
                {
                });
            }
        };
        requestListCallBack.addFilter(filterFactory.createAuthStatusFilter());

        requestListCall.enqueue(requestListCallBack);
    }

    @Override
    public void getInstaHelps(Long callerId, InstaLearnConstants.BroadcastType type, final String doubtState, int offset, int limit)
    {
        Log.d(logTag, "getInstaHelps");
        InstaLearnRestInterface instaLearnRestInterface = ServiceGenerator.createService(
                InstaLearnRestInterface.class,
                ServerAddresses.PLATFORM_BASE_URL
        );

        HttpCall<JsonArray> instaHelpListCall = instaLearnRestInterface.getBroadcasts(callerId, offset, limit,
                type.toString(), doubtState, userId);
        final BaseHttpCallBack<JsonArray> instaHelpsCallBack = new BaseHttpCallBack<JsonArray>() {
            @Override
            protected void handleResponse(final JsonArray response, long calledAt)
            {
                final ArrayList<InstaHelpDoubt> instaHelpDoubts = new ArrayList<>();
                // A null response still posts a success event, with an empty list.
                if (response != null) {
                    // The offset is the time elapsed since calledAt, measured now, and it is added
                    // to every parsed creationTime. For example, calledAt 1000 and a current time
                    // of 1250 give an offset of 250, so a creationTime of 5000 becomes 5250. A
                    // calledAt of -1 leaves the offset at 0 and the times unchanged.
                    long timeOffset = 0;
                    if (-1 != calledAt) {
                        timeOffset = System.currentTimeMillis() - calledAt;
                    }
                    for (int index = 0; index < response.size(); index++) {
                        // Each broadcast is parsed on its own, so a malformed one is logged and
                        // skipped while the rest are kept.
                        try {
                            JsonElement doubtStore = response.get(index);
                            JSONObject doubt = new JSONObject(doubtStore.toString());
                            InstaHelpDoubt newInstaHelpDoubt = parseDoubt(doubt);
                            if (newInstaHelpDoubt != null) {
                                newInstaHelpDoubt.setCreationTime(newInstaHelpDoubt.getCreationTime() + timeOffset);
                                instaHelpDoubts.add(newInstaHelpDoubt);
                            }
                        } catch (JSONException exception) {
                            Log.d(logTag, exception.getMessage(), exception);
                        }
                    }
                }
                eventBus.post(new IGetHistoryInstaHelpSuccessEvent() {
                    @Override
                    public ArrayList<InstaHelpDoubt> getInstaHelpRequests() {
                        return instaHelpDoubts;
                    }

                    @Override
                    public String getDoubtState() {
                        return doubtState;
                    }
                });
            }

            @Override
            protected void handleError(String errorMessage)
            {
                eventBus.post(new IGetHistoryInstaHelpFailureEvent() {
                    @Override
                    public String getDoubtState() {
                        return doubtState;
                    }
                });
            }
        };
        instaHelpsCallBack.addFilter(filterFactory.createAuthStatusFilter());

        instaHelpListCall.enqueue(instaHelpsCallBack);
    }

    /**
     * Builds an InstaHelpDoubt from one broadcast object: the broadcast's own id, status and
     * creation time, then the nested entity's doubt id, status, text, grade, subject name and
     * user. It never returns null. A missing required key throws, and getInstaHelps then skips
     * only this item.
     */
    private InstaHelpDoubt parseDoubt(JSONObject doubt) throws JSONException
    {
        InstaHelpDoubt newInstaHelpDoubt = new InstaHelpDoubt();
        newInstaHelpDoubt.setCreationTime(doubt.getLong("creationTime"));
        newInstaHelpDoubt.setBroadcastId(doubt.getString("id"));
        newInstaHelpDoubt.setBroadcastStatus(doubt.getString("status"));
        final JSONObject doubtObject = doubt.getJSONObject("entity");
        newInstaHelpDoubt.setDoubtId(doubtObject.getString("id"));
        newInstaHelpDoubt.setDoubtStatus(doubtObject.getString("status"));
        newInstaHelpDoubt.setQuestion(doubtObject.getString("doubtText"));
        newInstaHelpDoubt.setGrade(doubtObject.getString("grade"));
        final JSONArray doubtAttachments = doubtObject.getJSONArray("attachments");
        // Only the first attachment is kept. An empty array leaves the URL unset, but a missing
        // attachments key throws and drops the doubt.
        if (doubtAttachments != null && doubtAttachments.length() > 0) {
            final String doubtAttachment = doubtAttachments.getString(0);
            newInstaHelpDoubt.setAttachmentUrl(doubtAttachment);
        }
        final JSONObject subjectObject = doubtObject.getJSONObject("subject");
        newInstaHelpDoubt.setSubject(subjectObject.getString("name"));
        final JSONObject userObject = doubtObject.getJSONObject("user");
        newInstaHelpDoubt.setUserId(userObject.getLong("userId"));
        newInstaHelpDoubt.setUserName(userObject.getString("firstName") + " " + userObject.getString("lastName"));
        return newInstaHelpDoubt;
    }

    /**
     * Sends the broadcast id, the action's toString and the user id. doubtId is not sent; it only
     * tags the success event together with broadcastId. The failure event carries the error
     * message from handleError.
     */
    @Override
    public void acceptDoubt(final InstaLearnConstants.BroadcastAction action, final String broadcastId, final String doubtId)
    {
        Log.d(logTag, "acceptDoubt");

        InstaLearnRestInterface instaLearnRestInterface = ServiceGenerator.createService(InstaLearnRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> acceptDoubtCall = instaLearnRestInterface.updateBroadcastStatus(broadcastId, action.toString(), userId);
        final BaseJsonHttpCallBack acceptDoubtCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject result, long requestTimeStamp)
            {
                eventBus.post(new IAcceptDoubtSuccessEvent() {
                    @Override
                    public String getDoubtId() {
                        return doubtId;
                    }

                    @Override
                    public String getBroadcastId() {
                        return broadcastId;
                    }
                });
            }

            @Override
            protected void handleError(final String errorMessage)
            {
                Log.d(logTag, "acceptDoubt onError: " + errorMessage);
                eventBus.post(new IAcceptDoubtFailureEvent() {
                    @Override
                    public String getMessage() {
                        return errorMessage;
                    }
                });
            }
        };
        acceptDoubtCallBack.addFilter(filterFactory.createAuthStatusFilter());

        acceptDoubtCall.enqueue(acceptDoubtCallBack);
    }

    /**
     * Sends only the doubt id and the user id; broadcastId is used only to tag the success event.
     * The failure event carries no ids, so subscribers cannot tell which doubt failed from the
     * event alone.
     */
    @Override
    public void markDoubtResolved(final String broadcastId, final String doubtId)
    {
        Log.d(logTag, "markDoubtResolved");

        InstaLearnRestInterface instaLearnRestInterface = ServiceGenerator.createService(InstaLearnRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> acceptDoubtCall = instaLearnRestInterface.markDoubtSolutionSubmitted(doubtId, userId);
        final BaseJsonHttpCallBack acceptDoubtCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject result, long requestTimeStamp)
            {
                eventBus.post(new IMarkDoubtResolveSuccessEvent() {
                    @Override
                    public String getDoubtId() {
                        return doubtId;
                    }

                    @Override
                    public String getBroadcastId() {
                        return broadcastId;
                    }
                });
            }

            @Override
            protected void handleError(String errorMessage)
            {
                Log.d(logTag, "markDoubtResolved onError: " + errorMessage);
                eventBus.post(new IMarkDoubtResolveFailureEvent() {
                });
            }
        };
        acceptDoubtCallBack.addFilter(filterFactory.createAuthStatusFilter());

        acceptDoubtCall.enqueue(acceptDoubtCallBack);
    }

    /**
     * Reads the sender, id, time, subject, grade and state before the state check. Any missing one
     * of these throws, and getInstaRequests then skips the item. The method returns null for any
     * state other than in progress.
     */
    private InstaLearnRequest parseRequest(JSONObject requestObject) throws JSONException
    {
        InstaLearnRequest request = new InstaLearnRequest();
        final JSONObject fromUserObject = requestObject.getJSONObject("fromUser");
        request.setFromUserName(fromUserObject.getString("fullName"));
        request.setFromUserId(fromUserObject.getLong("userId"));
        request.setInstantRequestId(requestObject.getString("id"));
        request.setRequestTime(requestObject.getLong("creationTime"));
        request.setSubjectName(requestObject.getString("subjectName"));
        final JSONObject dataObject = requestObject.getJSONObject("data");
        request.setGrade(dataObject.getString("grade"));
        final String status = dataObject.getString("state");
        // Only requests that are in progress are kept
        if (InstaLearnConstants.InstantSessionRequestStatus.INPROGRESS.toString().equals(status)) {
            // doubtText is optional. If it is absent, a warning is logged and the request is still
            // returned, with no doubt set.
            try {
                final String doubtText = dataObject.getString("doubtText");
                request.setDoubt(doubtText);
            } catch(JSONException exception) {
                Log.w(logTag, "doubtText Not found");
            }

        } else {
            return null;
        }
        return request;
    }
}
