// Stand-in for the object storage the app uploads to and downloads from (Google Cloud Storage and the
// presigned upload URLs the platform hands out), which can't be had. A MockWebServer keeping the files
// in memory, by "bucket/name":
//  - PUT <base><bucket>/<name>[?signature...]            presigned upload (FileUploadUtility's S3/answer task)
//  - GET <base><bucket>/<name>                           public URL / downloadUrl
//  - POST <base>upload/storage/v1/b/<bucket>/o?uploadType=resumable&name=<name>, then PUT chunks with
//    Content-Range to the session URL (308 + Range until the last one): the Storage JSON API as the
//    google-api-services-storage client's MediaHttpUploader calls it (also uploadType=media)
//  - POST <base><bucket> multipart form with "key" and "file" parts (signed form POST)
// start() sets norsanix.storage.url (ServerAddresses.GOOGLE_CLOUD_URL) to its base URL.
package com.norsanix.standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A MockWebServer that keeps uploaded objects in memory by "bucket/name" and serves them back over
 * the presigned PUT, plain GET/HEAD, signed form POST and Storage JSON API upload paths; unlike
 * Google Cloud Storage, it accepts any bucket name and checks no credentials.
 */
public class StorageStandIn {

    /** A stored file. */
    public static class StoredFile {
        public final byte[] bytes;
        public final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static class Session {
        final String key;
        final String contentType;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Session(String key, String contentType) {
            this.key = key;
            this.contentType = contentType;
        }
    }

