/*
 * Marker event with no members, whose type alone signals a successful status update.
 */
package com.norsanix.interfaces.business.crm.events;

public interface ISetStatusSuccessEvent {

}
