package com.norsanix.android.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.j256.ormlite.support.ConnectionSource;
import com.norsanix.Utilities.logging.Log;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Responsible for upgrading OrmLite database versions.
 *
 * Algorithm:
 *  - Versions of DB are numbered from 1 incrementing.
 *  - From DatabaseHelper, when onUpgrade() is called, we will be provided with
 *    old and new version numbers.
 *  - The upgrades are built by UpgradesFactory, one IDbVersionUpdate
 *    implementation per version; the upgrade to version n is found at index n - 1.
 *  - Upgrading applies every upgrade after oldVersion up to newVersion in order.
 * */

public class DatabaseUpgradeManager implements IDbUpgradeManager {
    /**
     * Tag used when logging from this class.
     */
    private final static String LOG_TAG = DatabaseUpgradeManager.class.getSimpleName();

    /** Latest version of the Database. */
    private final int CURRENT_DB_VERSION = 10;
    /**
     * UpgradesFactory returns a new mutable list, and the constructor sorts it in place.
     */
    private final List<IDbVersionUpdate> upgrades = UpgradesFactory.createUpgrades();

    /**
     * Constructor that verifies the list of {@link IDbVersionUpdate} from
     * {@link UpgradesFactory} for the following contracts:
     * <ul>
     *     <li>List should be of size equal to the latest
     *     {@link DatabaseUpgradeManager#CURRENT_DB_VERSION} set.</li>
     *     <li>Version number should be one more than the previous version.</li>
     * </ul>
     */
    public DatabaseUpgradeManager() {

        // The order of these checks matters: the list must be non-empty and of size
        // CURRENT_DB_VERSION before it is sorted and walked by index.
        Preconditions.checkNotNull(upgrades);
        Preconditions.checkArgument(upgrades.size() > 0, "Empty upgrades list");
        Preconditions.checkArgument(CURRENT_DB_VERSION == upgrades.size(),
                "Current version number does not match upgrades count");

        // Sort the list of versions
        Collections.sort(upgrades, new VersionComparator());

        // Verify list size and versions
        for (int presumedUpgradeVersion = 1;
                presumedUpgradeVersion <= upgrades.size();
                presumedUpgradeVersion++) {

            // After sorting, the upgrade at index i must report version i + 1. Duplicate versions
            // or gaps fail this test.
            IDbVersionUpdate currentUpgrade = upgrades.get(presumedUpgradeVersion - 1);
            if (currentUpgrade.getVersion() != presumedUpgradeVersion) {

                // An update does not hold expected version
                throw new IllegalArgumentException(String.format("Upgrade %s returns version %d, expected %d",
                        currentUpgrade.getClass().getSimpleName(),
                        currentUpgrade.getVersion(),
                        presumedUpgradeVersion));
            }

        }
    }

    /**
     * Apply the upgrades after oldVersion up to newVersion, which must be
     * equal to CURRENT_DB_VERSION.
     *
     * @param db Database to apply update on.
     * @param cs Connection source to add new tables.
     * @param oldVersion Version to upgrade database from.
     * @param newVersion Version for database to be upgraded to.
     *
     * @throws Error If an upgrade fails with an SQLException.
     * @throws IllegalArgumentException In case of illegal arguments passed.
     */
    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource cs,
                        int oldVersion, int newVersion)
            throws IllegalArgumentException, IllegalStateException {

        // The order of upgrades added in the factory does not matter, but the versions must be
        // exactly 1..N.
        Preconditions.checkArgument(oldVersion > 0, "Old version must be > 0");
        Preconditions.checkArgument(newVersion == CURRENT_DB_VERSION,
                "Attempt to upgrade to version number not matching latest DB version");
        // When oldVersion equals newVersion the loop below does nothing. A downgrade is rejected
        // here.
        Preconditions.checkArgument(oldVersion <= newVersion,
                "Old version cannot be greater than new version");

        Log.i(LOG_TAG, "Database needs to be upgraded from version " + oldVersion +
                " to " + newVersion);

        while (oldVersion < newVersion) {

            try {
                Log.df(LOG_TAG, "Performing upgrade to version %d", oldVersion + 1);
                // Index oldVersion holds the upgrade to oldVersion + 1. For example, going from 7
                // to 10 applies indices 7, 8 and 9, which are versions 8, 9 and 10.
                upgrades.get(oldVersion).apply(db, cs);
                oldVersion++;
            } catch (SQLException e) {
                // A failed upgrade is fatal
                throw new Error(e);
            }

        }
    }

    /**
     * Comparator to sort version set using the version number.
     * If o1 > o2, then it returns greater than zero, else if o1 == o2, it
     * returns zero and if o1 < o2 then it returns less than zero.
     */
    private static class VersionComparator implements Comparator {

        /**
         * Any element that is not an IDbVersionUpdate fails the cast.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareVersions((IDbVersionUpdate)o1, (IDbVersionUpdate)o2);
        }

        public int compareVersions(IDbVersionUpdate version1, IDbVersionUpdate version2) {
            // Sorts in ascending version order.
            return  (version1.getVersion() - version2.getVersion());
        }
    }
}
