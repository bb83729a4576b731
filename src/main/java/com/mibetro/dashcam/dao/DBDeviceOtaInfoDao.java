/*
 * Maps DBDeviceOtaInfo entities to rows of the SQLite table deviceOtaInfo through greenDAO's
 * AbstractDao, keyed by a device id string. The Properties ordinals, the createTable column order,
 * the bindValues indexes and the readEntity offsets all follow the same 12-column order and must
 * change together. newVersion and forced are Boolean fields with no SQLite type of their own:
 * bindValues writes them as INTEGER 1 or 0, and both readEntity methods turn the stored number
 * back into a Boolean. A null stays NULL in both directions.
 */
package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBDeviceOtaInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceOtaInfo".
 */
public class DBDeviceOtaInfoDao extends AbstractDao<DBDeviceOtaInfo, String> {

    /**
     * Table name exposed for callers; createTable and dropTable repeat it as a literal, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "deviceOtaInfo";

    /**
     * Properties of entity DBDeviceOtaInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only DeviceId is the primary key, so the table holds at most one row per device id. A
         * plain insert of a second entity with the same id violates the key, unlike
         * insertOrReplace.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        /**
         * Declared Boolean but stored in an INTEGER column; bindValues and readEntity convert
         * between the two using 1 and 0.
         */
        public final static Property NewVersion = new Property(1, Boolean.class, "newVersion", false, "NEW_VERSION");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property SubVersion = new Property(3, String.class, "subVersion", false, "SUB_VERSION");
        public final static Property FileUrl = new Property(4, String.class, "fileUrl", false, "FILE_URL");
        public final static Property FileMd5 = new Property(5, String.class, "fileMd5", false, "FILE_MD5");
        /**
         * FileSize, ReleaseTime, QueryTime and Channel are Long so they can be null, and they are
         * stored in INTEGER columns.
         */
        public final static Property FileSize = new Property(6, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property ReleaseTime = new Property(8, Long.class, "releaseTime", false, "RELEASE_TIME");
        public final static Property QueryTime = new Property(9, Long.class, "queryTime", false, "QUERY_TIME");
        public final static Property Forced = new Property(10, Boolean.class, "forced", false, "FORCED");
        public final static Property Channel = new Property(11, Long.class, "channel", false, "CHANNEL");
    }

    ;

    /**
     * The DaoConfig supplies the table and column setup to the base class; no session is attached.
     */
    public DBDeviceOtaInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, and also passes the session on to the base class.
     */
    public DBDeviceOtaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so the call does nothing when the table already exists; false
        // lets SQLite report an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DEVICE_ID is the only NOT NULL column. NEW_VERSION and FORCED are INTEGER because they
        // hold the 1 or 0 form of Booleans.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceOtaInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"NEW_VERSION\" INTEGER," + // 1: newVersion
                "\"VERSION\" TEXT," + // 2: version
                "\"SUB_VERSION\" TEXT," + // 3: subVersion
                "\"FILE_URL\" TEXT," + // 4: fileUrl
                "\"FILE_MD5\" TEXT," + // 5: fileMd5
                "\"FILE_SIZE\" INTEGER," + // 6: fileSize
                "\"DESC\" TEXT," + // 7: desc
                "\"RELEASE_TIME\" INTEGER," + // 8: releaseTime
                "\"QUERY_TIME\" INTEGER," + // 9: queryTime
                "\"FORCED\" INTEGER," + // 10: forced
                "\"CHANNEL\" INTEGER);"); // 11: channel
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw; with true the call does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceOtaInfo\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceOtaInfo entity) {
        // The statement is reused across entities, so clearing is what turns each null field
        // skipped below into NULL instead of a leftover value from the previous entity.
        stmt.clearBindings();

        // Bind indexes are the ordinal plus one: deviceId goes to parameter 1 and channel to
        // parameter 12. A null deviceId leaves the NOT NULL key unbound, so the insert fails.
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }

        Boolean newVersion = entity.getNewVersion();
        if (newVersion != null) {
            // true is bound as 1 and false as 0. For example, newVersion = false writes 0, and
            // readEntity reads that back as false.
            stmt.bindLong(2, newVersion ? 1L : 0L);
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
            stmt.bindLong(10, queryTime);
        }

        Boolean forced = entity.getForced();
        if (forced != null) {
            stmt.bindLong(11, forced ? 1L : 0L);
        }

        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(12, channel);
        }

    }

    @Override
    public String getKey(DBDeviceOtaInfo entity) {
        // The device id is the key the base class uses for update and delete by entity; a null
        // entity gives null instead of throwing.
        if (entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, the first column of this entity within the cursor; a NULL
        // cell gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBDeviceOtaInfo readEntity(Cursor cursor, int offset) {
        // Boolean columns are read with getShort and compared with 0, so any nonzero value counts
        // as true. For example, 1 or 2 both give true, only 0 gives false, and a NULL cell gives
        // null. Arguments follow the ordinal order from offset through offset + 11.
        DBDeviceOtaInfo entity = new DBDeviceOtaInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
                cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // newVersion
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subVersion
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileMd5
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // fileSize
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // releaseTime
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // queryTime
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // forced
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // channel
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBDeviceOtaInfo entity, int offset) {
        // Overwrites every field of an existing instance from the same 12 columns, so a NULL cell
        // clears the field to null rather than keeping its old value.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNewVersion(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReleaseTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setQueryTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setForced(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setChannel(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DBDeviceOtaInfo entity, long rowId) {
        // The device id string is the key, so the SQLite rowId from the insert is ignored.
        return entity.getDeviceId();
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // true marks entities as changeable, allowing in-place refresh through the readEntity
        // overload above.
        return true;
    }

}
