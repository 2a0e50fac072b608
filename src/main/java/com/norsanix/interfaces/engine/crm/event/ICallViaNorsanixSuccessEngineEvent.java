/*
 * Declares no methods, so an implementing object is recognized by its type alone.
 */
package com.norsanix.interfaces.engine.crm.event;

public interface ICallViaNorsanixSuccessEngineEvent {
}
