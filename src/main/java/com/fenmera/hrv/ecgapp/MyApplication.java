/*
 * Runs once per process before any activity. It fills the static context and DAO session that the
 * rest of the app reads, and it sets up preferences and BLE.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Application;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.fenmera.hrv.ecgapp.Bean.DaoMaster;
import com.fenmera.hrv.ecgapp.Bean.DaoSession;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;

/**
 * Sets up what the whole app shares: preferences, the database session and BLE.
 */
public class MyApplication extends Application {

    private static Context context;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SharedPreferencesUtils.init(this);
        // DevOpenHelper opens or creates "ecg.db". This greenDAO development helper drops and
        // recreates all tables when the schema version rises.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ecg.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        BleManager.getInstance().init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
