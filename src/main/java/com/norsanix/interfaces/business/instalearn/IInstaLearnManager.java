/*
 * Declares the InstaLearn operations: fetching requests, rejecting, accepting and resolving
 * doubts, and listing helps. Every method returns void, so results reach callers some other way.
 */
package com.norsanix.interfaces.business.instalearn;

public interface IInstaLearnManager {

    void fetchInstaSessionRequests(int start, int size, String state);
    void rejectInstaRequest(String broadCastId, String doubtId, String doubtState, Long userId);
    void acceptDoubt(String broadCastId, String doubtId);
    void markDoubtResolved(String broadcastId, String doubtId);
    void getInstaHelps(String doubtState, int start, int size);
}
