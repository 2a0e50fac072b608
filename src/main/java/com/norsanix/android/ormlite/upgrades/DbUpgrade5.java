/*
 * Schema step 5 drops the TestAnswerFile and TestQuestion tables and does not recreate them;
 * DbUpgrade8 in this package creates them again.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestQuestion;

import java.sql.SQLException;

public class DbUpgrade5 implements IDbVersionUpdate {

    private final int version = 5;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Setting ignoreErrors to true makes a drop of an absent table pass instead of raising
        // SQLException.
        TableUtils.dropTable(cs, TestAnswerFile.class, true);
        TableUtils.dropTable(cs, TestQuestion.class, true);
    }
}
