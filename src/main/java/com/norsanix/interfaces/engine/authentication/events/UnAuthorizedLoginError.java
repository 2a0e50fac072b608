/*
 * Read-only contract exposing only the login type, with no reason string.
 */
package com.norsanix.interfaces.engine.authentication.events;

public interface UnAuthorizedLoginError {
    String getLoginType();
}
