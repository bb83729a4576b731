/*
 * Holds one instance of each of the four DAOs for a unit of work. Each DAO gets its own copy of
 * the DaoMaster's DaoConfig, so its identity scope, the cache of loaded entities, belongs to this
 * session alone. The constructor follows a fixed order: clone and initialize each config, then
 * build each DAO with its config, then register each DAO under its entity class. That registration
 * is how the base session's generic methods find the right DAO. clear empties all four caches.
 */
package com.mibetro.airpurifier.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;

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
    private final DaoConfig dBDeviceFilterElementDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBDeviceFilterElementDao dBDeviceFilterElementDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so two sessions from one DaoMaster do not
        // share cached entities. initIdentityScope sets up the cache kind named by type.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBDeviceFilterElementDaoConfig = daoConfigMap.get(DBDeviceFilterElementDao.class).clone();
        dBDeviceFilterElementDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, because each DAO takes its config
        // and this session.
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBDeviceFilterElementDao = new DBDeviceFilterElementDao(dBDeviceFilterElementDaoConfig, this);

        // Maps each entity class to its DAO, so the base AbstractDaoSession can route generic
        // calls, such as inserting a DBDevice, to the matching DAO.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBDeviceFilterElement.class, dBDeviceFilterElementDao);
    }
    
    public void clear() {
        // Empties the entity cache of each DAO, so later loads build new objects from the database
        // instead of returning cached ones.
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
        dBDeviceFilterElementDaoConfig.getIdentityScope().clear();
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

    public DBDeviceFilterElementDao getDBDeviceFilterElementDao() {
        return dBDeviceFilterElementDao;
    }

}
