package com.norsanix.Utilities;

public class AuthenticationConstants {

    /**
     * The HTTP method a web page is loaded with (passed as the "http_request_type" extra).
     */
    public enum HttpRequestType {
        GET, POST
    }
}
