/*
 * Declares the operations of a session component: onStart/onStop, user setup, a whiteboard
 * connection and data stream, call signalling (init, accept, reject, end, errors), media relay as
 * JSONObject payloads, image upload, audio mute, and session queries, ratings and reports. Every
 * method returns void except isWhiteBoardConnected, so no result comes back from the call itself.
 * Several parameter types match what event interfaces in the events package expose: uploadImage
 * takes the BucketUploadObject from IImageUploadInitSuccessEvent, and sendWhiteBoardData takes the
 * WbEngineData listed by IWhiteBoardHistoryDataSuccessEvent.
 */
package com.norsanix.interfaces.engine.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.fileupload.BucketUploadObject;

import java.util.List;

import org.json.JSONObject;

public interface ISessionEngine {

    void onStart();

    void onStop();

    /**
     * Takes a session id, token and role together; the role is a plain String, so any text is
     * accepted.
     */
    void setUserDetails(Long sessionId,
            String token, 
            String userRole);
    
    void connectWhiteBoard(Long timestamp);

    void sendWhiteBoardData(WbEngineData wbData);

    boolean isWhiteBoardConnected();
    
    void sendCallConnected(Long timestamp, String callId);
    
    void sendJoinIndication();
    
    void sendInitCall(Long timestamp, String callId);
    
    void getRtcServerAddresses(Long timestamp);
    
    void sendDataToMediaClient(String context , JSONObject data);
    
    void sendMediaDataToOtherUser(String context , JSONObject data , String type);
    
    void sendUserOnScreen();
    
    /**
     * The force flag is the only parameter; sendUserOnScreen takes none.
     */
    void sendUserNotOnScreen(boolean force);
    
    void sendBillingStart();
    
    void sendLineBusy(Long timeStamp , String sessionId , boolean autoCall);

    void sendActiveNumber(Long sessionId, String number);
    
    void sendUploadImageInit(String id , String fileName , Long timestamp);
    
    void sendUploadImageStateIndication(WhiteboardConstants.ImageUploadState imageUploadState, String imageName);
    
    void fetchUploadedImageUrl(int delay, String fileName);
    
    void uploadImage(String oid , String fileName , BucketUploadObject uploadObject);
    
    void muteAudio();
    
    void unmuteAudio();
    
    void sendEndSessionIndication(Long timeStamp);
    
    void addInSessionContactNumber(String countryCode, Long number);
    
    void sendCallError(String callId , boolean force);
    
    void acceptCall(String callId);
    
    void endCall(Long timeStamp, String callId);
    
    void startCall(boolean otherUserConnected , boolean isRestart);
    
    void rejectCall(String callId);
    
    void sendInformOtherInd(String deviceId , String callId);
    
    void cancelWhiteboardDataFetch();
    
    void connectCSCall(Long userId);
    
    void disconnectWhiteBoard();
    
    void startMediaCall(boolean isCallerSide);
    
    void endMediaCall();
    
    void getLatestSession();
    
    void joinSession(Long sessionId);

    void endSession(Long timeStamp);

    void rateSession(String notes, int rating, Long sessionId, Long studentId, List<String> tags);

    /**
     * Ten parameters in one call; passing them positionally makes it easy to swap the five
     * adjacent String issue fields without a compile error.
     */
    void rateSessionAndSubmitStudentReport(String counterFeedback, int counterFeedbackRating, 
            Long sessionId, Long callerId, List<String> studentHelpTags,
            String sessionWorkChallenges, String studentBehaviourChallenges,
            String sessionMaterialIssues, String teacherExpertiseIssues,
            String fcProductIssues
    );
    
    void getUpcomingSessions(int skip, int limit);
    
    void rateUser(Long sessionId, Long userId, int rating, String ratingReason, List<String> tags);
    
    /**
     * Takes two Long times, server time first and then from time; swapping them still compiles.
     */
    void fetchWhiteboardHistoryData(Long serverTime, Long fromTime);
    
    void getStudentActiveNumber(Long sessionId , Long userId);
    
    void getTeacherExtensionNumber(Long sessionId , Long userId);
}
