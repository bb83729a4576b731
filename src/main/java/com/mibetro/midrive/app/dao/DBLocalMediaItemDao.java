/*
 * Maps DBLocalMediaItem records to the LocalGallery SQLite table for the greenDAO base class, with
 * the NAME string as primary key, so each name identifies at most one row. The base class writes
 * an entity through bindValues, reads rows back through readEntity and readKey, and asks getKey
 * and updateKeyAfterInsert for the identity; SQLite's rowId plays no part in the key. The 27
 * columns keep one order shared by Properties, the CREATE TABLE statement, the bind positions
 * (ordinal plus one) and the cursor columns (offset plus ordinal), so changing one column means
 * editing all four places. Four Boolean fields are stored as INTEGER 0 or 1.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBLocalMediaItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LocalGallery".
 */
public class DBLocalMediaItemDao extends AbstractDao<DBLocalMediaItem, String> {

    public static final String TABLENAME = "LocalGallery";

    /**
     * Properties of entity DBLocalMediaItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * NAME is ordinal 0 and the only property flagged as primary key, so inserting a second
         * item with the same name violates the key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        /**
         * Type is held as a Short; bindValues widens it to long for the INTEGER column and
         * readEntity reads it back with getShort.
         */
        public final static Property Type = new Property(2, Short.class, "type", false, "TYPE");
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property CreateTimeStamp = new Property(4, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property Channel = new Property(5, Long.class, "channel", false, "CHANNEL");
        public final static Property DeviceModule = new Property(6, Integer.class, "deviceModule", false, "DEVICE_MODULE");
        public final static Property DeviceType = new Property(7, Integer.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * Hevc is one of four Boolean properties stored as INTEGER 0 or 1, along with HasExtInfo,
         * MasterLogoDataResolved and IsMasterLogoPic.
         */
        public final static Property Hevc = new Property(8, Boolean.class, "hevc", false, "HEVC");
        public final static Property DeviceId = new Property(9, String.class, "deviceId", false, "DEVICE_ID");
        /**
         * FROM is an SQL keyword, so the column name only works because createTable wraps every
         * column name in double quotes; unquoted, the CREATE TABLE statement would not parse.
         */
        public final static Property From = new Property(10, Integer.class, "from", false, "FROM");
        public final static Property HasExtInfo = new Property(11, Boolean.class, "hasExtInfo", false, "HAS_EXT_INFO");
        /**
         * Width and height are TEXT, not numbers, so SQL ordering on them compares characters:
         * "1080" sorts before "720" because '1' comes before '7'.
         */
        public final static Property Width = new Property(12, String.class, "width", false, "WIDTH");
        public final static Property Height = new Property(13, String.class, "height", false, "HEIGHT");
        /**
         * Latitude and longitude are also kept as TEXT, so they come back exactly as they were
         * written rather than rounded to a REAL.
         */
        public final static Property Latitude = new Property(14, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(15, String.class, "longitude", false, "LONGITUDE");
        public final static Property PoiName = new Property(16, String.class, "poiName", false, "POI_NAME");
        public final static Property PoiAddress = new Property(17, String.class, "poiAddress", false, "POI_ADDRESS");
        public final static Property PhotoDateTime = new Property(18, String.class, "photoDateTime", false, "PHOTO_DATE_TIME");
        public final static Property ExtFile = new Property(19, String.class, "extFile", false, "EXT_FILE");
        /**
         * Fps is a Float in a REAL column; bindValues widens it to double and readEntity narrows
         * it back with getFloat.
         */
        public final static Property Fps = new Property(20, Float.class, "fps", false, "FPS");
        public final static Property Duration = new Property(21, Long.class, "duration", false, "DURATION");
        public final static Property MasterLogoDataResolved = new Property(22, Boolean.class, "masterLogoDataResolved", false, "MASTER_LOGO_DATA_RESOLVED");
        public final static Property MasterLogoData = new Property(23, String.class, "masterLogoData", false, "MASTER_LOGO_DATA");
        public final static Property MasterLogoPicDate = new Property(24, String.class, "masterLogoPicDate", false, "MASTER_LOGO_PIC_DATE");
        public final static Property IsMasterLogoPic = new Property(25, Boolean.class, "isMasterLogoPic", false, "IS_MASTER_LOGO_PIC");
        public final static Property NickName = new Property(26, String.class, "nickName", false, "NICK_NAME");
    }

    public DBLocalMediaItemDao(DaoConfig config) {
        super(config);
    }

    public DBLocalMediaItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing LocalGallery table is kept as it is, even if its
        // columns differ from this list.
        db.execSQL("CREATE TABLE " + constraint + "\"LocalGallery\" (" +
                "\"NAME\" TEXT PRIMARY KEY," +
                "\"PATH\" TEXT," +
                "\"TYPE\" INTEGER," +
                "\"SIZE\" INTEGER," +
                "\"CREATE_TIME_STAMP\" INTEGER," +
                "\"CHANNEL\" INTEGER," +
                "\"DEVICE_MODULE\" INTEGER," +
                "\"DEVICE_TYPE\" INTEGER," +
                "\"HEVC\" INTEGER," +
                "\"DEVICE_ID\" TEXT," +
                "\"FROM\" INTEGER," +
                "\"HAS_EXT_INFO\" INTEGER," +
                "\"WIDTH\" TEXT," +
                "\"HEIGHT\" TEXT," +
                "\"LATITUDE\" TEXT," +
                "\"LONGITUDE\" TEXT," +
                "\"POI_NAME\" TEXT," +
                "\"POI_ADDRESS\" TEXT," +
                "\"PHOTO_DATE_TIME\" TEXT," +
                "\"EXT_FILE\" TEXT," +
                "\"FPS\" REAL," +
                "\"DURATION\" INTEGER," +
                "\"MASTER_LOGO_DATA_RESOLVED\" INTEGER," +
                "\"MASTER_LOGO_DATA\" TEXT," +
                "\"MASTER_LOGO_PIC_DATE\" TEXT," +
                "\"IS_MASTER_LOGO_PIC\" INTEGER," +
                "\"NICK_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LocalGallery\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBLocalMediaItem entity) {
        // Every parameter becomes NULL here, so each null field skipped below is stored as NULL
        // rather than as a value from an earlier bind of the same statement.
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            // A null name leaves the key column NULL, so the entity's identity depends on the
            // caller setting a name before insert.
            stmt.bindString(1, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }

        Short type = entity.getType();
        if (type != null) {
            // The Short is widened to long; positions 1 to 27 follow Properties order, so each
            // position here must match the ordinal plus one.
            stmt.bindLong(3, type);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }

        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(5, createTimeStamp);
        }

        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(6, channel);
        }

        Integer deviceModule = entity.getDeviceModule();
        if (deviceModule != null) {
            stmt.bindLong(7, deviceModule);
        }

        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(8, deviceType);
        }

