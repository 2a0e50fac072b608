package com.norsanix.managers.session;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

/**
 * Result holder for getTotalBoardsInSession: the session's boards, the board index the last board
 * event touched (boardCount) and the largest board index seen (totalCount).
 */
public class TotalBoardInSession {

    private List<WhiteboardData> whiteboards;
    private int boardCount;
    private int totalCount;

    public List<WhiteboardData> getWhiteboards() {
        return whiteboards;
    }

    public void setBoards(List<WhiteboardData> whiteboards) {
        this.whiteboards = whiteboards;
    }

    public int getBoardCount() {
        return boardCount;
    }

    public void setCurrentBoardIndex(int boardCount) {
        this.boardCount = boardCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setMaxBoardIndex(int totalCount) {
        this.totalCount = totalCount;
    }
}
