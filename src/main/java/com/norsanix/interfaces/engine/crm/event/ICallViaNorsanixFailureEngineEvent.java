/*
 * Exposes only an error code string for the failed call.
 */
package com.norsanix.interfaces.engine.crm.event;

public interface ICallViaNorsanixFailureEngineEvent {

    String getErrorCode();
}
