package com.norsanix.interfaces.business.session.events;

/**
 * call will get disconnected, due some reason
 *
 */
public interface ISessionEndNotification {

}
