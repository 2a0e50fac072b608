/*
 * Returns the statuses as a HashMap of String keys to String values.
 */
package com.norsanix.interfaces.engine.crm.event;

import java.util.HashMap;

public interface IGetAllStatusesEngineEvent {

	HashMap<String, String> getAllStatuses();
}
