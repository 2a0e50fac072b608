package com.norsanix.android.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Interface to be implemented by all database upgrades.
 * For all changes, new version number is current + 1.
 * */
public interface IDbVersionUpdate {
    /**
     * The version the database reaches after apply(), one more than the version before it.
     */
    public int getVersion();
    /**
     * Changes the schema from getVersion() - 1 to getVersion().
     */
    public void apply(SQLiteDatabase db, ConnectionSource cs)
            throws SQLException;
}
