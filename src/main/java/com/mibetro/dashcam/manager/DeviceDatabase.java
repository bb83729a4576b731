/*
 * Keeps the app's device records in a greenDAO SQLite database named DashCam_db, through one
 * shared instance created on first use. The tables hold devices, per-device info, OTA info,
 * sub-device info and download markers. Save methods merge incoming data with the stored row where
 * one exists, call insertOrReplace, then reload by key so callers get what was persisted. Device
 * lookups by id or MAC only see rows of the signed-in user and return null when there is no user
 * token. The bulk device deletes all go through deleteDevice, which also removes that device's
 * OTA, info and sub-device rows and its BLE model.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.dao.DBDeviceDao;
import com.mibetro.dashcam.dao.DBDeviceInfoDao;
import com.mibetro.dashcam.dao.DBDeviceOtaInfoDao;
import com.mibetro.dashcam.dao.DBDownloadMarkerDao;
import com.mibetro.dashcam.dao.DBSubDeviceInfoDao;
import com.mibetro.dashcam.dao.DaoMaster;
import com.mibetro.dashcam.dao.DaoSession;
import com.mibetro.dashcam.flutter.DeviceInfoPatchHelper;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DBDownloadMarker;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceDatabase {

    private static final String TAG = "r";
    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static DeviceDatabase instance;

    /**
     * Every DAO below comes from the one session made in the constructor, so all tables share the
     * same writable database.
     */
    private final DaoMaster daoMaster;
    private final DaoSession daoSession;
    private final DBDeviceDao deviceDao;
    private final DBDeviceOtaInfoDao deviceOtaInfoDao;
    private final DBDeviceInfoDao deviceInfoDao;
    private final DBSubDeviceInfoDao subDeviceInfoDao;
    private final DBDownloadMarkerDao downloadMarkerDao;

    private DeviceDatabase(Context context) {
        SQLiteOpenHelper openHelper = new DaoMaster.OpenHelper(context, "DashCam_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLogger.verbose("DbService version " + oldVersion + "-->" + newVersion);

                // Databases at schema version 4 or lower are rebuilt from scratch, so every stored
                // row is lost.
                if (oldVersion <= 4) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                } else {
                    // Each step tests oldVersion with <= rather than ==, so an upgrade runs every
                    // later step in order. For example, oldVersion 9 runs the steps for 9, 10 and
                    // so on through 16. Each step adds only what its own version lacked. SQLite
                    // rejects ADD for a column that already exists, so running a step twice or out
                    // of order would abort the upgrade.
                    if(oldVersion <= 5){
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_LANGUAGE_LIST\" TEXT;");
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_GET_SPEECH_SENS\" TEXT;");
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_PARK_MONITOR\" TEXT;");
                    }
                    if(oldVersion <= 6){
                        // The table may not exist, and plain DROP TABLE throws in that case, so
                        // the error is printed and the later steps still run.
                        try {
                            db.execSQL("DROP TABLE gpsInfo");
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (oldVersion <= 7) {
                        db.execSQL("ALTER TABLE \"device\" ADD \"BT_MAC\" TEXT;");
                        db.execSQL("ALTER TABLE \"device\" ADD \"WIFI_MAC\" TEXT;");
                        db.execSQL("ALTER TABLE \"device\" ADD \"BT_AES_KEY\" TEXT;");
                        db.execSQL("ALTER TABLE \"device\" ADD \"WIFI_PUBLIC_KEY\" TEXT;");
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"DEVICE_ID\" TEXT;");
                    }
                    if (oldVersion <= 8) {
                        // Passing true asks greenDAO to create the table only if it does not
                        // exist.
                        DBSubDeviceInfoDao.createTable(db, true);
                    }
                    if (oldVersion <= 9) {
                        db.execSQL("ALTER TABLE \"deviceOtaInfo\" ADD \"FORCED\" TEXT;");
                    }
                    if (oldVersion <= 10) {
                        db.execSQL("ALTER TABLE \"deviceOtaInfo\" ADD \"CHANNEL\" TEXT;");
                    }
                    if (oldVersion <= 11) {
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"WIFI_PWD\" TEXT;");
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"SSID\" TEXT;");
                    }
                    if (oldVersion <= 12) {
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"REAR4K_CAMERA_VERSION\" TEXT;");
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"REAR4K_CAMERA_CHANNEL\" TEXT;");
                    }
                    if (oldVersion <= 13) {
                        DBDownloadMarkerDao.createTable(db, true);
                    }
                    if (oldVersion <= 14) {
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"EDOG_DATA_VERSION\" TEXT;");
                        db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"EDOG_CHANNEL\" INTEGER;");
                    }
                    if (oldVersion <= 15) {
                        db.execSQL("ALTER TABLE \"device\" ADD \"DEVICE_STATUS\" INTEGER;");
                        db.execSQL("ALTER TABLE \"device\" ADD \"SIM_PLUGIN_ACTIVE_STATUS\" INTEGER;");
                        db.execSQL("ALTER TABLE \"device\" ADD \"PLUGIN_DEVICE_ID\" TEXT;");
                        db.execSQL("ALTER TABLE \"device\" ADD \"GEOFENCE_ACTIVE_STATUS\" INTEGER;");
                    }

                    if (oldVersion <= 16) {
                        db.execSQL("ALTER TABLE \"device\" ADD \"CHANNEL4_G\" INTEGER;");
                    }
                }
            }
        };
        // Opening the writable database runs onCreate or onUpgrade right away, so the schema is
        // current before any DAO is fetched.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        deviceDao = daoSession.getDBDeviceDao();
        deviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        deviceInfoDao = daoSession.getDBDeviceInfoDao();
        subDeviceInfoDao = daoSession.getDBSubDeviceInfoDao();
        downloadMarkerDao = daoSession.getDBDownloadMarkerDao();
    }

    /**
     * When a stored row has the same id as the incoming sub-device, its non-empty content replaces
     * the incoming content, so stored content wins. That row is then removed from the list.
     * updateSubDevices uses the rows that remain as the stored sub-devices missing from the new
     * list.
     */
    private void restoreSubDeviceContent(List<DBSubDeviceInfo> subDeviceInfos, SubDevice newSubDevice) {
        if (subDeviceInfos != null && subDeviceInfos.size() > 0) {
            for (DBSubDeviceInfo dbSubDeviceInfo : subDeviceInfos) {
                if (dbSubDeviceInfo.getId().equals(newSubDevice.getId())) {
                    if (!TextUtils.isEmpty(dbSubDeviceInfo.getContent())) {
                        // This reads content as JSON. It must stay in the same shape that
                        // saveSubDevice writes with JsonUtils.toJson.
                        newSubDevice.setContent((List<SubDevice.ContentBean>) JsonUtils.fromStringType(dbSubDeviceInfo.getContent(),
                                new TypeToken<List<SubDevice.ContentBean>>() {
                                }.getType()));
                    }
                    // The break right after the removal matters: going on with the for-each after
                    // removing an element can make the iterator throw
                    // ConcurrentModificationException.
                    subDeviceInfos.remove(dbSubDeviceInfo);
                    break;
                }
            }
        }
    }

    /**
     * Info rows are keyed by bssid (saveDeviceInfo loads them by it) but also have a DEVICE_ID
     * column, so an id matching either column counts. This can return more than one row.
     */
    private List<DBDeviceInfo> queryDeviceInfos(String deviceId) {
        return deviceInfoDao.queryBuilder().whereOr(DBDeviceInfoDao.Properties.Bssid.eq(deviceId),
                DBDeviceInfoDao.Properties.DeviceId.eq(deviceId)).list();
    }

    public static DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the long-lived instance keeps no reference to the
            // caller's context.
            instance = new DeviceDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Round-trips both objects through Gson trees. Each remote field that serializes to a non-null
     * value overwrites the local field, and the other fields keep their local values. For example,
     * local has a name and a Wi-Fi MAC, and remote has only a new name: the merge takes the new
     * name and keeps the local MAC.
     */
    private DBDevice mergeDevices(DBDevice localDevice, DBDevice remoteDevice) {
        Gson gson = new Gson();

        // 将对象转换为 JSON 树
        JsonObject localJson = gson.toJsonTree(localDevice).getAsJsonObject();
        JsonObject remoteJson = gson.toJsonTree(remoteDevice).getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : remoteJson.entrySet()) {
            JsonElement value = entry.getValue();
            // Gson leaves null fields out of toJsonTree by default, so this check mainly stops an
            // explicit JsonNull from erasing a local value.
            if (value != null && !value.isJsonNull() ) {
                localJson.add(entry.getKey(), value);
            }
        }

        // 将修改后的 JSON 树转换回对象
        DBDevice merged = gson.fromJson(localJson, DBDevice.class);

        // Even a non-null remote Wi-Fi MAC is undone here if DashCamUtils.isInvalidMac rejects it
        // while the local one passes, so an invalid value never replaces a valid one.
        if (DashCamUtils.isInvalidMac(merged.getWifiMac())
                && !DashCamUtils.isInvalidMac(localDevice.getWifiMac())) {
            merged.setWifiMac(localDevice.getWifiMac());
        }
        return merged;
    }

    /**
     * Returns null without writing when the device id is empty. The existing-row lookup and the
     * final reload both go through getDeviceById, which needs a user token. Without a token the
     * device is written unmerged and the method still returns null.
     */
    public DBDevice saveDevice(DBDevice device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            return null;
        }
        DBDevice exist = getDeviceById(device.getDeviceId());
        if (exist != null) {
            DBDevice merged = mergeDevices(exist, device);
            deviceDao.insertOrReplace(merged);
        } else {
            deviceDao.insertOrReplace(device);
        }
        return getDeviceById(device.getDeviceId());
    }

    /**
     * Deletes devices of the given types whose bind time lies strictly between
     * previousDevice and addDevice, then saves addDevice.
     */
    public DBDevice replaceDevice(DBDevice addDevice, PlatformDevice previousDevice, List<DeviceType> supportList) {
        // The window excludes both bind times: greenDAO between is inclusive, hence +1 and -1. A
        // null previousDevice opens the window from 0 and a null addDevice opens it to
        // Long.MAX_VALUE. For example, bind times 100 and 200 select rows bound at 101 through
        // 199.
        if (previousDevice == null && addDevice == null) {
            return null;
        }
        QueryBuilder<DBDevice> deviceQueryBuilder = deviceDao.queryBuilder();
        WhereCondition timeCondition = DBDeviceDao.Properties.BindTime.between(previousDevice == null ? 0L : previousDevice.getBindTime() + 1,
                addDevice == null ? Long.MAX_VALUE : addDevice.getBindTime() - 1);
        // Each supported type becomes a (type AND module) pair, and the pairs are OR-ed so a row
        // matching any one of them qualifies.
        List<WhereCondition> typeConditionList = new ArrayList<>();
        for (DeviceType deviceType : supportList) {
            typeConditionList.add(deviceQueryBuilder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()),
                    DBDeviceDao.Properties.Module.eq(deviceType.getModule())));
        }
        List<DBDevice> deleteList = null;
        // An empty supportList selects nothing, so no rows are deleted and only the save step can
        // happen.
        if (typeConditionList.size() <= 0) {
            deleteList = null;
        } else if (typeConditionList.size() == 1) {
            deleteList = deviceQueryBuilder.where(typeConditionList.get(0), timeCondition).list();
        } else if (typeConditionList.size() == 2) {
            deleteList = deviceQueryBuilder.where(deviceQueryBuilder.or(typeConditionList.get(0), typeConditionList.get(1)),
                    timeCondition).list();
        } else {
            // greenDAO or() takes two conditions plus a varargs array, so the third and later
            // conditions are copied into that array.
            WhereCondition[] whereConditions = new WhereCondition[typeConditionList.size() - 2];
            for (int i = 2; i < typeConditionList.size(); i++) {
                whereConditions[i - 2] = typeConditionList.get(i);
            }
            deleteList = deviceQueryBuilder.where(deviceQueryBuilder.or(typeConditionList.get(0),
                    typeConditionList.get(1), whereConditions),
                    timeCondition).list();
        }
        if (deleteList != null && deleteList.size() > 0) {
            for (DBDevice toDelete : deleteList) {
                AppLogger.debugTag(TAG, " updateDevice do delete " + toDelete.getDeviceId());
                deleteDevice(toDelete.getDeviceId());
            }
        }
        // With no device to add, the call only deletes.
        if (addDevice == null) {
            return null;
        }
        return saveDevice(addDevice);
    }

    /**
     * Finds the stored row first by device id, through the bssid-or-device-id query, then by bssid
     * as the key. DeviceInfoPatchHelper combines the stored row with the incoming one, and the
     * result is reloaded by its bssid.
     */
    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo di) {
        if (di == null) {
            return null;
        }
        DBDeviceInfo local = getDeviceInfo(di.getDeviceId());
        if (local == null && !TextUtils.isEmpty(di.getBssid())) {
            local = deviceInfoDao.load(di.getBssid());
        }
        DBDeviceInfo merged = DeviceInfoPatchHelper.mergeDeviceInfo(local, di);
        deviceInfoDao.insertOrReplace(merged);
        return deviceInfoDao.load(merged.getBssid());
    }

    /**
     * Overwrites the whole OTA row keyed by device id, with no merge, and reloads it.
     */
    public DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo doi) {
        deviceOtaInfoDao.insertOrReplace(doi);
        return deviceOtaInfoDao.load(doi.getDeviceId());
    }

    public DBDownloadMarker saveDownloadMarker(String userId, Integer channel, String resourcePk) {
        // The key joins the three values without a separator. For example, userId "12", channel 3
        // and resourcePk "ab" give "123ab", and a null channel is written as "null".
        // getDownloadMarker rebuilds the key the same way, so the two must stay identical.
        String pk = userId + channel + resourcePk;
        DBDownloadMarker mark = new DBDownloadMarker(userId, channel, resourcePk, pk, Boolean.TRUE);
        downloadMarkerDao.insertOrReplace(mark);
        return downloadMarkerDao.load(pk);
    }

    /**
     * Replaces the row with the same pk, and reloads by pk.
     */
    public DBSubDeviceInfo saveSubDeviceInfo(DBSubDeviceInfo di) {
        subDeviceInfoDao.insertOrReplace(di);
        return subDeviceInfoDao.load(di.getPk());
    }

    /**
     * Builds a fresh row each time, stores the content list as JSON, and keys it by the MD5 hex of
     * offlineDeviceId followed by id. deleteSubDevice uses the same key formula.
     */
    public DBSubDeviceInfo saveSubDevice(SubDevice subDevice) {
        DBSubDeviceInfo dtdi = new DBSubDeviceInfo();
        dtdi.setId(subDevice.getId());
        dtdi.setType(subDevice.getType());
        dtdi.setOfflineDeviceId(subDevice.getOfflineDeviceId());
        dtdi.setContent(JsonUtils.toJson(subDevice.getContent()));
        dtdi.setPk(CryptoUtils.md5Hex(subDevice.getOfflineDeviceId() + subDevice.getId()));
        return saveSubDeviceInfo(dtdi);
    }

    /**
     * Syncs the stored sub-devices of one offline device with a new list. Each incoming item first
     * takes its stored content, then is saved. Stored rows left unmatched are deleted unless
     * unbind is TRUE. For example, stored A, B, C and incoming A, B delete C unless C is marked
     * unbound. A null or empty list deletes every stored row not marked unbound.
     */
    public void updateSubDevices(String offlineDeviceId, List<SubDevice> subDevices) {
        List<DBSubDeviceInfo> localSubDeviceInfos = getSubDeviceInfos(offlineDeviceId);
        if (subDevices != null && subDevices.size() > 0) {
            for (SubDevice subDevice : subDevices) {
                restoreSubDeviceContent(localSubDeviceInfos, subDevice);
                saveSubDevice(subDevice);
            }
        }
        if (localSubDeviceInfos != null && localSubDeviceInfos.size() > 0) {
            for (DBSubDeviceInfo dbSubDeviceInfo : localSubDeviceInfos) {
                // A null unbind counts as false, so such rows are deleted.
                if (dbSubDeviceInfo.getUnbind() == null || !dbSubDeviceInfo.getUnbind()) {
                    deleteSubDeviceByKey(dbSubDeviceInfo.getPk());
                }
            }
        }
    }

    /**
     * Selects the rows flagged LocalData for the given user. The int is widened to long to match
     * the UserId condition.
     */
    public void deleteLocalDevices(int userId) {
        List<DBDevice> subs = deviceDao.queryBuilder().where(DBDeviceDao.Properties.LocalData.eq(Boolean.TRUE),
                DBDeviceDao.Properties.UserId.eq((long) userId)).list();
        if (subs != null && subs.size() > 0) {
            AppLogger.debugTag(TAG, "deleteAllLocalDevices count: " + subs.size());
            for (DBDevice subDevice : subs) {
                deleteDevice(subDevice.getDeviceId());
            }
        }
    }

    /**
     * Clears the whole sub-device table for every device and user.
     */
    public void deleteAllSubDeviceInfos() {
        subDeviceInfoDao.deleteAll();
    }

    /**
     * Removes the device row and OTA row by key, and every info row matching by bssid or device
     * id. It also drops the BLE model and every sub-device row whose offline device id equals this
     * id. None of these steps checks the user id.
     */
    public void deleteDevice(String deviceId) {
        AppLogger.debugTag(TAG, " deleteDevice " + deviceId);
        deviceDao.deleteByKey(deviceId);
        deviceOtaInfoDao.deleteByKey(deviceId);
        List<DBDeviceInfo> infos = queryDeviceInfos(deviceId);
        if (infos != null && infos.size() > 0) {
            for (DBDeviceInfo info : infos) {
                deviceInfoDao.delete(info);
            }
        }
        BleDeviceManager.getInstance().removeDeviceModel(deviceId);
        List<DBSubDeviceInfo> subs = getSubDeviceInfos(deviceId);
        if (subs != null && subs.size() > 0) {
            for (DBSubDeviceInfo subDeviceInfo : subs) {
                subDeviceInfoDao.delete(subDeviceInfo);
            }
        }
    }

    /**
     * Looks the plugin up in the application's platform plugin map to get its supported device
     * types.
     */
    public void deleteDevicesByPlugin(String plugin) {
        List<DeviceType> supportList = BaseApplication.fromContext(BaseApplication.getAppContext())
                .getPlatformPlugins().get(plugin).supportList();
        deleteDevicesByTypes(supportList);
    }

    /**
     * Deletes through deleteDevice so each device's related rows go with it. These rows are
     * selected by type and module only, not by user.
     */
    public void deleteDevicesByTypes(List<DeviceType> supportList) {
        List<DBDevice> deleteList = queryDevices(supportList);
        if (deleteList != null && deleteList.size() > 0) {
            for (DBDevice toDelete : deleteList) {
                deleteDevice(toDelete.getDeviceId());
            }
        }
    }

    /**
     * Both bounds are strict (gt and lt). For example, (100, 200) deletes devices bound at times
     * strictly between 100 and 200.
     */
    public void deleteDevicesInBindTimeRange(long leftExclusive, long rightExclusive) {
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        List<DBDevice> list = queryBuilder.where(DBDeviceDao.Properties.BindTime.gt(leftExclusive),
                DBDeviceDao.Properties.BindTime.lt(rightExclusive)).list();
        if (list != null && !list.isEmpty()) {
            AppLogger.debugTag(TAG, "deleteDevicesInsideBindTimeRange: deleting " + list.size()
                    + " devices inside range (" + leftExclusive + ", " + rightExclusive + ")");
            for (DBDevice toDelete : list) {
                deleteDevice(toDelete.getDeviceId());
            }
        } else {
            AppLogger.debugTag(TAG, "deleteDevicesInsideBindTimeRange: no devices found inside range (" +
                    leftExclusive + ", " + rightExclusive + ")");
        }
    }

    /**
     * Rebuilds the key with the same MD5 formula as saveSubDevice.
     */
    public void deleteSubDevice(SubDevice subDevice) {
        deleteSubDeviceByKey(CryptoUtils.md5Hex(subDevice.getOfflineDeviceId() + subDevice.getId()));
    }

    public void deleteSubDeviceByKey(String pk) {
        subDeviceInfoDao.deleteByKey(pk);
    }

    /**
     * Looks only among rows of the current user and returns the first match, or null when there is
     * no id, token or match.
     */
    public DBDevice getDeviceById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        UserToken userToken = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken();
        if (userToken == null || userToken.userID == null) {
            return null;
        }
        List<DBDevice> devices = deviceDao.queryBuilder().where(DBDeviceDao.Properties.DeviceId.eq(id),
                DBDeviceDao.Properties.UserId.eq(userToken.userID)).list();
        return devices != null && devices.size() > 0 ? devices.get(0) : null;
    }

    public DBDevice getDeviceByBtMac(String btMac) {
        if (TextUtils.isEmpty(btMac)) {
            return null;
        }
        UserToken userToken = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken();
        if (userToken == null || userToken.userID == null) {
            return null;
        }
        // greenDAO joins whereOr and where with AND, giving (lower OR upper) AND user. A stored
        // MAC matches only when it equals the argument in all-lowercase or all-uppercase form.
        List<DBDevice> devices = deviceDao.queryBuilder()
                .whereOr(DBDeviceDao.Properties.BtMac.eq(btMac.toLowerCase()), DBDeviceDao.Properties.BtMac.eq(btMac.toUpperCase()))
                .where(DBDeviceDao.Properties.UserId.eq(userToken.userID)).list();
        return devices != null && devices.size() > 0 ? devices.get(0) : null;
    }

    public DBDevice getDeviceByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        UserToken userToken = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken();
        if (userToken == null || userToken.userID == null) {
            return null;
        }
        // The argument may match the device id exactly, or the Wi-Fi MAC in lowercase or uppercase
        // form. The match is limited to the current user.
        List<DBDevice> devices = deviceDao.queryBuilder()
                .whereOr(DBDeviceDao.Properties.DeviceId.eq(mac), DBDeviceDao.Properties.WifiMac.eq(mac.toLowerCase()),
                        DBDeviceDao.Properties.WifiMac.eq(mac.toUpperCase()))
                .where(DBDeviceDao.Properties.UserId.eq(userToken.userID)).list();
        return devices != null && devices.size() > 0 ? devices.get(0) : null;
    }

    /**
     * When the query matches several rows, for example one by bssid and another by device id, the
     * row whose DEVICE_ID equals the argument wins. Otherwise the first row is used. This lookup
     * does not filter by user.
     */
    public DBDeviceInfo getDeviceInfo(String deviceId) {
        List<DBDeviceInfo> deviceInfos = queryDeviceInfos(deviceId);
        if (deviceInfos != null && deviceInfos.size() > 0) {
            if (deviceInfos.size() == 1) {
                return deviceInfos.get(0);
            }
            for (DBDeviceInfo deviceInfo : deviceInfos) {
                if (deviceId.equals(deviceInfo.getDeviceId())) {
                    return deviceInfo;
                }
            }
            return deviceInfos.get(0);
        }
        return null;
    }

    /**
     * Returns null for a null channel or when no row matches. Otherwise it returns the first
     * matching row.
     */
    public DBDeviceOtaInfo getDeviceOtaInfoByChannel(Long channel) {
        if (channel == null) {
            return null;
        }
        List<DBDeviceOtaInfo> devicesOtaInfo = deviceOtaInfoDao.queryBuilder().where(DBDeviceOtaInfoDao.Properties.Channel.eq(channel)).list();
        if (devicesOtaInfo.size() == 0) {
            return null;
        } else {
            return devicesOtaInfo.get(0);
        }
    }

    public DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return deviceOtaInfoDao.load(deviceId);
    }

    /**
     * The key must be built exactly as in saveDownloadMarker.
     */
    public DBDownloadMarker getDownloadMarker(String userId, Integer channel, String resourcePk) {
        return downloadMarkerDao.load(userId + channel + resourcePk);
    }

    /**
     * The argument is the table's primary key, the MD5 pk built in saveSubDevice, not the
     * sub-device's own id.
     */
    public DBSubDeviceInfo getSubDeviceInfo(String id) {
        return subDeviceInfoDao.load(id);
    }

    public List<DBSubDeviceInfo> getSubDeviceInfos(String deviceId) {
        return subDeviceInfoDao.queryBuilder().where(DBSubDeviceInfoDao.Properties.OfflineDeviceId.eq(deviceId)).list();
    }

    public List<DBSubDeviceInfo> getSubDeviceInfosByType(String deviceId, int type) {
        return subDeviceInfoDao.queryBuilder().where(DBSubDeviceInfoDao.Properties.OfflineDeviceId.eq(deviceId),
                DBSubDeviceInfoDao.Properties.Type.eq(type)).list();
    }

    public boolean hasSubDevices(String deviceId) {
        // Counts only rows of type 1 for this device.
        List<DBSubDeviceInfo> subs = getSubDeviceInfosByType(deviceId, 1);
        return subs != null && subs.size() > 0;
    }

    public List<DBDevice> getDevicesByPlugin(String pluginType) {
        List<DeviceType> supportList = BaseApplication.fromContext(BaseApplication.getAppContext())
                .getPlatformPlugins().get(pluginType).supportList();
        return queryDevices(supportList);
    }

    /**
     * Not limited to the user. An empty supportList returns a new empty list without running a
     * query. Otherwise rows match any one (type AND module) pair.
     */
    public List<DBDevice> queryDevices(List<DeviceType> supportList) {
        QueryBuilder<DBDevice> deviceQueryBuilder = deviceDao.queryBuilder();
        List<WhereCondition> typeConditionList = new ArrayList<>();
        for (DeviceType deviceType : supportList) {
            typeConditionList.add(deviceQueryBuilder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()),
                    DBDeviceDao.Properties.Module.eq(deviceType.getModule())));
        }
        if (typeConditionList.size() <= 0) {
            return new ArrayList<>();
        } else if (typeConditionList.size() == 1) {
            return deviceQueryBuilder.where(typeConditionList.get(0)).list();
        } else if (typeConditionList.size() == 2) {
            return deviceQueryBuilder.whereOr(typeConditionList.get(0), typeConditionList.get(1)).list();
        } else {
            WhereCondition[] whereConditions = new WhereCondition[typeConditionList.size() - 2];
            for (int i = 2; i < typeConditionList.size(); i++) {
                whereConditions[i - 2] = typeConditionList.get(i);
            }
            return deviceQueryBuilder.whereOr(typeConditionList.get(0), typeConditionList.get(1), whereConditions).list();
        }
    }

    /**
     * 根据插件类型查询本地设备
     */
    public List<DBDevice> queryLocalDevices(List<DeviceType> supportList) {
        // The same OR of pairs as queryDevices, but each pair also requires LocalData to be TRUE.
        QueryBuilder<DBDevice> deviceQueryBuilder = deviceDao.queryBuilder();
        List<WhereCondition> typeConditionList = new ArrayList<>();
        for (DeviceType deviceType : supportList) {
            typeConditionList.add(deviceQueryBuilder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()),
                    DBDeviceDao.Properties.Module.eq(deviceType.getModule()),
                    DBDeviceDao.Properties.LocalData.eq(Boolean.TRUE)));
        }
        if (typeConditionList.size() <= 0) {
            return new ArrayList<>();
        } else if (typeConditionList.size() == 1) {
            return deviceQueryBuilder.where(typeConditionList.get(0)).list();
        } else if (typeConditionList.size() == 2) {
            return deviceQueryBuilder.whereOr(typeConditionList.get(0), typeConditionList.get(1)).list();
        } else {
            WhereCondition[] whereConditions = new WhereCondition[typeConditionList.size() - 2];
            for (int i = 2; i < typeConditionList.size(); i++) {
                whereConditions[i - 2] = typeConditionList.get(i);
            }
            return deviceQueryBuilder.whereOr(typeConditionList.get(0), typeConditionList.get(1), whereConditions).list();
        }
    }

    /**
     * Removes only the OTA row. The device and its other rows stay.
     */
    public void deleteDeviceOtaInfo(String deviceId) {
        deviceOtaInfoDao.deleteByKey(deviceId);
    }
}
