/*
 * Schema step 3 makes sure the chat tables (ChatUser, Messages), the test tables (TestAnswerFile,
 * TestQuestion) and WhiteboardData exist, then rebuilds Session from its current entity mapping.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestQuestion;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.sql.SQLException;

public class DbUpgrade3 implements IDbVersionUpdate {

    private final int version = 3;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Each of these five creates leaves an existing table and its data alone.
        TableUtils.createTableIfNotExists(cs, ChatUser.class);
        TableUtils.createTableIfNotExists(cs, Messages.class);
        TableUtils.createTableIfNotExists(cs, TestAnswerFile.class);
        TableUtils.createTableIfNotExists(cs, TestQuestion.class);
        TableUtils.createTableIfNotExists(cs, WhiteboardData.class);

        // Session is dropped, ignoring errors if it is missing, and then recreated, so its rows do
        // not survive this step.
        TableUtils.dropTable(cs, Session.class, true);
        TableUtils.createTable(cs, Session.class);
    }
}
