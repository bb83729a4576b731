/*
 * Stores and queries power-station device records, their OTA info and device info in a local
 * SQLite database through greenDAO. One lazily created instance opens the database once, and every
 * DAO it holds shares the same session. Lookups go by device id (the primary key), Bluetooth MAC,
 * product string, or a mix of type/module pairs and bind-time ranges. Compound type filters are
 * built as greenDAO OR conditions, then applied to the query or used to pick rows to delete before
 * a save.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.powerstation.dao.DBDeviceDao;
import com.mibetro.powerstation.dao.DBDeviceInfoDao;
import com.mibetro.powerstation.dao.DBDeviceOtaInfoDao;
import com.mibetro.powerstation.dao.DaoMaster;
import com.mibetro.powerstation.dao.DaoSession;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DeviceDbManager {
    private static final String TAG = "a";
    /**
     * Shared instance created on the first getInstance call; any context passed to later calls is
     * ignored.
     */
    private static DeviceDbManager instance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DBDeviceDao dbDeviceDao;
    private DBDeviceOtaInfoDao dbDeviceOtaInfoDao;
    private DBDeviceInfoDao dbDeviceInfoDao;

    private DeviceDbManager(Context context) {
        // The helper opens the "MaiPowerStation" database, and its upgrade hook has an empty body,
        // so a schema version change runs no migration.
        DaoMaster.OpenHelper helper = new
                DaoMaster.OpenHelper(context, "MaiPowerStation", null) {
                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                };

        // Opening the writable database here means that building the manager creates or opens the
        // database file, and the session below hands out all three DAOs.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();

        dbDeviceDao = daoSession.getDBDeviceDao();
        dbDeviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        dbDeviceInfoDao = daoSession.getDBDeviceInfoDao();
    }

    public static DeviceDbManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's context, so the long-lived
            // instance does not keep an Activity alive.
            instance = new DeviceDbManager(context.getApplicationContext());
        }
        return instance;
    }

    public void deleteAllDevices() {
        dbDeviceDao.deleteAll();
    }

    public void deleteAllOtaInfos() {
        dbDeviceOtaInfoDao.deleteAll();
    }

    /**
     * Deletes only the device row for this primary key; OTA and device info rows for the same id
     * stay in place.
     */
    public void deleteDevice(String deviceId) {
        dbDeviceDao.deleteByKey(deviceId);
    }

    public void deleteOtaInfo(String deviceId) {
        dbDeviceOtaInfoDao.deleteByKey(deviceId);
    }


    /**
     * An unknown product string throws IllegalArgumentException from queryDevicesByProduct before
     * anything is deleted.
     */
    public void deleteDevicesOfType(String product) {
        List<DBDevice> result = queryDevicesByProduct(product);
        if (result != null && result.size() > 0) {
            for (DBDevice device : result) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    /**
     * Matching is exact on Type and Module with no special case for zero, so a DeviceType whose
     * module is 0 only removes rows whose Module is 0.
     */
    public void deleteDevicesOfTypes(List<DeviceType> types) {
        List<DBDevice> result = queryDevicesMatchingTypes(types);
        if (result != null && result.size() > 0) {
            for (DBDevice device : result) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    public DBDevice getDevice(String deviceId) {
        return dbDeviceDao.load(deviceId);
    }

    /**
     * Returns the first row with this MAC, or null when none match; if several rows share a MAC,
     * which one comes first is not specified.
     */
    public DBDevice getDeviceByBtMac(String btMac) {
        List<DBDevice> list =
                dbDeviceDao.queryBuilder().where(DBDeviceDao.Properties.BtMac.eq(btMac)).list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    public DBDeviceInfo getDeviceInfo(String deviceId) {
        return dbDeviceInfoDao.load(deviceId);
    }

    public DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return dbDeviceOtaInfoDao.load(deviceId);
    }

    /**
     * Builds a greenDAO query whose bind-time range includes both ends. Each DeviceType adds one
     * condition and the conditions are ORed; with null or empty types only the time range filters
     * rows.
     */
    public List<DBDevice> queryDevicesByBindTime(Long start, Long end, DeviceType... types) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        WhereCondition typeCond0 = null;
        WhereCondition typeCond1 = null;
        List<WhereCondition> otherConds = new ArrayList<>();
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                DeviceType deviceType = types[i];
                WhereCondition cond;
                // A zero type or module matches devices whose type or module is not set
                if (deviceType.getType() == 0 || deviceType.getModule() == 0) {
                    cond = builder.or(DBDeviceDao.Properties.Type.isNull(), DBDeviceDao.Properties.Module.isNull());
                } else {
                    cond = builder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()), DBDeviceDao.Properties.Module.eq(deviceType.getModule()));
                }
                if (i == 0) {
                    typeCond0 = cond;
                } else if (i == 1) {
                    typeCond1 = cond;
                } else {
                    otherConds.add(cond);
                }
            }
        }
        WhereCondition finalTypeCond = null;

        // greenDAO's or() takes two conditions plus varargs, so at least two are needed; one type
        // is used on its own. For three types this becomes or(c0, c1, [c2]).
        if (typeCond0 != null && typeCond1 != null && otherConds.size() > 0) {
            finalTypeCond = builder.or(typeCond0, typeCond1, otherConds.toArray(new WhereCondition[otherConds.size()]));
        } else if (typeCond0 != null && typeCond1 != null) {
            finalTypeCond = builder.or(typeCond0, typeCond1);
        } else if (typeCond0 != null) {
            finalTypeCond = typeCond0;
        }

        if (finalTypeCond != null) {
            // where() with two arguments ANDs them, so a row must fall in the time range and also
            // match one of the types.
            return builder.where(DBDeviceDao.Properties.BindTime.between(start, end), finalTypeCond).list();
        } else {
            return builder.where(DBDeviceDao.Properties.BindTime.between(start, end)).list();
        }
    }

    /**
     * With types, the results are sorted by BindTime ascending. With null or empty types, loadAll
     * returns every row with no ordering applied.
     */
    public List<DBDevice> queryDevicesByTypes(DeviceType... types) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        WhereCondition typeCond0 = null;
        WhereCondition typeCond1 = null;
        List<WhereCondition> otherConds = new ArrayList<>();
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                DeviceType deviceType = types[i];
                WhereCondition cond;
                // As in queryDevicesByBindTime, a zero type or module turns into a match on rows
                // whose Type or Module is null.
                if (deviceType.getType() == 0 || deviceType.getModule() == 0) {
                    cond = builder.or(DBDeviceDao.Properties.Type.isNull(), DBDeviceDao.Properties.Module.isNull());
                } else {
                    cond = builder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()), DBDeviceDao.Properties.Module.eq(deviceType.getModule()));
                }
                if (i == 0) {
                    typeCond0 = cond;
                } else if (i == 1) {
                    typeCond1 = cond;
                } else {
                    otherConds.add(cond);
                }
            }
        }

        if (typeCond0 != null && typeCond1 != null && otherConds.size() > 0) {
            return builder.whereOr(typeCond0, typeCond1, otherConds.toArray(new WhereCondition[otherConds.size()])).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else if (typeCond0 != null && typeCond1 != null) {
            return builder.whereOr(typeCond0, typeCond1).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else if (typeCond0 != null) {
            return builder.where(typeCond0).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else {
            return dbDeviceDao.loadAll();
        }
    }

    /**
     * Each known product string maps to one Type value ("MaiPowerStation" to 46,
     * "MaiPowerStation1001" to 63); Module is not checked.
     */
    public List<DBDevice> queryDevicesByProduct(String product) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        if ("MaiPowerStation".equals(product)) {
            return builder.where(DBDeviceDao.Properties.Type.eq(46)).list();
        } else if ("MaiPowerStation1001".equals(product)) {
            return builder.where(DBDeviceDao.Properties.Type.eq(63)).list();
        } else {
            throw new IllegalArgumentException(product + " is not an available device!");
        }
    }

    public List<DBDevice> queryDevicesMatchingTypes(List<DeviceType> types) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        List<WhereCondition> conditions = new ArrayList<>();
        for (DeviceType type : types) {
            conditions.add(builder.and(DBDeviceDao.Properties.Type.eq(type.getType()), DBDeviceDao.Properties.Module.eq(type.getModule())));
        }

        // An empty list returns a new empty list without running a query.
        if (conditions.size() <= 0) {
            return new ArrayList<>();
        } else if (conditions.size() == 1) {
            return builder.where(conditions.get(0)).list();
        } else if (conditions.size() == 2) {
            return builder.whereOr(conditions.get(0), conditions.get(1)).list();
        } else {
            // Copies the third and later conditions into the varargs array; with five types,
            // others holds conditions 2 to 4.
            WhereCondition[] others = new WhereCondition[conditions.size() - 2];
            for (int i = 2; i < conditions.size(); i++) {
                others[i - 2] = conditions.get(i);
            }
            return builder.whereOr(conditions.get(0), conditions.get(1), others).list();
        }
    }

    /**
     * insertOrReplace is keyed by device id, so it overwrites any row with the same id; the row is
     * then loaded back so the caller gets what was stored.
     */
    public DBDevice saveDevice(DBDevice device) {
        dbDeviceDao.insertOrReplace(device);
        return getDevice(device.getDeviceId());
    }

    // Removes devices of the given types bound strictly between the two bind times, then saves the device
    public DBDevice replaceDevicesInRange(DBDevice device, PlatformDevice platformDevice, List<DeviceType> types) {
        if (platformDevice == null && device == null) {
            return null;
        }

        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        // between() includes both ends, so one is added to the lower bound and subtracted from the
        // upper: platform 100 and device 200 give 101..199. A null platform starts at 0, and a
        // null device extends to Long.MAX_VALUE.
        WhereCondition condition = DBDeviceDao.Properties.BindTime.between(platformDevice == null ? 0 : platformDevice.getBindTime() + 1, device == null ? Long.MAX_VALUE : device.getBindTime() - 1);
        List<WhereCondition> typeConditions = new ArrayList<>();
        for (DeviceType type : types) {
            typeConditions.add(builder.and(DBDeviceDao.Properties.Type.eq(type.getType()),
                    DBDeviceDao.Properties.Module.eq(type.getModule())));
        }

        List<DBDevice> oldDevices = null;
        // With no types, no query runs and nothing is deleted; the device is still saved below.
        if (typeConditions.size() <= 0) {
            oldDevices = null;
        } else if (typeConditions.size() == 1) {
            oldDevices = builder.where(typeConditions.get(0), condition).list();
        } else if (typeConditions.size() == 2) {
            oldDevices =
                    builder.where(builder.or(typeConditions.get(0), typeConditions.get(1)), condition).list();
        } else {
            WhereCondition[] others = new WhereCondition[typeConditions.size() - 2];
            for (int i = 2; i < typeConditions.size(); i++) {
                others[i - 2] = typeConditions.get(i);
            }
            oldDevices =
                    builder.where(builder.or(typeConditions.get(0), typeConditions.get(1), others),
                            condition).list();
        }

        if (oldDevices != null && oldDevices.size() > 0) {
            for (DBDevice oldDevice : oldDevices) {
                // Only device rows are removed here; OTA info stored under those ids is kept.
                deleteDevice(oldDevice.getDeviceId());
            }
        }

        // With a null device the call only prunes old rows and returns null.
        if (device == null) {
            return null;
        } else {
            return saveDevice(device);
        }
    }

    public void saveDeviceInfo(DBDeviceInfo deviceInfo) {
        dbDeviceInfoDao.insertOrReplace(deviceInfo);
    }

    public DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo otaInfo) {
        // Overwrites the queryTime on the caller's object with the current epoch milliseconds,
        // then loads the stored row back.
        otaInfo.setQueryTime(System.currentTimeMillis());
        dbDeviceOtaInfoDao.insertOrReplace(otaInfo);
        return dbDeviceOtaInfoDao.load(otaInfo.getDeviceId());
    }
}
