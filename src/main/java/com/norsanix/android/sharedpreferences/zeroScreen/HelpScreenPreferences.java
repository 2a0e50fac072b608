/*
 * Counts how many times two help screens have been shown, using the private "chat_help_prefs"
 * file. Each method looks the file up again through BaseApp's application context instead of
 * holding it, and each counter defaults to 0 when absent. The increase methods read the current
 * count, add one and commit, so a read after an increase sees the new value.
 */
package com.norsanix.android.sharedpreferences.zeroScreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;

/**
 *
 * Preferences used for zero screen
 */

public class HelpScreenPreferences implements IHelpScreenPreferences{

    /**
     * Holds no state of its own; every call goes straight to the preference file.
     */
    private static HelpScreenPreferences instance = new HelpScreenPreferences();
    private static final String logTag = HelpScreenPreferences.class.getSimpleName();

    public static HelpScreenPreferences getInstance() {
        return instance;
    }

    @Override
    public int getDoodleHelpCount() {
        SharedPreferences sharedPreferences = BaseApp.getAppContext().getSharedPreferences(
                "chat_help_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("doodle_help_screen_count", 0);
    }

    @Override
    public int getEnhancementHelpCount() {
        SharedPreferences sharedPreferences = BaseApp.getAppContext().getSharedPreferences(
                "chat_help_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("enhancement_help_screen_count", 0);
    }

    @Override
    public void increaseDoodleHelpCount() {
        Log.d(logTag, "increaseDoodleHelpCount");
        SharedPreferences sharedPreferences = BaseApp.getAppContext().getSharedPreferences(
                "chat_help_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A stored count of 2 becomes 3; with no stored key the default 0 yields 1.
        editor.putInt("doodle_help_screen_count",
                sharedPreferences.getInt("doodle_help_screen_count",0)+1);
        // commit() stores the new count synchronously before the method returns.
        editor.commit();
    }

    @Override
    public void increaseEnhancementHelpCount() {
        Log.d(logTag, "increaseEnhancementHelpCount");
        SharedPreferences sharedPreferences = BaseApp.getAppContext().getSharedPreferences(
                "chat_help_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same read-add-write pattern as the doodle counter, but under its own key.
        editor.putInt("enhancement_help_screen_count",
                sharedPreferences.getInt("enhancement_help_screen_count",0)+1);
        editor.commit();
    }
}
