/*
 * Marker event with no members, whose type alone signals a successful call.
 */
package com.norsanix.interfaces.business.crm.events;

public interface ICallViaNorsanixSuccessEvent {
}