        Boolean hevc = entity.getHevc();
        if (hevc != null) {
            // Example: hevc true binds 1, false binds 0, and null binds nothing, so the column
            // stays NULL; the other three Booleans follow the same rule.
            stmt.bindLong(9, hevc ? 1L : 0L);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(10, deviceId);
        }

        Integer from = entity.getFrom();
        if (from != null) {
            // from is bound through bindLong because SQLite binds integers only as 64-bit values.
            stmt.bindLong(11, from);
        }

        Boolean hasExtInfo = entity.getHasExtInfo();
        if (hasExtInfo != null) {
            stmt.bindLong(12, hasExtInfo ? 1L : 0L);
        }

        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(13, width);
        }

        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(14, height);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(15, latitude);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(16, longitude);
        }

        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(17, poiName);
        }

        String poiAddress = entity.getPoiAddress();
        if (poiAddress != null) {
            stmt.bindString(18, poiAddress);
        }

        String photoDateTime = entity.getPhotoDateTime();
        if (photoDateTime != null) {
            stmt.bindString(19, photoDateTime);
        }

        String extFile = entity.getExtFile();
        if (extFile != null) {
            stmt.bindString(20, extFile);
        }

        Float fps = entity.getFps();
        if (fps != null) {
            // Widening keeps the float's rounding, so 29.97f is stored as a double slightly
            // different from 29.97; reading with getFloat returns the same float again.
            stmt.bindDouble(21, fps);
        }

        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(22, duration);
        }

        Boolean masterLogoDataResolved = entity.getMasterLogoDataResolved();
        if (masterLogoDataResolved != null) {
            stmt.bindLong(23, masterLogoDataResolved ? 1L : 0L);
        }

        String masterLogoData = entity.getMasterLogoData();
        if (masterLogoData != null) {
            stmt.bindString(24, masterLogoData);
        }

        String masterLogoPicDate = entity.getMasterLogoPicDate();
        if (masterLogoPicDate != null) {
            stmt.bindString(25, masterLogoPicDate);
        }

        Boolean isMasterLogoPic = entity.getIsMasterLogoPic();
        if (isMasterLogoPic != null) {
            stmt.bindLong(26, isMasterLogoPic ? 1L : 0L);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(27, nickName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the NAME column at offset + 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBLocalMediaItem readEntity(Cursor cursor, int offset) {
        // A new entity is filled by the three-argument overload, so both paths read columns the
        // same way.
        DBLocalMediaItem entity = new DBLocalMediaItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBLocalMediaItem entity, int offset) {
        // offset is where this entity's columns start in the cursor; each column is checked for
        // NULL first so that missing numbers and Booleans stay null instead of becoming 0 or
        // false.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getShort reads TYPE as a short, so stored values are expected to fit that range.
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreateTimeStamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setChannel(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDeviceModule(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDeviceType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // Any nonzero stored value reads as true, 0 as false, and NULL stays null; the same
        // mapping is used for the other three Boolean columns.
        entity.setHevc(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDeviceId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFrom(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setHasExtInfo(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setWidth(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHeight(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLatitude(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLongitude(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPoiName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPoiAddress(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPhotoDateTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setExtFile(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // getFloat narrows the REAL value to the Float field.
        entity.setFps(cursor.isNull(offset + 20) ? null : cursor.getFloat(offset + 20));
        entity.setDuration(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setMasterLogoDataResolved(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setMasterLogoData(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMasterLogoPicDate(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIsMasterLogoPic(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setNickName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    @Override
    protected String updateKeyAfterInsert(DBLocalMediaItem entity, long rowId) {
        // The key is the caller-set name, so rowId is ignored and the entity is not changed; an
        // item inserted without a name gets a null key here.
        return entity.getName();
    }

    @Override
    public String getKey(DBLocalMediaItem entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class it may treat these entities as modifiable;
        // updateKeyAfterInsert still leaves the name as it is.
        return true;
    }

}
