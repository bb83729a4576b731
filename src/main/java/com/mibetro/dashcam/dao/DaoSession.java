/*
 * Holds one DAO for each of the device database's five entity tables, all over the session's
 * database. The constructor clones each table's config from the map DaoMaster filled and gives the
 * clone an identity scope of the requested type. It then builds the DAO on that config and
 * registers it under its entity class. Because the configs are copies, each session has its own
 * identity caches, which clear() empties without touching the database.
 */
package com.mibetro.dashcam.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DBDownloadMarker;
import com.mibetro.dashcam.model.DBSubDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session configs; each holds this session's identity scope, which clear()
     * reads.
     */
    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBSubDeviceInfoDaoConfig;
    private final DaoConfig dBDownloadMarkerDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBSubDeviceInfoDao dBSubDeviceInfoDao;
    private final DBDownloadMarkerDao dBDownloadMarkerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get() expects DaoMaster to have registered DBDeviceDao; a missing entry makes clone()
        // throw a NullPointerException. Cloning before initIdentityScope keeps the scope off the
        // master config, which other sessions clone as well.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBSubDeviceInfoDaoConfig = daoConfigMap.get(DBSubDeviceInfoDao.class).clone();
        dBSubDeviceInfoDaoConfig.initIdentityScope(type);

        dBDownloadMarkerDaoConfig = daoConfigMap.get(DBDownloadMarkerDao.class).clone();
        dBDownloadMarkerDaoConfig.initIdentityScope(type);

        // Each DAO is built on its scoped config, so its loads and stores use this session's
        // cache.
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBSubDeviceInfoDao = new DBSubDeviceInfoDao(dBSubDeviceInfoDaoConfig, this);
        dBDownloadMarkerDao = new DBDownloadMarkerDao(dBDownloadMarkerDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, load and delete
        // calls find the right DAO from an object's class.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBSubDeviceInfo.class, dBSubDeviceInfoDao);
        registerDao(DBDownloadMarker.class, dBDownloadMarkerDao);
    }
    
    /**
     * Empties only the cached entities. The rows stay in the database, and later loads read them
     * from it again.
     */
    public void clear() {
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
        dBSubDeviceInfoDaoConfig.getIdentityScope().clear();
        dBDownloadMarkerDaoConfig.getIdentityScope().clear();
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

    public DBSubDeviceInfoDao getDBSubDeviceInfoDao() {
        return dBSubDeviceInfoDao;
    }

    public DBDownloadMarkerDao getDBDownloadMarkerDao() {
        return dBDownloadMarkerDao;
    }

}
