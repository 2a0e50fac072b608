package com.norsanix.Utilities;

/**
 * The chat and whiteboard URLs are built from their authority fields once, at class init, so
 * reassigning an authority later leaves those URLs unchanged. Each host can be overridden by a
 * Java system property (norsanix.chat.authority, norsanix.socket.scheme, norsanix.platform.url,
 * norsanix.whiteboard.authority, norsanix.auth.url, norsanix.storage.url), so a run can point
 * them at local stand-in servers.
 */
public class ServerAddresses {

    public static String PACKAGE_NAME = "com.norsanix.student";

    public static String NORSANIX_SERVICE_PATH = "com.norsanix.android.NorsanixService";

    public static String URL_AUTHORITY_FOR_CHAT = System.getProperty("norsanix.chat.authority", "presence.app.example");

    public static String SERVER_URL_FOR_CHAT = System.getProperty("norsanix.socket.scheme", "https") + "://" + URL_AUTHORITY_FOR_CHAT + "/";

    public static String PLATFORM_BASE_URL = System.getProperty("norsanix.platform.url", "https://platform.app.example/platform/");

    public static String URL_AUTHORITY_FOR_WHITEBOARD = System.getProperty("norsanix.whiteboard.authority", "rtc.app.example");

    public static String BASE_URL_WHITEBOARD = System.getProperty("norsanix.socket.scheme", "https") + "://" + URL_AUTHORITY_FOR_WHITEBOARD;

    public static String PUBNUB_PUBLISH_KEY = "YOUR_PUBLISH_KEY";

    public static final String APPENGINE_PROJECT_ID = "YOUR_PROJECT_ID";

    // base authentication url
    public static String AUTH_BASE_URL = System.getProperty("norsanix.auth.url", "https://www.app.example/");

    public static final String GOOGLE_CLOUD_URL = System.getProperty("norsanix.storage.url", "https://storage.googleapis.com/");
    public static final String GOOGLE_CLOUD_PUBLIC_BUCKET = "example-public-media";
}
