/*
 * Gives one set of the four DAOs, sharing a database and an identity scope setting. The
 * constructor clones each config from the DaoMaster map so that this session's identity caches
 * stay separate from other sessions, then builds the DAOs on those clones. It registers each DAO
 * under its entity class so the generic session methods can find the right one. The map must
 * contain all four DAO classes, or the get(...).clone() call throws a NullPointerException.
 */
package com.mibetro.tirepressure.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBDeviceHistoryDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBDeviceHistoryDao dBDeviceHistoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope below from changing the config that DaoMaster holds
        // and other sessions copy.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBDeviceHistoryDaoConfig = daoConfigMap.get(DBDeviceHistoryDao.class).clone();
        dBDeviceHistoryDaoConfig.initIdentityScope(type);

        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBDeviceHistoryDao = new DBDeviceHistoryDao(dBDeviceHistoryDaoConfig, this);

        // Each entity class maps to exactly one DAO; generic calls such as insert(entity) dispatch
        // on these four registrations.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBDeviceHistory.class, dBDeviceHistoryDao);
    }
    
    /**
     * Empties only the in-memory identity caches; rows in the database are untouched.
     */
    public void clear() {
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
        dBDeviceHistoryDaoConfig.getIdentityScope().clear();
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

    public DBDeviceHistoryDao getDBDeviceHistoryDao() {
        return dBDeviceHistoryDao;
    }

}
