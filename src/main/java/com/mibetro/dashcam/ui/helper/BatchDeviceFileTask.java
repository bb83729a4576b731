/*
 * Walks a list of device media files one index at a time in either of two batches: a download
 * batch started by beginDownload or setRunning, and a delete batch started by start with a
 * BatchOperationCallback. Both batches share currentIndex as their cursor and show one progress
 * dialog. The next step starts from the previous step's result. Downloads advance from
 * BatchDownloadListener once the saved media item emits, and deletes advance when the caller
 * answers through confirmListener. A failure opens a dialog offering retry and, except on the last
 * item, a skip to the next one. cancelAll stops either batch.
 */
package com.mibetro.dashcam.ui.helper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileStore;

import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;
import callback.Function;

public class BatchDeviceFileTask {

    private static final String LOG_TAG = "BatchTask";
    private final BaseDeviceActivity activity;
    private final TaskListener listener;
    private final Handler mainHandler;
    /**
     * Items to process in order. start returns early on an empty list and beginDownload shows
     * nothing for one, so this must be set before either is called.
     */
    private List<MediaFileItem> fileItems = new ArrayList<>();
    /**
     * Set by start and drives the delete batch: onItemReady receives each item, and the caller
     * answers through confirmListener.
     */
    private BatchOperationCallback callback;
    /**
     * Progress dialog of the current batch, which start and beginDownload each create anew. Most
     * later paths call it without a null check, so they assume a batch has begun.
     */
    private ProgressDialog loadingDialog;
    /**
     * Latest failure dialog. When cancelled, loadingDialog is cancelled only if this dialog is
     * absent or hidden.
     */
    private MessageDialog errorDialog;
    /**
     * Cursor shared by both batches. getCurrentFileName, getCurrentDownloadUrl, the FileStore and
     * the progress text all read it.
     */
    private int currentIndex;
    /**
     * Set by cancelAll. While it is true, downloadAt and processItemAt return at once; start and
     * beginDownload reset it.
     */
    private boolean cancelled;
    /**
     * Built once in beginDownload. cancelAll skips cancelling while it is still null.
     */
    private DownloadTask downloader;
    /**
     * Stored by setRunning and passed to showDownloadSuccessForItem after the last download;
     * cancelAll clears it.
     */
    private boolean running;
    private DashCam dashCam;
    /**
     * Optional hook called with each item whose download completes, before the file is saved.
     */
    private Consumer<MediaFileItem> itemCallback;
    /**
     * Selects the save path. 0 runs observeMediaFile first and hands its file to saveMediaItem;
     * any other value saves directly with null for that file.
     */
    private short mode;
    /**
     * Time of the last dialog refresh. It is shared across items, so throttling carries over from
     * one file to the next.
     */
    private long lastProgressTime = 0L;

    public BatchDeviceFileTask(BaseDeviceActivity activity, TaskListener listener) {
        this(activity, listener, null);
    }

