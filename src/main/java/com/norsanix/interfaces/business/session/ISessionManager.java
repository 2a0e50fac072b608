/*
 * Declares the session operations a client drives: listing and joining sessions, placing and
 * ending calls, exchanging whiteboard data and images, and rating afterwards. All but three
 * methods return void, so their outcomes cannot come back through the call itself. Only
 * isInSession, getNextComponent and getCallState answer directly.
 */
package com.norsanix.interfaces.business.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.fileupload.BucketUploadObject;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

public interface ISessionManager {
	/**
	 * Takes offset and limit as plain ints, so the signature enforces no range on them.
	 */
	public void getUpcomingSessions(int offset,int limit);
	public void getLatestSession();
	public void joinSession(Long sessionId);
	public void startCall(Long sessionId,boolean isRejoin);
	public void endCall(Long sessionId);
	public void rejectCall(Long sessionId); 
	public void acceptCall(Long sessionId);
	public void getStudentActiveNumber();
	public void sendActiveNumber(Long sessionId, String activeNumber);
	public void fetchUploadedImageUrl(int imageIndex, String fileName);
    public void connectWhiteBoard(Long sessionId);
    public void muteAudio();
	public void unmuteAudio();
    public boolean isInSession();
	public void disconnectWhiteBoard();
	public void sendWhiteBoardData(WhiteboardData whiteboardData);
	public void sendUploadImageStateIndication(WhiteboardConstants.ImageUploadState state, String fileName);
    public void getLatestWhiteboardData(Long callId, int lastBoardNumber);
	/**
	 * isCoordinateJSON is a boxed Boolean, so callers may pass null, unlike the primitive flags
	 * elsewhere.
	 */
	public void getCoordinates(Long callId, String identifier, WhiteboardConstants.ShapeType shapeType, Boolean isCoordinateJSON);
	public void uploadImage(String fileName, String resolution,BucketUploadObject uploadObject);
	public void sendUploadImageInit(String fileName, String resolution,Long callId);
	public void endSession(Long sessionId);
	public void rateSession(String studentComment, int studentRating, Long sessionId,
    		Long teacherId, List<String> chipIds);
	public void rateUser(Long sessionId, Long callId, int rating, String message,
			List<String> chipIds);
	public void getTeacherExtensionNumber();
	public WhiteboardData getNextComponent();
	/**
	 * Takes the same five arguments as rateSession, followed by five report strings; it has no
	 * modifier but is still public, as every interface method is.
	 */
	void rateSessionAndSubmitStudentReport(String studentComment, int studentRating, Long sessionId, Long teacherId, List<String> chipIds, String studentReport1, String studentReport2, String studentReport3, String studentReport4, String studentReport5);
	/**
	 * This is used to clean up data so that when next sync is done, old whiteboard data is not picked
	 */
	public void cleanUpData();
	public void fetchWhiteboardHistoryData(Long callId);
	public void getAllWhiteBoardDataForSession(Long callId);
	public void getHistoryWhiteBoardDataByIndex(Long callId, int index);
	public void getTotalNumOfBoards(Long callId);
	public void addInSessionContactNumber(String contactNumber);
	public void sendUserOnScreen(Long sessionId);
	public void sendUserNotOnScreen(Long sessionId);
	public void connectCSCall(Long sessionId);
	/**
	 * Also implicitly public despite the missing modifier.
	 */
	WhiteboardConstants.CallState getCallState();
}
