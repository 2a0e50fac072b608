/*
 * Carries all lead statuses as a HashMap from one string to another.
 */
package com.norsanix.interfaces.business.crm.events;

import java.util.HashMap;

public interface IGetAllStatusesEvent {

    HashMap<String, String> getAllStatuses();

}
