/*
 * Creates the device database's schema through greenDAO and hands out sessions over it. The
 * constructor registers a DAO class for each of five tables, which fills the config map that
 * newSession passes on. OpenHelper creates every table when the database file is new.
 * DevOpenHelper answers any version change by dropping all tables and creating them again, so
 * stored rows are lost on upgrade.
 */
package com.mibetro.dashcam.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 17): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Matches the last onUpgrade step of DeviceDatabase (oldVersion <= 16).
     */
    public static final int SCHEMA_VERSION = 17;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a table that is already present is left alone instead of making
        // the call fail.
        DBDeviceDao.createTable(db, ifNotExists);
        DBDeviceOtaInfoDao.createTable(db, ifNotExists);
        DBDeviceInfoDao.createTable(db, ifNotExists);
        DBSubDeviceInfoDao.createTable(db, ifNotExists);
        DBDownloadMarkerDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBDeviceDao.dropTable(db, ifExists);
        DBDeviceOtaInfoDao.dropTable(db, ifExists);
        DBDeviceInfoDao.dropTable(db, ifExists);
        DBSubDeviceInfoDao.dropTable(db, ifExists);
        DBDownloadMarkerDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the file to
            // decide whether onCreate or onUpgrade runs.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough here because onCreate runs only on a new database, where none of the
            // tables can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table missing from the old schema does not stop the drop
            // before onCreate rebuilds everything.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBDeviceDao.class);
        registerDaoClass(DBDeviceOtaInfoDao.class);
        registerDaoClass(DBDeviceInfoDao.class);
        registerDaoClass(DBSubDeviceInfoDao.class);
        registerDaoClass(DBDownloadMarkerDao.class);
    }
    
    public DaoSession newSession() {
        // With the Session scope, each session caches the entities it loads, keyed by primary key,
        // until clear() is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
