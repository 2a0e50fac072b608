/*
 * Declares no methods, so implementers are told apart only by type.
 */
package com.norsanix.interfaces.engine.crm.event;

public interface IGetLeadListFailureEngineEvent {
}
