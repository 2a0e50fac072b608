package com.norsanix.managers.session;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

/**
 * Whiteboard side of a live session. Most methods pass one connection, presence, focus or history
 * event to the whiteboard's current state.
 */
public interface IWhiteboardSession {

    void onUserOnScreen();

    void onOtherUserLeft();

    void connect();

    void onInformOthers();

    void loadSession(Long sessionId);

    void sendActiveNumber(Long sessionId, String activeNumber);

    void addWhiteboardData(WhiteboardData whiteboardData);

    void addWhiteboardDataList(List<WhiteboardData> whiteboardDataList);

    void refreshSessionData(Long timeStamp);

    boolean isSessionActive();

    void onOtherUserJoined();

    void fetchHistory(Long sessionId);

    void onWhiteboardDisconnected();

    void onFocusChanged(boolean userFocused);

    void getTotalBoards(Long sessionId);

    void disconnect();

    void onWhiteboardConnected();

    void endSession(Long sessionId);

    void onTempDisconnect();

    void registerForEvents();
}
