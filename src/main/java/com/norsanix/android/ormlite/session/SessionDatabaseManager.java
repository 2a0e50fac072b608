/*
 * Stores and reads whiteboard events and sessions through ORMLite DAOs obtained from a shared
 * DatabaseHelper, wrapping every SQLException in a PersistenceException. The class is an eager
 * singleton, and clearAllSessions must run first because it is the only place the helper field is
 * assigned; each other method dereferences it. Most reads filter whiteboard rows by session and
 * board index and order them by timestamp. getTotalBoardsInSession replays the board create, move,
 * delete and change events in memory through three private helpers to rebuild board order. Several
 * write methods delete rows or recreate whole tables rather than inserting.
 */
package com.norsanix.android.ormlite.session;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ormlite.DatabaseHelper;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.session.ISessionDatabaseOperation;
import com.norsanix.managers.session.ISessionDbCallBack;
import com.norsanix.managers.session.TotalBoardInSession;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Database manager for storing and fetching session related data
 */
public class SessionDatabaseManager implements ISessionDatabaseOperation {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = SessionDatabaseManager.class.getSimpleName();
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static SessionDatabaseManager instance = new SessionDatabaseManager();

    /**
     * Null until clearAllSessions assigns it; any DAO call made before that throws
     * NullPointerException.
     */
    private DatabaseHelper databaseHelper;

    private SessionDatabaseManager() {

    }

    public static SessionDatabaseManager getInstance() {
        return instance;
    }

    @Override
    public void clearAllSessions() {
        // Fetches the shared helper that every other method in this class reads; this is the
        // initialisation step and deletes nothing.
        databaseHelper = DatabaseHelper.getInstance();
    }

