/*
 * Schema step 2 adds the WhiteboardData and Session tables through ORMLite when they are not yet
 * there.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.sql.SQLException;

public class DbUpgrade2 implements IDbVersionUpdate {

    private final int version = 2;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Used this to add session table to the Database:
        TableUtils.createTableIfNotExists(cs, WhiteboardData.class);
        // createTableIfNotExists skips a table that already exists and keeps its rows, so running
        // this step on a database that has both tables changes nothing.
        TableUtils.createTableIfNotExists(cs, Session.class);
    }
}
