/*
 * Login-failure event contract giving a reason string and the login type.
 */
package com.norsanix.interfaces.business.authentication.events;

public interface LoginError {

    String getReason();

    String getLoginType();
}
