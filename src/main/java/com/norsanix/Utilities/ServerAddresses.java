package com.norsanix.Utilities;

/**
 * The chat and whiteboard URLs are built from their authority fields once, at class init, so
 * reassigning an authority later leaves those URLs unchanged.
 */
public class ServerAddresses {

    public static String PACKAGE_NAME = "com.norsanix.student";

    public static String NORSANIX_SERVICE_PATH = "com.norsanix.android.NorsanixService";

    public static String URL_AUTHORITY_FOR_CHAT = "presence.app.example";

    public static String SERVER_URL_FOR_CHAT = "https://" + URL_AUTHORITY_FOR_CHAT + "/";

    public static String PLATFORM_BASE_URL = "https://platform.app.example/platform/";

    public static String URL_AUTHORITY_FOR_WHITEBOARD = "rtc.app.example";

    public static String BASE_URL_WHITEBOARD = "https://" + URL_AUTHORITY_FOR_WHITEBOARD;

    public static String PUBNUB_PUBLISH_KEY = "YOUR_PUBLISH_KEY";

    public static final String APPENGINE_PROJECT_ID = "YOUR_PROJECT_ID";

    // base authentication url
    public static String AUTH_BASE_URL = "https://www.app.example/";

    public static final String GOOGLE_CLOUD_URL = "https://storage.googleapis.com/";
    public static final String GOOGLE_CLOUD_PUBLIC_BUCKET = "example-public-media";
}
