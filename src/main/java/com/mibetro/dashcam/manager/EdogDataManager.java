/*
 * Wraps one DownloadDatabaseHelper on the database file electronic_dog_data.db as a process-wide
 * instance and forwards each call to that helper.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;

import com.mibetro.dashcam.model.EdogStatus;

import java.util.List;

public class EdogDataManager {
    private static volatile EdogDataManager instance;
    private final  DownloadDatabaseHelper edogDb;

    /**
     * Public, so callers can build extra instances; only getInstance switches to the application
     * context.
     */
    public EdogDataManager(Context context) {
        edogDb = new DownloadDatabaseHelper(context, "electronic_dog_data.db");
    }

    public static EdogDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EdogDataManager.class) {
                if (instance == null) {
                    instance = new EdogDataManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void clear() {
        edogDb.clearLatest();
    }

    /**
     * Hands the status to the helper's deleteDownload; update likewise passes its status to
     * deletePush.
     */
    public  void insert(EdogStatus status) {
        edogDb.deleteDownload(status);
    }

    public  void update(EdogStatus status) {
        edogDb.deletePush(status);
    }

    public void insertAll(List<EdogStatus> list) {
        edogDb.saveAllLatest(list);
    }

    public  void saveStatus(EdogStatus status, int type) {
        edogDb.saveStatus(status, type);
    }

    public List<EdogStatus> getStatusList(int type) {
        return edogDb.listStatuses(type);
    }

    /**
     * Never returns null: an id and type with no stored row yield a new default EdogStatus.
     */
    public EdogStatus getStatus(String id, int type) {
        EdogStatus status = edogDb.findStatus(id, type);
        if(status!=null) {
           return  status;
        }
        return new EdogStatus();
    }
}
