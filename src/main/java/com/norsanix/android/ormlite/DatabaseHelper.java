/*
 * Owns the app's single SQLite database through OrmLite: it creates the eight entity tables on
 * first open, hands schema upgrades to an IDbUpgradeManager, and caches one DAO per entity.
 * Callers get the one process-wide helper from getInstance(), then ask it for DAOs or for
 * table-level resets. The DAO fields are shared state: each getter fills its field on first use,
 * and close() empties them all so the next getter call asks OrmLite again. Chat, whiteboard and
 * session tables can be dropped and recreated, while the download and test tables are only emptied
 * of rows.
 */
package com.norsanix.android.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.BaseApp;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.sql.SQLException;

/**
 * DatabaseHelper is a sqlite database helper
 * class which creates the tables initially and
 * upgrades them whenever necessary
 * */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final static String LOG_TAG = DatabaseHelper.class.getSimpleName();
    private static DatabaseHelper instance = null;

    /**
     * Android calls onUpgrade when the stored version is lower than this value. It must equal
     * CURRENT_DB_VERSION in DatabaseUpgradeManager, because upgrade() rejects any other newVersion
     * with IllegalArgumentException.
     */
    private final static int DATABASE_VERSION = 10; // increment the database version by 1 whenever there is a
                                                    // schema change

    private static final String DATABASE_NAME = "NorsanixDb.sqlite";

    // the DAO object we use to access the ChatUser table
    private Dao<ChatUser, Long> chatUserDao = null;

    private Dao<Messages, Integer> messagesDao = null;

    private Dao<WhiteboardData, Integer> whiteboardDataDao = null;

    private Dao<Session, Long> sessionDao = null;

    private Dao<OngoingDownloads, String> ongoingDownloadsDao = null;

    private Dao<TestAnswerFile, Integer> testAnswerFileDao = null;
    private Dao<TestQuestion, Integer> testQuestionDao = null;
    private Dao<TestAttemptData, String> testAttemptDataDao = null;

    /**
     * Built with each helper, so the constructor's check of the UpgradesFactory list (upgrades
     * numbered 1 to 10) runs when the helper is created. A list that fails the check makes
     * getInstance() throw.
     */
    private IDbUpgradeManager upgradeManager = new DatabaseUpgradeManager();

    /**
     * Private, so getInstance() is the only way to build one; the null cursor factory leaves
     * cursor creation to the platform default.
     */
    private DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that threads racing on the first call still share one helper. Later calls
     * return this same object even after close() has run.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(BaseApp.getAppContext());
        }
        return instance;
    }

    /**
     * Runs when the database has no schema yet. An SQLException is rethrown as an unchecked Error,
     * because this callback cannot throw the checked type.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {

            // Create database schemas for all the tables
            TableUtils.createTableIfNotExists(connectionSource, ChatUser.class);
            TableUtils.createTableIfNotExists(connectionSource, Messages.class);
            TableUtils.createTableIfNotExists(connectionSource, WhiteboardData.class);
            TableUtils.createTableIfNotExists(connectionSource, Session.class);
            TableUtils.createTableIfNotExists(connectionSource, OngoingDownloads.class);

            // tests
            TableUtils.createTableIfNotExists(connectionSource, TestAnswerFile.class);
            TableUtils.createTableIfNotExists(connectionSource, TestQuestion.class);
            TableUtils.createTableIfNotExists(connectionSource, TestAttemptData.class);
        } catch (SQLException e) {
            throw new Error("Creation of database schemas failed", e);
        }
    }

    /**
     * Applies the registered database upgrades from oldVersion to newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {

        // Upgrades run one version at a time. For example, oldVersion 7 applies the upgrades to
        // versions 8, 9 and 10, and an SQLException inside any of them surfaces as an Error.
        upgradeManager.upgrade(sqLiteDatabase, connectionSource, oldVersion, newVersion);
    }

    /**
     * Fetches the DAO from OrmLite on the first call and keeps it in the field. Every getter below
     * follows this pattern, and each field is fetched again after close() clears it.
     */
    public Dao<ChatUser, Long> getChatUserDao() throws SQLException {
        if (chatUserDao == null) {
            chatUserDao = getDao(ChatUser.class);
        }
        return chatUserDao;
    }

    public Dao<Messages, Integer> getMessagesDao() throws SQLException {
        if (messagesDao == null) {
            messagesDao = getDao(Messages.class);
        }
        return messagesDao;
    }

    public Dao<WhiteboardData, Integer> getWhiteboardDataDao() throws SQLException {
        if (whiteboardDataDao == null) {
            whiteboardDataDao = getDao(WhiteboardData.class);
        }
        return whiteboardDataDao;
    }

    public Dao<Session, Long> getSessionDao() throws SQLException {
        if (sessionDao == null) {
            sessionDao = getDao(Session.class);
        }
        return sessionDao;
    }

    public Dao<OngoingDownloads, String> getOngoingDownloadsDao() throws SQLException {
        if (ongoingDownloadsDao == null) {
            ongoingDownloadsDao = getDao(OngoingDownloads.class);
        }
        return ongoingDownloadsDao;
    }

    public Dao<TestAnswerFile, Integer> getTestAnswerFileDao() throws SQLException {
        if (testAnswerFileDao == null) {
            testAnswerFileDao = getDao(TestAnswerFile.class);
        }
        return testAnswerFileDao;
    }

    public Dao<TestQuestion, Integer> getTestQuestionDao() throws SQLException {
        if (testQuestionDao == null) {
            testQuestionDao = getDao(TestQuestion.class);
        }
        return testQuestionDao;
    }

    public Dao<TestAttemptData, String> getTestAttemptDataDao() throws SQLException {
        if (testAttemptDataDao == null) {
            testAttemptDataDao = getDao(TestAttemptData.class);
        }

        return testAttemptDataDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // The parent closes the connections first; nulling the fields afterwards makes each getter
        // fetch a fresh DAO on its next call.
        super.close();
        messagesDao = null;
        chatUserDao = null;
        whiteboardDataDao = null;
        sessionDao = null;
        ongoingDownloadsDao = null;
        testAnswerFileDao = null;
        testQuestionDao = null;
        testAttemptDataDao = null;
    }

    /**
     * Drops ChatUser and Messages, ignoring errors for a missing table, and recreates them empty.
     * A failure between the drop and the create can leave a table absent, and the SQLException is
     * rethrown as an Error.
     */
    public void recreateChatTables() {
        try {
            TableUtils.dropTable(getConnectionSource(), ChatUser.class, true);
            TableUtils.dropTable(getConnectionSource(), Messages.class, true);
            TableUtils.createTableIfNotExists(getConnectionSource(), ChatUser.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), Messages.class);
        } catch (SQLException e) {
            throw new Error("Deletion of all records in database table failed",e);
        }
    }

    /**
     * Same drop-and-recreate as the chat tables, but the SQLException is left to the caller.
     */
    public void recreateWhiteboardTable() throws SQLException {
        TableUtils.dropTable(getConnectionSource(), WhiteboardData.class, true);
        TableUtils.createTableIfNotExists(getConnectionSource(), WhiteboardData.class);
    }

    public void recreateSessionTable() throws SQLException {
        TableUtils.dropTable(getConnectionSource(), Session.class, true);
        TableUtils.createTableIfNotExists(getConnectionSource(), Session.class);
    }

    /**
     * Drop all records from {@link OngoingDownloads} table
     * */
    public void clearOngoingDownloads() throws SQLException {
        // clearTable deletes every row but keeps the table and its schema, unlike the recreate
        // methods above.
        TableUtils.clearTable(getConnectionSource(), OngoingDownloads.class);
    }

    /**
     * Drop all records from Test tables
     * */
    public void clearTestTables() throws SQLException {
        // Each table is cleared in its own call, so an SQLException on a later table leaves the
        // earlier ones already emptied.
        TableUtils.clearTable(getConnectionSource(), TestAnswerFile.class);
        TableUtils.clearTable(getConnectionSource(), TestQuestion.class);
        TableUtils.clearTable(getConnectionSource(), TestAttemptData.class);
    }

    /**
     * Drop all records from {@link com.norsanix.managers.session.entity.WhiteboardData} table
     * */
    public void clearWhiteboardData() throws SQLException {
        TableUtils.clearTable(getConnectionSource(), WhiteboardData.class);
    }
}
