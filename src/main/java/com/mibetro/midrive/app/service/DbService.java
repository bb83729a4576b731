/*
 * Opens the app's greenDAO SQLite database once per process and upgrades its schema on open. It
 * exposes typed reads, writes and deletes for account, car, banner, feed, reply, advert, home-tip,
 * GPS-track and trip-alarm records. The constructor does all setup: getWritableDatabase triggers
 * any onUpgrade, then one DaoMaster and one DaoSession are built and every DAO field is taken from
 * that session. The account user and the user info are each kept in a single row under key 0: the
 * save methods force that key and the getters load it. Trip alarm replacement runs inside a
 * session transaction.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.midrive.app.dao.DBAccountHomeStreamTipDao;
import com.mibetro.midrive.app.dao.DBAccountUserDao;
import com.mibetro.midrive.app.dao.DBAccountUserInfoDao;
import com.mibetro.midrive.app.dao.DBBannerDao;
import com.mibetro.midrive.app.dao.DBCarserviceAccountcarDao;
import com.mibetro.midrive.app.dao.DBFeedReplyDao;
import com.mibetro.midrive.app.dao.DBFeedsDao;
import com.mibetro.midrive.app.dao.DBGpsInfoDao;
import com.mibetro.midrive.app.dao.DBLocalMediaItemDao;
import com.mibetro.midrive.app.dao.DBTripAlarmDao;
import com.mibetro.midrive.app.dao.DBValidAdvertHomeHeroDao;
import com.mibetro.midrive.app.dao.DaoMaster;
import com.mibetro.midrive.app.dao.DaoSession;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBTripAlarm;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DbService {
    private static final String TAG = "l";
    /**
     * Created lazily by getInstance and kept for the rest of the process.
     */
    private static DbService instance;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DBAccountUserDao accountUserDao;
    private DBAccountUserInfoDao accountUserInfoDao;
    private DBCarserviceAccountcarDao carserviceAccountcarDao;
    private DBAccountHomeStreamTipDao accountHomeStreamTipDao;
    private DBValidAdvertHomeHeroDao validAdvertHomeHeroDao;
    private DBBannerDao bannerDao;
    private DBFeedsDao feedsDao;
    private DBFeedReplyDao feedReplyDao;
    private DBLocalMediaItemDao localMediaItemDao;
    private DBGpsInfoDao gpsInfoDao;
    private DBTripAlarmDao tripAlarmDao;

    private DbService(Context mContext) {

        // The file name "mibetro_db" identifies the stored data. A different name opens a new,
        // empty database.
        SQLiteOpenHelper dbHelper = new DaoMaster.OpenHelper(mContext, "mibetro_db", null) {
            // Migrates the schema step by step from the old version; version 1 is rebuilt from scratch
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // newVersion is only logged; which steps run depends on oldVersion alone.
                AppLogger.verbose("DbService version " + oldVersion + "-->" + newVersion);
                // Dropping and recreating every table means all stored rows are discarded rather
                // than migrated.
                if (oldVersion == 1) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                } else {
                    // The blocks below are independent ifs, so every block whose threshold is at
                    // or above oldVersion runs, in order. Example: oldVersion 5 skips the <=2, <=4
                    // and <=3 blocks, takes the <=5 ALTER on ValidAdvertHomeHero, then runs each
                    // block from <=6 through <=17.
                    if (oldVersion <= 2) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"CHANNEL\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_MODULE\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_TYPE\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HEVC\" INTEGER DEFAULT 0;");
                    }
                    if (oldVersion <= 4) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_ID\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"FROM\" INTEGER;");
                    }
                    // The else splits the cases: versions up to 3 get the table from createTable,
                    // and only versions 4 and 5 get the ALTER.
                    if (oldVersion <= 3) {
                        DBValidAdvertHomeHeroDao.createTable(db, true);
                    } else if (oldVersion <= 5) {
                        db.execSQL("ALTER TABLE \"ValidAdvertHomeHero\" ADD \"ADVERTISEMENT_ID\" TEXT;");
                    }
                    if (oldVersion <= 6) {
                        db.execSQL("ALTER TABLE \"DBAccountHomeStreamTip\" ADD \"ADVERTISEMENT_ID\" TEXT;");
                        db.execSQL("ALTER TABLE \"DBAccountHomeStreamTip\" ADD \"SHORTCUT_ID\" INTEGER;");
                    }
                    // Same split as above: versions up to 7 create gpsInfo, and only version 8
                    // gets the two ALTERs.
                    if (oldVersion <= 7) {
                        DBGpsInfoDao.createTable(db, true);
                    } else if (oldVersion <= 8) {
                        db.execSQL("ALTER TABLE \"gpsInfo\" ADD \"UPLOAD\" TEXT;");
                        db.execSQL("ALTER TABLE \"gpsInfo\" ADD \"PATH_VERSION\" TEXT;");
                    }
                    if (oldVersion <= 9) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HAS_EXT_INFO\" INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"WIDTH\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HEIGHT\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"LATITUDE\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"LONGITUDE\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"POI_NAME\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"POI_ADDRESS\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"PHOTO_DATE_TIME\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"EXT_FILE\" TEXT;");
                    }
                    if (oldVersion <= 10) {
                        DBBannerDao.createTable(db, true);
                    }
                    if (oldVersion <= 11) {
                        DBFeedsDao.createTable(db, true);
                    }
                    if (oldVersion <= 12) {
                        // Resets the flag on every existing LocalGallery row before FPS and
                        // DURATION are added; for old versions up to 9 the column was just added
                        // with default 0.
                        db.execSQL("UPDATE \"LocalGallery\" SET \"HAS_EXT_INFO\" = 0;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"FPS\" REAL;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DURATION\" INTEGER;");
                    }
                    if (oldVersion <= 13) {
                        // Any exception from creating the reply table is caught and ignored, and
                        // the upgrade continues with the next blocks.
                        try {
                            DBFeedReplyDao.createTable(db, true);
                        } catch (Exception e) {
                        }
                    }
                    if (oldVersion <= 14) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"MASTER_LOGO_DATA_RESOLVED\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"MASTER_LOGO_DATA\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"MASTER_LOGO_PIC_DATE\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"IS_MASTER_LOGO_PIC\" INTEGER;");
                    }
                    if (oldVersion <= 15) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"NICK_NAME\" TEXT;");
                    }
                    if (oldVersion <= 16) {
                        DBTripAlarmDao.createTable(db, true);
                    }
                    // Drops and recreates the trip alarm table, discarding its rows; for old
                    // versions up to 16 this follows the create just above. Passing false to
                    // createTable works because the drop has just removed the table.
                    if (oldVersion <= 17) {
                        DBTripAlarmDao.dropTable(db, true);
                        DBTripAlarmDao.createTable(db, false);
                    }
                }
            }
        };
        // getWritableDatabase opens or creates the file and runs onUpgrade when the stored version
        // is older, so migration finishes before any DAO is used.
        daoMaster = new DaoMaster(dbHelper.getWritableDatabase());
        // Every DAO below comes from this one session, so they all share its identity cache.
        daoSession = daoMaster.newSession();
        accountUserDao = daoSession.getDBAccountUserDao();
        accountUserInfoDao = daoSession.getDBAccountUserInfoDao();
        carserviceAccountcarDao = daoSession.getDBCarserviceAccountcarDao();
        localMediaItemDao = daoSession.getDBLocalMediaItemDao();
        accountHomeStreamTipDao = daoSession.getDBAccountHomeStreamTipDao();
        validAdvertHomeHeroDao = daoSession.getDBValidAdvertHomeHeroDao();
        bannerDao = daoSession.getDBBannerDao();
        gpsInfoDao = daoSession.getDBGpsInfoDao();
        feedsDao = daoSession.getDBFeedsDao();
        feedReplyDao = daoSession.getDBFeedReplyDao();
        tripAlarmDao = daoSession.getDBTripAlarmDao();
    }

    public static DbService getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton does not keep a shorter-lived context;
            // the first caller's context is the one used.
            instance = new DbService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called from saveTripAlarms inside its transaction. It deletes the trip's alarms and then
     * inserts the new list; a null or empty list leaves the trip with no alarms.
     */
    private void insertTripAlarms(long userId, String deviceId, long tripStartTs, long tripEndTs, List<DBTripAlarm> alarms) {
        deleteTripAlarm(userId, deviceId, tripStartTs, tripEndTs);
        if (alarms != null && !alarms.isEmpty()) {
            tripAlarmDao.insertInTx(alarms);
        }
    }

    private void deleteTripAlarm(long userId, String deviceId, long tripStartTs, long tripEndTs) {
        // A bulk SQL delete matching all four keys. executeDeleteWithoutDetachingEntities removes
        // the rows without evicting matching entities from the session cache.
        tripAlarmDao.queryBuilder()
                .where(DBTripAlarmDao.Properties.UserId.eq(userId))
                .where(DBTripAlarmDao.Properties.DeviceId.eq(deviceId))
                .where(DBTripAlarmDao.Properties.TripStartTs.eq(tripStartTs))
                .where(DBTripAlarmDao.Properties.TripEndTs.eq(tripEndTs))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<DBBanner> getBannersByType(int type) {
        return bannerDao.queryBuilder().where(DBBannerDao.Properties.Type.eq(type)).list();
    }

    public DBLocalMediaItemDao getLocalMediaItemDao() {
        return localMediaItemDao;
    }

    /**
     * Loads by primary key and returns null when no row has it.
     */
    public DBFeedReply getFeedReply(String feedId) {
        return feedReplyDao.load(feedId);
    }

    public DBFeeds getFeed(String id) {
        return feedsDao.load(id);
    }

    public List<DBValidAdvertHomeHero> getValidAdvertHomeHeroes() {
        return validAdvertHomeHeroDao.loadAll();
    }


    public void saveGpsInfo(DBGpsInfo dbGpsInfo) {
        gpsInfoDao.insertOrReplace(dbGpsInfo);
    }

    public DBGpsInfo getGpsInfo(Long userId, String deviceId, long startTs) {
        List<DBGpsInfo> dataList = gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs)).list();
        // Returns the first matching row, or null when none match.
        return dataList != null && !dataList.isEmpty() ? dataList.get(0) : null;
    }

    public List<DBGpsInfo> queryGpsInfos(Long userId, String deviceId, boolean initPage, long pageStartTs, long pageEndTs) {
        QueryBuilder<DBGpsInfo> builder = gpsInfoDao.queryBuilder();
        // The two conditions passed to where are ANDed. The first requires the user, a start time
        // within the inclusive range and an upload flag equal to initPage. The second requires a
        // device id that contains deviceId or equals it. Example: deviceId "ab" matches stored ids
        // "ab" and "xaby".
        return builder.where(builder.and(DBGpsInfoDao.Properties.UserId.eq(userId),
                DBGpsInfoDao.Properties.StartTime.between(pageStartTs, pageEndTs),
                DBGpsInfoDao.Properties.Upload.eq(initPage)),
                builder.or(DBGpsInfoDao.Properties.DeviceId.like("%" + deviceId + "%"),
                        DBGpsInfoDao.Properties.DeviceId.eq(deviceId))).list();
    }

    public List<DBGpsInfo> getGpsInfosByPath(String path) {
        return gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.Path.eq(path)).list();
    }

    public boolean isGpsInfoUploaded(Long userId, String deviceId, long startTs) {
        boolean watermark = false;
        List<DBGpsInfo> dataList = gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs)).list();
        // Only the first matching row is checked: no row or a null flag counts as not uploaded,
        // and only a stored true gives true.
        if (dataList.isEmpty()) {
            return watermark;
        }
        DBGpsInfo dbGpsInfo = dataList.get(0);
        if (dbGpsInfo != null && dbGpsInfo.getUpload() != null && dbGpsInfo.getUpload()) {
            watermark = true;
        }
        return watermark;
    }

    /**
     * Newest first by start time. Rows whose flag is null don't satisfy the equality with false,
     * so they are left out.
     */
    public List<DBGpsInfo> getUnuploadedGpsInfos(Long userId) {
        return gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .orderDesc(DBGpsInfoDao.Properties.StartTime).list();
    }

    /**
     * Same query as above capped at limit rows, so the newest unuploaded tracks are the ones kept.
     */
    public List<DBGpsInfo> getUnuploadedGpsInfosLimited(Long userId, int limit) {
        return gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .orderDesc(DBGpsInfoDao.Properties.StartTime).limit(limit).list();
    }

    /**
     * Start time must fall, inclusively, between the two instants DateUtils derives from
     * startPeriod and from 0 days.
     */
    public List<DBGpsInfo> getUnuploadedGpsInfosSince(Long userId, int startPeriod) {
        return gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .where(DBGpsInfoDao.Properties.StartTime.between(DateUtils.getMillisAfterDays(startPeriod), DateUtils.getMillisAfterDays(0)))
                .orderDesc(DBGpsInfoDao.Properties.StartTime).list();
    }

    public List<DBTripAlarm> getTripAlarms(long userId, String deviceId, long tripStartTs, long tripEndTs) {
        // Returns an empty list rather than null when the DAO is absent, so callers can iterate
        // directly.
        if (tripAlarmDao == null) return new ArrayList<>();
        return tripAlarmDao.queryBuilder()
                .where(DBTripAlarmDao.Properties.UserId.eq(userId))
                .where(DBTripAlarmDao.Properties.DeviceId.eq(deviceId))
                .where(DBTripAlarmDao.Properties.TripStartTs.eq(tripStartTs))
                .where(DBTripAlarmDao.Properties.TripEndTs.eq(tripEndTs))
                .list();
    }

    // Replaces the alarms of one trip inside a single transaction
    public void saveTripAlarms(long userId, String deviceId, long tripStartTs, long tripEndTs, List<DBTripAlarm> alarms) {
        if (tripAlarmDao == null) return;
        // runInTx makes the delete and the insert one transaction, so an exception rolls back and
        // the trip keeps its previous alarms.
        daoSession.runInTx(() -> insertTripAlarms(userId, deviceId, tripStartTs, tripEndTs, alarms));
    }

    public List<DBGpsInfo> getGpsInfosInRange(String start, String end) {
        // start and end are bound as strings against the start time column; results come newest
        // first, and an absent DAO yields an empty list.
        if (gpsInfoDao != null)
            return gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.StartTime.between(start, end))
                    .orderDesc(DBGpsInfoDao.Properties.StartTime)
                    .list();
        else {
            return new ArrayList<>();
        }
    }


    /**
     * Inserts or overwrites by tip id, then returns the row read back under that id.
     */
    public DBAccountHomeStreamTip saveAccountHomeStreamTip(DBAccountHomeStreamTip accountHomeStreamTip) {
        accountHomeStreamTipDao.insertOrReplace(accountHomeStreamTip);
        return accountHomeStreamTipDao.load(accountHomeStreamTip.getTipId());
    }

    public DBAccountUser saveAccountUser(DBAccountUser accountUser) {
        // Forcing key 0 makes the table hold one user: each save overwrites the previous row, and
        // getAccountUser loads key 0. The caller's object is changed too.
        accountUser.setPk(0L);
        long pk = accountUserDao.insertOrReplace(accountUser);
        return accountUserDao.load(pk);
    }

    public DBAccountUserInfo saveAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        // Same single-row rule as saveAccountUser, paired with getAccountUserInfo.
        accountUserInfo.setPk(0L);
        long pk = accountUserInfoDao.insertOrReplace(accountUserInfo);
        return accountUserInfoDao.load(pk);
    }

    public DBCarserviceAccountcar saveCarserviceAccountcar(DBCarserviceAccountcar carserviceAccountcar) {
        // Returns the stored copy loaded back by its id, not the passed object.
        carserviceAccountcarDao.insertOrReplace(carserviceAccountcar);
        return carserviceAccountcarDao.load(carserviceAccountcar.getId());
    }

    // Reuses the primary key of an existing banner with the same type and advertisement id
    public void saveBanner(DBBanner banner) {
        // A null id and a null type are looked up as "" and 0. Example: a banner with null type
        // and id "x" is matched against type 0 and id "x". unique() expects at most one such row.
        String advertisementId = banner.getAdvertisementId() == null ? "" : banner.getAdvertisementId();
        int type = banner.getType() == null ? 0 : banner.getType();
        DBBanner dbBanner = bannerDao.queryBuilder()
                .where(DBBannerDao.Properties.Type.eq(type))
                .where(DBBannerDao.Properties.AdvertisementId.eq(advertisementId)).unique();
        if (dbBanner != null) {
            banner.setPk(dbBanner.getPk());
        }
        // Without a match the banner keeps its own key, and insertOrReplace adds it or overwrites
        // the row with that key.
        bannerDao.insertOrReplace(banner);
    }

    public void saveBanners(List<DBBanner> banners) {
        // Each banner gets its own lookup and save, outside any transaction; the list must not be
        // null.
        for (DBBanner banner : banners) {
            saveBanner(banner);
        }
    }

    public void saveFeedReply(DBFeedReply feedReply) {
        feedReplyDao.insertOrReplace(feedReply);
    }

    public void saveFeed(DBFeeds feeds) {
        feedsDao.insertOrReplace(feeds);
    }

    public void setGpsInfoUpload(DBGpsInfo dbGpsInfo, Boolean upload) {
        // update writes by primary key, so only an already stored row changes; the caller's object
        // gets the new flag as well.
        dbGpsInfo.setUpload(upload);
        gpsInfoDao.update(dbGpsInfo);
    }


    public void clearAccountUsers() {
        accountUserDao.deleteAll();
    }

    public void saveValidAdvertHomeHeroes(List<DBValidAdvertHomeHero> list) {
        // Null or empty input does nothing; each hero is inserted or overwritten by its key, one
        // statement at a time.
        if (list != null && list.size() > 0) {
            for (DBValidAdvertHomeHero bean : list) {
                validAdvertHomeHeroDao.insertOrReplace(bean);
            }
        }
    }

    public void clearAccountUserInfos() {
        accountUserInfoDao.deleteAll();
    }

    public void clearBanners() {
        bannerDao.deleteAll();
    }

    public void clearFeeds() {
        feedsDao.deleteAll();
    }

    public void clearValidAdvertHomeHeroes() {
        if (validAdvertHomeHeroDao != null)
            validAdvertHomeHeroDao.deleteAll();
    }

    public void clearCarserviceAccountcars() {
        carserviceAccountcarDao.deleteAll();
    }

    public void deleteCarserviceAccountcar(DBCarserviceAccountcar carserviceAccountcar) {
        carserviceAccountcarDao.delete(carserviceAccountcar);
    }

    public void deleteCarserviceAccountcarByKey(Long key) {
        carserviceAccountcarDao.deleteByKey(key);
    }

    public void deleteCarserviceAccountcarsInRange(Long keyBegin, Long keyEnd) {
        // Between is inclusive on both ends, so keys 3 to 5 delete ids 3, 4 and 5; matching cars
        // are loaded first and then deleted one by one.
        List<DBCarserviceAccountcar> dels = carserviceAccountcarDao.queryBuilder()
                .where(DBCarserviceAccountcarDao.Properties.Id.between(keyBegin, keyEnd)).list();
        if (dels != null && dels.size() > 0) {
            for (DBCarserviceAccountcar dbCarserviceAccountcar : dels) {
                deleteCarserviceAccountcar(dbCarserviceAccountcar);
            }
        }
    }

    public void clearAccountHomeStreamTips() {
        accountHomeStreamTipDao.deleteAll();
    }

    public void deleteAccountHomeStreamTip(long key) {
        accountHomeStreamTipDao.deleteByKey(key);
    }

    public void clearFeedReplies() {
        feedReplyDao.deleteAll();
    }

    public void deleteGpsInfos(long userId, String deviceId) {
        List<DBGpsInfo> gpsInfos = gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .list();
        // deleteInTx removes all loaded tracks of the user and device in one transaction; an empty
        // list deletes nothing.
        gpsInfoDao.deleteInTx(gpsInfos);
    }

    public void deleteFeedReplies(String feedId) {
        // Matches on the FeedId column, unlike deleteFeedReply, which deletes by primary key.
        List<DBFeedReply> feedReplies = feedReplyDao.queryBuilder().where(DBFeedReplyDao.Properties.FeedId.eq(feedId)).list();
        if (feedReplies.size() > 0) {
            for (DBFeedReply feedReply : feedReplies) {
                feedReplyDao.delete(feedReply);
            }
        }
    }

    public void deleteFeedReply(String feedId) {
        feedReplyDao.deleteByKey(feedId);
    }

    public void deleteGpsInfo(Long userID, String deviceId, long startTs) {
        AppLogger.infoTag(TAG, "userID:::" + userID + "  deviceId:::" + deviceId + "   startTs:::" + startTs);
        // Bulk SQL delete of the track keyed by user, device and start time, leaving any cached
        // entity in the session.
        gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userID))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The end timestamp is not matched here, so alarms of every trip starting at tripStartTs for
     * this user and device are removed.
     */
    public void deleteTripAlarmsByStart(long userId, String deviceId, long tripStartTs) {
        if (tripAlarmDao == null) return;
        tripAlarmDao.queryBuilder()
                .where(DBTripAlarmDao.Properties.UserId.eq(userId))
                .where(DBTripAlarmDao.Properties.DeviceId.eq(deviceId))
                .where(DBTripAlarmDao.Properties.TripStartTs.eq(tripStartTs))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes the user's alarms for this device across every trip.
     */
    public void deleteTripAlarms(long userId, String deviceId) {
        if (tripAlarmDao == null) return;
        tripAlarmDao.queryBuilder()
                .where(DBTripAlarmDao.Properties.UserId.eq(userId))
                .where(DBTripAlarmDao.Properties.DeviceId.eq(deviceId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }


    public List<DBBanner> getBanners() {
        return bannerDao.loadAll();
    }

    public List<DBAccountHomeStreamTip> getAccountHomeStreamTips() {
        return accountHomeStreamTipDao.loadAll();
    }

    public DBAccountUser getAccountUser() {
        // Key 0 is the only key saveAccountUser writes; returns null when no user is stored.
        return accountUserDao.load(0L);
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return accountUserInfoDao.load(0L);
    }

    public DBCarserviceAccountcar getCarserviceAccountcar(Long id) {
        return carserviceAccountcarDao.load(id);
    }

    public List<DBCarserviceAccountcar> getCarserviceAccountcars() {
        // Sorted by id ascending.
        return carserviceAccountcarDao.queryBuilder().orderAsc(DBCarserviceAccountcarDao.Properties.Id).list();
    }


}
