/*
 * Looks up and inserts User rows through the shared DaoSession from MyApplication, which must
 * already exist.
 */
package com.fenmera.hrv.ecgapp.Dao;

import com.fenmera.hrv.ecgapp.Bean.User;
import com.fenmera.hrv.ecgapp.MyApplication;

import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * Users registered on this device.
 */
public class MyUserDao {

    /**
     * Returns an empty list, not null, when no row matches.
     */
    public static List<User> queryByProperty(Property property, String value) {
        return MyApplication.getDaoSession().getUserDao().queryBuilder().where(property.eq(value)).list();
    }

    public static void insertUser(User user) {
        MyApplication.getDaoSession().getUserDao().insert(user);
    }
}
