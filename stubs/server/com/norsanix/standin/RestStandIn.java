// Stand-in for the platform REST API (ServerAddresses.PLATFORM_BASE_URL), which can't be had.
// A MockWebServer whose Dispatcher routes "METHOD path" to handlers that area classes register;
// the state (accounts, tokens, ...) lives in memory. Start it before the app's classes load, so
// ServerAddresses picks up the norsanix.platform.url property that start() sets.
package com.norsanix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class RestStandIn {
    public static final String BASE_PATH = "/platform/";
    public static final Gson GSON = new Gson();

    /** Handles one request; returns a Reply, or any other object, which is sent as JSON with 200. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a handler to answer with an error status and {errorCode, message}. */
    public static class Failure extends RuntimeException {
        final int status;
        final String errorCode;

        public Failure(int status, String errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    /** One request: method, path (relative to BASE_PATH, no query), path parameters, query, JSON body. */
    public class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final HttpUrl url;
        public final RecordedRequest request;
        public final JsonElement body;

        Call(RecordedRequest request, String path, HttpUrl url) {
            this.request = request;
            this.method = request.getMethod();
            this.path = path;
            this.url = url;
            String text = request.getBody().clone().readUtf8();
            JsonElement parsed = null;
            if (!text.isEmpty()) {
                try {
                    parsed = new JsonParser().parse(text);
                } catch (RuntimeException e) {
                    parsed = null; // not JSON (e.g. a form or file upload): see bytes()
                }
            }
            this.body = parsed;
        }

        /** The raw request body (for uploads). */
        public byte[] bytes() {
            return request.getBody().clone().readByteArray();
        }

        public String query(String name) {
            return url.queryParameter(name);
        }

        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A string field of the JSON body, or null when absent or JSON null. */
        public String str(String name) {
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public Long lng(String name) {
            String s = str(name);
            return s == null || s.isEmpty() ? null : Long.valueOf(s);
        }

        public String header(String name) {
            return request.getHeader(name);
        }

        /** The account of the X-Ved-Token header, or null. */
        public Account user() {
            String token = header("X-Ved-Token");
            Long id = token == null ? null : tokens.get(token);
            return id == null ? null : accounts.get(id);
        }

        /** The account of the X-Ved-Token header; answers 401 when there is none. */
        public Account requireUser() {
            Account account = user();
            if (account == null) {
                throw new Failure(401, "NOT_LOGGED_IN", "Not logged in");
            }
            return account;
        }
    }

    /** A reply: status, body (serialised with Gson unless a String) and extra headers. */
    public static class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(Object body) {
            return new Reply(200, body);
        }

        public static Reply error(int status, String errorCode, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", errorCode);
            o.addProperty("message", message);
            return new Reply(status, o);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A user account; areas may keep their own data about a user keyed by userId. */
    public static class Account {
        public long userId;
        public String email, password, firstName, lastName, role, contactNumber, phoneCode, grade, gender,
                socialSource, profilePicUrl;
        public boolean isEmailVerified, isContactNumberVerified, parentRegistration;
        public long creationTime;

        /** The user JSON the login replies carry (DataTranslator.parseUserDetailsFromJson, UserDataSocial). */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("userId", userId);
            o.addProperty("email", email);
            o.addProperty("firstName", firstName);
            o.addProperty("lastName", lastName == null ? "" : lastName);
            o.addProperty("role", role);
            o.addProperty("isEmailVerified", isEmailVerified);
            o.addProperty("isContactNumberVerified", isContactNumberVerified);
            o.addProperty("contactNumber", contactNumber);
            o.addProperty("phoneCode", phoneCode);
            o.addProperty("creationTime", creationTime);
            if (profilePicUrl != null) {
                o.addProperty("profilePicUrl", profilePicUrl);
            }
            return o;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return false;
            }
            Map<String, String> found = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    found.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            params.putAll(found);
            return true;
        }
    }

    // ---- shared state ----
    public final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public final AtomicLong ids = new AtomicLong(1000);
    public final Random random = new Random();
    /** While true the phone is off the network: every request is cut before an answer (an IOException in the app). */
    public volatile boolean offline;
    /** Every request handled, "METHOD path", in order (for tests and logs). */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    /** The start and sign-in endpoints and their state (config, codes, push registrations...). */
    public final StartEndpoints start;

    public RestStandIn() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return RestStandIn.this.dispatch(request);
            }
        });
        start = new StartEndpoints(this);
    }

    /** Registers a handler for a method and a path relative to BASE_PATH; "{name}" segments match anything. */
    public RestStandIn handle(String method, String path, Handler handler) {
        routes.add(0, new Route(method, path, handler));
        return this;
    }

    /**
     * Starts on a free local port and points the app at it: the norsanix.platform.url property
     * (read when ServerAddresses loads) and, for a JVM where it has loaded already, the field itself.
     */
    public RestStandIn start() throws IOException {
        server.start();
        System.setProperty("norsanix.platform.url", baseUrl());
        setAddress("PLATFORM_BASE_URL", baseUrl());
        return this;
    }

    /** Sets a ServerAddresses field, for a JVM where that class has loaded before the stand-in's property was set. */
    static void setAddress(String field, String value) {
        try {
            Class.forName("com.norsanix.Utilities.ServerAddresses").getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            // the app is not on the class path: the property is enough
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String baseUrl() {
        return server.url(BASE_PATH).toString();
    }

    public Account findByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** A new token for the account; the app takes it from the X-Ved-Token reply header. */
    public String issueToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.userId);
        return token;
    }

    private MockResponse dispatch(RecordedRequest request) {
        if (offline) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        }
        HttpUrl url = server.url(request.getPath());
        String path = url.encodedPath();
        path = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path.substring(1);
        log.add(request.getMethod() + " " + path);
        Reply reply;
        try {
            Call call = new Call(request, path, url);
            Route route = null;
            String[] segments = path.split("/");
            for (Route r : routes) {
                if (r.matches(request.getMethod(), segments, call.params)) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                reply = Reply.error(404, "NOT_FOUND", "No handler for " + request.getMethod() + " " + path);
            } else {
                Object result = route.handler.handle(call);
                reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
            }
        } catch (Failure f) {
            reply = Reply.error(f.status, f.errorCode, f.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        MockResponse response = new MockResponse().setResponseCode(reply.status)
                .addHeader("Date", httpDate(new Date()))
                .addHeader("Content-Type", "application/json; charset=UTF-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            response.addHeader(h.getKey(), h.getValue());
        }
        Object body = reply.body;
        return response.setBody(body == null ? "{}" : body instanceof String ? (String) body : GSON.toJson(body));
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
