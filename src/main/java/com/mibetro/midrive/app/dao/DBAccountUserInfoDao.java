/*
 * Persists DBAccountUserInfo entities in a nine-column table through greenDAO's AbstractDao, keyed
 * by pk, with userID as a plain column. bindValues, readKey and readEntity all address columns by
 * the ordinals in Properties. So the CREATE TABLE order, the bind indexes 1 to 9 and the cursor
 * offsets 0 to 8 have to stay aligned. Gender is a Short in the entity but an INTEGER in the
 * table; it is widened on write and read back with getShort.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBAccountUserInfo".
 */
public class DBAccountUserInfoDao extends AbstractDao<DBAccountUserInfo, Long> {

    public static final String TABLENAME = "DBAccountUserInfo";

    /**
     * Properties of entity DBAccountUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key flag is true only for Pk. The rest are data columns that may hold NULL.
         */
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property UserID = new Property(1, Long.class, "userID", false, "USER_ID");
        public final static Property FaceImageUrl = new Property(2, String.class, "faceImageUrl", false, "FACE_IMAGE_URL");
        /**
         * Short entity type over an INTEGER column; see the gender bind and read below.
         */
        public final static Property Gender = new Property(3, Short.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(4, Long.class, "birthday", false, "BIRTHDAY");
        public final static Property DrivingExperience = new Property(5, Long.class, "drivingExperience", false, "DRIVING_EXPERIENCE");
        public final static Property RealName = new Property(6, String.class, "realName", false, "REAL_NAME");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property CountryCode = new Property(8, String.class, "countryCode", false, "COUNTRY_CODE");
    }

    public DBAccountUserInfoDao(DaoConfig config) {
        super(config);
    }

    public DBAccountUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes a repeated create harmless on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Nine columns in ordinal order. Only PK is constrained, as an alias of the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"DBAccountUserInfo\" (" +
                "\"PK\" INTEGER PRIMARY KEY," +
                "\"USER_ID\" INTEGER," +
                "\"FACE_IMAGE_URL\" TEXT," +
                "\"GENDER\" INTEGER," +
                "\"BIRTHDAY\" INTEGER," +
                "\"DRIVING_EXPERIENCE\" INTEGER," +
                "\"REAL_NAME\" TEXT," +
                "\"ADDRESS\" TEXT," +
                "\"COUNTRY_CODE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBAccountUserInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountUserInfo entity) {
        // Clears the previous entity's values so that any null field below ends up NULL in the
        // row.
        stmt.clearBindings();

        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }

        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(2, userID);
        }

        String faceImageUrl = entity.getFaceImageUrl();
        if (faceImageUrl != null) {
            stmt.bindString(3, faceImageUrl);
        }

        // bindLong widens the Short, so gender 2 is stored as the integer 2.
        Short gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(4, gender);
        }

        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(5, birthday);
        }

        Long drivingExperience = entity.getDrivingExperience();
        if (drivingExperience != null) {
            stmt.bindLong(6, drivingExperience);
        }

        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(7, realName);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }

        // Index 9 is the last parameter and matches COUNTRY_CODE, the ninth column.
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(9, countryCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the PK value at offset, or null if the row has none.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBAccountUserInfo readEntity(Cursor cursor, int offset) {
        DBAccountUserInfo entity = new DBAccountUserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset shifts every index. For example, with offset 2 USER_ID is read from column 3 and
     * COUNTRY_CODE from column 10.
     */
    @Override
    public void readEntity(Cursor cursor, DBAccountUserInfo entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFaceImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // getShort reads back the value that bindLong wrote.
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDrivingExperience(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setRealName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCountryCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * Since PK is the row id alias, rowId is exactly the new key. It is set on the entity and
     * returned.
     */
    @Override
    protected Long updateKeyAfterInsert(DBAccountUserInfo entity, long rowId) {
        entity.setPk(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBAccountUserInfo entity) {
        if (entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    /**
     * True tells the base class it may write into the entity, such as setting its key after
     * insert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
