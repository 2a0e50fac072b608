/*
 * Read-only contract exposing a failure reason string and the login type.
 */
package com.norsanix.interfaces.engine.authentication.events;

public  interface NetworkError {
    String getReason();
    String getLoginType();
}
