/*
 * Returns one list of whiteboard entries; the index itself is not exposed.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

public interface IGetWhiteBoardDataByIndex {

	public List<WhiteboardData> getWhiteBoardDataByIndex();
}
