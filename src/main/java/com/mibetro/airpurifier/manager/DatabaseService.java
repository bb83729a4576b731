/*
 * Wraps a greenDAO session over the AirPurifier_db SQLite database and exposes device, device
 * info, OTA info and filter element records. Deleting a device removes its rows from all four
 * tables. Saves use insert-or-replace and then reload the stored row. Device queries map each
 * supported appType to a fixed type and module pair, and any other appType throws
 * IllegalArgumentException. replaceDeviceByBindTime uses bind times to remove devices lying
 * between a platform record and a local record before storing the local one.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.airpurifier.dao.DBDeviceDao;
import com.mibetro.airpurifier.dao.DBDeviceFilterElementDao;
import com.mibetro.airpurifier.dao.DBDeviceInfoDao;
import com.mibetro.airpurifier.dao.DBDeviceOtaInfoDao;
import com.mibetro.airpurifier.dao.DaoMaster;
import com.mibetro.airpurifier.dao.DaoSession;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DatabaseService {

    private static final String TAG = "d";

    private static DatabaseService sInstance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DBDeviceDao deviceDao;
    private DBDeviceOtaInfoDao otaInfoDao;
    private DBDeviceInfoDao deviceInfoDao;
    private DBDeviceFilterElementDao filterElementDao;

    private DatabaseService(Context context) {
        SQLiteOpenHelper helper = new DaoMaster.OpenHelper(context, "AirPurifier_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLogger.verbose("DbService version " + oldVersion + "-->" + newVersion);
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }
        };
        // Opening the writable database happens in the constructor, so the first getInstance call
        // does the disk work.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        deviceDao = daoSession.getDBDeviceDao();
        otaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        deviceInfoDao = daoSession.getDBDeviceInfoDao();
        filterElementDao = daoSession.getDBDeviceFilterElementDao();
    }

    /**
     * Lazy singleton built from the application context; later contexts are ignored.
     */
    public static DatabaseService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseService(context.getApplicationContext());
        }
        return sInstance;
    }

    public void deleteFilterElement(Long id) {
        filterElementDao.deleteByKey(id);
    }

    /**
     * Device, OTA info and device info rows share the device id as key. Filter elements have their
     * own ids and are removed through deleteFilterElements.
     */
    public void deleteDevice(String deviceId) {
        deviceDao.deleteByKey(deviceId);
        otaInfoDao.deleteByKey(deviceId);
        deviceInfoDao.deleteByKey(deviceId);
        deleteFilterElements(deviceId);
    }

    /**
     * Filter elements are found by their DeviceId column and deleted one by one by their own key.
     */
    public void deleteFilterElements(String deviceId) {
        List<DBDeviceFilterElement> filterElements = filterElementDao.queryBuilder()
                .where(DBDeviceFilterElementDao.Properties.DeviceId.eq(deviceId)).list();
        if (filterElements == null) {
            return;
        }
        for (DBDeviceFilterElement filterElement : filterElements) {
            filterElementDao.deleteByKey(filterElement.getId());
        }
    }

    /**
     * An unknown appType throws from queryDevicesByType before anything is deleted.
     */
    public void deleteAllDevices(String appType) {
        List<DBDevice> allDevices = queryDevicesByType(appType);
        if (allDevices != null && allDevices.size() > 0) {
            for (DBDevice device : allDevices) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    public DBDevice getDevice(String deviceId) {
        return deviceDao.load(deviceId);
    }

    public List<DBDeviceFilterElement> getFilterElements(String deviceId) {
        return filterElementDao.queryBuilder()
                .where(DBDeviceFilterElementDao.Properties.DeviceId.eq(deviceId)).list();
    }

    public DBDeviceFilterElement getFilterElement(Long id) {
        return filterElementDao.load(id);
    }

    public DBDeviceInfo getDeviceInfo(String deviceId) {
        return deviceInfoDao.load(deviceId);
    }

    public DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return otaInfoDao.load(deviceId);
    }

    /**
     * MaiAirPurifier matches type 17 with module 17001, and Mai2AirPurifier matches type 19 with
     * module 19001. Both conditions must hold.
     */
    public List<DBDevice> queryDevicesByType(String appType) {

        List<DBDevice> devices = null;
        if ("MaiAirPurifier".equals(appType)) {
            devices = deviceDao.queryBuilder()
                    .where(DBDeviceDao.Properties.Type.eq(17), DBDeviceDao.Properties.Module.eq(17001))
                    .list();
        } else if ("Mai2AirPurifier".equals(appType)) {
            devices = deviceDao.queryBuilder()
                    .where(DBDeviceDao.Properties.Type.eq(19), DBDeviceDao.Properties.Module.eq(19001))
                    .list();
        } else {
            throw new IllegalArgumentException(appType + " is not an available device!");
        }
        return devices;
    }

    /**
     * Same type and module pairs, limited to rows whose LocalData is true.
     */
    public List<DBDevice> queryLocalDevicesByType(String appType) {

        List<DBDevice> devices = null;
        if ("MaiAirPurifier".equals(appType)) {
            devices = deviceDao.queryBuilder()
                    .where(DBDeviceDao.Properties.Type.eq(17), DBDeviceDao.Properties.Module.eq(17001),
                            DBDeviceDao.Properties.LocalData.eq(Boolean.TRUE)).list();
        } else if ("Mai2AirPurifier".equals(appType)) {
            devices = deviceDao.queryBuilder()
                    .where(DBDeviceDao.Properties.Type.eq(19), DBDeviceDao.Properties.Module.eq(19001),
                            DBDeviceDao.Properties.LocalData.eq(Boolean.TRUE)).list();
        } else {
            throw new IllegalArgumentException(appType + " is not an available device!");
        }
        return devices;
    }

    /**
     * insertOrReplace overwrites any row with the same device id, and the stored row is then
     * loaded back by that id.
     */
    public DBDevice saveDevice(DBDevice device) {
        deviceDao.insertOrReplace(device);
        return getDevice(device.getDeviceId());
    }

    /**
     * Deletes every device of the type whose bind time lies strictly between the platform device's
     * and the local device's, then saves the local device. between is inclusive, hence the +1 and
     * -1: platform 100 and local 200 delete bind times 101 to 199. A null platform device lowers
     * the bound to 0. A null local device raises it to Long.MAX_VALUE, and then nothing is saved
     * and null is returned.
     */
    public DBDevice replaceDeviceByBindTime(DBDevice localDevice, PlatformDevice platformDevice, String appType) {
        if (platformDevice == null && localDevice == null) {
            return null;
        }
        QueryBuilder<DBDevice> qb = deviceDao.queryBuilder();
        List<DBDevice> allDevices = null;
        if ("MaiAirPurifier".equals(appType)) {
            allDevices = qb
                    .where(DBDeviceDao.Properties.Type.eq(17), DBDeviceDao.Properties.Module.eq(17001),
                            DBDeviceDao.Properties.BindTime.between(platformDevice == null ? 0 : platformDevice.getBindTime() + 1,
                                    localDevice == null ? Long.MAX_VALUE : localDevice.getBindTime() - 1))
                    .list();
        } else if ("Mai2AirPurifier".equals(appType)) {
            allDevices = qb
                    .where(DBDeviceDao.Properties.Type.eq(19), DBDeviceDao.Properties.Module.eq(19001),
                            DBDeviceDao.Properties.BindTime.between(platformDevice == null ? 0 : platformDevice.getBindTime() + 1,
                                    localDevice == null ? Long.MAX_VALUE : localDevice.getBindTime() - 1))
                    .list();
        } else {
            throw new IllegalArgumentException(appType + " is not an available device!");
        }

        if (allDevices != null && allDevices.size() > 0) {
            for (DBDevice device : allDevices) {
                deleteDevice(device.getDeviceId());
            }
        }
        if (localDevice == null) {
            return null;
        }
        return saveDevice(localDevice);
    }

    public DBDeviceFilterElement saveFilterElement(DBDeviceFilterElement filterElement) {
        // The record is reloaded by its id so the caller gets what was stored.
        filterElementDao.insertOrReplace(filterElement);
        return filterElementDao.load(filterElement.getId());
    }

    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo deviceInfo) {
        deviceInfoDao.insertOrReplace(deviceInfo);
        return deviceInfoDao.load(deviceInfo.getDeviceId());
    }

    public DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo otaInfo) {
        // The query time is always overwritten with the current clock, whatever the caller set.
        otaInfo.setQueryTime(System.currentTimeMillis());
        otaInfoDao.insertOrReplace(otaInfo);
        return otaInfoDao.load(otaInfo.getDeviceId());
    }

}
