/*
 * Declares lifecycle, user-session, doubt and request operations, and every one returns void. The
 * two list calls take page and size arguments for paging. The final modifiers on the acceptDoubt
 * parameters place no constraint on implementing classes.
 */
package com.norsanix.interfaces.engine.instalearn;

import com.norsanix.Utilities.InstaLearnConstants;

public interface IInstaLearnEngine {

	public void getInstaHelps(Long studentId, InstaLearnConstants.BroadcastType broadcastType, String doubtStatus, int page, int size);

	void markDoubtResolved(String broadcastId, String doubtId);

	public void invalidateUser();

	public void setUserDetails(String userName, Long userId);

	public void onStop();

	public void onStart();

	public void getInstaRequests(int page, int size, String requestState);
	
	public void acceptDoubt(final InstaLearnConstants.BroadcastAction action, final String broadcastId, final String doubtId);

	public void rejectInstaRequest(String instantRequestId, String boardId, String userId, Long sessionDuration);


}
