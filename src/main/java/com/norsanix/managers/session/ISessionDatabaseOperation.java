/*
 * Declares local storage operations for sessions and their whiteboard data: inserts, reads by
 * session, deletes, timing updates and closing the database. Every method except clearAllSessions
 * declares PersistenceException.
 */
package com.norsanix.managers.session;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.HashMap;
import java.util.List;

public interface ISessionDatabaseOperation {
    void insertSession(Session session) throws PersistenceException;

    void insertWhiteboardData(WhiteboardData data) throws PersistenceException;

    void clearAllSessions();

    void deleteAllWhiteboardData() throws PersistenceException;

    void insertSessions(List<Session> sessions) throws PersistenceException;

    /**
     * Completion is reported by calling onDataSaved on the given callback, not through a return
     * value.
     */
    void saveWhiteboardDataAsync(List<WhiteboardData> transformedData, ISessionDbCallBack saveCallback) throws PersistenceException;

    /**
     * Reads are paged by an int offset; the page size is set by the implementation.
     */
    List<WhiteboardData> getWhiteboardDataPage(Long sessionId, int offset) throws PersistenceException;

    /**
     * Returns the TotalBoardInSession holder with the session's boards and its board counters.
     */
    TotalBoardInSession getTotalBoardsInSession(Long sessionId) throws PersistenceException;

    HashMap<Integer, List<WhiteboardData>> getWhiteboardsGroupedByBoard(Long sessionId) throws PersistenceException;

    List<WhiteboardData> getWhiteboardsForBoard(Long sessionId, int boardIndex) throws PersistenceException;

    Session getSession(Long sessionId) throws PersistenceException;

    void deleteExpiredSessions() throws PersistenceException;

    void deleteWhiteboardDataForSession(Long sessionId) throws PersistenceException;

    void deleteSession(Long sessionId) throws PersistenceException;

    Long findSessionIdByParticipant(Long teacherId) throws PersistenceException;

    Long saveSessionTime(Long sessionId, long relativeTiming) throws PersistenceException;

    /**
     * Creates a shape record for the session and returns the stored WhiteboardData.
     */
    WhiteboardData insertWhiteboardShape(Long sessionId, String userId, WhiteboardConstants.ShapeType shapeType, Boolean isLocal) throws PersistenceException;

    void closeDatabase() throws PersistenceException;
}
