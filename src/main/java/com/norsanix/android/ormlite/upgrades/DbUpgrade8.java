/*
 * Schema step 8 creates the TestAnswerFile, TestQuestion and TestAttemptData tables; DbUpgrade5
 * drops the first two.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.sql.SQLException;

public class DbUpgrade8 implements IDbVersionUpdate {

    private final int version = 8;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Plain createTable throws SQLException if the table already exists, so this step expects
        // all three tables to be absent.
        TableUtils.createTable(cs, TestAnswerFile.class);
        TableUtils.createTable(cs, TestQuestion.class);
        TableUtils.createTable(cs, TestAttemptData.class);
    }
}
