package com.ellelor.mahjong.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the two preference files that hold each level's best time and stars.
 */
public class BackupAgent extends BackupAgentHelper {
    // An arbitrary string used within the BackupAgentHelper implementation to
    // identify the SharedPreferenceBackupHelper's data.
    static final String PREFS_NAME = "mahjong_game_pref";

    // The names of the SharedPreferences groups that the application maintains.  These
    // are the same strings that are passed to getSharedPreferences(String, int).
    static final String time = "time";
    /**
     * These names must match the files AdsManager opens with getSharedPreferences, or that data is
     * left out of the backup.
     */
    static final String stars = "stars";


    @Override
    public void onCreate() {
        // Allocate a helper and add it to the backup agent
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                time, stars);
        // PREFS_NAME is only the key for this helper's data in the backup set; changing it changes
        // where that data is stored.
        addHelper(PREFS_NAME, helper);
    }

}
