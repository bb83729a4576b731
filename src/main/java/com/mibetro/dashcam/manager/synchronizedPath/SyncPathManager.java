/*
 * Synchronizes GPS track files from a dashcam. On start it clears the local temp and download
 * folders, sends a stop command to the device, fetches the device's GPS file list, downloads every
 * listed file in parallel and hands each finished download to a GpsParseHelper that writes
 * segmented output. The device model category (1 or any other value) picks the request classes and
 * host used for commands, the file list and download URLs. The shared stopped and paused flags
 * gate the callbacks: once cancelAll sets stopped, later events are ignored, and while paused a
 * final outcome waits in pendingAction until resume. start must run first, since it sets the
 * callback that every outcome goes to.
 */
package com.mibetro.dashcam.manager.synchronizedPath;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.gpsfile.GpsParseCallback;
import com.mibetro.dashcam.gpsfile.GpsParseHelper;
import com.mibetro.dashcam.interactor.cardvapi.HisiGpsFileListRequest;
import com.mibetro.dashcam.interactor.cardvapi.NonNullRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GpsFileListRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterI;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.Consumer2;
import callback.ResultCallback;
import callback.ResponseCallback2;

public class SyncPathManager {

    private static final String TAG = "SyncPathManager";
    /**
     * Directory names are joined under the app files directory, giving for example
     * allGpsDatas/tempFiles, allGpsDatas/gpsDownloadFiles and
     * allGpsDatas/<timestamp>/<deviceKey>/segmentationGpsFiles.
     */
    private static String allGpsDatasDirName = "allGpsDatas";
    private static String tempFilesDirName = "tempFiles";
    private static String gpsDownloadFilesDirName = "gpsDownloadFiles";
    private static String segmentationGpsFilesDirName = "segmentationGpsFiles";
    private String deviceSn;
    private String deviceKey;
    private long timestamp;
    /**
     * These three directories are null when getOrCreateDir could not create a level of the path.
     */
    private File tempDir;
    private File downloadDir;
    private File segmentDir;
    private com.mibetro.midrive.download.DownloadTask downloader;
    /**
     * Holds one task per remote file; it is null before the file list arrives and again after
     * cancelAll.
     */
    private List<DownloadTask> fileTasks;
    /**
     * Subscription to the merged download Completable, disposed by pause and cancelAll.
     */
    private io.reactivex.disposables.Disposable disposable;
    private SyncCallback callback;
    private boolean paused;
    /**
     * Final notification held back while paused; resume runs it and stop discards it.
     */
    private Runnable pendingAction;
    /**
     * Starts true so pause and stop before start do nothing; start clears it, and cancelAll or a
     * failed start sets it again.
     */
    private boolean stopped = true;

    public SyncPathManager(String deviceSn, String deviceKey, long timestamp) {
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.timestamp = timestamp;
        //存放转换时的临时文件夹
        tempDir = getOrCreateDir(allGpsDatasDirName, tempFilesDirName);
        //存放文件下载的文件夹
        downloadDir = getOrCreateDir(allGpsDatasDirName, gpsDownloadFilesDirName);
        //存放分割后的gps文件的文件夹
        segmentDir = getOrCreateDir(allGpsDatasDirName, String.valueOf(timestamp), deviceKey, segmentationGpsFilesDirName);

        // Downloads land in downloadDir, where download() later looks them up by the same name to
        // skip files already fetched.
        downloader = new com.mibetro.midrive.download.DownloadTask.DownloadManagerBuilder(BaseApplication.getAppContext())
                .setDirectory(downloadDir)
                .setFileNameGenerator(new FileNameGenerator())
                .build();
    }

