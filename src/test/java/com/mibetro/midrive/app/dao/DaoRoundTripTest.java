/*
 * Round-trip tests, one per device database: each writes one device row through the same manager
 * or DAO the app uses and reads it back with the query the owning plug-in runs. A read that finds
 * nothing makes get(0) throw, so each test also proves the query's conditions match the columns
 * that were written. Everything runs under Robolectric against the application context, so each
 * database is a local SQLite file.
 */
package com.mibetro.midrive.app.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.base.model.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * One device row per database, written and found again by the query its part uses (the query's
 * columns must be the ones written).
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    /**
     * The application context that every manager and helper opens its database with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appDatabaseKeepsTripOfDevice() {
        DBGpsInfo trip = new DBGpsInfo();
        trip.setUserId(7L);
        trip.setDeviceId("dev-1");
        trip.setStartTime(1000L);
        DbService.getInstance(app).saveGpsInfo(trip);

        // Found again by user id, device id and start time; all three must match what was saved.
        DBGpsInfo read = DbService.getInstance(app).getGpsInfo(7L, "dev-1", 1000L);
        assertEquals("dev-1", read.getDeviceId());
    }

    @Test
    public void dashCamDatabaseKeepsDevice() {
        com.mibetro.dashcam.model.DBDevice device = new com.mibetro.dashcam.model.DBDevice("cam-1");
        device.setUserId(7L);
        device.setPluginDeviceId("plug-1");
        device.setChannel4G(5L);
        com.mibetro.dashcam.dao.DaoSession dashCam = new com.mibetro.dashcam.dao.DaoMaster(
                new com.mibetro.dashcam.dao.DaoMaster.DevOpenHelper(app, "DashCam_db", null).getWritableDatabase()).newSession();
        dashCam.getDBDeviceDao().insertOrReplace(device);
        // Without clearing, the session could hand back the cached object just inserted, and the
        // check would pass even if a column were never written.
        dashCam.clear(); // read the columns back, not the cached entity

        // DeviceDatabase.getDevice(id): by device id and the signed-in user
        List<com.mibetro.dashcam.model.DBDevice> read = dashCam.getDBDeviceDao().queryBuilder()
                .where(com.mibetro.dashcam.dao.DBDeviceDao.Properties.DeviceId.eq("cam-1"),
                        com.mibetro.dashcam.dao.DBDeviceDao.Properties.UserId.eq(7L)).list();
        assertEquals("plug-1", read.get(0).getPluginDeviceId());
        // Channel4G is a Long, so the expected value is boxed to compare as an object.
        assertEquals(Long.valueOf(5), read.get(0).getChannel4G());
    }

    @Test
    public void airPurifierDatabaseKeepsDevice() {
        com.mibetro.airpurifier.model.DBDevice device = new com.mibetro.airpurifier.model.DBDevice("air-1");
        // Saved with a numeric type and module plus the local flag; the query below asks by a type
        // name string, so the test ties that name to these numbers.
        device.setType(19);
        device.setModule(19001);
        device.setLocalData(true);
        com.mibetro.airpurifier.manager.DatabaseService.getInstance(app).saveDevice(device);

        List<com.mibetro.airpurifier.model.DBDevice> read =
                com.mibetro.airpurifier.manager.DatabaseService.getInstance(app).queryLocalDevicesByType("Mai2AirPurifier");
        assertEquals("air-1", read.get(0).getDeviceId());
    }

    @Test
    public void tirePressureDatabaseKeepsDevice() {
        com.mibetro.tirepressure.model.DBDevice device = new com.mibetro.tirepressure.model.DBDevice("tire-1");
        // Same pattern as the air purifier: numeric type and module, marked local, read back
        // through the plug-in's name-based query.
        device.setType(12);
        device.setModule(12002);
        device.setLocalData(true);
        com.mibetro.tirepressure.manager.DatabaseService.getInstance(app).saveDevice(device);

        List<com.mibetro.tirepressure.model.DBDevice> read =
                com.mibetro.tirepressure.manager.DatabaseService.getInstance(app).getLocalDevices("MaiTirePressureExternal");
        assertEquals("tire-1", read.get(0).getDeviceId());
    }

    @Test
    public void powerStationDatabaseKeepsDevice() {
        com.mibetro.powerstation.model.DBDevice device = new com.mibetro.powerstation.model.DBDevice("ps-1");
        device.setType(46);
        device.setModule(46005);
        com.mibetro.powerstation.manager.DeviceDbManager db = com.mibetro.powerstation.manager.DeviceDbManager.getInstance(app);
        // No local flag is set here; the power station query selects by type pairs instead.
        db.saveDevice(device);

        // as the plug-in asks: every type it supports (past two, the query's varargs tail)
        List<com.mibetro.powerstation.model.DBDevice> read = db.queryDevicesMatchingTypes(Arrays.asList(
                new DeviceType(46, 46001), new DeviceType(46, 46002), new DeviceType(46, 46005)));
        assertEquals("ps-1", read.get(0).getDeviceId());
    }
}
