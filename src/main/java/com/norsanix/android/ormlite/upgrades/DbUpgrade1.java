/*
 * Migration step for schema version 1 that changes nothing: getVersion reports 1 and apply leaves
 * both the SQLiteDatabase and the ORMLite ConnectionSource untouched.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.norsanix.android.ormlite.IDbVersionUpdate;

import java.sql.SQLException;

public class DbUpgrade1 implements IDbVersionUpdate {

    private final int version = 1;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Nothing to migrate for this version.
    }
}
