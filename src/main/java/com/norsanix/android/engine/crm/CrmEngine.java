/*
 * Connects the CRM lead screens to the platform REST API. Each public request method builds a
 * CrmRestInterface service and enqueues an HTTP call with an auth-status filter attached. It
 * reports the outcome by posting an engine event on the shared event bus instead of returning a
 * value. onStart must run before any request, because it fetches the event bus and filter factory
 * that every request and callback uses, and registers the engine on the bus; onStop unregisters
 * it. The user id set by setUserDetails is sent with the lead, status and timestamp requests, and
 * it is -1 until it is set or after invalidateUser.
 */
package com.norsanix.android.engine.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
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
import com.norsanix.android.engine.rest.crm.CrmRestInterface;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.interfaces.business.crm.events.CrmLead;
import com.norsanix.interfaces.engine.crm.ICrmEngine;
import com.norsanix.interfaces.engine.crm.event.ICallViaNorsanixFailureEngineEvent;
import com.norsanix.interfaces.engine.crm.event.ICallViaNorsanixSuccessEngineEvent;
import com.norsanix.interfaces.engine.crm.event.IGetAllStatusesEngineEvent;
import com.norsanix.interfaces.engine.crm.event.IGetLeadListEngineEvent;
import com.norsanix.interfaces.engine.crm.event.IGetLeadListFailureEngineEvent;
import com.norsanix.interfaces.engine.crm.event.ISetStatusFailureEngineEvent;
import com.norsanix.interfaces.engine.crm.event.ISetStatusSuccessEngineEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmEngine
        implements ICrmEngine
{
    private static final String logTag = CrmEngine.class.getSimpleName();

    /**
     * Sentinel user id meaning no user is set. Requests made in that state still go out, carrying
     * -1 as the user id.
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
        // Paired with the unregister in onStop, so the engine stays on the bus only between the
        // two lifecycle calls.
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
        // Resets to the -1 sentinel rather than null, so any later request sends -1 as the user
        // id.
        this.userId = noUserId;
    }

    @Override
    public void getLeads(ArrayList<String> filters, int subscript, int resultlength)
    {
        CrmRestInterface crmRestInterface = ServiceGenerator.createService(
                CrmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JsonArray> httpCall;
        // A null filter list calls the endpoint without statuses; otherwise the statuses in
        // filters go with the query. The current user id is passed twice, next to the role, and
        // subscript and resultlength are passed through as given.
        if(filters == null ) {
            httpCall = crmRestInterface.getRequestCallbacks(
                    userId, UserRole.getRole(), userId, subscript, resultlength);
        } else {
            httpCall = crmRestInterface.getRequestCallbacksByStatuses(
                    userId, UserRole.getRole(), userId, subscript, resultlength, filters);
        }
        final BaseHttpCallBack<JsonArray> httpCallBack = new BaseHttpCallBack<JsonArray>() {
            @Override
            protected void handleResponse(JsonArray response, long calledAt)
            {
                // The try wraps the whole loop, so one malformed lead aborts the batch and
                // subscribers get a failure event instead of a partial list.
                try
                {
                    Log.d(logTag, "getLeads: success");
                    final List<CrmLead> leads = new ArrayList<>();
                    // Each Gson element is reserialised and reparsed as an org.json object so
                    // parseLead can use the org.json getters. Leads that parseLead returns as null
                    // are left out, so the posted list can be shorter than the response or empty.
                    for (int index = 0; index < response.size(); index++)
                    {
                        JsonElement leadJson = response.get(index);
                        JSONObject lead = new JSONObject(leadJson.toString());
                        CrmLead crmLead = parseLead(lead);
                        if (crmLead != null)
                        {
                            leads.add(crmLead);
                        }
                    }
                    eventBus.post(new IGetLeadListEngineEvent()
                    {
                        @Override
                        public List<CrmLead> getLeads()
                        {
                            return leads;
                        }
                    });
                }
                catch (JSONException e)
                {
                    Log.d(logTag, "getLeads: " + e.getMessage());
                    eventBus.post(new IGetLeadListFailureEngineEvent()
                    {
                    });
                }
            }

            @Override
            protected void handleError(String errorMessage)
            {
                Log.d(logTag, "getLeads: " + errorMessage);
                eventBus.post(new IGetLeadListFailureEngineEvent()
                {
                });
            }
        };
        // As in every request here, the auth-status filter is added to the callback before the
        // call is enqueued.
        httpCallBack.addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
    }

    /**
     * Maps one lead object to a CrmLead. It returns null when teacherLeadStatus is absent or JSON
     * null, and getLeads then drops that lead. A missing required key makes the org.json getters
     * throw JSONException, which fails the whole list in getLeads.
     */
    private CrmLead parseLead(JSONObject lead) throws JSONException
    {
        CrmLead crmLead = new CrmLead();
        crmLead.setId(lead.getString("id"));
        crmLead.setMessage(lead.getString("message"));
        crmLead.setUserClass(lead.getString("grade"));
        // The board comes from the target field, upper-cased, so "abc" becomes "ABC".
        crmLead.setBoard(lead.getString("target").toUpperCase());
        // The role is set only when parent is true; otherwise it keeps CrmLead's default.
        if (lead.getBoolean("parent"))
        {
            crmLead.setUserRole("Parent");
        }
        if (!lead.isNull("teacherLeadStatus"))
        {
            crmLead.setStatus(lead.getString("teacherLeadStatus"));

            long contactedTime = lead.getLong("creationTime");
            crmLead.setTimeContacted(contactedTime);

            long serverTime = lead.getLong("currentSystemTime");
            crmLead.setServerTime(serverTime);

            String statusString = lead.getString("teacherLeadStatusString");
            crmLead.setStatusMessage(statusString);

            JSONObject user = lead.getJSONObject("student");
            crmLead.setUserId(user.getString("userId"));
            String phoneNumber = user.getString("contactNumber");
            // phoneCode is optional. When it is present, not null and not empty, it is prefixed,
            // so code "44" and number "12345" become "+44 12345". Otherwise the bare contact
            // number is kept.
            if (user.has("phoneCode") && !user.isNull("phoneCode"))
            {
                String phoneCode = user.getString("phoneCode");
                if (phoneCode != null && !phoneCode.isEmpty())
                {
                    phoneNumber = "+" + phoneCode + " " + phoneNumber;
                }
            }
            crmLead.setUserPhoneNumber(phoneNumber);
            crmLead.setUserName(user.getString("firstName") + " " + user.getString("lastName"));

            JSONObject courseJson = lead.getJSONObject("board");
            String subject = courseJson.getString("name");
            crmLead.setSubject(subject);

            // Text and background colours both come from the nested colour-coding object, which
            // must exist whenever a status is present.
            JSONObject teacherLeadStatusColourCoding = lead.getJSONObject("teacherLeadStatusColourCoding");
            crmLead.setTextColor(teacherLeadStatusColourCoding.getString("textColour"));
            crmLead.setBackgroundColor(teacherLeadStatusColourCoding.getString("backgroundColour"));
        }
        else
        {
            crmLead = null;
        }
        return crmLead;
    }

    /**
     * Fetches a flat object of status keys and strings and posts it as a HashMap. A parse failure
     * or an HTTP error is only logged, and no event is posted in either case, so subscribers get
     * no reply.
     */
    @Override
    public void getAllStatuses()
    {
        CrmRestInterface crmRestInterface = ServiceGenerator.createService(
                CrmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        HttpCall<JSONObject> httpCall = crmRestInterface.getAllStatuses();
        final BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack()
        {
            @Override
            protected void handleResponse(JSONObject response, long calledAt)
            {
                try
                {
                    Log.d(logTag, "getAllStatuses: " + response);
                    final HashMap<String, String> statusMap = new HashMap<>();
                    // Every top-level key is copied, so an empty response object still posts an
                    // empty map.
                    Iterator<?> iterator = response.keys();
                    while (iterator.hasNext())
                    {
                        String key = (String) iterator.next();
                        String status = response.getString(key);
                        statusMap.put(key, status);
                    }
                    eventBus.post(new IGetAllStatusesEngineEvent()
                    {
                        @Override
                        public HashMap<String, String> getAllStatuses()
                        {
                            return statusMap;
                        }
                    });
                }
                catch (JSONException e)
                {
                    Log.d(logTag, "getAllStatuses: " + e.getMessage());
                }
            }

            @Override
            protected void handleError(String errorMessage)
            {
                Log.d(logTag, "getAllStatuses: " + errorMessage);
            }
        };
        httpCallBack.addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
    }

    /**
     * Calls updateCallStatus with the current user id, the lead id and an empty JSON body. Success
     * and failure are only logged, and no event is posted for either.
     */
    @Override
    public void setLeadActionTimeStamp(String id)
    {
        CrmRestInterface crmRestInterface = ServiceGenerator.createService(
                CrmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject dataBody = new JsonObject();
        HttpCall<JSONObject> httpCall = crmRestInterface.updateCallStatus(userId, id, dataBody);
        final BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack()
        {
            @Override
            protected void handleResponse(JSONObject response, long calledAt)
            {
                Log.d(logTag, "setLeadActionTimeStamp: " + response);
            }

            @Override
            protected void handleError(String errorMessage)
            {
                Log.d(logTag, "setLeadActionTimeStamp: " + errorMessage);
            }
        };
        httpCallBack.addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
    }

    /**
     * The current user id, the lead id and the new status go in one JSON body. Both events carry
     * no data, so subscribers must track which lead they changed.
     */
    @Override
    public void setLeadStatus(String id, String status)
    {
        CrmRestInterface crmRestInterface = ServiceGenerator.createService(
                CrmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject dataBody = new JsonObject();
        dataBody.addProperty("callingUserId", userId);
        dataBody.addProperty("id", id);
        dataBody.addProperty("teacherLeadStatus", status);
        HttpCall<JSONObject> httpCall = crmRestInterface.updateStatus(dataBody);
        final BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack()
        {
            @Override
            protected void handleResponse(JSONObject response, long calledAt)
            {
                Log.d(logTag, "setLeadStatus: " + response);
                eventBus.post(new ISetStatusSuccessEngineEvent()
                {
                });
            }

            @Override
            protected void handleError(String errorMessage)
            {
                Log.d(logTag, "setLeadStatus: " + errorMessage);
                eventBus.post(new ISetStatusFailureEngineEvent()
                {
                });
            }
        };
        httpCallBack.addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
    }

    /**
     * The userId parameter shadows the field, so studentId in the body is the caller-supplied id,
     * not the engine's stored user. teacherId is passed as given.
     */
    @Override
    public void callViaNorsanix(String userId, Long teacherId)
    {
        CrmRestInterface crmRestInterface = ServiceGenerator.createService(
                CrmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject dataBody = new JsonObject();
        dataBody.addProperty("studentId", userId);
        dataBody.addProperty("teacherId", teacherId);
        HttpCall<JSONObject> httpCall = crmRestInterface.connectCall(dataBody);
        final BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack()
        {
            @Override
            protected void handleResponse(JSONObject response, long calledAt)
            {
                Log.d(logTag, "callViaNorsanix: " + response);
                eventBus.post(new ICallViaNorsanixSuccessEngineEvent()
                {
                });
            }

            @Override
            protected void handleError(final String errorCode)
            {
                Log.d(logTag, "callViaNorsanix: " + errorCode);
                // The failure event exposes the string given to handleError as its error code, so
                // subscribers can react to the specific failure.
                eventBus.post(new ICallViaNorsanixFailureEngineEvent()
                {
                    @Override
                    public String getErrorCode()
                    {
                        return errorCode;
                    }
                });
            }
        };
        httpCallBack.addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
    }
}
