/*
 * Reads three integer counters from the private "help_screen_prefs" file, the same file and keys
 * that ZeroScreensPreferenceWriter increments, each defaulting to 0.
 */
package com.norsanix.android.sharedpreferences.zeroScreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.android.BaseApp;

/**
 *
 * Gets preferences from Zero Screen
 */

public class ZeroScreensPreferenceReader {

    /**
     * Looked up once for each instance, so the application context must exist when the reader is
     * constructed.
     */
    SharedPreferences preferences = BaseApp.getAppContext().getSharedPreferences("help_screen_prefs", Context.MODE_PRIVATE);

    public ZeroScreensPreferenceReader () {
    }

    public int getMyLeadsSelected() {
        return preferences.getInt("my_leads_selected", 0);
    }

    public int getInstaHelpSelected() {
        return preferences.getInt("insta_help_selected", 0);
    }

    public int getMyTestSelected() {
        return preferences.getInt("my_test_selected", 0);
    }
}
