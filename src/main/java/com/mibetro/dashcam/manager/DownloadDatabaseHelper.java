/*
 * Persists EdogStatus records in SQLite across three tables with identical columns, picked by an
 * int type: 0 is download, 1 is push, 2 is latest, and any other value falls back to download.
 * Rows are matched by adcode. saveStatus queries by it and then inserts or updates, findStatus
 * returns the first match, and the delete and update helpers filter on it. Every read rebuilds an
 * EdogStatus from the same fixed projection order, so the projection lists and the cursor indices
 * must change together.
 */
package com.mibetro.dashcam.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mibetro.dashcam.model.EdogStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseHelper
        extends SQLiteOpenHelper {
    private static final String TAG = "DownloadDBHelper";
    /**
     * All three tables share the schema built in onCreate, but push and latest are created from
     * literal SQL rather than these constants.
     */
    private static final String TABLE_DOWNLOAD = "download";
    private static final String TABLE_LATEST = "latest";
    private static final String TABLE_PUSH = "push";
    /**
     * Column names used by every table; url is declared unique, while adcode, the key that all
     * lookups use, carries no constraint.
     */
    private static final String COLUMN_ADCODE = "adcode";
    private static final String COLUMN_DOWNLOAD_STATE = "downloadState";
    private static final String COLUMN_FILE_NAME = "filename";
    private static final String COLUMN_FILE_PATH = "filepath";
    private static final String COLUMN_FINISHED_SIZE = "finishedSize";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_MD5 = "md5";
    private static final String COLUMN_TOTAL_SIZE = "totalSize";
    private static final String COLUMN_UPDATED = "updated";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_VERSION = "version";

    public DownloadDatabaseHelper(Context context, String name) {
        // Uses schema version 1 with the default cursor factory.
        super(context, name, null, 1);
    }


    /**
     * Maps every column except the autoincrement _id. State and adcode are put as String.valueOf
     * text; downloadState has integer affinity, so SQLite stores numeric text there as an integer.
     */
    private ContentValues toContentValues(EdogStatus status){
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, status.getDownloadUrl());
        values.put(COLUMN_DOWNLOAD_STATE, String.valueOf(status.getDownloadState()));
        values.put(COLUMN_FILE_PATH, status.getFilePath());
        values.put(COLUMN_FILE_NAME, status.getFileName());
        values.put(COLUMN_VERSION, status.getVersion());
        values.put(COLUMN_MD5, status.getMd5());
        values.put(COLUMN_FINISHED_SIZE, status.getFinishedSize());
        values.put(COLUMN_TOTAL_SIZE, status.getSize());
        values.put(COLUMN_ADCODE, String.valueOf(status.getAdcode()));
        values.put(COLUMN_UPDATED, status.getUpdate());
        return values;
    }

    public void clearLatest() {
        // Empties latest only; download and push rows stay.
        getWritableDatabase().execSQL("delete from latest");
    }

    public void deleteDownload(EdogStatus status) {
        // Removes every download row with this adcode, which may be more than one because adcode
        // is not unique.
        getWritableDatabase().delete(TABLE_DOWNLOAD, "adcode=?", new String[]{String.valueOf(status.getAdcode())});
    }

    public void deletePush(EdogStatus status) {
        getWritableDatabase().delete(TABLE_PUSH, "adcode=?", new String[]{String.valueOf(status.getAdcode())});
    }

    public void insertDownload(EdogStatus status) {
        // Inserts with no existence check; on a duplicate url, SQLiteDatabase.insert logs the
        // constraint error and returns -1 instead of throwing.
        getWritableDatabase().insert(TABLE_DOWNLOAD, null, toContentValues(status));
    }

    /**
     * Upserts each status into latest inside one transaction. saveStatus calls getWritableDatabase
     * again, gets the same cached connection, and so its writes join this transaction.
     */
    public void saveAllLatest(List<EdogStatus> statuses) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            for (EdogStatus status : statuses) {
                saveStatus(status, 2);
            }
            // Reached only when the loop finished; an exception from it is printed instead, and
            // endTransaction then rolls back every row written so far.
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Closes the helper's connection after the batch; the next getWritableDatabase call
            // opens it again.
            db.close();
        }
    }

    // type: 0 = download, 1 = push, 2 = latest; returns true when an existing row was updated
    public boolean saveStatus(EdogStatus status, int type) {
        // Stays true only when the update branch runs without an exception.
        boolean ret = true;
        String table = TABLE_DOWNLOAD;
        switch (type) {
            case 0:
                table = TABLE_DOWNLOAD;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            case 1:
                table = TABLE_PUSH;
                break;
            default:
                break;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Looks for an existing row with the same adcode to choose between insert and update.
        Cursor cursor = db.query(table, new String[]{
                COLUMN_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_VERSION,
                COLUMN_MD5,
                COLUMN_FINISHED_SIZE,
                COLUMN_ADCODE,
                COLUMN_UPDATED,
                COLUMN_TOTAL_SIZE}, COLUMN_ADCODE + "=?", new String[]{
                String.valueOf(status.getAdcode())
        }, null, null, null);
        try {
            // No match, or no cursor: insert and return false. For example, an adcode absent from
            // push gives a new push row and false.
            if ((cursor == null) || (cursor.getCount() <= 0)) {
                db.insert(table, null, toContentValues(status));
                ret = false;
            } else {
                // A match overwrites every row with that adcode, and ret remains true.
                db.update(table, toContentValues(status), COLUMN_ADCODE + "=?", new String[]{String.valueOf(status.getAdcode())});
            }
        } catch (Exception e) {
            // An exception also yields false, so false does not by itself tell an insert from a
            // failure.
            ret = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Reads every row of the chosen table with no filter or ordering, and returns an empty list,
     * not null, when there are no rows or no cursor.
     */
    public List<EdogStatus> listStatuses(final int type) {
        String table = TABLE_DOWNLOAD;
        switch (type) {
            case 0:
                table = TABLE_DOWNLOAD;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            case 1:
                table = TABLE_PUSH;
                break;
            default:
                break;
        }
        List<EdogStatus> statuses = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{
                COLUMN_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_VERSION,
                COLUMN_MD5,
                COLUMN_FINISHED_SIZE,
                COLUMN_ADCODE,
                COLUMN_UPDATED,
                COLUMN_TOTAL_SIZE}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Constructor arguments come from projection indices 0, 2, 3, 4 and 7 (url,
                // filepath, filename, version, adcode); the other columns are applied through
                // setters below.
                EdogStatus status = new EdogStatus(cursor.getString(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(7));
                status.setDownloadState(cursor.getInt(1));
                status.setFinishedSize(cursor.getInt(6));
                status.setSize(cursor.getInt(9));
                status.setMd5(cursor.getString(5));
                status.setUpdate(cursor.getString(8));
                statuses.add(status);
            }
            cursor.close();
        }
        return statuses;
    }

    /**
     * Takes the adcode already as a string and returns null when no row in the chosen table
     * matches.
     */
    public EdogStatus findStatus(String adcode, int type) {
        String table = TABLE_DOWNLOAD;
        switch (type) {
            case 0:
                table = TABLE_DOWNLOAD;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            case 1:
                table = TABLE_PUSH;
                break;
            default:
                break;
        }
        Cursor cursor = getReadableDatabase().query(table, new String[]{
                COLUMN_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_VERSION,
                COLUMN_MD5,
                COLUMN_FINISHED_SIZE,
                COLUMN_ADCODE,
                COLUMN_UPDATED,
                COLUMN_TOTAL_SIZE}, COLUMN_ADCODE + "=?", new String[]{adcode}, null, null, null);
        EdogStatus status = null;
        if (cursor != null) {
            // Reads only the first row even when several share the adcode.
            if (cursor.moveToNext()) {
                status = new EdogStatus(cursor.getString(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(7));
                status.setDownloadState(cursor.getInt(1));
                status.setFinishedSize(cursor.getInt(6));
                status.setSize(cursor.getInt(9));
                status.setMd5(cursor.getString(5));
                status.setUpdate(cursor.getString(8));
            }
            cursor.close();
        }
        return status;
    }

    public void updateDownload(EdogStatus status) {
        // Overwrites matching download rows and changes nothing when none exists, whereas
        // saveStatus would insert.
        getWritableDatabase().update(TABLE_DOWNLOAD, toContentValues(status), "adcode=?", new String[]{String.valueOf(status.getAdcode())});
    }

    /**
     * Runs once when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create download table.");
        String str = new StringBuffer("create table ").append(TABLE_DOWNLOAD).append("(")
                .append(COLUMN_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_URL).append(" text unique, ")
                .append(COLUMN_DOWNLOAD_STATE).append(" integer,")
                .append(COLUMN_FILE_PATH).append(" text, ")
                .append(COLUMN_FILE_NAME).append(" text, ")
                .append(COLUMN_VERSION).append(" text, ")
                .append(COLUMN_MD5).append(" text, ")
                .append(COLUMN_FINISHED_SIZE).append(" integer, ")
                .append(COLUMN_ADCODE).append(" text,")
                .append(COLUMN_UPDATED).append(" text,")
                .append(COLUMN_TOTAL_SIZE).append(" integer)").toString();
        db.execSQL(str);

        // These two statements repeat the download schema by hand, so a column change must be made
        // in all three.
        db.execSQL("create table push(_id integer primary key autoincrement, url text unique,downloadState integer,filepath text,filename text,version text, md5 text, finishedSize integer, adcode text,updated text,totalSize integer)");
        db.execSQL("create table latest(_id integer primary key autoincrement, url text unique,downloadState integer,filepath text,filename text,version text, md5 text, finishedSize integer, adcode text,updated text,totalSize integer)");
    }

    /**
     * Empty, so raising the version passed to the constructor would leave existing tables as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
