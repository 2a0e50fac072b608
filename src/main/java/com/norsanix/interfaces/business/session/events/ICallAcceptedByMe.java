package com.norsanix.interfaces.business.session.events;

/**
 * When call get accepted
 *
 */
public interface ICallAcceptedByMe {
	
}
