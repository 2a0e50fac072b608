/*
 * Schema step 6 ensures the OngoingDownloads and Messages tables exist, then adds a localPath
 * column to Messages when a raw-cursor probe finds it missing.
 */
package com.norsanix.android.ormlite.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norsanix.android.ormlite.IDbVersionUpdate;
import com.norsanix.managers.chatmanager.entity.Messages;
import com.norsanix.managers.chatmanager.entity.OngoingDownloads;

import java.sql.SQLException;

public class DbUpgrade6 implements IDbVersionUpdate {

    private final int version = 6;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void apply(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
        TableUtils.createTableIfNotExists(cs, OngoingDownloads.class);
        TableUtils.createTableIfNotExists(cs, Messages.class);

        // The create above guarantees the table exists before the probe. The guard is needed
        // because SQLite rejects ADD COLUMN for a column name the table already has.
        if (!columnExists(db, "Messages", "localPath")) {
            db.execSQL("ALTER TABLE Messages ADD COLUMN localPath VARCHAR;");
        }
    }

    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor c = null;
        try {
            // LIMIT 0 returns no rows but still fills in the cursor's column names, so
            // getColumnIndex gives -1 only when the column is absent. The finally block closes the
            // cursor even when the query throws.
            c = db.rawQuery(String.format("SELECT * FROM %s LIMIT 0", tableName), null);
            return c.getColumnIndex(columnName) != -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
