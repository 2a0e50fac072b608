package com.norsanix.managers.session;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

/**
 * Whiteboard lifecycle: start, pause/resume, end, then release. Boards are chosen by index or id.
 */
public interface IWhiteboardSession {

    void startSession();

    void endSession();

    void clearBoard();

    void saveSession();

    void loadSession(Long sessionId);

    /**
     * Same as loadSession, with a transaction id also supplied.
     */
    void loadSessionWithToken(Long sessionId, String transactionId);

    void addWhiteboardData(WhiteboardData whiteboardData);

    void addWhiteboardDataList(List<WhiteboardData> whiteboardDataList);

    void setActiveBoard(Long boardId);

    boolean isSessionActive();

    void resumeSession();

    void removeSession(Long sessionId);

    void pauseSession();

    void setDrawingEnabled(boolean enabled);

    void setCurrentBoardIndex(Long value);

    void undo();

    void redo();

    void selectBoard(Long id);

    void clearCanvas();

    void releaseSession();
}
