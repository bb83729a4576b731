/*
 * Holds one instance of each of the eleven DAOs for a single greenDAO session over one database.
 * The constructor copies each DAO's DaoConfig from the map DaoMaster built and gives the copy its
 * own identity scope of the requested type. It then creates the DAO on that copy with this
 * session. Last, it registers the DAO under its entity class so the session's generic entity
 * methods can find it. Sessions made from one DaoMaster therefore share column metadata but not
 * cached entities, and clear empties only this session's caches.
 */
package com.mibetro.midrive.app.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBTripAlarm;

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
     * Per-session copies of the configs; each holds this session's identity scope, which clear
     * reaches through them.
     */
    private final DaoConfig dBAccountUserDaoConfig;
    private final DaoConfig dBAccountUserInfoDaoConfig;
    private final DaoConfig dBCarserviceAccountcarDaoConfig;
    private final DaoConfig dBLocalMediaItemDaoConfig;
    private final DaoConfig dBAccountHomeStreamTipDaoConfig;
    private final DaoConfig dBValidAdvertHomeHeroDaoConfig;
    private final DaoConfig dBBannerDaoConfig;
    private final DaoConfig dBGpsInfoDaoConfig;
    private final DaoConfig dBFeedsDaoConfig;
    private final DaoConfig dBFeedReplyDaoConfig;
    private final DaoConfig dBTripAlarmDaoConfig;

    /**
     * Created once in the constructor and returned by the getters, so all callers of one session
     * share each DAO and its cache.
     */
    private final DBAccountUserDao dBAccountUserDao;
    private final DBAccountUserInfoDao dBAccountUserInfoDao;
    private final DBCarserviceAccountcarDao dBCarserviceAccountcarDao;
    private final DBLocalMediaItemDao dBLocalMediaItemDao;
    private final DBAccountHomeStreamTipDao dBAccountHomeStreamTipDao;
    private final DBValidAdvertHomeHeroDao dBValidAdvertHomeHeroDao;
    private final DBBannerDao dBBannerDao;
    private final DBGpsInfoDao dBGpsInfoDao;
    private final DBFeedsDao dBFeedsDao;
    private final DBFeedReplyDao dBFeedReplyDao;
    private final DBTripAlarmDao dBTripAlarmDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; a missing one makes get
     * return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's config untouched, so the identity scope set up next belongs to
        // this session only.
        dBAccountUserDaoConfig = daoConfigMap.get(DBAccountUserDao.class).clone();
        dBAccountUserDaoConfig.initIdentityScope(type);

        dBAccountUserInfoDaoConfig = daoConfigMap.get(DBAccountUserInfoDao.class).clone();
        dBAccountUserInfoDaoConfig.initIdentityScope(type);

        dBCarserviceAccountcarDaoConfig = daoConfigMap.get(DBCarserviceAccountcarDao.class).clone();
        dBCarserviceAccountcarDaoConfig.initIdentityScope(type);

        dBLocalMediaItemDaoConfig = daoConfigMap.get(DBLocalMediaItemDao.class).clone();
        dBLocalMediaItemDaoConfig.initIdentityScope(type);

        dBAccountHomeStreamTipDaoConfig = daoConfigMap.get(DBAccountHomeStreamTipDao.class).clone();
        dBAccountHomeStreamTipDaoConfig.initIdentityScope(type);

        dBValidAdvertHomeHeroDaoConfig = daoConfigMap.get(DBValidAdvertHomeHeroDao.class).clone();
        dBValidAdvertHomeHeroDaoConfig.initIdentityScope(type);

        dBBannerDaoConfig = daoConfigMap.get(DBBannerDao.class).clone();
        dBBannerDaoConfig.initIdentityScope(type);

        dBGpsInfoDaoConfig = daoConfigMap.get(DBGpsInfoDao.class).clone();
        dBGpsInfoDaoConfig.initIdentityScope(type);

        dBFeedsDaoConfig = daoConfigMap.get(DBFeedsDao.class).clone();
        dBFeedsDaoConfig.initIdentityScope(type);

        dBFeedReplyDaoConfig = daoConfigMap.get(DBFeedReplyDao.class).clone();
        dBFeedReplyDaoConfig.initIdentityScope(type);

        dBTripAlarmDaoConfig = daoConfigMap.get(DBTripAlarmDao.class).clone();
        dBTripAlarmDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO takes
        // its scope from the config when it is constructed.
        dBAccountUserDao = new DBAccountUserDao(dBAccountUserDaoConfig, this);
        dBAccountUserInfoDao = new DBAccountUserInfoDao(dBAccountUserInfoDaoConfig, this);
        dBCarserviceAccountcarDao = new DBCarserviceAccountcarDao(dBCarserviceAccountcarDaoConfig, this);
        dBLocalMediaItemDao = new DBLocalMediaItemDao(dBLocalMediaItemDaoConfig, this);
        dBAccountHomeStreamTipDao = new DBAccountHomeStreamTipDao(dBAccountHomeStreamTipDaoConfig, this);
        dBValidAdvertHomeHeroDao = new DBValidAdvertHomeHeroDao(dBValidAdvertHomeHeroDaoConfig, this);
        dBBannerDao = new DBBannerDao(dBBannerDaoConfig, this);
        dBGpsInfoDao = new DBGpsInfoDao(dBGpsInfoDaoConfig, this);
        dBFeedsDao = new DBFeedsDao(dBFeedsDaoConfig, this);
        dBFeedReplyDao = new DBFeedReplyDao(dBFeedReplyDaoConfig, this);
        dBTripAlarmDao = new DBTripAlarmDao(dBTripAlarmDaoConfig, this);

        // Maps each entity class to its DAO, so AbstractDaoSession methods such as insert(entity)
        // or load(Class, key) pick the right DAO from the object's class.
        registerDao(DBAccountUser.class, dBAccountUserDao);
        registerDao(DBAccountUserInfo.class, dBAccountUserInfoDao);
        registerDao(DBCarserviceAccountcar.class, dBCarserviceAccountcarDao);
        registerDao(DBLocalMediaItem.class, dBLocalMediaItemDao);
        registerDao(DBAccountHomeStreamTip.class, dBAccountHomeStreamTipDao);
        registerDao(DBValidAdvertHomeHero.class, dBValidAdvertHomeHeroDao);
        registerDao(DBBanner.class, dBBannerDao);
        registerDao(DBGpsInfo.class, dBGpsInfoDao);
        registerDao(DBFeeds.class, dBFeedsDao);
        registerDao(DBFeedReply.class, dBFeedReplyDao);
        registerDao(DBTripAlarm.class, dBTripAlarmDao);
    }

    /**
     * Empties the entity cache of every DAO in this session, so the next load of any ID reads the
     * row again instead of returning a cached object; the database itself is not touched.
     */
    public void clear() {
        dBAccountUserDaoConfig.getIdentityScope().clear();
        dBAccountUserInfoDaoConfig.getIdentityScope().clear();
        dBCarserviceAccountcarDaoConfig.getIdentityScope().clear();
        dBLocalMediaItemDaoConfig.getIdentityScope().clear();
        dBAccountHomeStreamTipDaoConfig.getIdentityScope().clear();
        dBValidAdvertHomeHeroDaoConfig.getIdentityScope().clear();
        dBBannerDaoConfig.getIdentityScope().clear();
        dBGpsInfoDaoConfig.getIdentityScope().clear();
        dBFeedsDaoConfig.getIdentityScope().clear();
        dBFeedReplyDaoConfig.getIdentityScope().clear();
        dBTripAlarmDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance made in the constructor, never a new one.
     */
    public DBAccountUserDao getDBAccountUserDao() {
        return dBAccountUserDao;
    }

    public DBAccountUserInfoDao getDBAccountUserInfoDao() {
        return dBAccountUserInfoDao;
    }

    public DBCarserviceAccountcarDao getDBCarserviceAccountcarDao() {
        return dBCarserviceAccountcarDao;
    }

    public DBLocalMediaItemDao getDBLocalMediaItemDao() {
        return dBLocalMediaItemDao;
    }

    public DBAccountHomeStreamTipDao getDBAccountHomeStreamTipDao() {
        return dBAccountHomeStreamTipDao;
    }

    public DBValidAdvertHomeHeroDao getDBValidAdvertHomeHeroDao() {
        return dBValidAdvertHomeHeroDao;
    }

    public DBBannerDao getDBBannerDao() {
        return dBBannerDao;
    }

    public DBGpsInfoDao getDBGpsInfoDao() {
        return dBGpsInfoDao;
    }

    public DBFeedsDao getDBFeedsDao() {
        return dBFeedsDao;
    }

    public DBFeedReplyDao getDBFeedReplyDao() {
        return dBFeedReplyDao;
    }

    public DBTripAlarmDao getDBTripAlarmDao() {
        return dBTripAlarmDao;
    }

}
