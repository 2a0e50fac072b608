/*
 * Schema step 4 rebuilds the ChatUser and Messages tables from their current ORMLite mappings and
 * discards their rows.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.chatmanager.entity.ChatUser;
import com.norsanix.managers.chatmanager.entity.Messages;

import java.sql.SQLException;

public class DbUpgrade4 implements IDbVersionUpdate {

    private final int version = 4;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        // Both drops come first and ignore a missing table, because createTable below would throw
        // SQLException if either table were still present.
        TableUtils.dropTable(cs, ChatUser.class, true);
        TableUtils.dropTable(cs, Messages.class, true);

        TableUtils.createTable(cs, ChatUser.class);
        TableUtils.createTable(cs, Messages.class);
    }
}
