/*
 * Stores DBCarserviceAccountcar entities in a twelve-column table through greenDAO's AbstractDao,
 * keyed by the Long id, with carId as a separate text column. createTable and dropTable manage the
 * schema. bindValues writes the fields into parameters 1 to 12, and readEntity reads them from
 * cursor columns offset to offset + 11, both in Properties order. The base class calls
 * updateKeyAfterInsert after each insert, so the entity learns the id SQLite gave it.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBCarserviceAccountcar;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBCarserviceAccountcar".
 */
public class DBCarserviceAccountcarDao extends AbstractDao<DBCarserviceAccountcar, Long> {

    /**
     * Matches the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "DBCarserviceAccountcar";

    /**
     * Properties of entity DBCarserviceAccountcar.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the key column ID. CarId is a plain TEXT column with no key role or uniqueness.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property CarId = new Property(1, String.class, "carId", false, "CAR_ID");
        public final static Property CarName = new Property(2, String.class, "carName", false, "CAR_NAME");
        public final static Property CarBrand = new Property(3, String.class, "carBrand", false, "CAR_BRAND");
        public final static Property CarModel = new Property(4, String.class, "carModel", false, "CAR_MODEL");
        public final static Property CarType = new Property(5, String.class, "carType", false, "CAR_TYPE");
        public final static Property LogoUrl = new Property(6, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property Capacity = new Property(7, String.class, "capacity", false, "CAPACITY");
        /**
         * Year is held as text, not a number, so any ordering on it compares strings.
         */
        public final static Property Year = new Property(8, String.class, "year", false, "YEAR");
        public final static Property CarLicenseCode = new Property(9, String.class, "carLicenseCode", false, "CAR_LICENSE_CODE");
        /**
         * Mile and ShoppingTime are the only numeric data columns besides the key.
         */
        public final static Property Mile = new Property(10, Long.class, "mile", false, "MILE");
        public final static Property ShoppingTime = new Property(11, Long.class, "shoppingTime", false, "SHOPPING_TIME");
    }

    public DBCarserviceAccountcarDao(DaoConfig config) {
        super(config);
    }

    public DBCarserviceAccountcarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so a second call does nothing rather than failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID as INTEGER PRIMARY KEY aliases the row id. The eleven other columns are nullable,
        // which matches the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCarserviceAccountcar\" (" +
                "\"ID\" INTEGER PRIMARY KEY," +
                "\"CAR_ID\" TEXT," +
                "\"CAR_NAME\" TEXT," +
                "\"CAR_BRAND\" TEXT," +
                "\"CAR_MODEL\" TEXT," +
                "\"CAR_TYPE\" TEXT," +
                "\"LOGO_URL\" TEXT," +
                "\"CAPACITY\" TEXT," +
                "\"YEAR\" TEXT," +
                "\"CAR_LICENSE_CODE\" TEXT," +
                "\"MILE\" INTEGER," +
                "\"SHOPPING_TIME\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCarserviceAccountcar\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBCarserviceAccountcar entity) {
        // Without this clear, a null field would keep the value bound for the previous entity on
        // this reused statement.
        stmt.clearBindings();

        // Leaving id unbound lets SQLite choose it on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String carId = entity.getCarId();
        if (carId != null) {
            stmt.bindString(2, carId);
        }

        String carName = entity.getCarName();
        if (carName != null) {
            stmt.bindString(3, carName);
        }

        String carBrand = entity.getCarBrand();
        if (carBrand != null) {
            stmt.bindString(4, carBrand);
        }

        String carModel = entity.getCarModel();
        if (carModel != null) {
            stmt.bindString(5, carModel);
        }

        String carType = entity.getCarType();
        if (carType != null) {
            stmt.bindString(6, carType);
        }

        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(7, logoUrl);
        }

        String capacity = entity.getCapacity();
        if (capacity != null) {
            stmt.bindString(8, capacity);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(9, year);
        }

        // Index 10 pairs with ordinal 9; every bind index here is the ordinal plus one.
        String carLicenseCode = entity.getCarLicenseCode();
        if (carLicenseCode != null) {
            stmt.bindString(10, carLicenseCode);
        }

        Long mile = entity.getMile();
        if (mile != null) {
            stmt.bindLong(11, mile);
        }

        Long shoppingTime = entity.getShoppingTime();
        if (shoppingTime != null) {
            stmt.bindLong(12, shoppingTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset holds ID, the first column of this entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBCarserviceAccountcar readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it with the overload below.
        DBCarserviceAccountcar entity = new DBCarserviceAccountcar();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBCarserviceAccountcar entity, int offset) {
        // Reads at offset plus ordinal. For example, with offset 5 CAR_LICENSE_CODE is column 14
        // and SHOPPING_TIME is column 16.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCarId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCarName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCarBrand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCarModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCarType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLogoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCapacity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setYear(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCarLicenseCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // The two INTEGER data columns are read with getLong to match their Long properties.
        entity.setMile(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setShoppingTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(DBCarserviceAccountcar entity, long rowId) {
        // rowId is ID itself because of the primary key alias, so the entity now holds the stored
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBCarserviceAccountcar entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True marks the entity as writable by the base class, for example for setting id after
        // insert.
        return true;
    }

}