    @Override
    public void insertWhiteboardData(WhiteboardData data) throws PersistenceException {
        Log.d(TAG, "addWhiteboardComponent");
        try {
            // A single create per call; duplicates are not checked here, unlike
            // saveWhiteboardDataAsync.
            databaseHelper.getWhiteboardDataDao().create(data);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Runs on the calling thread: it removes from the caller's list every entry equal (by
     * WhiteboardData.equals) to a row already stored for the same session, inserts the rest one by
     * one, then calls onDataSaved. The list is modified in place.
     */
    @Override
    public void saveWhiteboardDataAsync(List<WhiteboardData> whiteboardDatas, ISessionDbCallBack callBack) throws PersistenceException {
        try {
            if (whiteboardDatas != null && whiteboardDatas.size() > 0) {
                // Only the first element's session is queried, so entries from other sessions in
                // the list are never compared against stored rows.
                Long sessionId = whiteboardDatas.get(0).getSessionId();
                final long rawResultsCount = 500;
                long offset = 0;
                List<WhiteboardData> whiteboards = null;
                // Page through already stored rows and drop them from the list to insert
                do {
                    QueryBuilder<WhiteboardData, Integer> qb = databaseHelper.getWhiteboardDataDao().queryBuilder();
                    qb.where().eq("sessionId", sessionId);
                    qb.offset(offset);
                    // Pages of 500 keep each result list bounded; the loop ends when a page comes
                    // back shorter than that. With 1200 stored rows it reads 500, 500, then 200
                    // and stops; with exactly 1000 a third, empty page is needed.
                    qb.limit(rawResultsCount);
                    Log.d(TAG, "addWhiteboardComponents: " + qb.prepareStatementString());
                    whiteboards = qb.query();
                    if (whiteboards != null) {
                        offset += whiteboards.size();
                        whiteboardDatas.removeAll(whiteboards);
                    }
                } while (whiteboards != null && whiteboards.size() == rawResultsCount);

                for (WhiteboardData wdToAdd : whiteboardDatas) {
                    databaseHelper.getWhiteboardDataDao().create(wdToAdd);
                }
            }
            // Reached for a null or empty list too, so the callback fires even when nothing was
            // written.
            callBack.onDataSaved();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public HashMap<Integer, List<WhiteboardData>> getWhiteboardsGroupedByBoard(Long sessionId) throws PersistenceException {
        try {

            HashMap<Integer, List<WhiteboardData>> map = new HashMap<>();
            // Only the boardIndex column is selected, so these objects carry nothing but the board
            // index and serve solely as keys for the per-board queries below.
            List<WhiteboardData> distinctBoardIndices = databaseHelper.getWhiteboardDataDao().queryBuilder().distinct()
                    .selectColumns("boardIndex")
                    .where().eq("sessionId", sessionId).query();
            if (distinctBoardIndices != null) {
                for (WhiteboardData wd : distinctBoardIndices) {
                    // One extra query per distinct board: rows of this board oldest first,
                    // excluding the four board-management action types so only drawing content
                    // remains.
                    List<WhiteboardData> boardData = databaseHelper.getWhiteboardDataDao().queryBuilder()
                            .orderBy("timeStamp", true)
                            .where()
                            .eq("sessionId", sessionId)
                            .and()
                            .eq("boardIndex", wd.getBoardIndex())
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.MOVEBOARD)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.DELETEBOARD)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.CHANGEBOARD)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.CREATEBOARD)
                            .query();
                    if (boardData == null) {
                        boardData = new ArrayList<>();
                    }
                    // Boards that have rows only of the excluded types still get a key, mapped to
                    // an empty list.
                    map.put(wd.getBoardIndex(), boardData);
                }
            }
            return map;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<WhiteboardData> getWhiteboardsForBoard(Long sessionId, int boardIndex) throws PersistenceException {

        Log.d(TAG, "getWhiteBoardDataByBoard: sessionid: " + sessionId + " boardIndex: " + boardIndex);
        try {
            Where<WhiteboardData, Integer> whiteboardQb =
                    databaseHelper.getWhiteboardDataDao().queryBuilder()
                            .orderBy("timeStamp", true)
                            .where()
                            .eq("sessionId", sessionId)
                            .and()
                            .eq("boardIndex", boardIndex)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.MOVEBOARD)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.DELETEBOARD)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.CHANGEBOARD)
                            .and()
                            .ne("actionType", WhiteboardConstants.ActionType.CREATEBOARD);
            List<WhiteboardData> wbd = null;
            // The iterator holds an open database cursor; the finally block below closes it even
            // when reading fails.
            CloseableIterator<WhiteboardData> iterator = databaseHelper.getWhiteboardDataDao().iterator(
                    whiteboardQb.prepare());
            try {
                AndroidDatabaseResults rawResults =
                        (AndroidDatabaseResults) iterator.getRawResults();
                // The raw cursor count sizes the list up front; when it is zero the list stays
                // null and is replaced by an empty one below.
                if (rawResults != null && rawResults.getCount() > 0) {
                    wbd = new ArrayList<>(rawResults.getCount());
                    while (iterator.hasNext()) {
                        wbd.add(iterator.next());
                    }
                }
            } finally {
                iterator.closeQuietly();
            }
            if (wbd == null) {
                Log.d(TAG, "getLatestWhiteBoardData data not found");
                wbd = new ArrayList<>();
            }
            // Never null: an empty list when the board has no matching rows.
            return wbd;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public List<WhiteboardData> getWhiteboardDataPage(Long sessionId, int pageIndex) throws PersistenceException {
        try {
            Log.d(TAG, "getLatestWhiteBoardData boardIndex: " + pageIndex);
            QueryBuilder<WhiteboardData, Integer> qb = databaseHelper.getWhiteboardDataDao().queryBuilder();
            // The varargs and() joins all six clauses into one AND; pageIndex is matched against
            // the boardIndex column, so this returns the same rows as getWhiteboardsForBoard.
            Where<WhiteboardData, Integer> where = qb.where();
            where.and(where.eq("sessionId", sessionId), where.eq("boardIndex", pageIndex),
                    where.ne("actionType", WhiteboardConstants.ActionType.MOVEBOARD),
                    where.ne("actionType", WhiteboardConstants.ActionType.DELETEBOARD),
                    where.ne("actionType", WhiteboardConstants.ActionType.CHANGEBOARD),
                    where.ne("actionType", WhiteboardConstants.ActionType.CREATEBOARD));
            qb.orderBy("timeStamp", true);
            Log.d(TAG, "getLatestWhiteBoardData query: " + qb.prepareStatementString());
            List<WhiteboardData> whiteboardDatas = qb.query();
            if (whiteboardDatas == null) {
                whiteboardDatas = new ArrayList<>();
            }
            return whiteboardDatas;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void deleteExpiredSessions() throws PersistenceException {
        try {
            // Drops and recreates the whole whiteboard table, discarding rows of every session,
            // not just expired ones.
            databaseHelper.recreateWhiteboardTable();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }


    @Override
    public TotalBoardInSession getTotalBoardsInSession(Long sessionId) throws PersistenceException {
        try {
            Log.d(TAG, "getTotalNumOfBoards");

            QueryBuilder<WhiteboardData, Integer> qb = databaseHelper.getWhiteboardDataDao().queryBuilder();
            com.j256.ormlite.stmt.Where<WhiteboardData, Integer> wh = qb.where();
            // Fetches only board-management events outside board index 0, ordered by relativeTime
            // so the replay below applies them in the order they happened.
            wh.and(wh.ne("boardIndex", 0), wh.eq("sessionId", sessionId),
                    wh.or(wh.eq("actionType", WhiteboardConstants.ActionType.MOVEBOARD),
                            wh.eq("actionType", WhiteboardConstants.ActionType.DELETEBOARD),
                            wh.eq("actionType", WhiteboardConstants.ActionType.CHANGEBOARD),
                            wh.eq("actionType", WhiteboardConstants.ActionType.CREATEBOARD)));
            qb.orderBy("relativeTime", true);

            List<WhiteboardData> whiteboardDatas = qb.query();
            // max ends as the largest board index seen; newMaxIndex ends as the board index of the
            // last event replayed, or the board that took a deleted board's place.
            int max = 1;
            int newMaxIndex = 1;
            // The first board always exists, so seed the list with its creation
            WhiteboardData data = new WhiteboardData();
            data.setSessionId(sessionId);
            data.setActionType(WhiteboardConstants.ActionType.CREATEBOARD);
            data.setTimeStamp(System.currentTimeMillis());
            data.setUserId(122445L);
            data.setBoardIndex(1);
            data.setBoardSequence(1);
            if (whiteboardDatas.size() == 0) {
                whiteboardDatas.add(data);
            } else {
                whiteboardDatas.add(0, data);
            }

            // Keyed by sequence (display position), so values() yields boards in display order;
            // boardIndexSequenceMap is the reverse lookup from board index to current sequence.
            // The helpers keep both maps in step.
            TreeMap<Integer, WhiteboardData> whiteboardDatasMap = new TreeMap<>();
            Map<Integer, Integer> boardIndexSequenceMap = new HashMap<>();
            for (WhiteboardData wd : whiteboardDatas) {
                newMaxIndex = wd.getBoardIndex();
                if (max < wd.getBoardIndex()) {
                    max = wd.getBoardIndex();
                }

                if (WhiteboardConstants.ActionType.DELETEBOARD.equals(wd.getActionType())) {
                    newMaxIndex = removeBoard(wd, whiteboardDatasMap, boardIndexSequenceMap);
                } else if (WhiteboardConstants.ActionType.MOVEBOARD.equals(wd.getActionType())) {
                    moveBoard(wd, whiteboardDatasMap, boardIndexSequenceMap);
                } else if (WhiteboardConstants.ActionType.CREATEBOARD.equals(wd.getActionType())) {
                    // Inserting at an occupied position pushes that board and all later ones back
                    // by one; a free position is taken directly.
                    if (whiteboardDatasMap.get(wd.getBoardSequence()) != null) {
                        shiftBoardsUp(wd, whiteboardDatasMap, boardIndexSequenceMap);
                    } else {
                        whiteboardDatasMap.put(wd.getBoardSequence(), wd);
                        boardIndexSequenceMap.put(wd.getBoardIndex(), wd.getBoardSequence());
                    }
                } else {
                    // Change events only fill an empty position and never displace an existing
                    // board.
                    if (whiteboardDatasMap.get(wd.getBoardSequence()) == null) {
                        whiteboardDatasMap.put(wd.getBoardSequence(), wd);
                        boardIndexSequenceMap.put(wd.getBoardIndex(), wd.getBoardSequence());
                    }
                }
            }

            TotalBoardInSession totalBoardInSession = new TotalBoardInSession();
            totalBoardInSession.setCurrentBoardIndex(newMaxIndex);
            // The list holds the event objects whose sequences were adjusted during replay; these
            // changes stay in memory and are not written back.
            totalBoardInSession.setBoards(new ArrayList<>(whiteboardDatasMap.values()));
            totalBoardInSession.setMaxBoardIndex(max);

            return totalBoardInSession;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Opens a gap at wd's sequence: every entry from that position to the end moves up one, then
     * wd fills the gap. With 1→A, 2→B and a create at 2, B becomes 3 and the new board takes 2.
     */
    private void shiftBoardsUp(WhiteboardData wd, TreeMap<Integer, WhiteboardData> whiteboardDatasMap, Map<Integer, Integer> boardIndexSequenceMap) {

        SortedMap<Integer, WhiteboardData> shifted = whiteboardDatasMap.subMap(wd.getBoardSequence(),
                true, whiteboardDatasMap.lastKey(), true);
        if (shifted != null && !shifted.isEmpty()) {
            // Iterates over a copy, because each put at sequence+1 overwrites the next entry in
            // the map; the copied list still holds that object, so it is re-put one higher on its
            // own turn.
            for (WhiteboardData shiftedWb : new ArrayList<>(shifted.values())) {
                shiftedWb.setBoardSequence(shiftedWb.getBoardSequence() + 1);
                boardIndexSequenceMap.put(shiftedWb.getBoardIndex(), shiftedWb.getBoardSequence());
                whiteboardDatasMap.put(shiftedWb.getBoardSequence(), shiftedWb);
            }
        }
        whiteboardDatasMap.put(wd.getBoardSequence(), wd);
        boardIndexSequenceMap.put(wd.getBoardIndex(), wd.getBoardSequence());
    }

    /**
     * Requires the moved board's index to be present in boardIndexSequenceMap, since the stored
     * Integer is unboxed. The board at its old position is overwritten by a shifted neighbour and
     * wd is placed at the target position.
     */
    private void moveBoard(WhiteboardData wd, TreeMap<Integer, WhiteboardData> whiteboardDatasMap, Map<Integer, Integer> boardIndexSequenceMap) {

        int oldSequence = boardIndexSequenceMap.get(wd.getBoardIndex());
        if (oldSequence == wd.getBoardSequence()) {
            return;
        }
        // Moving later: entries after the old position up to the target slide down one. With 1→A,
        // 2→B, 3→C and A moved to 3, B becomes 1, C becomes 2, and the move event sits at 3.
        if (oldSequence < wd.getBoardSequence()) {
            SortedMap<Integer, WhiteboardData> shifted = whiteboardDatasMap.subMap(oldSequence, false, wd.getBoardSequence(), true);
            if (shifted != null && !shifted.isEmpty()) {
                for (WhiteboardData shiftedWb : new ArrayList<>(shifted.values())) {
                    shiftedWb.setBoardSequence(shiftedWb.getBoardSequence() - 1);
                    boardIndexSequenceMap.put(shiftedWb.getBoardIndex(), shiftedWb.getBoardSequence());
                    whiteboardDatasMap.put(shiftedWb.getBoardSequence(), shiftedWb);

                }
                whiteboardDatasMap.put(wd.getBoardSequence(), wd);
                boardIndexSequenceMap.put(wd.getBoardIndex(), wd.getBoardSequence());

            }
        } else {

            // Moving earlier: entries from the target up to just before the old position slide up
            // one. Moving C from 3 to 1 gives A at 2, B at 3 and the event at 1; with an empty
            // range neither map changes.
            SortedMap<Integer, WhiteboardData> shifted = whiteboardDatasMap.subMap(wd.getBoardSequence(), true, oldSequence, false);
            if (shifted != null && !shifted.isEmpty()) {
                for (WhiteboardData shiftedWb : new ArrayList<>(shifted.values())) {
                    shiftedWb.setBoardSequence(shiftedWb.getBoardSequence() + 1);
                    boardIndexSequenceMap.put(shiftedWb.getBoardIndex(), shiftedWb.getBoardSequence());
                    whiteboardDatasMap.put(shiftedWb.getBoardSequence(), shiftedWb);
                }

                whiteboardDatasMap.put(wd.getBoardSequence(), wd);
                boardIndexSequenceMap.put(wd.getBoardIndex(), wd.getBoardSequence());
            }
        }
    }

    /**
     * Closes the gap left by the board at wd's sequence and returns the board index to treat as
     * current. The later entries shift down, so the first of them overwrites the deleted slot and
     * a duplicate remains at the old last key, which is then removed.
     */
    private int removeBoard(WhiteboardData wd, TreeMap<Integer, WhiteboardData> whiteboardDatasMap, Map<Integer, Integer> boardIndexSequenceMap) {

        SortedMap<Integer, WhiteboardData> shiftedWbs = whiteboardDatasMap.subMap(wd.getBoardSequence(), false, whiteboardDatasMap.lastKey(), true);
        int newMaxIndex;
        if (shiftedWbs != null && !shiftedWbs.isEmpty()) {
            List<WhiteboardData> shiftedWbList = new ArrayList<>(shiftedWbs.values());
            for (WhiteboardData shiftedWb : shiftedWbList) {
                shiftedWb.setBoardSequence(shiftedWb.getBoardSequence() - 1);
                boardIndexSequenceMap.put(shiftedWb.getBoardIndex(), shiftedWb.getBoardSequence());
                whiteboardDatasMap.put(shiftedWb.getBoardSequence(), shiftedWb);
            }
            // The board that slid into the deleted position becomes current. Deleting B from 1→A,
            // 2→B, 3→C leaves 1→A, 2→C and returns C's index.
            newMaxIndex = shiftedWbList.get(0).getBoardIndex();
            whiteboardDatasMap.remove(whiteboardDatasMap.lastKey());
        } else {
            // No later boards means the deleted one was last: it is removed and the new last board
            // becomes current, so deleting C from the same map returns B's index.
            whiteboardDatasMap.remove(whiteboardDatasMap.lastKey());
            newMaxIndex = whiteboardDatasMap.get(whiteboardDatasMap.lastKey()).getBoardIndex();
        }
        boardIndexSequenceMap.remove(wd.getBoardIndex());
        return newMaxIndex;
    }

    @Override
    public void insertSessions(List<Session> sessions) throws PersistenceException {
        try {
            // Each session is inserted or updated on its own; if one fails, those before it stay
            // saved.
            for (Session session : sessions) {
                databaseHelper.getSessionDao().createOrUpdate(session);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void insertSession(Session session) throws PersistenceException {
        try {
            databaseHelper.getSessionDao().createOrUpdate(session);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public Session getSession(Long sessionId) throws PersistenceException {
        try {
            QueryBuilder<Session, Long> qb = databaseHelper.getSessionDao().queryBuilder();
            qb.where().eq("_id", sessionId);

            // Returns null when no session row has this _id.
            return qb.queryForFirst();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void deleteSession(Long sessionId) throws PersistenceException {
        try {
            QueryBuilder<Session, Long> qb = databaseHelper.getSessionDao().queryBuilder();
            qb.where().eq("_id", sessionId);
            // Looks the row up first so deleting a missing session is a quiet no-op.
            Session session = databaseHelper.getSessionDao().queryForFirst(qb.prepare());
            if (session != null) {
                databaseHelper.getSessionDao().delete(session);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e.getMessage());
        }
    }

    /**
     * Merges the points of one drawn shape into a single in-memory object and returns it; nothing
     * is written to the database here. Returns null for shape types other than DRAW and ERASER or
     * when no row carries coordinates.
     */
    @Override
    public WhiteboardData insertWhiteboardShape(Long sessionId, String transactionId, WhiteboardConstants.ShapeType shapeType, Boolean includeFirstAction) throws PersistenceException {
        WhiteboardData wbd = null;
        try {
            // Newest first, so index 0 below is the most recent row of this transaction.
            List<WhiteboardData> wbdList = databaseHelper.getWhiteboardDataDao().queryBuilder()
                    .orderBy("timeStamp", false)
                    .where().eq("sessionId", sessionId)
                    .and().eq("transaction_id", transactionId)
                    .and().eq("shapeType", shapeType)
                    .query();
            if (wbdList == null) {
                Log.d(TAG, "coordinates data not found");
            } else if (WhiteboardConstants.ShapeType.DRAW.equals(shapeType) || WhiteboardConstants.ShapeType.ERASER.equals(shapeType)) {
                StringBuilder stringBuilder = new StringBuilder();
                long timeToDraw = 0;
                List<WhiteboardData> orderedWbdList = new ArrayList<>();
                // Dropping index 0 leaves out the most recent action when includeFirstAction is
                // false.
                if (!includeFirstAction && wbdList.size() > 0) {
                    wbdList.remove(0);
                }
                // Walks from newest to oldest and stops at the first REMOVE, keeping only actions
                // after the last removal; adding at the front reverses them into oldest-first
                // order.
                for (WhiteboardData whiteboardData : wbdList) {
                    if (WhiteboardConstants.ActionType.REMOVE.equals(whiteboardData.getActionType())) {
                        break;
                    }
                    if (orderedWbdList.size() == 0) {
                        orderedWbdList.add(whiteboardData);
                    } else {
                        orderedWbdList.add(0, whiteboardData);
                    }
                }
                // Merge the coordinates into the last entry that has any
                for (WhiteboardData whiteboardData : orderedWbdList) {
                    if (WhiteboardConstants.ActionType.REMOVE.equals(whiteboardData.getActionType())) {
                        break;
                    }
                    // Entries of one character or less are skipped. Each kept string is terminated
                    // with a semicolon, so rows "1,2", "3,4;", "5,6" merge to "1,2;3,4;5,6;" and
                    // their draw times are summed.
                    if (whiteboardData.getCoordinates() != null && whiteboardData.getCoordinates().length() > 1) {
                        if (whiteboardData.getCoordinates().lastIndexOf(";") ==
                                whiteboardData.getCoordinates().length() - 1) {
                            stringBuilder.append(whiteboardData.getCoordinates());
                        } else {
                            stringBuilder.append(whiteboardData.getCoordinates() + ";");
                        }
                        timeToDraw += whiteboardData.getTimeToDraw();
                        // The last qualifying entry, the newest, becomes the carrier of the merged
                        // coordinates and total time.
                        wbd = whiteboardData;
                    }
                }
                if (wbd != null) {
                    wbd.setCoordinates(stringBuilder.toString());
                    wbd.setTimeToDraw(timeToDraw);
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(e.getMessage());
        }
        return wbd;
    }

    @Override
    public void deleteAllWhiteboardData() throws PersistenceException {
        try {
            // Drops and recreates the session table; whiteboard rows are left untouched.
            databaseHelper.recreateSessionTable();
        } catch (SQLException e) {
            throw new PersistenceException(e.getMessage());
        }
    }

    @Override
    public void closeDatabase() throws PersistenceException {
        try {
            Long time = System.currentTimeMillis();
            QueryBuilder<Session, Long> qb = databaseHelper.getSessionDao().queryBuilder();
            // Removes every session whose end_time is earlier than now; nothing is closed here.
            qb.where().lt("end_time", time);
            List<Session> sessions = databaseHelper.getSessionDao().query(qb.prepare());
            if (sessions != null) {
                databaseHelper.getSessionDao().delete(sessions);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e.getMessage());
        }
    }

    @Override
    public Long findSessionIdByParticipant(Long participantId) throws PersistenceException {
        try {
            Long relativeTime;
            Log.d(TAG, "getLatestWhiteBoardDataTimeStamp");
            // Treats participantId as a session id and returns the relativeTime of that session's
            // newest whiteboard row by timestamp.
            WhiteboardData data = databaseHelper.getWhiteboardDataDao().queryBuilder()
                    .orderBy("timeStamp", false).where()
                    .eq("sessionId", participantId).queryForFirst();
            if (data == null) {
                Log.d(TAG, "getLatestWhiteBoardDataTimeStamp data not found");
                // A fixed negative sentinel stands for no data, so callers can tell an empty
                // session from a real relative time.
                relativeTime = -99999999999999L;
            } else {
                relativeTime = data.getRelativeTime();
            }
            return relativeTime;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public void deleteWhiteboardDataForSession(Long sessionId) throws PersistenceException {
        try {
            DeleteBuilder<WhiteboardData, Integer> db = databaseHelper.getWhiteboardDataDao().deleteBuilder();
            // Deletes all whiteboard rows of the session in one DELETE statement, without loading
            // them first.
            db.where().eq("sessionId", sessionId);
            db.delete();
        } catch (SQLException e) {
            throw new PersistenceException(e.getMessage());
        }
    }

    @Override
    public Long saveSessionTime(Long sessionId, long sessionTime) throws PersistenceException {
        try {
            // A session time of zero clears whiteboard data through the helper and ignores
            // sessionId; any other value deletes only this session's rows stamped at or after that
            // time.
            if (sessionTime == 0) {
                databaseHelper.clearWhiteboardData();
            } else {
                QueryBuilder<WhiteboardData, Integer> qb = databaseHelper.getWhiteboardDataDao().queryBuilder();
                qb.where().eq("sessionId", sessionId)
                        .and().ge("timeStamp", sessionTime);
                List<WhiteboardData> wdList = qb.query();

                if (wdList != null) {
                    databaseHelper.getWhiteboardDataDao().delete(wdList);
                }
            }
            // The return value is always null; the method is used only for its deletes.
            return null;
        } catch (SQLException e) {
            throw new PersistenceException(e.getMessage());
        }
    }


}
