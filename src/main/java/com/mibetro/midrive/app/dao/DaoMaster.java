/*
 * Entry point to the app's greenDAO database at schema version 18. It creates or drops all eleven
 * tables through each DAO's static methods. It also supplies SQLiteOpenHelper subclasses that
 * build the schema when a database is first created. Its constructor registers every DAO class so
 * newSession can hand their configs to a DaoSession. The order of use is: open a database through
 * an OpenHelper, wrap it in a DaoMaster, then call newSession.
 */
package com.mibetro.midrive.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 18): knows all DAOs of the app database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it
     * sends an existing database through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 18;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false a second call throws because the tables exist; onCreate passes
        // false since it runs only on a new database.
        DBAccountUserDao.createTable(db, ifNotExists);
        DBAccountUserInfoDao.createTable(db, ifNotExists);
        DBCarserviceAccountcarDao.createTable(db, ifNotExists);
        DBLocalMediaItemDao.createTable(db, ifNotExists);
        DBAccountHomeStreamTipDao.createTable(db, ifNotExists);
        DBValidAdvertHomeHeroDao.createTable(db, ifNotExists);
        DBBannerDao.createTable(db, ifNotExists);
        DBGpsInfoDao.createTable(db, ifNotExists);
        DBFeedsDao.createTable(db, ifNotExists);
        DBFeedReplyDao.createTable(db, ifNotExists);
        DBTripAlarmDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBAccountUserDao.dropTable(db, ifExists);
        DBAccountUserInfoDao.dropTable(db, ifExists);
        DBCarserviceAccountcarDao.dropTable(db, ifExists);
        DBLocalMediaItemDao.dropTable(db, ifExists);
        DBAccountHomeStreamTipDao.dropTable(db, ifExists);
        DBValidAdvertHomeHeroDao.dropTable(db, ifExists);
        DBBannerDao.dropTable(db, ifExists);
        DBGpsInfoDao.dropTable(db, ifExists);
        DBFeedsDao.dropTable(db, ifExists);
        DBFeedReplyDao.dropTable(db, ifExists);
        DBTripAlarmDao.dropTable(db, ifExists);
    }

    /**
     * Implements only onCreate; subclasses must supply onUpgrade, which SQLiteOpenHelper leaves
     * abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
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
            // Every table is dropped and then recreated empty by onCreate, so all stored rows are
            // lost on any version change. true tolerates tables an older schema never had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * registerDaoClass adds a DaoConfig for each DAO class to daoConfigMap, which DaoSession reads
     * for all eleven classes.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBAccountUserDao.class);
        registerDaoClass(DBAccountUserInfoDao.class);
        registerDaoClass(DBCarserviceAccountcarDao.class);
        registerDaoClass(DBLocalMediaItemDao.class);
        registerDaoClass(DBAccountHomeStreamTipDao.class);
        registerDaoClass(DBValidAdvertHomeHeroDao.class);
        registerDaoClass(DBBannerDao.class);
        registerDaoClass(DBGpsInfoDao.class);
        registerDaoClass(DBFeedsDao.class);
        registerDaoClass(DBFeedReplyDao.class);
        registerDaoClass(DBTripAlarmDao.class);
    }

    /**
     * Session scope caches loaded entities by key, so loading the same ID twice in one session
     * returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
