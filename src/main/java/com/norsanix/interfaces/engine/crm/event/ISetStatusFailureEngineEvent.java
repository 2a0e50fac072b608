/*
 * Declares no methods, so implementers are recognized by type alone.
 */
package com.norsanix.interfaces.engine.crm.event;

public interface ISetStatusFailureEngineEvent {

}
