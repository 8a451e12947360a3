/*
 * Static wrapper over one private preferences file. Every getter and setter uses the field that
 * init sets, so init has to run first; MyApplication.onCreate calls it.
 */
package com.fenmera.hrv.ecgapp.Othors;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one file. init is called once by the Application.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "ecg_prefs";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putShareData(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    // "" when unset
    public static String getShareData(String key) {
        return sp.getString(key, "");
    }

    public static void putIntShareData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static int getIntShareData(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
