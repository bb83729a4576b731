/*
 * Backs the local gallery route "/app/gallery": it opens the gallery screen, looks up stored
 * media, launches the logo screen for a file, and saves a selected item into the album and the
 * local media database. init must supply the context first, because navigation, the activity
 * launch and the save flow all use it. Saving copies the item into a database entity, downloads it
 * into the album, and then rewrites the entity with the resulting file's name, path and size. The
 * entity is stored before its extended info is loaded.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.gallery.photo.MasterLogoActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RouterUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

@Route(path = "/app/gallery")
public class LocalGalleryProvider implements ILocalGalleryProvide {
    /**
     * This is the context passed to init. It is used to navigate, to start activities and to look
     * up the MiDrive instance.
     */
    private Context context;

    @Override
    public void setFilter(Short firstPageType) {
        // Only a firstPageType of 1 adds extras; null or any other value, for example 2, navigates
        // with a null bundle.
        Bundle extras = null;
        if (null != firstPageType && firstPageType == 1) {
            extras = new Bundle();
            extras.putShort("firstPageType", firstPageType);
        }

        RouterUtils.navigate("/app_second/localgallery", context, extras);
    }

    @Override
    public LocalMediaItem getLocalMedia(String name, String deviceType, Long createTimestamp) {
        // The latest record matching name, device type and timestamp is converted to a
        // LocalMediaItem; with no match the result is null.
        LocalMediaManager manager = LocalMediaManager.getInstance(MiDrive.getInstance());
        DBLocalMediaItem dbLocalMediaItem = manager.findLatestByNickName(name, deviceType, createTimestamp);
        if (null != dbLocalMediaItem) {
            return manager.toLocalMediaItem(dbLocalMediaItem);
        }
        return null;
    }

    @Override
    public void removeMedia(String originalPath) {
        Intent intent = new Intent(context, MasterLogoActivity.class);
        intent.putExtra("extra_file", originalPath);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onMediaSelected(final LocalMediaItem localMediaItem, final boolean isSave) {
        // A path with no file on disk returns silently, and nothing is saved.
        File file = new File(localMediaItem.getPath());
        if (!file.exists()) return;
        AppLogger.debugTag("SaveUtils", " addLocalMedia before " + JsonUtils.toJson(localMediaItem));

        DBLocalMediaItem dbLocalMedia = new DBLocalMediaItem();
        dbLocalMedia.setName(localMediaItem.getName());
        dbLocalMedia.setPath(localMediaItem.getPath());
        dbLocalMedia.setType(localMediaItem.getType());
        dbLocalMedia.setSize(localMediaItem.getSize());
        dbLocalMedia.setCreateTimeStamp(localMediaItem.getCreateTimeStamp());
        dbLocalMedia.setChannel(localMediaItem.getChannel());
        dbLocalMedia.setDeviceModule(localMediaItem.getDeviceModule());
        dbLocalMedia.setDeviceType(localMediaItem.getDeviceType());
        dbLocalMedia.setHevc(localMediaItem.getHevc());
        dbLocalMedia.setDeviceId(localMediaItem.getDeviceId());
        // A null source value stays null; any other value is narrowed to int.
        dbLocalMedia.setFrom(localMediaItem.getFrom() != null ? (int) localMediaItem.getFrom() : null);
        // The ext file is copied only when it is non-empty, so a blank value leaves the entity
        // field unset.
        if (!TextUtils.isEmpty(localMediaItem.getExtFile())) {
            dbLocalMedia.setExtFile(localMediaItem.getExtFile());
        }
        // This starts false and is left to the ext-info load that follows the save.
        dbLocalMedia.setHasExtInfo(false);
        dbLocalMedia.setMasterLogoData(localMediaItem.getLogoData());
        //保存到本地
        MiDrive.getInstanceFrom(context).downloadToAlbum(dbLocalMedia.getPath(), dbLocalMedia.getType() == 0, isSave)
                .flatMap(new Function<File, ObservableSource<DBLocalMediaItem>>() {
                    @Override
                    public ObservableSource<DBLocalMediaItem> apply(@NonNull File file) throws Exception {
                        // The entity is updated from the file the download produced, because its
                        // name, path and size can differ from the source. It is saved before
                        // loadMediaExtInfo runs, and the downloadToAlbum flag is true only when
                        // type is 0.
                        dbLocalMedia.setName(file.getName());
                        dbLocalMedia.setPath(file.getAbsolutePath());
                        dbLocalMedia.setSize(file.length());
                        LocalMediaManager.getInstance(BaseApplication.getAppContext()).saveItem(dbLocalMedia);
                        return AppUtils.loadMediaExtInfo(dbLocalMedia);
                    }
                })
                .subscribe(new Consumer<DBLocalMediaItem>() {
                    @Override
                    public void accept(DBLocalMediaItem dbLocalMediaItem) throws Exception {
                        // On success only the entity is logged; the emitted item is not used.
                        AppLogger.debugTag("SaveUtils", " addLocalMedia after " + JsonUtils.toJson(dbLocalMedia));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the download, the save or the ext-info load are printed and
                        // go no further.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }


}