    /**
     * Aborts the run with a failure. Because cancelAll sets stopped, a second error from another
     * task returns early, so failure is reported at most once per run; the start command is always
     * sent back, and while paused onFailure is deferred through notifyReady.
     */
    private void finishOrDefer() {
        if (stopped) {
            return;
        }
        cancelAll();
        sendStartCommand();
        if (paused) {
            pendingAction = () -> notifyReady();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Ends the run after all parsing finished, reporting onSuccess when any task parsed
     * successfully and onNoNewData otherwise, deferred in the same way as finishOrDefer while
     * paused.
     */
    private void finishWithResult(boolean hasNewFiles) {
        if (stopped) {
            return;
        }
        cancelAll();
        sendStartCommand();
        if (paused) {
            pendingAction = () -> notifyResult(hasNewFiles);
        } else {
            if (hasNewFiles) {
                callback.onSuccess();
            } else {
                callback.onNoNewData();
            }
        }
    }

    /**
     * Fire-and-forget: both responses are ignored. Category 1 devices get option "0", others the
     * "Start" request, the counterparts of the "1" and "Stop" used by sendStopCommand.
     */
    private void sendStartCommand() {
        ResponseCallback2<Boolean> startCallback = new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(Boolean response) {
            }
        };
        if (DashCamUtils.getModelCategory(deviceSn) == 1) {
            new HisiOptionSetterI(BaseApplication.getAppContext(), startCallback).applyOptionJ("0");
        } else {
            new NonNullRequest(BaseApplication.getAppContext(), startCallback).requestNonNull("Start");
        }
    }

    /**
     * Creates the path one level at a time with mkdir, so missing parents are made in order; it
     * returns null as soon as one level fails, and with no arguments returns the files directory
     * itself.
     */
    private File getOrCreateDir(String... dirs) {
        File dir = new File(BaseApplication.getAppContext().getFilesDir().getAbsolutePath());
        for (String d : dirs) {
            dir = new File(dir, d);
            if (!dir.exists()) {
                if (!dir.mkdir()) return null;
            }
        }
        return dir;
    }

    private String buildFileUrl(HisiGpsFileNode file) {
        StringBuilder p = new StringBuilder();
        p.append("http://");
        if (DashCamUtils.getModelCategory(deviceSn) == 1) {
            p.append(AppConstants.getHisiHost());
        } else {
            p.append(ApiUrls.getDeviceHost(BaseApplication.getAppContext()));
        }

        p.append(file.getPath()).append(file.getName());
        return p.toString();
    }

    /**
     * Turns either list request into a single (success, list) result: errors become (false, null),
     * and any exception thrown by resultCallback is printed and swallowed.
     */
    private void fetchFileList(ResultCallback<Boolean, List<HisiGpsFileNode>> resultCallback) {
        ResponseCallback2<HisiGpsFileNodeList> responseCallback = new ResponseCallback2<HisiGpsFileNodeList>() {
            @Override
            public void onError(int code, String msg) {
                try {
                    resultCallback.onResult(false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(HisiGpsFileNodeList response) {
                try {
                    resultCallback.onResult(true, response.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (DashCamUtils.getModelCategory(deviceSn) == 1) {
            new GpsFileListRequest(BaseApplication.getAppContext(), responseCallback).sendQuery();
        } else {
            new HisiGpsFileListRequest(BaseApplication.getAppContext(), responseCallback).request();
        }
    }

    /**
     * Tracks one remote file. fileName holds the full URL given to the downloader; finished and
     * succeeded are read by checkAllDone, and lastBytes and lastTimeMillis drive the speed
     * estimate.
     */
    private class DownloadTask {
        String fileName;
        boolean finished;
        boolean succeeded;
        GpsParseHelper processor;
        long lastBytes;
        long lastTimeMillis;

        DownloadTask(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Parses a downloaded file into segmentDir, using tempDir for intermediate files and the
         * stored device record for type, module and channel.
         */
        private void process(File file) {
            DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceKey);
            processor = new GpsParseHelper(timestamp, deviceKey, device.getType(), device.getModule(),
                    device.getChannel(), file.getAbsolutePath(), segmentDir.getAbsolutePath(), tempDir.getAbsolutePath());
            if (DashCamUtils.getModelCategory(deviceSn) == 1) {
                // A seek position is set only for category 1 devices.
                processor.setSeekPos(28800 * 1000);
            }
            processor.start(new GpsParseCallback() {
                @Override
                public void onResult(boolean result) {
                    // finished is set before checkAllDone so this task counts toward the all-done
                    // test.
                    finished = true;
                    succeeded = result;
                    checkAllDone();
                }

                @Override
                public void onError() {
                    // A parse error aborts the whole sync, not just this file.
                    finishOrDefer();
                }
            });
        }

        /**
         * Marks the task unfinished and cancels any running parser, so a later download() would
         * parse the file again.
         */
        void cancel() {
            finished = false;
            if (processor != null) {
                processor.cancel();
                processor = null;
            }
        }

        /**
         * Completes when the file is on disk or its download was paused or cancelled, and errors
         * on storage or download failure. Parsing starts after onComplete, so the merged
         * Completable tracks downloads only, while parse outcomes go through checkAllDone.
         */
        Completable download() {
            return Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(final CompletableEmitter emitter) throws Exception {
                    File file = downloader.getFile(fileName);
                    if (file != null && file.exists()) {
                        if (emitter.isDisposed()) return;
                        emitter.onComplete();
                        // On resume a file downloaded earlier is not parsed again if it already
                        // finished or its parser is still running.
                        if (!finished && processor == null) {
                            process(file);
                        }
                    } else {
                        // -1 marks that no progress sample has been taken yet.
                        lastBytes = -1;
                        lastTimeMillis = System.currentTimeMillis();
                        downloader.download(fileName, null, new DownloadListener() {
                            @Override
                            public void onCancel() {
                                // Cancel and pause complete rather than error, so they are not
                                // logged as download failures.
                                if (emitter.isDisposed()) return;
                                emitter.onComplete();
                            }

                            @Override
                            public void onPause() {
                                if (emitter.isDisposed()) return;
                                emitter.onComplete();
                            }

                            @Override
                            public void onStorageUnavailable() {
                                if (emitter.isDisposed()) return;
                                emitter.onError(new Exception("Download Storage Unavailable"));
                                // Storage loss aborts the run after the error reaches the merged
                                // subscription.
                                finishOrDefer();
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(File path) {
                                if (emitter.isDisposed()) return;
                                emitter.onComplete();
                                process(path);
                            }

                            @Override
                            public void onError() {
                                if (emitter.isDisposed()) return;
                                emitter.onError(new Exception("Download error"));
                                finishOrDefer();
                            }

                            @Override
                            public void onProgress(long totalLength, long length) {
                                if (emitter.isDisposed()) return;
                                // Percentage of bytes received; 512 of 2048 gives 25.
                                int p = (int) (length * 100 / totalLength);
                                long speed = 0L;
                                if (lastBytes < 0) {
                                    lastBytes = length;
                                    lastTimeMillis = System.currentTimeMillis();
                                } else {
                                    // Speed is measured only when more than 300 ms passed since
                                    // the last sample: 150000 new bytes over 500 ms give 150000 *
                                    // 1000 / 500 = 300000 bytes per second. Between samples speed
                                    // stays 0, and a negative byte delta is clamped to 0.
                                    if (System.currentTimeMillis() - lastTimeMillis > 300L) {
                                        long elapsed = System.currentTimeMillis() - lastTimeMillis;
                                        speed = (length - lastBytes) < 0 ? 0L : (length - lastBytes);
                                        speed = (speed * 1000L / elapsed);
                                        lastBytes = length;
                                        lastTimeMillis = System.currentTimeMillis();
                                    }
                                }
                                if (speed > 0) {
                                    // Progress is reported only while a callback is set and the
                                    // run has not stopped.
                                    if (callback != null && !stopped) {
                                        callback.onProgress(p, speed);
                                    }
                                } else {
                                    if (callback != null && !stopped) {
                                        callback.onProgress(p, 0);
                                    }
                                }
                            }
                        }, true);
                    }
                }
            });
        }
    }


    /**
     * Cleanup runs on an io thread without being awaited, so it proceeds alongside the device
     * requests. After onPrepare, a successful stop command leads to the file list, onConnecting
     * and the downloads; an empty list ends at once with onNoNewData. A failed list reports
     * onError and sends the start command, while a failed stop command reports onError only.
     */
    public void start(final SyncCallback callback) {
        stopped = false;
        paused = false;
        pendingAction = null;
        this.callback = callback;
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                //先清空tempDir与downloadDir
                deleteRecursively(tempDir);
                deleteRecursively(downloadDir);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();

        this.callback.onPrepare();
        sendStopCommand(new Consumer2<Boolean>() {
            @Override
            public void accept(final Boolean result) throws Exception {
                if (stopped) return;
                if (result) {
                    fetchFileList(new ResultCallback<Boolean, List<HisiGpsFileNode>>() {
                        @Override
                        public void onResult(Boolean result, List<HisiGpsFileNode> response) throws Exception {
                            if (stopped) {
                                return;
                            }
                            if (result) {
                                SyncPathManager.this.callback.onConnecting();
                                fileTasks = new ArrayList<>();
                                if (response != null && response.size() > 0) {
                                    for (HisiGpsFileNode file : response) {
                                        fileTasks.add(new DownloadTask(buildFileUrl(file)));
                                    }
                                }
                                startDownloads();
                            } else {
                                stopped = true;
                                SyncPathManager.this.callback.onError();
                                sendStartCommand();
                            }
                        }
                    });
                } else {
                    stopped = true;
                    SyncPathManager.this.callback.onError();
                }
            }
        });
    }

    /**
     * Parsers already running are not cancelled; their result can still arrive and is then
     * deferred because paused is set.
     */
    public void pause() {
        if (stopped) {
            return;
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        downloader.stopAll();
        paused = true;
    }

    /**
     * The deferred action runs before the stopped check, because the finish that stored it already
     * set stopped through cancelAll. Otherwise downloads are rebuilt from the same tasks, and
     * files already on disk are not fetched again.
     */
    public void resume() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
        if (stopped) {
            return;
        }
        paused = false;
        startDownloads();
    }

    /**
     * Discards any deferred outcome, so after stop the callback receives no final notification.
     */
    public void stop() {
        if (pendingAction != null) {
            pendingAction = null;
        }
        if (stopped) {
            return;
        }
        cancelAll();
        sendStartCommand();
    }

    private void notifyReady() {
        callback.onFailure();
    }

    private void notifyResult(boolean hasNewFiles) {
        if (hasNewFiles) {
            callback.onSuccess();
        } else {
            callback.onNoNewData();
        }
    }

    /**
     * Delivers the device's answer to resultConsumer, with errors mapped to false and exceptions
     * thrown by the consumer printed and swallowed.
     */
    private void sendStopCommand(final Consumer2<Boolean> resultConsumer) {
        ResponseCallback2<Boolean> stopCallback = new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                try {
                    resultConsumer.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    resultConsumer.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (DashCamUtils.getModelCategory(deviceSn) == 1) {
            new HisiOptionSetterI(BaseApplication.getAppContext(), stopCallback).applyOptionJ("1");
        } else {
            new NonNullRequest(BaseApplication.getAppContext(), stopCallback).requestNonNull("Stop");
        }
    }

    private void cancelAll() {
        // stopped is set first so callbacks arriving during teardown return early.
        stopped = true;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        downloader.stopAll();
        if (fileTasks != null) {
            for (DownloadTask task : fileTasks) {
                task.cancel();
            }
            fileTasks = null;
        }
    }

    private void startDownloads() {
        List<Completable> tasks = new ArrayList<>();
        if (fileTasks != null && fileTasks.size() > 0) {
            for(DownloadTask task : fileTasks) {
                tasks.add(task.download());
            }
        }
        if (tasks.size() > 0) {
            // merge runs all downloads together and terminates when all complete or the first one
            // errors; the result is only logged, since the run's outcome comes from checkAllDone
            // or finishOrDefer.
            disposable = Completable.merge(tasks).subscribe(() -> logDownloadSuccess(), e -> logDownloadFailure(e));
        } else {
            finishWithResult(false);
        }
    }

    private static void logDownloadSuccess() throws Exception {
        AppLogger.debugTag(TAG, "download success");
    }

    private static void logDownloadFailure(Throwable e) throws Exception {
        AppLogger.errorTag(TAG, "download fail", e);
    }

    /**
     * ANDs every finished flag and ORs every succeeded flag. With three tasks where two finished,
     * one of them successfully, nothing happens until the third finishes; then hasNewFiles is
     * true. If fileTasks is null the loop is skipped and finishWithResult returns early because
     * stopped is set.
     */
    private void checkAllDone() {
        boolean allFinished = true;
        boolean hasNewFiles = false;
        if (fileTasks != null) {
            for (DownloadTask task : fileTasks) {
                allFinished &= task.finished;
                hasNewFiles |= task.succeeded;
            }
        }
        if (allFinished) {
            finishWithResult(hasNewFiles);
        }
    }

    /**
     * Only files are deleted; the directories themselves, including the root, remain, so the
     * download and temp folders still exist afterward.
     */
    private void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            File[] subDir = file.listFiles();
            if (subDir != null && subDir.length > 0) {
                for (File f : subDir) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

}
