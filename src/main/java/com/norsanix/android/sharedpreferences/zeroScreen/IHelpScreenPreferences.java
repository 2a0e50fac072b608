/*
 * Contract for reading and incrementing two separate counters, one for doodle help and one for
 * enhancement help.
 */
package com.norsanix.android.sharedpreferences.zeroScreen;

/**
 *
 * Interface for help screen preferences
 */

public interface IHelpScreenPreferences {

    int getDoodleHelpCount();

    int getEnhancementHelpCount();

    void increaseDoodleHelpCount();

    void increaseEnhancementHelpCount();

}
