/*
 * Static helpers that insert, update and run equality queries on the DataBean table through the
 * DaoSession that MyApplication creates. They only work after the Application's onCreate has run.
 */
package com.fenmera.hrv.ecgapp.Dao;

import com.fenmera.hrv.ecgapp.Bean.DataBean;
import com.fenmera.hrv.ecgapp.Bean.DataBeanDao;
import com.fenmera.hrv.ecgapp.MyApplication;

import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * Stored recordings (DataBean rows).
 */
public class MyDataDao {

    /**
     * The DAO is fetched anew on each call rather than cached.
     */
    private static DataBeanDao dao() {
        return MyApplication.getDaoSession().getDataBeanDao();
    }

    public static void insertDataBean(DataBean dataBean) {
        dao().insert(dataBean);
    }

    // Rows whose property equals value
    public static List<DataBean> queryByProperty(Property property, String value) {
        return dao().queryBuilder().where(property.eq(value)).list();
    }

    // The row matching both, or null
    public static DataBean queryByProperty(Property property1, Property property2, String value1, String value2) {
        // unique() returns null when nothing matches, and greenDAO throws if more than one row
        // matches both values.
        return dao().queryBuilder().where(property1.eq(value1), property2.eq(value2)).unique();
    }

    public static void updateDataBean(DataBean dataBean) {
        dao().update(dataBean);
    }
}
