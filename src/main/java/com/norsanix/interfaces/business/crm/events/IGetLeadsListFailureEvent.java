/*
 * Marker event with no members, whose type alone signals a failed lead fetch.
 */
package com.norsanix.interfaces.business.crm.events;

public interface IGetLeadsListFailureEvent {

}
