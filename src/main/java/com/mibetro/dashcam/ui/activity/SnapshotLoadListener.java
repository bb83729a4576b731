/*
 * Turns the callbacks of one snapshot download into a single Boolean on an Rx emitter. Each
 * terminal callback emits one value and completes, so zip in MainActivity gets exactly one value
 * per id. Cancel, failure and error emit false. Completion emits true, and when the file is
 * non-empty it also registers the file with the application as a local media item.
 */
package com.mibetro.dashcam.ui.activity;

import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.download.DownloadListener;

import io.reactivex.ObservableEmitter;

import java.io.File;

class SnapshotLoadListener implements DownloadListener {
    /**
     * The activity supplies channel, module, type and device id for the media item, and the
     * context for the thumbnail cache.
     */
    final MainActivity activity;
    final ObservableEmitter<Boolean> emitter;
    final boolean isFrontPhoto;
    final String outputName;

    SnapshotLoadListener(MainActivity activity, ObservableEmitter<Boolean> emitter,
                         boolean isFrontPhoto, String outputName) {
        this.activity = activity;
        this.emitter = emitter;
        this.isFrontPhoto = isFrontPhoto;
        this.outputName = outputName;
    }

    @Override
    public void onCancelled() {
        emitter.onNext(false);
        emitter.onComplete();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFailed() {
        AppLogger.debugTag(MainActivity.getTag(), "showSnapshot load fail");
        emitter.onNext(false);
        emitter.onComplete();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onComplete(File cacheFile) {
        AppLogger.debugTag(MainActivity.getTag(), "showSnapshot load success");
        // A missing or empty file skips registration, but true is still emitted below.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            LocalMediaItem mediaItem = new LocalMediaItem();
            mediaItem.setName(cacheFile.getName());
            mediaItem.setPath(cacheFile.getPath());
            mediaItem.setType((short) 1);
            mediaItem.setSize(cacheFile.length());
            mediaItem.setCreateTimeStamp(System.currentTimeMillis());
            mediaItem.setChannel(activity.getChannel());
            mediaItem.setDeviceModule(activity.getModule());
            mediaItem.setDeviceType(activity.getType2());
            mediaItem.setDeviceId(activity.getCurrentDeviceId());
            mediaItem.setHevc(false);
            mediaItem.setFrom((short) 0);
            BaseApplication.fromContext(activity).onMediaItemSelected(mediaItem, true);
            // Only the front photo is cached as a thumbnail; a caching exception is logged and
            // still counts as success.
            if (isFrontPhoto) {
                try {
                    AlbumThumbCacheManager.getInstance(activity).cacheThumbFromLocalFile(activity.getType2(), activity.getModule(), activity.getCurrentDeviceId(), cacheFile, outputName);
                } catch (Exception e) {
                    AppLogger.debugTag(MainActivity.getTag(), "Cache front photo failed: " + e.getMessage());
                }
            }
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    @Override
    public void onError() {
        AppLogger.debugTag(MainActivity.getTag(), "showSnapshot load fail");
        emitter.onNext(false);
        emitter.onComplete();
    }

    @Override
    public void onProgress(long downloadSize, long totalSize) {

    }
}