    public BatchDeviceFileTask(BaseDeviceActivity activity, TaskListener listener, DashCam dashCam) {
        this.activity = activity;
        this.listener = listener;
        this.dashCam = dashCam;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Close button of the download dialog. It asks for confirmation instead of cancelling right
     * away.
     */
    private void onProgressCancel(View v) {
        showCancelConfirm();
    }

    /**
     * Sent synchronously, so local receivers handle the serialized item before the download marker
     * is saved and the save begins.
     */
    private void sendDownloadBroadcast(MediaFileItem item) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.activity);
        Intent intent = new Intent("action.download.device.file");
        intent.putExtra("file", JSON.toJSONString(item));
        broadcastManager.sendBroadcastSync(intent);
    }

    private static void dismissDialog(MessageDialog dialog, View x) {
        dialog.dismiss();
    }

    /**
     * Stops only the current download and closes the progress dialog. It does not set cancelled,
     * and busy state is left to the listener's onCancelled.
     */
    private void onConfirmCancel(View x) {
        downloader.cancel(getCurrentDownloadUrl());
        loadingDialog.dismiss();
    }

    /**
     * The left button only closes this confirmation; the right button cancels the current
     * download.
     */
    private void showCancelConfirm() {
        final MessageDialog confirmDialog = new MessageDialog(activity);
        confirmDialog.setMessage(activity.getString(R.string.dc_timeline_download_cancel));
        confirmDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel),
                x ->BatchDeviceFileTask.dismissDialog(confirmDialog, x));
        confirmDialog.setRightButton(
                activity.getString(com.mibetro.midrive.base.R.string.confirm), this::onConfirmCancel);
        confirmDialog.show();
    }

    /**
     * Clears cancelled and, if the callback reports ready, redoes the current index: in delete
     * mode it deletes, otherwise it shows the failure dialog.
     */
    private void resumeOperation() {
        cancelled = false;
        if (callback.isReady()) {
            if (callback.isDeleteMode()) {
                deleteFileAt(currentIndex);
            } else {
                showDeleteFailedDialog(currentIndex);
            }
        }
    }


    /**
     * Failure dialog for the delete batch. While cancelled, it only cancels the progress dialog,
     * and only when no failure dialog is visible.
     */
    private void showDeleteFailedDialog(int index) {
        if (cancelled) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                loadingDialog.cancel();
            }
        } else {
            // A dialog shown on a finishing or destroyed activity would have no valid window.
            if (activity.isDestroyed() || activity.isFinishing()) return;
            errorDialog = new MessageDialog(activity);
            String currentFile = getCurrentFileName();
            // Keeps the text after the last separator, so "/DCIM/a.mp4" gives "a.mp4". A name
            // without a separator is used whole, because lastIndexOf returns -1.
            String msg = currentFile.substring(currentFile.lastIndexOf(File.separator) + 1)
                    + activity.getString(com.mibetro.midrive.base.R.string.delete_fail);
            errorDialog.setMessage(msg);
            // On the last item there is nothing to skip to, so the left button closes the progress
            // dialog instead.
            if (index + 1 >= fileItems.size()) {
                errorDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
            } else {
                errorDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The division is done on ints before widening to float; for example,
                        // index 1 of 4 items gives 2*100/4 = 50.
                        float progress = (index + 1) * 100 / fileItems.size();
                        loadingDialog.setProgress((int) progress);
                        processItemAt(index + 1);
                    }
                });
            }
            errorDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hands the same item to the callback again for a new answer.
                    processItemAt(index);
                }
            });
            // Dismissing the failure dialog by cancelling it also closes the progress dialog and
            // ends the batch.
            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loadingDialog.dismiss();
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Takes the item from currentIndex, while the message and the next step use index; callers
     * pass currentIndex, so the two agree. The broadcast is asynchronous, and the batch advances
     * without waiting for receivers.
     */
    private void deleteFileAt(int index) {
        MediaFileItem currentItem = fileItems.get(currentIndex);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(currentItem));
        broadcastManager.sendBroadcast(intent);

        if (cancelled) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                loadingDialog.cancel();
            }
        } else {
            // Deleting text followed by index and size; for example, index 2 of 5 items appends
            // "2/5".
            loadingDialog.setMessage(activity.getString(R.string.dc_browser_deleteing) + index + "/" + fileItems.size());
            processItemAt(index + 1);
        }
    }

    /**
     * Bound to one download. It keeps its own index, so retry and skip target the item that
     * failed, while currentIndex and the dialogs come from the outer task.
     */
    private class BatchDownloadListener implements DownloadListener {
        private final int index;
        private final String downloadUrl;

        BatchDownloadListener(String downloadUrl, int index) {
            this.downloadUrl = downloadUrl;
            this.index = index;
        }

        @Override
        public void onStart() {

        }

        /**
         * Ends the batch: it clears busy, closes the dialog and shows a toast, and no further
         * download starts.
         */
        @Override
        public void onStorageUnavailable() {
            listener.setBusy(false);
            loadingDialog.dismiss();
            ToastManager.getInstance().showToast(activity, activity.getString(com.mibetro.midrive.base.R.string.download_storage_unavailable));
        }

        @Override
        public void onFinish() {

        }

        /**
         * Only clears busy; whoever cancelled closes the dialog.
         */
        @Override
        public void onCancelled() {
            listener.setBusy(false);
        }

        /**
         * Calls the item hook first, then leaves the decision to continue to
         * processDownloadedFile.
         */
        @Override
        public void onComplete(File file) {
            AppLogger.debugTag(LOG_TAG, "download onComplete:" + downloadUrl + " file:" + file);
            if (itemCallback != null) {
                itemCallback.accept(fileItems.get(currentIndex));
            }
            processDownloadedFile(file);
        }

        /**
         * Every completed file gets a broadcast and a download marker. The next download starts
         * only from the save's success handler. If the file is missing or empty, downloadAt is not
         * called again from here; if the save emits an error, the failure dialog is shown.
         */
        @SuppressLint("CheckResult")
        private void processDownloadedFile(File file) {
            // Keeps the get below in range when currentIndex has passed the end of fileItems.
            if (currentIndex >= fileItems.size()) return;
            MediaFileItem mediaFileItem = fileItems.get(currentIndex);
            sendDownloadBroadcast(mediaFileItem);
            // The marker is saved before the file checks, so it is recorded even when the file is
            // missing or empty.
            DeviceDatabase.getInstance(activity).saveDownloadMarker(
                    activity.getCurrentDeviceId(), activity.getType2(), DashCamUtils.getFileName(mediaFileItem.getFileName()));
            if (file.exists() && file.length() > 0) {
                if (mode == 0) {
                    // flatMap passes the file emitted by observeMediaFile to saveMediaItem as its
                    // extra file argument. A null hasRS counts as false.
                    DashCamUtils.observeMediaFile(activity.getType2(), file, mediaFileItem
                            , (null!= mediaFileItem.getHasRS() && mediaFileItem.getHasRS())
                            , DashCamUtils.isHisiFamilyModel(activity.getPluginName()))
                            .flatMap(new Function<File, ObservableSource<Object>>() {
                                @Override
                                public ObservableSource<Object> apply(File gpsFIle) throws Exception {
                                    return DashCamUtils.saveMediaItem(file, mode, mediaFileItem.getFileTime(), activity.getChannel(),
                                            activity.getModule(), activity.getType2(), activity.getCurrentDeviceId(),
                                            gpsFIle, true, DashCamUtils.parseFloatOrNull(mediaFileItem.getFpsRaw()));
                                }
                            })
                            .subscribe(mediaInfo -> nextAfterConvert(index, mediaInfo), throwable -> onError());
                } else {
                    DashCamUtils.saveMediaItem(file, mode, mediaFileItem.getFileTime(), activity.getChannel(),
                            activity.getModule(), activity.getType2(), activity.getCurrentDeviceId(), null, true, DashCamUtils.parseFloatOrNull(mediaFileItem.getFpsRaw()))
                            .subscribe(mediaInfo -> nextAfterCopy(index, mediaInfo), throwable -> onError());
                }
            }
        }

        /**
         * Both continuations ignore the emitted value and advance from this listener's index, not
         * from currentIndex.
         */
        private void nextAfterCopy(int index, Object mediaInfo) throws Exception {
            downloadAt(index + 1);
        }

        private void nextAfterConvert(int index, Object mediaInfo) throws Exception {
            downloadAt(index + 1);
        }

        /**
         * Also called when the save step emits an error. Busy is cleared before the dialog
         * appears, so the batch counts as idle while the user decides.
         */
        @Override
        public void onError() {
            AppLogger.debugTag(LOG_TAG, "download onError:" + downloadUrl);
            listener.setBusy(false);
            if (activity.isDestroyed() || activity.isFinishing()) return;
            errorDialog = new MessageDialog(activity);
            String currentFile = getCurrentFileName();
            String msg = currentFile.substring(currentFile.lastIndexOf(File.separator) + 1)
                    + activity.getString(com.mibetro.midrive.base.R.string.download_fail);

            errorDialog.setMessage(msg);
            // On the last item the left button ends the batch instead of skipping.
            if (index + 1 >= fileItems.size()) {
                errorDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setBusy(false);
                        loadingDialog.dismiss();
                    }
                });
            } else {
                errorDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bar is reset to 0 because the next file's progress starts from
                        // nothing.
                        loadingDialog.setProgress(0);
                        downloadAt(index + 1);
                    }
                });
            }
            errorDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts this listener's own index.
                    downloadAt(index);
                }
            });
            // Dismissing the failure dialog by cancelling it clears busy and closes the progress
            // dialog.
            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.setBusy(false);
                    loadingDialog.dismiss();
                }
            });
            errorDialog.show();
        }

        @Override
        public void onProgress(long total, long downloaded) {
            // Throttle progress updates to one every 600 ms
            if (System.currentTimeMillis() - lastProgressTime > 600) {
                if (loadingDialog != null) {
                    // The timestamp moves only when a dialog exists, so updates that arrive
                    // without a dialog are tried again on the next call.
                    lastProgressTime = System.currentTimeMillis();
                    // Computed in long before the cast, and total must be positive; for example,
                    // 500 downloaded of 2000 gives 25.
                    int progress = (int) (downloaded * 100 / total);
                    loadingDialog.setProgress(progress);
                    // A single file shows its percentage; larger batches show the position
                    // instead, so currentIndex 1 of 5 gives "2" and "5".
                    if (fileItems.size() == 1) {
                        loadingDialog.setMessage(
                                activity.getString(com.mibetro.midrive.base.R.string.file_download_progress, String.valueOf(progress)));
                    } else {
                        loadingDialog.setMessage(
                                activity.getString(com.mibetro.midrive.base.R.string.file_download_progress_multiple,
                                        String.valueOf(currentIndex + 1), String.valueOf(fileItems.size())));
                    }
                }
            }
        }
    }

    /**
     * Starts the download at index, or finishes the batch once index has passed the end.
     * currentIndex is set before download is called, because the FileStore and
     * getCurrentDownloadUrl read it to name and locate the file.
     */
    public void downloadAt(int index) {
        if (cancelled) return;
        // After the last item, index equals the list size, so index - 1 below is the last file.
        if (index >= fileItems.size()) {
            listener.setBusy(false);
            loadingDialog.dismiss();
            activity.showSnackById(com.mibetro.midrive.base.R.string.download_success);
            // Posted with zero delay on the activity's handler, so the success view for the last
            // item runs after the current callback returns, and only while the activity is alive.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    if (!activity.isFinishing() && !activity.isDestroyed())
                        DashCamUtils.showDownloadSuccessForItem(activity, fileItems.get(index - 1), running, activity.getCurrentDeviceId());
                }
            }, 0);
        } else {
            listener.setBusy(true);
            currentIndex = index;
            String downloadUrl = getCurrentDownloadUrl();
            AppLogger.debugTag(LOG_TAG, "startDownload:" + downloadUrl);
            downloader.download(downloadUrl, null,
                    new BatchDownloadListener(downloadUrl, index),
                    true);
        }
    }

    /**
     * Also starts the download batch, so fileItems and mode must be set beforehand.
     */
    public void setRunning(boolean running) {
        this.running = running;
        beginDownload();
    }

    /**
     * Both getters read the item at currentIndex and so need a non-empty list with the cursor in
     * range.
     */
    public String getCurrentFileName() {
        return fileItems.get(currentIndex).getFileName();
    }

    public String getCurrentDownloadUrl() {
        return fileItems.get(currentIndex).getDownloadUrl();
    }

    public ResponseCallback2<Boolean> getConfirmListener() {
        return confirmListener;
    }

    /**
     * One-based; for example, currentIndex 0 of 3 gives "1/3".
     */
    public String getProgressText() {
        return (currentIndex + 1) + "/" + fileItems.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setFileItems(List<MediaFileItem> fileItems) {
        this.fileItems = fileItems;
    }

    public void setItemCallback(Consumer<MediaFileItem> itemCallback) {
        this.itemCallback = itemCallback;
    }

    /**
     * Narrowed to short; 0 selects the observeMediaFile path.
     */
    public void setMode(int mode) {
        this.mode = (short) mode;
    }

    /**
     * Sets cancelled so neither batch advances, closes both dialogs, cancels the current URL and
     * clears busy. When a downloader exists, it reads the current URL, so currentIndex must be
     * valid.
     */
    public void cancelAll() {
        cancelled = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        if (downloader != null) {
            downloader.cancel(getCurrentDownloadUrl());
        }
        listener.setBusy(false);
        running = false;
    }

    /**
     * Receives true while a download is in progress and false when the batch ends, fails, is
     * cancelled or finds no storage.
     */
    public interface TaskListener {
        void setBusy(boolean busy);
    }

    /**
     * Answer channel for the delete batch. true deletes the current item and moves on; false or an
     * error shows the failure dialog for that item.
     */
    public ResponseCallback2<Boolean> confirmListener = new ResponseCallback2<Boolean>() {
        @Override
        public void onError(int errorCode, String msg) {
            showDeleteFailedDialog(currentIndex);
        }

        @Override
        public void onResponse(Boolean s) {
            if (s) {
                deleteFileAt(currentIndex);
            } else {
                showDeleteFailedDialog(currentIndex);
            }
        }
    };

    /**
     * Delete-batch step. Past the end, it closes the dialog, posts true on the "refresh_page" bus
     * channel and shows a success toast. Otherwise it moves currentIndex and asks the callback,
     * which must reply through confirmListener.
     */
    public void processItemAt(int index) {
        if (cancelled) return;
        if (index >= fileItems.size()) {
            loadingDialog.dismiss();
            LiveDataBus.getInstance().with("refresh_page", Boolean.class).postValue(true);
            ToastManager.getInstance().showToast(activity, activity.getString(com.mibetro.midrive.base.R.string.delete_success));
        } else {
            currentIndex = index;
            callback.onItemReady(fileItems.get(currentIndex));
        }
    }

    /**
     * A null callback is ignored, and an empty list stores the callback but shows nothing.
     * Otherwise it resets cancelled, shows a non-cancelable dialog and starts at index 0.
     */
    public void start(BatchOperationCallback callback) {
        if (callback == null) return;
        this.callback = callback;
        if (fileItems.size() <= 0) return;
        cancelled = false;

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(activity.getString(R.string.dc_browser_deleteing));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        processItemAt(0);
    }

    /**
     * The downloader is built on the first call and reused afterwards.
     */
    public void beginDownload() {
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(activity)
                    .setFileStore(new FileStore() {
                        @Override
                        public String generate(String fileUrl) {
                            // Names the local file from the current item rather than fileUrl and
                            // keeps the leading slash, so "/DCIM/a.mp4" gives "/a.mp4".
                            int idx = getCurrentFileName().lastIndexOf("/");
                            if (idx >= 0) {
                                return getCurrentFileName().substring(idx);
                            }
                            return getCurrentFileName();
                        }
                    })
                    .build();
        }
        if (fileItems.isEmpty()) return;
        cancelled = false;
        // Any earlier progress dialog is closed before the new one replaces it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog.ProgressBuilder().setIndeterminate(false).setCloseVisible(true).setCloseListener(this::onProgressCancel).build(activity);
        loadingDialog.setMessage(activity.getString(R.string.dc_downloading));
        loadingDialog.setCancelable(false);
        // setCancelable(false) stops the back key, so this listener runs when code calls cancel on
        // the dialog, and it cancels the current download.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(getCurrentDownloadUrl());
            }
        });
        loadingDialog.show();

        downloadAt(0);

        listener.setBusy(true);
    }
}
