/*
 * Returns board entries as a list plus two separate ints for the largest and latest board index.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

public interface IGetTotalNumberOfBoards {
	public List<WhiteboardData> getNumOfBoards();
	int getLargestBoardIndex();
	int getLatestBoardIndex();
	
}
