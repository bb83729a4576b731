/*
 * Stores firmware-update check results, one DBDeviceOtaInfo row per device ID, in the SQLite table
 * deviceOtaInfo through greenDAO's AbstractDao. bindValues turns an entity into statement
 * parameters, and readKey and readEntity turn a cursor row back into an entity. Nullable Boolean
 * and Long fields round-trip as SQL NULL. queryTime is the value DeviceOtaInfoRequest compares
 * with the current time to decide whether to ask the server again. Column order, Property
 * ordinals, bind indexes (ordinal + 1) and cursor offsets (offset + ordinal) must be kept
 * identical.
 */
package com.mibetro.powerstation.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceOtaInfo".
*/
public class DBDeviceOtaInfoDao extends AbstractDao<DBDeviceOtaInfo, String> {

    public static final String TABLENAME = "deviceOtaInfo";

    /**
     * Properties of entity DBDeviceOtaInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        /**
         * The Boolean is stored in an INTEGER column as 1 or 0, or NULL when unset.
         */
        public final static Property NewVersion = new Property(1, Boolean.class, "newVersion", false, "NEW_VERSION");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property SubVersion = new Property(3, String.class, "subVersion", false, "SUB_VERSION");
        public final static Property FileUrl = new Property(4, String.class, "fileUrl", false, "FILE_URL");
        public final static Property FileMd5 = new Property(5, String.class, "fileMd5", false, "FILE_MD5");
        /**
         * fileSize, releaseTime and queryTime are Long and stored as 64-bit SQLite INTEGER, so
         * millisecond times fit without loss.
         */
        public final static Property FileSize = new Property(6, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property ReleaseTime = new Property(8, Long.class, "releaseTime", false, "RELEASE_TIME");
        public final static Property QueryTime = new Property(9, Long.class, "queryTime", false, "QUERY_TIME");
    };


    public DBDeviceOtaInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceOtaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite statement parameters count from 1 and cursor columns from 0, so column 9
        // (QUERY_TIME) is bind index 10 and cursor column offset + 9.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceOtaInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"NEW_VERSION\" INTEGER ," + // 1: newVersion
                "\"VERSION\" TEXT ," + // 2: version
                "\"SUB_VERSION\" TEXT ," + // 3: subVersion
                "\"FILE_URL\" TEXT ," + // 4: fileUrl
                "\"FILE_MD5\" TEXT ," + // 5: fileMd5
                "\"FILE_SIZE\" INTEGER ," + // 6: fileSize
                "\"DESC\" TEXT ," + // 7: desc
                "\"RELEASE_TIME\" INTEGER ," + // 8: releaseTime
                "\"QUERY_TIME\" INTEGER);"); // 9: queryTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceOtaInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceOtaInfo entity) {
        // Clears the bindings left from the last entity, so a null field below becomes SQL NULL.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
 
        Boolean newVersion = entity.getNewVersion();
        if (newVersion != null) {
            // true is stored as 1 and false as 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(2, newVersion ? 1L: 0L);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
 
        String subVersion = entity.getSubVersion();
        if (subVersion != null) {
            stmt.bindString(4, subVersion);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(5, fileUrl);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(6, fileMd5);
        }
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(7, fileSize);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
 
        Long releaseTime = entity.getReleaseTime();
        if (releaseTime != null) {
            stmt.bindLong(9, releaseTime);
        }
 
        Long queryTime = entity.getQueryTime();
        if (queryTime != null) {
            // The last parameter, index 10, matches the ten columns created in createTable.
            stmt.bindLong(10, queryTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceOtaInfo entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(DBDeviceOtaInfo entity, long rowId) {
        // The key comes from the entity, so the SQLite rowId is not used.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the device ID column is read, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceOtaInfo readEntity(Cursor cursor, int offset) {
        // The argument order must match the DBDeviceOtaInfo constructor. Several neighbouring
        // arguments share a type (String for version, subVersion, fileUrl and fileMd5), so a
        // shifted order would still compile and silently swap values.
        DBDeviceOtaInfo entity = new DBDeviceOtaInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // newVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subVersion
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileMd5
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // fileSize
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // releaseTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // queryTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceOtaInfo entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // A NULL column gives null, not false; a stored 0 gives false and 1 gives true.
        entity.setNewVersion(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReleaseTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Overwrites queryTime as well, so a refreshed entity carries the stored check time.
        entity.setQueryTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated in place.
        return true;
    }
    
}
