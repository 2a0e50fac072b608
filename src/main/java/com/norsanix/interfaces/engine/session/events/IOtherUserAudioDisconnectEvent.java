/*
 * Empty interface, so no user or call id accompanies it.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IOtherUserAudioDisconnectEvent {

}
