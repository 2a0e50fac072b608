/*
 * Schema step 10 rebuilds the TestAnswerFile, TestQuestion and TestAttemptData tables from their
 * current ORMLite mappings by dropping and then recreating them, so any rows they held are lost.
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

public class DbUpgrade10 implements IDbVersionUpdate {

    private final int version = 10;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // All three drops run before any create. With ignoreErrors set to true, a drop passes when
        // its table is already absent, so the createTable calls below do not meet an existing
        // table.
        TableUtils.dropTable(cs, TestAnswerFile.class, true);
        TableUtils.dropTable(cs, TestQuestion.class, true);
        TableUtils.dropTable(cs, TestAttemptData.class, true);

        TableUtils.createTable(cs, TestAnswerFile.class);
        TableUtils.createTable(cs, TestQuestion.class);
        TableUtils.createTable(cs, TestAttemptData.class);
    }
}
