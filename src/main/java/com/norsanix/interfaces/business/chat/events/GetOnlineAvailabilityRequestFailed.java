/*
 * An event contract whose only accessor returns a list of Long user ids.
 */
package com.norsanix.interfaces.business.chat.events;

import java.util.ArrayList;

public interface GetOnlineAvailabilityRequestFailed {

    ArrayList<Long> getUserIds();
}
