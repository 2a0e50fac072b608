/*
 * Empty like IUserFocusJoinEvent; neither exposes any user data.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IUserFocusLeftEvent {
}
