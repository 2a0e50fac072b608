/*
 * Hands over the latest whiteboard entries as a single list, without any index.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

public interface IGetLatestWhiteboardData {
	public List<WhiteboardData> getLatestWhiteBoardData();

}
