package com.norsanix.interfaces.business.authentication.events;

/**
 * Carries only the login type, with no reason text as LoginError has.
 */
public interface UnauthorizedLogin {
	String getLoginType();
}
