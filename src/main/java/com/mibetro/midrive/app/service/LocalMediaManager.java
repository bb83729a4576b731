/*
 * Keeps database records of local media items and removes the extra file a record points to when
 * the record is deleted or replaced. The DAO is taken from DbService once, when the singleton is
 * first built. Database changes run on the caller's thread. File removal is fire-and-forget: it is
 * wrapped in an Observable, scheduled by RxSchedulers.ioMainTransformer and subscribed with no
 * callbacks, so the caller never sees its result. Rows are looked up by key, by nickname plus
 * device id, or by type, and toLocalMediaItem copies a row into the base LocalMediaItem model.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.dao.DBLocalMediaItemDao;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.List;

public class LocalMediaManager {

    private static final String TAG = "o";
    /**
     * Created lazily by getInstance from the application context, so the singleton does not hold
     * on to an Activity.
     */
    private static LocalMediaManager instance;
    private DBLocalMediaItemDao dao;
    private Context context;

    private LocalMediaManager(Context context) {
        this.context = context;
        dao = DbService.getInstance(context).getLocalMediaItemDao();
    }

    public static LocalMediaManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMediaManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Skips an empty path or a file that doesn't exist. It ignores the boolean from File.delete
     * and any exception, then emits TRUE and completes in every case, so subscribers never get an
     * error.
     */
    private static void deleteFile(final String path, ObservableEmitter e) throws Exception {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e1) {
        }
        e.onNext(Boolean.TRUE);
        e.onComplete();
    }

    /**
     * Subscribes with no consumers, so the emitted TRUE is discarded and the caller cannot wait
     * for or check the deletion.
     */
    private void deleteFileAsync(final String path) {
        Observable.create(emitter -> deleteFile(path, emitter))
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe();
    }

    /**
     * The file deletion is only queued here, while the row is deleted right away. The row can
     * therefore be gone before its ext file is.
     */
    public void delete(DBLocalMediaItem item) {
        deleteFileAsync(item.getExtFile());
        dao.delete(item);
    }

    /**
     * A key with no stored row does nothing.
     */
    public void deleteByKey(String key) {
        DBLocalMediaItem item = findItem(key);
        if (item != null) {
            delete(item);
        }
    }

    public DBLocalMediaItem findItem(String key) {
        return dao.load(key);
    }

    /**
     * Both the nickname and the device id must match. Rows are sorted by CreateTimeStamp from
     * newest to oldest, so index 0 is the latest; the method returns null when nothing matches.
     */
    public DBLocalMediaItem findLatestByNickName(String nickname, String imei, Long startTimeStamp) {
        List<DBLocalMediaItem> list = dao.queryBuilder()
                .where(DBLocalMediaItemDao.Properties.NickName.eq(nickname))
                .where(DBLocalMediaItemDao.Properties.DeviceId.eq(imei))

                .orderDesc(DBLocalMediaItemDao.Properties.CreateTimeStamp).list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;

    }

    /**
     * Rows of the given type, newest CreateTimeStamp first.
     */
    public List<DBLocalMediaItem> listByType(short type) {
        return dao.queryBuilder()
                .where(DBLocalMediaItemDao.Properties.Type.eq(type))
                .orderDesc(DBLocalMediaItemDao.Properties.CreateTimeStamp).list();
    }

    /**
     * Builds a new LocalMediaItem by copying each field one at a time. The logo comes from the
     * row's master logo data.
     */
    public LocalMediaItem toLocalMediaItem(DBLocalMediaItem dbLocalMediaItem) {
        LocalMediaItem item = new LocalMediaItem();
        item.setChannel(dbLocalMediaItem.getChannel());
        item.setDeviceModule(dbLocalMediaItem.getDeviceModule());
        item.setDeviceId(dbLocalMediaItem.getDeviceId());
        item.setDeviceType(dbLocalMediaItem.getDeviceType());
        item.setPath(dbLocalMediaItem.getPath());
        item.setCreateTimeStamp(dbLocalMediaItem.getCreateTimeStamp());
        item.setHevc(dbLocalMediaItem.getHevc());
        item.setExtFile(dbLocalMediaItem.getExtFile());
        item.setName(dbLocalMediaItem.getName());
        item.setType(dbLocalMediaItem.getType());
        item.setSize(dbLocalMediaItem.getSize());
        // getFrom() is narrowed with shortValue(), and a null value stays null instead of being
        // unboxed.
        item.setFrom(dbLocalMediaItem.getFrom() != null ? Short.valueOf(dbLocalMediaItem.getFrom().shortValue()) : null);
        item.setHasExtInfo(dbLocalMediaItem.getHasExtInfo());
        item.setFps(dbLocalMediaItem.getFps());
        item.setDuration(dbLocalMediaItem.getDuration());
        item.setWidth(dbLocalMediaItem.getWidth());
        item.setHeight(dbLocalMediaItem.getHeight());

        item.setLatitude(dbLocalMediaItem.getLatitude());
        item.setLongitude(dbLocalMediaItem.getLongitude());
        item.setPoiName(dbLocalMediaItem.getPoiName());
        item.setPoiAddress(dbLocalMediaItem.getPoiAddress());
        item.setPhotoDateTime(dbLocalMediaItem.getPhotoDateTime());
        item.setExtFile(dbLocalMediaItem.getExtFile());
        item.setLogoData(dbLocalMediaItem.getMasterLogoData());
        return item;
    }

    /**
     * The item's name is used as the database key. The existing row with that name is checked so
     * that an ext file which is about to be orphaned can be deleted before insertOrReplace
     * overwrites the row. The saved row is then reloaded and returned.
     */
    public DBLocalMediaItem saveItem(DBLocalMediaItem dbLocalMediaItem) {
        DBLocalMediaItem tmp = findItem(dbLocalMediaItem.getName());
        // Old ext "a" and new ext "b" delete "a". A new ext of null also deletes "a", because
        // "a".equals(null) is false. Equal ext paths keep the file.
        if (tmp != null && !TextUtils.isEmpty(tmp.getExtFile()) && !tmp.getExtFile().equals(dbLocalMediaItem.getExtFile())) {
            deleteFileAsync(tmp.getExtFile());
        }
        dao.insertOrReplace(dbLocalMediaItem);
        return dao.load(dbLocalMediaItem.getName());
    }
}
