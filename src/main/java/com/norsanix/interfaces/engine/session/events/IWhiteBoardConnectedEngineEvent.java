/*
 * No members; listeners react to the type itself, not to data.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteBoardConnectedEngineEvent {

}
