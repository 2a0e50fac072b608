/*
 * Returns the requests as an ArrayList of InstaLearnRequest, typed as ArrayList rather than List.
 */
package com.norsanix.interfaces.engine.instalearn.events;

import com.norsanix.interfaces.business.instalearn.InstaLearnRequest;

import java.util.ArrayList;

public interface IGetHistoryInstaRequestSuccessEvent {

	ArrayList<InstaLearnRequest> getInstaLearnRequests();

}
