/*
 * Declares nothing; only its type tells it apart from other events.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteBoardTempDisconnected {

}
