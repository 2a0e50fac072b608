/*
 * Contract for moving the database from oldVersion to newVersion; DatabaseHelper uses
 * DatabaseUpgradeManager as its implementation.
 */
package com.norsanix.android.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * Interface to the database upgrade manager
 * */
public interface IDbUpgradeManager {
    public void upgrade(SQLiteDatabase db, ConnectionSource cs,
                        int oldVersion, int newVersion)
            throws IllegalArgumentException;
}
