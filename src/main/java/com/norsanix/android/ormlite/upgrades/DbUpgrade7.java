/*
 * Schema step 7 rebuilds the Session table from its current ORMLite mapping, the same
 * drop-then-create that DbUpgrade3 does.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.session.entity.Session;

import java.sql.SQLException;

public class DbUpgrade7 implements IDbVersionUpdate {

    private final int version = 7;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // The drop ignores a missing table, and all Session rows are discarded.
        TableUtils.dropTable(cs, Session.class, true);
        TableUtils.createTable(cs, Session.class);
    }
}
