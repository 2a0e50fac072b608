/*
 * Declares the operations that the session broadcast receiver forwards intents to, one method per
 * action it handles; most take the received Intent so an implementation reads whatever extras it
 * needs from it. initialize receives the Context, and the dispatcher calls it before it registers
 * for any broadcast.
 */
package com.norsanix.android.translation.session;

import android.content.Context;
import android.content.Intent;

public interface ISessionTranslation {
    void initialize(Context context);

    void connectWhiteboard(Intent intent);

    /**
     * Takes no intent: the dispatcher calls it without passing the received broadcast on, so none
     * of that broadcast's extras reach an implementation.
     */
    void disconnectWhiteboard();

    void joinSession(Intent intent);

    void endSession(Intent intent);

    void sendWhiteboardData(Intent intent);

    void getNextComponent(Intent intent);

    void getUpcomingSessions(Intent intent);

    void getAllWhiteboardDataForSession(Intent intent);

    void getHistoryWhiteboardDataByIndex(Intent intent);

    void getLatestWhiteboardData(Intent intent);

    void getTotalBoards(Intent intent);

    void endCall(Intent intent);

    void startCall(Intent intent);

    void acceptCall(Intent intent);

    void rejectCall(Intent intent);

    void getLatestSession(Intent intent);

    /**
     * Like disconnectWhiteboard, called with no intent, so only the action itself triggers it.
     */
    void getCallState();

    void getCoordinates(Intent intent);

    void cleanupDb(Intent intent);

    void fetchHistoryWhiteboardData(Intent intent);

    void uploadImage(Intent intent);

    void uploadImageInit(Intent intent);

    void uploadImageChangeState(Intent intent);

    void uploadImageFetchUrl(Intent intent);

    void focusLeft(Intent intent);

    void focusJoin(Intent intent);

    void connectCsCall(Intent intent);

    void submitFeedbackFromStudent(Intent intent);

    void submitFeedbackFromTeacher(Intent intent);

    void clearSessionNotification(Intent intent);

    void addSessionContactNumber(Intent intent);

    void getTeacherExtension(Intent intent);

    void getStudentActiveNumber(Intent intent);

    void muteAudio(Intent intent);

    void unmuteAudio(Intent intent);

    void sendActiveNumber(Intent intent);
}
