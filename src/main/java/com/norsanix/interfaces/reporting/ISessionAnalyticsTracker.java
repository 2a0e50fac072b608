/*
 * Analytics callback contract for whiteboard sessions, covering chat, joining and ending sessions,
 * web calls, drawing tools, colors, zoom, feedback and chat attachments. It extends
 * ICameraAnalyticsCallbacks, so implementers must also supply those camera callbacks. Events carry
 * only the arguments shown, such as page numbers, zoom level, IP address or attachment URL.
 */
package com.norsanix.interfaces.reporting;

import com.norsanix.android.ui.camera.ICameraAnalyticsCallbacks;

public interface ISessionAnalyticsTracker extends ICameraAnalyticsCallbacks
{
    /**
     * Takes any string; the CATEGORY constants below are the values this contract defines, but the
     * signature does not restrict callers to them.
     */
    public void setCategory(String category);

    /**
     * As a member of an interface this class is implicitly public and static, so it is referenced
     * as ISessionAnalyticsTracker.CATEGORY and holds only string constants.
     */
    public static class CATEGORY{
        public static final String TRY_WHITEBOARD = "TRY_WHITEBOARD";
        /**
         * Its value is "SESSION", not "WHITEBOARD", so code that compares strings must use the
         * constant rather than assume it matches the field name.
         */
        public static final String WHITEBOARD = "SESSION";
        public static final String ASK_DOUBT = "ASK_DOUBT";
        public static final String DOODLE = "DOODLE";
    }

    public void totalSessionChatMessageSentReceived(int noOfMessages, String sessionId, String userId);

    public void sessionChatWindowOpened();

    public void sessionChatMessageSent();

    public void sessionProfileDrawerMoreOptionsClicked();

    public void sessionProfileDrawerMoreOptionsContactNorsanixClicked();

    public void sessionProfileDrawerMoreOptionsTollFreeCallClicked();

    public void sessionProfileBackClicked();

    public void listJoinSessionClicked();

    public void joinSessionSuccess(boolean isTeacher);

    public void joinSessionFailure(boolean isTeacher);

    public void dialogJoinSessionClicked();

    public void exotellCallInitiated();

    public void endSessionCancelled();

    public void endSessionCompleted();

    public void endSessionRequested();

    public void pageChanged(int pageNumber);

    public void pageCreated(int pageNumber);

    public void eraserSelected();

    public void webCallSucceeded();

    public void webCallFailed();

    public void palmRejectEnabled();

    public void palmRejectDisabled();

    public void brushSizeSmallSelected();

    public void brushSizeMediumSelected();

    public void arcSelected();

    public void ellipseSelected();

    public void lineSelected();

    public void rightTriangleSelected();

    public void isoscelesTriangleSelected();

    public void rectangleSelected();

    public void cameraSelected();

    public void gallerySelected();

    public void resizeSelected();

    void feedbackSubmitInitiated();

    void feedbackSubmitSuccess();

    void feedbackSubmitFailure();

    void webCallAccepted();

    void webCallRejected();

    void webCallMicrophoneMuted();

    void webCallMicrophoneUnMuted();

    void blueColorSelected();

    void redColorSelected();

    void greenColorSelected();

    void blackColorSelected();

    void userWroteOnZoomedWhiteboard(float zoomLevel);

    void undoSent();

    void redoSent();

    void pinchZoomInitiated(int pageNumber);

    void webCallInitiated();

    void webCallDetailsButtonClick(String ipAddr);

    void webCallRequestRecieved();

    void webCallForceInitiated();

    void callDetailsEndCall(String ipAddr);

    void callDetailsMuteClicked(String ipAddr);

    void callDetailsBackToChat();

    void onAttachmentClickInChat(String attachmentURL);

    void onAttachmentClickInChatSuccess(String attachmentURL);

    void onAttachmentClickInChatFailure(String attachmentURL);

    void onCameraClickInChat(String attachmentURL);

    void onCameraClickInChatSuccess(String attachmentURL);
}
