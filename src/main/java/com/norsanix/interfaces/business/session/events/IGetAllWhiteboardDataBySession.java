/*
 * Returns all whiteboard data as a HashMap from an Integer key to lists of entries.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.HashMap;
import java.util.List;

public interface IGetAllWhiteboardDataBySession {
	public HashMap<Integer ,List<WhiteboardData>> getAllWhiteBoardData();
}
