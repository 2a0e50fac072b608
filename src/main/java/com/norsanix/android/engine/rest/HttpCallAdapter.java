/*
 * Wraps a Retrofit Call as an HttpCall and translates its outcomes into HttpCallBack hooks.
 * enqueue runs the call asynchronously and dispatches each result on callbackExecutor if one was
 * given, or otherwise on Retrofit's callback thread. A 2xx response yields onSuccess with the body
 * and the Date header in epoch milliseconds, a 401 yields onUnauthorized and then onFailure, and
 * any other code yields onFailure. Failure text is the errorCode from the JSON error body when
 * present, otherwise the HTTP reason phrase; transport errors pass on the exception message. A 2xx
 * response with a changed X-Ved-Token header calls onTokenRefresh before onSuccess.
 */
package com.norsanix.android.engine.rest;

import android.text.TextUtils;

import com.norsanix.android.engine.rest.httpconverters.JsonResponseBodyConverter;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpCallAdapter<T> implements HttpCall<T> {
    private final Call<T> call;
    private final Executor callbackExecutor;
    /**
     * Baseline for X-Ved-Token comparison; it is carried into every copy.
     */
    private final String token;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a new adapter around a cloned Call rather than calling super.clone, so the copy
        // can run even after this one has executed.
        return copy();
    }

    public HttpCallAdapter(Call<T> call, Executor callbackExecutor, String authToken) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
        this.token = authToken;
    }

    @Override public void enqueue(final HttpCallBack<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override public void onResponse(Call<T> call, final Response<T> response) {
                if (callbackExecutor != null) {
                    callbackExecutor.execute(new Runnable() {
                        @Override public void run() {
                            dispatchResponse(response, callback);
                        }
                    });
                } else {
                    dispatchResponse(response, callback);
                }
            }

            @Override public void onFailure(Call<T> call, Throwable t) {

                // Only the message is kept, and Throwable.getMessage may be null, so the callback
                // can receive a null error string.
                final String message = t.getMessage();
                if (callbackExecutor != null) {
                    callbackExecutor.execute(new Runnable() {
                        @Override public void run() {
                            dispatchError(message, callback);
                        }
                    });
                } else {
                    dispatchError(message, callback);
                }
            }
        });
    }

    @Override
    public Response<T> execute() throws IOException {
        return call.execute();
    }

    public HttpCall<T> copy() {
        return new HttpCallAdapter<>(call.clone(), callbackExecutor, token);
    }

    private void dispatchResponse(Response<T> response, HttpCallBack<T> callback) {
        int responseCode = response.code();
        // Example: a 204 lands here, and a null body from it is reported as "Response is null" by
        // the base callbacks in this package.
        if(responseCode >= 200 && responseCode < 300) {

            Headers headers = response.headers();
            String responseToken = headers.get("X-Ved-Token");
            if (!TextUtils.isEmpty(responseToken)) {
                if (!responseToken.equals(token)) {
                    callback.onTokenRefresh(responseToken);
                }
            }

            // A value of -1 means the response had no parseable Date header.
            long date = -1;

            Date dateHeader = headers.getDate("Date");
            if (dateHeader != null) {
                date = dateHeader.getTime();
            }

            callback.onSuccess(response.body(), date);

        } else if(responseCode == 401) {
            // For a 401 both hooks fire, with the unauthorized hook first.
            callback.onUnauthorized(response);
            String errorResponse = parseErrorCode(response.errorBody());
            if (errorResponse != null) {
                callback.onFailure(errorResponse);
            } else {
                callback.onFailure(response.message());
            }
        } else {
            String errorResponse = parseErrorCode(response.errorBody());
            if (errorResponse != null) {
                callback.onFailure(errorResponse);
            } else {
                callback.onFailure(response.message());
            }
        }
    }

    /**
     * Returns the errorCode only when the body is a non-empty JSON object whose errorCode is
     * non-empty and not SUCCESS; read failures signalled by IOException give null. Example:
     * {"errorCode":"EXPIRED"} gives "EXPIRED", while {} or {"errorCode":"SUCCESS"} give null, and
     * the caller falls back to response.message().
     */
    private String parseErrorCode(ResponseBody responseBody) {

        try {
            JSONObject response = new JsonResponseBodyConverter().readJsonObject(responseBody);
            if (!response.keys().hasNext()) {
                return null;
            }
            if (response.has("errorCode") && !response.isNull("errorCode")) {
                try {
                    String errorCode = response.getString("errorCode");
                    if (errorCode != null && !errorCode.isEmpty() && !"SUCCESS".equals(errorCode)) {
                        return errorCode;
                    }
                } catch (JSONException ex) {
                    // Do nothing
                }
            }
        } catch (IOException ex) {
            //do nothing
        }
        return null;
    }

    private void dispatchError(String message, HttpCallBack<T> callback) {
        callback.onFailure(message);
    }
}
