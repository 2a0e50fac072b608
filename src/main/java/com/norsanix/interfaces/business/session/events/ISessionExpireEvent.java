package com.norsanix.interfaces.business.session.events;

/**
 * When session request expired
 *
 */
public interface ISessionExpireEvent {
	
}
