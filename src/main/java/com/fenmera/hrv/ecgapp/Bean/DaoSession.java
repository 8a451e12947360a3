/*
 * Holds one DAO per entity for a single session. The constructor clones each registered config so
 * that the identity scope chosen here belongs to this session only, then builds the DAOs on those
 * clones and registers them by entity class.
 */
package com.fenmera.hrv.ecgapp.Bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the DAOs.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dataBeanDaoConfig;
    private final DaoConfig userDaoConfig;

    private final DataBeanDao dataBeanDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config must already be registered by DaoMaster's constructor, or get returns null
        // and clone throws; cloning leaves the master's shared config untouched.
        dataBeanDaoConfig = daoConfigMap.get(DataBeanDao.class).clone();
        dataBeanDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        dataBeanDao = new DataBeanDao(dataBeanDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(DataBean.class, dataBeanDao);
        registerDao(User.class, userDao);
    }

    public void clear() {
        // Empties the cached entities of both DAOs, so later loads read fresh rows from the
        // database; the DAOs themselves stay usable.
        dataBeanDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public DataBeanDao getDataBeanDao() {
        return dataBeanDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
