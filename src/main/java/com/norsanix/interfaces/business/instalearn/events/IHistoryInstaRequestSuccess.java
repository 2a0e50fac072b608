/*
 * Exposes fetched InstaLearnRequest objects as a concrete ArrayList rather than as a List.
 */
package com.norsanix.interfaces.business.instalearn.events;

import com.norsanix.interfaces.business.instalearn.InstaLearnRequest;

import java.util.ArrayList;

public interface IHistoryInstaRequestSuccess {

    ArrayList<InstaLearnRequest> getInstaLearnRequests();
}
