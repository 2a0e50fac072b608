package com.norsanix.android.engine.rest;

import com.google.gson.Gson;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.student.R;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Wraps a failed request together with a user-facing message resolved from its {@link Kind}.
 */
public class RetrofitException extends RuntimeException {

    private static final String TAG = RetrofitException.class.getSimpleName();

    /**
     * Identifies the event kind which triggered a {@link RetrofitException}.
     */
    public enum Kind {
        /**
         * An {@link java.io.IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * A non-2xx HTTP status code was received from the server.
         */
        HTTP,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        // The super message is code plus reason, e.g. "404 Not Found". getMessage returns it only
        // when the resolved message is null.
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, Kind.HTTP, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, null, Kind.NETWORK, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
    }

    private final String url;
    private final Response response;
    private final Kind kind;
    private final Retrofit retrofit;
    private String message;

    /**
     * The user-facing message is resolved here from the kind. This needs the application context
     * from App.getAppContext().
     */
    RetrofitException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;

        Log.wf(TAG, "::RetrofitException:: kind %s", kind);

        if(kind == Kind.HTTP) {
            final Gson gson = new Gson();
            Log.vf(TAG, "::RetrofitException:: Parsing error message");
            try {
                // Reading errorBody() consumes it, so the body cannot be read again later. A
                // server message that parses but is absent leaves message null.
                this.message = gson.fromJson(response.errorBody().string(), HttpErrorResponse.class).getErrorMessage();
                Log.vf(TAG, "::RetrofitException:: Message: %s", this.message);
            } catch (Exception e) {
                Log.ef(TAG, "::RetrofitException:: %s", e.getMessage());
                this.message = App.getAppContext().getString(R.string.error_unknown);
            }
        } else if(kind == Kind.NETWORK) {
            this.message = App.getAppContext().getString(R.string.network_error);
        } else {
            this.message = App.getAppContext().getString(R.string.error_unknown);
        }
    }

    @Override
    public String getMessage() {

        // Falls back to the constructor message, e.g. when the error body had no message field.
        if(message == null) {
            message = super.getMessage();
        }

        return message;
    }

    /**
     * The event kind which triggered this error.
     */
    public Kind getKind() {
        return kind;
    }

}
