/*
 * Increments three integer counters in the private "help_screen_prefs" file that
 * ZeroScreensPreferenceReader reads back. Each method fetches the file again and takes a fresh
 * editor. It then stores the current value plus one, where an absent key counts as 0 so the first
 * call stores 1, and commits synchronously.
 */
package com.norsanix.android.sharedpreferences.zeroScreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.android.BaseApp;

/**
 *
 * Writes zero screen preferences
 */

public class ZeroScreensPreferenceWriter {

    private static ZeroScreensPreferenceWriter instance = new ZeroScreensPreferenceWriter();
    /**
     * Both fields are reassigned at the start of every increment call and carry nothing from one
     * call to the next.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public static ZeroScreensPreferenceWriter getInstance() {
        return instance;
    }

    public  void incrementMyLeadsSelected() {
        preferences = BaseApp.getAppContext().getSharedPreferences("help_screen_prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Example: a stored value of 4 is read and 5 is written back under the same key.
        editor.putInt("my_leads_selected", preferences.getInt("my_leads_selected", 0)+1);
        editor.commit();
    }

    public  void incrementInstaHelpSelected() {
        preferences = BaseApp.getAppContext().getSharedPreferences("help_screen_prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putInt("insta_help_selected", preferences.getInt("insta_help_selected", 0)+1);
        editor.commit();
    }

    public  void incrementMyTestSelected(){
        preferences = BaseApp.getAppContext().getSharedPreferences("help_screen_prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putInt("my_test_selected", preferences.getInt("my_test_selected", 0)+1);
        editor.commit();
    }

}
