/*
 * Turns the package-private HttpCallBack hooks into two abstract handlers, handleResponse and
 * handleError, which subclasses implement. Success and failure are moved onto the business thread
 * through the shared BusinessExecutor before either handler runs. A null body becomes an error,
 * and a non-null body reaches handleResponse only if no registered IHttpFilter vetoes it.
 * Unauthorized responses and new tokens are not handled here; they are posted on the shared event
 * bus as logout-request and token-refresh events.
 */
package com.norsanix.android.engine.rest;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.engine.notification.ILogoutRequestEngine;
import com.norsanix.interfaces.engine.rest.events.ITokenRefreshEvent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public abstract class BaseHttpCallBack<T> extends HttpCallBack<T> {

    private static final String tag = BaseHttpCallBack.class.getSimpleName();

    private IEventBus eventBus;
    private IBusinessExecutor businessExecutor;
    /**
     * Filled through addFilter and read when each success is processed, not at construction, so a
     * response is checked against whatever filters are registered by then.
     */
    private List<IHttpFilter> httpFilters;

    public BaseHttpCallBack() {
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
    void onSuccess(final T body, final long response) {
        businessExecutor.executeInBusinessThread(new Runnable() {

            @Override
            public void run() {
                if (body != null) {

                    boolean shouldPropagate = true;
                    // With no filters the loop never runs and the body propagates. The first
                    // filter that returns false ends the check, so later filters are not asked.
                    for (IHttpFilter filter : httpFilters) {
                        if (!filter.shouldPropagate()) {
                            shouldPropagate = false;
                            break;
                        }
                    }

                    // A vetoed body calls neither handler, so the subclass hears nothing about
                    // that response.
                    if (shouldPropagate) {
                        handleResponse(body, response);
                    }
                } else {
                    handleError("Response is null");
                }
            }
        });
    }

    @Override
    void onUnauthorized(Response<T> response) {
        // Posts an empty logout marker straight from the calling thread rather than the business
        // thread; the response is not inspected.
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

    protected abstract void handleResponse(T response, long date);

    protected abstract void handleError(String error);
}
