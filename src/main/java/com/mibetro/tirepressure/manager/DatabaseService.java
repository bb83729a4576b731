/*
 * Wraps a greenDAO session over the "TirePressure_db" SQLite database for tire device records. The
 * device, info and OTA-info tables are keyed by device id. History rows have their own id and are
 * found by device id. A singleton opens the writable database once, and every method runs
 * synchronously on the caller's thread. Two module names map to fixed Type/Module filter values,
 * and any other name throws IllegalArgumentException.
 */
package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.tirepressure.dao.DBDeviceDao;
import com.mibetro.tirepressure.dao.DBDeviceHistoryDao;
import com.mibetro.tirepressure.dao.DBDeviceInfoDao;
import com.mibetro.tirepressure.dao.DBDeviceOtaInfoDao;
import com.mibetro.tirepressure.dao.DaoMaster;
import com.mibetro.tirepressure.dao.DaoSession;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceHistory;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DatabaseService {

    private static final String TAG = "d";
    private static DatabaseService sInstance;
    private DBDeviceDao deviceDao;
    private DBDeviceInfoDao deviceInfoDao;
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private DBDeviceOtaInfoDao deviceOtaInfoDao;
    private DBDeviceHistoryDao deviceHistoryDao;

    /**
     * Opens the writable database here, so the first getInstance call bears the cost of opening
     * and creating tables.
     */
    private DatabaseService(Context context) {
        DaoMaster.OpenHelper devOpenHelper = new DaoMaster.OpenHelper(context, "TirePressure_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLogger.verbose("DbService version " + oldVersion + "-->" + newVersion);
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }
        };
        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        deviceDao = daoSession.getDBDeviceDao();
        deviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        deviceInfoDao = daoSession.getDBDeviceInfoDao();
        deviceHistoryDao = daoSession.getDBDeviceHistoryDao();
    }

    /**
     * Holds the application context, and the first caller's context is used.
     */
    public static DatabaseService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseService(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Removes the rows with this id from the device, OTA-info and info tables. History rows are
     * kept and need deleteHistories.
     */
    public void deleteDevice(String deviceId) {
        deviceDao.deleteByKey(deviceId);
        deviceOtaInfoDao.deleteByKey(deviceId);
        deviceInfoDao.deleteByKey(deviceId);
    }

    /**
     * Only a persisted history (non-null id) is deleted. An unsaved object is ignored.
     */
    public void deleteHistory(DBDeviceHistory history) {
        if (history != null && history.getId() != null)
            deviceHistoryDao.delete(history);
    }

    /**
     * Loads the device's histories and deletes them one row at a time.
     */
    public void deleteHistories(String deviceId) {
        List<DBDeviceHistory> histories = getHistories(deviceId);
        if (histories != null && histories.size() > 0) {
            for (DBDeviceHistory history :
                    histories) {
                deviceHistoryDao.delete(history);
            }
        }
    }

    /**
     * An unknown type reaches getDevices and throws before anything is deleted.
     */
    public void deleteDevicesByType(String type) {
        List<DBDevice> list = getDevices(type);
        if (list != null && list.size() > 0) {
            for (DBDevice device :
                    list) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    public DBDevice getDevice(String deviceId) {
        return deviceDao.load(deviceId);
    }

    public List<DBDeviceHistory> getHistories(String deviceId) {
        return deviceHistoryDao.queryBuilder().where(DBDeviceHistoryDao.Properties.DeviceId.eq(deviceId)).list();
    }

    public DBDeviceInfo getDeviceInfo(String deviceId) {
        return deviceInfoDao.load(deviceId);
    }

    public DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return deviceOtaInfoDao.load(deviceId);
    }

    /**
     * Inserts only when the id is null, then reloads by row id so that the returned object carries
     * the generated key. An already-saved history is returned as is, without an update.
     */
    public DBDeviceHistory insertHistory(DBDeviceHistory history) {
        if (history != null && history.getId() == null) {
            long id = deviceHistoryDao.insert(history);
            history = deviceHistoryDao.loadByRowId(id);
        }
        return history;
    }

    public List<DBDevice> getDevices(String dataModule) {
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        if ("MaiTirePressure".equals(dataModule)) {
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12001)
            ).list();
        } else if ("MaiTirePressureExternal".equals(dataModule)) {
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12002)
            ).list();
        } else {
            throw new IllegalArgumentException(dataModule + " is not an available device!");
        }
    }

    /**
     * Same filter as getDevices, plus LocalData = true.
     */
    public List<DBDevice> getLocalDevices(String dataModule) {
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        if ("MaiTirePressure".equals(dataModule)) {
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12001),
                    DBDeviceDao.Properties.LocalData.eq(true)
            ).list();
        } else if ("MaiTirePressureExternal".equals(dataModule)) {
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12002),
                    DBDeviceDao.Properties.LocalData.eq(true)
            ).list();
        } else {
            throw new IllegalArgumentException(dataModule + " is not an available device!");
        }
    }

    /**
     * Replaces any row with the same device id, then returns the row reread from the database.
     */
    public DBDevice saveDevice(DBDevice device) {
        deviceDao.insertOrReplace(device);
        device = getDevice(device.getDeviceId());
        return device;
    }

    /**
     * Deletes this module's devices whose bind time lies strictly between the platform device's
     * bind time and this device's bind time, then saves the device. Example: platform 1000 and
     * device 5000 prune bind times 1001 to 4999. A null platformDevice makes the lower bound 0,
     * and a null device makes the upper bound Long.MAX_VALUE and returns null after pruning. If
     * both are null, nothing is deleted.
     */
    public DBDevice saveDeviceAndPrune(DBDevice device, PlatformDevice platformDevice, String dataModule) {
        if (platformDevice == null && device == null)
            return null;
        List<DBDevice> allLocalDevices;
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        if ("MaiTirePressure".equals(dataModule)) {
            allLocalDevices = queryBuilder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12001),
                    DBDeviceDao.Properties.BindTime.between(
                            platformDevice == null ? 0 : platformDevice.getBindTime() + 1,
                            device == null ? Long.MAX_VALUE : device.getBindTime() - 1)
            ).list();
        } else if ("MaiTirePressureExternal".equals(dataModule)) {
            allLocalDevices = queryBuilder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12002),
                    DBDeviceDao.Properties.BindTime.between(
                            platformDevice == null ? 0 : platformDevice.getBindTime() + 1,
                            device == null ? Long.MAX_VALUE : device.getBindTime() - 1)
            ).list();
        } else {
            throw new IllegalArgumentException(dataModule + " is not an available device!");
        }
        if (allLocalDevices != null && allLocalDevices.size() > 0) {
            for (DBDevice dev :
                    allLocalDevices) {
                deleteDevice(dev.getDeviceId());
            }
        }
        // When only platformDevice was given, the call just prunes and saves nothing.
        if (device == null)
            return null;
        return saveDevice(device);
    }

    /**
     * Upsert by device id, then returns the stored row.
     */
    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo deviceInfo) {
        deviceInfoDao.insertOrReplace(deviceInfo);
        deviceInfo = deviceInfoDao.load(deviceInfo.getDeviceId());
        return deviceInfo;
    }

    /**
     * Stamps the query time with the current millis so that the saved row records when it was
     * written.
     */
    public DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo otaInfo) {
        otaInfo.setQueryTime(System.currentTimeMillis());
        deviceOtaInfoDao.insertOrReplace(otaInfo);
        otaInfo = deviceOtaInfoDao.load(otaInfo.getDeviceId());
        return otaInfo;
    }

}
