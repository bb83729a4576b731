/*
 * Stores DBAccountUser entities in a seven-column table through greenDAO's AbstractDao, keyed by
 * pk, with id kept as an ordinary column beside it. The schema methods, bindValues and the
 * readEntity pair share one column order. A column added in one place must be added at the same
 * position in Properties, CREATE TABLE, bindValues and readEntity. After an insert,
 * updateKeyAfterInsert copies SQLite's row id back into pk.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBAccountUser".
 */
public class DBAccountUserDao extends AbstractDao<DBAccountUser, Long> {

    public static final String TABLENAME = "DBAccountUser";

    /**
     * Properties of entity DBAccountUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Pk is the key (true in the fourth argument). Id is not, so it has no uniqueness and
         * SQLite never fills it in.
         */
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property PassWord = new Property(6, String.class, "passWord", false, "PASS_WORD");
    }

    public DBAccountUserDao(DaoConfig config) {
        super(config);
    }

    public DBAccountUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is spliced in before the quoted name, giving CREATE TABLE IF NOT EXISTS
        // "DBAccountUser" (...).
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PK INTEGER PRIMARY KEY aliases the row id. No column is declared NOT NULL, so every
        // other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBAccountUser\" (" +
                "\"PK\" INTEGER PRIMARY KEY," +
                "\"ID\" INTEGER," +
                "\"USER_NAME\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"EMAIL\" TEXT," +
                "\"MOBILE\" TEXT," +
                "\"PASS_WORD\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBAccountUser\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountUser entity) {
        // Clearing first means a null getter leaves its parameter NULL instead of the value from
        // the previous entity bound to this statement.
        stmt.clearBindings();

        // Bind indexes start at 1, so each is the Properties ordinal plus one. With pk null, an
        // insert lets SQLite pick the key.
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }

        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(7, passWord);
        }
    }

    /**
     * Reads only the key column at offset, giving null when the row has no PK value.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates an empty entity and delegates, so the column reading lives in one place.
     */
    @Override
    public DBAccountUser readEntity(Cursor cursor, int offset) {
        DBAccountUser entity = new DBAccountUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBAccountUser entity, int offset) {
        // The isNull check keeps NULL columns as null fields, mirroring the null checks in
        // bindValues.
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassWord(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * rowId comes from the insert. Because PK aliases the row id, it is the entity's key, and it
     * is also returned to the base class.
     */
    @Override
    protected Long updateKeyAfterInsert(DBAccountUser entity, long rowId) {
        entity.setPk(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key rather than throwing.
     */
    @Override
    public Long getKey(DBAccountUser entity) {
        if (entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
