package com.norsanix.android.ormlite;

import com.norsanix.android.ormlite.upgrades.DbUpgrade1;
import com.norsanix.android.ormlite.upgrades.DbUpgrade10;
import com.norsanix.android.ormlite.upgrades.DbUpgrade2;
import com.norsanix.android.ormlite.upgrades.DbUpgrade3;
import com.norsanix.android.ormlite.upgrades.DbUpgrade4;
import com.norsanix.android.ormlite.upgrades.DbUpgrade5;
import com.norsanix.android.ormlite.upgrades.DbUpgrade6;
import com.norsanix.android.ormlite.upgrades.DbUpgrade7;
import com.norsanix.android.ormlite.upgrades.DbUpgrade8;
import com.norsanix.android.ormlite.upgrades.DbUpgrade9;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class to Upgrades :-)
 * */

/*
* Version Upgrades Manager:
 *  - Implement IDbVersionUpdate interface to set update definitions.
 *  - Add one IDbVersionUpdate entry for each version, in numbered order;
 *    DatabaseUpgradeManager verifies the list.
*/

public class UpgradesFactory {
    /**
     * Each call returns a new mutable list, which DatabaseUpgradeManager sorts in place. A new
     * entry must use the next version number, and DATABASE_VERSION and CURRENT_DB_VERSION must
     * both be raised to match, or the manager throws when it is built.
     */
    public static List<IDbVersionUpdate> createUpgrades() {

        List<IDbVersionUpdate> upgrades = new ArrayList<IDbVersionUpdate>();
        upgrades.add(new DbUpgrade1());
        upgrades.add(new DbUpgrade2());
        upgrades.add(new DbUpgrade3());
        upgrades.add(new DbUpgrade4());
        upgrades.add(new DbUpgrade5());
        upgrades.add(new DbUpgrade6());
        upgrades.add(new DbUpgrade7());
        upgrades.add(new DbUpgrade8());
        upgrades.add(new DbUpgrade9());
        upgrades.add(new DbUpgrade10());
        return upgrades;
    }
}