    /** The stored files by "bucket/name". */
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Every request handled, "METHOD path", in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The next this-many uploads (PUT, POST) fail with 500, as a broken network or server would. */
    public final AtomicInteger failUploads = new AtomicInteger();
    /** When above 0, downloads (GET) send 1 KB per this many ms, as a slow network would. */
    public volatile long slowDownloadMs;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public StorageStandIn() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return StorageStandIn.this.dispatch(request);
                } catch (RuntimeException e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    public StorageStandIn start() throws IOException {
        server.start();
        System.setProperty("norsanix.storage.url", baseUrl());
        return this;
    }

    /** The base URL, ending in "/": the app's GOOGLE_CLOUD_URL. */
    public String baseUrl() {
        return server.url("/").toString();
    }

    /** The URL where a file is read and (presigned) written. */
    public String url(String bucket, String name) {
        return baseUrl() + bucket + "/" + name;
    }

    /** Puts a file, as if someone had uploaded it earlier. */
    public void put(String bucket, String name, byte[] bytes, String contentType) {
        files.put(bucket + "/" + name, new StoredFile(bytes, contentType));
    }

    public StoredFile get(String bucket, String name) {
        return files.get(bucket + "/" + name);
    }

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = server.url(request.getPath());
        String path = url.encodedPath().substring(1);
        String method = request.getMethod();
        log.add(method + " " + path);
        boolean upload = "PUT".equals(method) || "POST".equals(method);
        if (upload && failUploads.get() > 0 && failUploads.getAndDecrement() > 0) {
            return new MockResponse().setResponseCode(500).setBody("storage unavailable");
        }
        if (path.startsWith("upload/storage/v1/b/")) {
            return jsonApiUpload(request, url, path);
        }
        String key = decode(url);
        switch (method) {
            case "PUT":
                // The signature query and the bucket name are accepted as they come, whereas
                // Google Cloud Storage answers 403 to a signed URL that doesn't verify and 404 to
                // a bucket that doesn't exist.
                files.put(key, new StoredFile(request.getBody().readByteArray(), request.getHeader("Content-Type")));
                return new MockResponse().setResponseCode(200);
            case "GET":
            case "HEAD": {
                StoredFile file = files.get(key);
                if (file == null) {
                    return new MockResponse().setResponseCode(404).setBody("No such object: " + key);
                }
                MockResponse response = new MockResponse().setResponseCode(200)
                        .setHeader("Content-Type", file.contentType == null ? "application/octet-stream" : file.contentType);
                if (slowDownloadMs > 0) {
                    response.throttleBody(1024, slowDownloadMs, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                return "HEAD".equals(method) ? response.setHeader("Content-Length", file.bytes.length)
                        : response.setBody(new okio.Buffer().write(file.bytes));
            }
            case "POST":
                // The policy and signature form fields are ignored here, whereas Google Cloud
                // Storage rejects a form POST whose policy or signature doesn't verify.
                return formUpload(request, key);
            default:
                return new MockResponse().setResponseCode(405);
        }
    }

    /** The decoded path without the leading "/": "bucket/name/with/slashes". */
    private static String decode(HttpUrl url) {
        StringBuilder key = new StringBuilder();
        for (String segment : url.pathSegments()) {
            key.append(key.length() == 0 ? "" : "/").append(segment);
        }
        return key.toString();
    }

    /** The Storage JSON API upload: resumable (initiation + chunks) or a single media request. */
    private MockResponse jsonApiUpload(RecordedRequest request, HttpUrl url, String path) {
        String bucket = url.pathSegments().get(4);
        String type = url.queryParameter("uploadType");
        String sessionId = url.queryParameter("upload_id");
        if (sessionId == null) {
            String name = url.queryParameter("name");
            if (name == null) {
                name = metadataName(request.getBody().clone().readUtf8());
            }
            if (name == null) {
                return new MockResponse().setResponseCode(400).setBody("{\"error\":{\"message\":\"Required: name\"}}");
            }
            if ("media".equals(type)) {
                files.put(bucket + "/" + name, new StoredFile(request.getBody().readByteArray(), request.getHeader("Content-Type")));
                return objectReply(bucket, name);
            }
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Session(bucket + "/" + name, request.getHeader("X-Upload-Content-Type")));
            return new MockResponse().setResponseCode(200)
                    .setHeader("Location", server.url("/" + path).newBuilder()
                            .setQueryParameter("uploadType", "resumable").setQueryParameter("upload_id", id).build())
                    .setBody("");
        }
        Session session = sessions.get(sessionId);
        if (session == null) {
            return new MockResponse().setResponseCode(404).setBody("{\"error\":{\"message\":\"No such upload\"}}");
        }
        byte[] chunk = request.getBody().readByteArray();
        session.data.write(chunk, 0, chunk.length);
        // Content-Range: "bytes 0-262143/*", "bytes 262144-300000/300001" or "bytes */300001"
        String range = request.getHeader("Content-Range");
        long total = -1;
        if (range != null && !range.endsWith("/*")) {
            total = Long.parseLong(range.substring(range.indexOf('/') + 1));
        }
        long received = session.data.size();
        if (total >= 0 && received >= total) {
            sessions.remove(sessionId);
            files.put(session.key, new StoredFile(session.data.toByteArray(), session.contentType));
            String name = session.key.substring(session.key.indexOf('/') + 1);
            return objectReply(session.key.substring(0, session.key.indexOf('/')), name);
        }
        MockResponse incomplete = new MockResponse().setResponseCode(308).setBody("");
        return received == 0 ? incomplete : incomplete.setHeader("Range", "bytes=0-" + (received - 1));
    }

    private MockResponse objectReply(String bucket, String name) {
        StoredFile file = files.get(bucket + "/" + name);
        // The object resource carries only these six fields, whereas Google Cloud Storage also
        // returns others, such as generation, md5Hash and timeCreated.
        JsonObject o = new JsonObject();
        o.addProperty("kind", "storage#object");
        o.addProperty("bucket", bucket);
        o.addProperty("name", name);
        o.addProperty("size", String.valueOf(file.bytes.length));
        o.addProperty("contentType", file.contentType);
        o.addProperty("mediaLink", url(bucket, name));
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(o.toString());
    }

    private static String metadataName(String json) {
        try {
            JsonObject o = new com.google.gson.JsonParser().parse(json).getAsJsonObject();
            return o.has("name") ? o.get("name").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The signed form POST: multipart parts "key" (the object name) and "file"; answers success_action_status. */
    private MockResponse formUpload(RecordedRequest request, String bucket) {
        String contentType = request.getHeader("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return new MockResponse().setResponseCode(400).setBody("{}");
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String key = null, status = "204", fileType = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (headers.contains("name=\"key\"")) {
                key = value;
            } else if (headers.contains("name=\"success_action_status\"")) {
                status = value;
            } else if (headers.contains("name=\"file\"")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
                int ct = headers.indexOf("Content-Type:");
                fileType = ct < 0 ? null : headers.substring(ct + 13).split("\r\n")[0].trim();
            }
        }
        if (key == null || file == null) {
            return new MockResponse().setResponseCode(400).setBody("{}");
        }
        files.put(bucket + "/" + key, new StoredFile(file, fileType));
        return new MockResponse().setResponseCode(Integer.parseInt(status.trim()))
                .setHeader("Content-Type", "application/json").setBody("{}");
    }
}
