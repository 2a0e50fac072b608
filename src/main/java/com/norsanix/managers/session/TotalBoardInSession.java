package com.norsanix.managers.session;

import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.List;

/**
 * Result holder for getTotalBoardsInSession. It carries the session's whiteboard rows plus a board
 * count and a total count set by the implementation.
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
