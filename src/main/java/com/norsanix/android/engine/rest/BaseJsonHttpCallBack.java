/*
 * Turns HttpCallBack events for JSON responses into handleResponse or handleError calls, which
 * always run on the business thread. A null body becomes an error, and a body that any registered
 * IHttpFilter vetoes is only logged. A body whose errorCode field is non-empty and not SUCCESS is
 * reported through handleError even though the HTTP call itself succeeded. Unauthorized responses
 * and changed tokens are posted on the shared event bus as logout-request and token-refresh
 * events.
 */
package com.norsanix.android.engine.rest;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.engine.notification.ILogoutRequestEngine;
import com.norsanix.interfaces.engine.rest.events.ITokenRefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class BaseJsonHttpCallBack extends HttpCallBack<JSONObject> {

    private static final String tag = BaseJsonHttpCallBack.class.getSimpleName();

    private IEventBus eventBus;
    private IBusinessExecutor businessExecutor;
    private List<IHttpFilter> httpFilters;

    public BaseJsonHttpCallBack() {
        this.eventBus = EventBusImpl.getInstance();
        businessExecutor = BusinessExecutor.getInstance();
        httpFilters = new ArrayList<>();
    }

    @Override
    void onFailure(final String error) {
        businessExecutor.executeInBusinessThread(new Runnable() {

            @Override
            public void run() {
                handleError(error);
            }
        });
    }

    @Override
    void onSuccess(final JSONObject body, final long response) {
        businessExecutor.executeInBusinessThread(new Runnable() {

            @Override
            public void run() {
                if (body != null) {

                    boolean shouldPropagate = true;
                    for (IHttpFilter filter : httpFilters) {
                        if (!filter.shouldPropagate()) {
                            shouldPropagate = false;
                            break;
                        }
                    }

                    // Unlike a null body, a vetoed body produces neither handleResponse nor
                    // handleError; the only trace is the debug log.
                    if (!shouldPropagate) {
                        Log.d(tag, "shouldPropagate: " + shouldPropagate);
                        return;
                    }

                    // Example: {"errorCode":"INVALID"} goes to handleError("INVALID").
                    // {"errorCode":"SUCCESS"}, {"errorCode":""}, {"errorCode":null} and a body
                    // without the key all fall through to handleResponse.
                    if (body.has("errorCode") && !body.isNull("errorCode")) {

                        try {
                            String errorCode = body.getString("errorCode");
                            if (errorCode != null && !errorCode.isEmpty() && !"SUCCESS".equals(errorCode)) {
                                handleError(errorCode);
                                return;
                            }
                        } catch (JSONException ex) {
                            // A failed read of errorCode is only logged, and the body still goes
                            // on to handleResponse.
                            Log.d(tag, ex.getMessage());
                        }
                    }
                    handleResponse(body, response);
                } else {
                    handleError("Response is null");
                }
            }
        });
    }

    @Override
    void onUnauthorized(Response<JSONObject> response) {
        // Posted from the calling thread rather than the business thread; the logout marker
        // carries no data from the response.
        eventBus.post(new ILogoutRequestEngine() {
        });
    }

    @Override
    void onTokenRefresh(final String token) {
        eventBus.post(new ITokenRefreshEvent() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    public void addFilter(IHttpFilter filter) {
        httpFilters.add(filter);
    }

    protected abstract void handleResponse(JSONObject response, long date);

    protected abstract void handleError(String error);
}
