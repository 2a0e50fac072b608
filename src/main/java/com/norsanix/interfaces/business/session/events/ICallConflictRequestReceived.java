package com.norsanix.interfaces.business.session.events;

/**
 * When other call request coming in between
 *
 */
public interface ICallConflictRequestReceived {
	
}
