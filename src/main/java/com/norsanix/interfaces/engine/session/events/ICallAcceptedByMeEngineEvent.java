/*
 * Declares no members; listeners distinguish it by its type alone.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallAcceptedByMeEngineEvent {
    
}
