/*
 * Returns an ArrayList of InstaHelpDoubt items together with the doubt state string.
 */
package com.norsanix.interfaces.engine.instalearn.events;

import com.norsanix.interfaces.business.instalearn.InstaHelpDoubt;

import java.util.ArrayList;

public interface IGetHistoryInstaHelpSuccessEvent {

	ArrayList<InstaHelpDoubt> getInstaHelpRequests();

	String getDoubtState();
	
}
