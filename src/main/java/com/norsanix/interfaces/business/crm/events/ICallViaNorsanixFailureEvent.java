/*
 * Carries only an error code string for a failed call request.
 */
package com.norsanix.interfaces.business.crm.events;

public interface ICallViaNorsanixFailureEvent {

    String getErrorCode();

}
