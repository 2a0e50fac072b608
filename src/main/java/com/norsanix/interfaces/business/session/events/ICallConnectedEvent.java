/*
 * Marker interface with no members; only its type carries meaning.
 */
package com.norsanix.interfaces.business.session.events;

public interface ICallConnectedEvent {

}
