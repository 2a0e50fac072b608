/*
 * An event contract whose only accessor returns the Long id of one user.
 */
package com.norsanix.interfaces.business.chat.events;

public interface IUserJoinedP2PRoomEvent {

    Long getUserId();
}
