/*
 * Schema step 9 rebuilds the WhiteboardData table from its current ORMLite mapping, and its rows
 * are lost.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.sql.SQLException;

public class DbUpgrade9 implements IDbVersionUpdate {

    private final int version = 9;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Setting ignoreErrors to true lets the drop pass when the table is missing, so
        // createTable then meets no existing table.
        TableUtils.dropTable(cs, WhiteboardData.class, true);
        TableUtils.createTable(cs, WhiteboardData.class);
    }
}
