/*
 * Lists a user's cloud photos and videos grouped by date, and lets them select items to download
 * or delete in batches of ten. Views are built in initViews, and lazyInit then triggers a refresh
 * that subclasses answer through onRefresh and onLoadMore, feeding pages into groupFilesByDate and
 * appendMoreData. Selected file ids are split into batches. Downloads first fetch file details per
 * batch, then fetch the files one after another under one shared progress dialog. Deletes go
 * through BatchDeleter, which posts each deleted id list on a LiveDataBus channel. The observer
 * registered in onCreate receives those lists and removes the rows through removeFileById.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryPhotoActivity;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryVideoActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.helper.ActionButtonBinder;
import com.mibetro.midrive.base.ui.helper.ClickCallback;
import com.mibetro.midrive.base.ui.helper.ImageVisibilityHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.download.file.RsFileNameGenerator;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BaseCloudGalleryFragment extends BaseTitleBarFragment {

    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private static final String TAG = "j";
    /**
     * Request codes passed to startActivityForResult when a video or a photo detail screen is
     * opened from a click.
     */
    protected static final int REQUEST_CODE_VIDEO = 1;
    protected static final int REQUEST_CODE_PHOTO = 2;
    /**
     * A loaded page holding at least this many files means another page may exist; appendMoreData
     * sets hasMore from this comparison.
     */
    public static final int PAGE_SIZE = 20;

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected CloudGalleryAdapter adapter;
    /**
     * Created lazily by initDownloader and shared by the single and multiple download paths, so
     * cancel calls reach whichever download is running.
     */
    protected DownloadTask fileDownloader;
    protected MessageDialog deleteDialog;
    protected ActionButtonBinder downloadAction;
    protected ActionButtonBinder deleteAction;
    protected ImageVisibilityHelper selectAllAction;
    /**
     * Mirrors whether every item is selected; toggleSelectAll flips it and updateSelectModeUi
     * recomputes it from the selected count.
     */
    protected boolean allSelected;
    /**
     * Progress dialog shared by the single and multiple download flows; a dialog that is already
     * showing is reused rather than rebuilt.
     */
    protected ProgressDialog progressDialog3;
    /**
     * Whether more pages can be loaded; resetSelection restores load-more from it after select
     * mode turns load-more off.
     */
    protected boolean hasMore;

    /**
     * Gives every grid child the same 2dp gap and gives date headers none.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Half of this spacing goes on each side of a child, so two neighbouring children are
         * separated by the full 2dp.
         */
        private final int spacing = (int) DensityUtils.dpToPx(getResources(), 2.0F);

        @Override
        public void getItemOffsets(@io.reactivex.annotations.NonNull Rect outRect, @io.reactivex.annotations.NonNull View view, @io.reactivex.annotations.NonNull RecyclerView parent, @io.reactivex.annotations.NonNull RecyclerView.State state) {
            GroupedGridLayoutManager layoutManager = (GroupedGridLayoutManager) parent.getLayoutManager();
            CloudGalleryAdapter adapter = (CloudGalleryAdapter) parent.getAdapter();
            // Without a layout manager or adapter the view type can't be read, so the child
            // spacing is applied as a fallback.
            if (layoutManager != null && adapter != null) {
                int position = layoutManager.getPosition(view);
                int itemType = adapter.getItemViewType(position);

                // Headers span the whole row and get no padding, so they line up with the screen
                // edge.
                if (itemType == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            }

            outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        }
    }

    /**
     * Built in onCreate with a month and year pattern whose order depends on RTL layout.
     */
    protected SimpleDateFormat dateFormat;
    /**
     * Unfiltered groups. removeFromOriginData keeps this list in step with deletions, but only
     * while filterMode is true.
     */
    protected List<CloudGalleryAdapter.DateGroup> originData = new ArrayList<>();
    protected List<CloudGalleryAdapter.DateGroup> cachedGroups = new ArrayList<>();

    protected boolean filterMode;
    /**
     * Group and child positions of the last clicked item, recorded after each handled click.
     */
    protected int lastGroupPosition;
    protected int lastChildPosition;
    /**
     * Separate downloader for companion files pointing at fileUrl's rsUrl, built lazily in
     * downloadRsFile with its own download directory and name generator.
     */
    private DownloadTask mediaDownloader;
    /**
     * Set on any user cancel. Download callbacks check it so a cancelled multi-file chain does not
     * move on to the next file.
     */
    private boolean downloadCancelled;

    /**
     * URL of the download in progress, kept so the cancel handlers can cancel exactly that
     * download.
     */
    private String currentDownloadUrl;

    /**
     * 开始多个文件下载
     */
    private void showMultiDownloadDialog(List<CloudGalleryFileDetail> files) {
        // A fresh dialog is built only when none is showing. Its close button asks for
        // confirmation, while back press cancels at once through the cancel listener.
        if (progressDialog3 == null || !progressDialog3.isShowing()) {
            progressDialog3 = new ProgressDialog.ProgressBuilder()
                    .setIndeterminate(false)
                    .setCloseVisible(true)
                    .setCloseListener(this::onCancelDownloadClick)
                    .build(requireContext());
            progressDialog3.setProgress(0);
            // The message starts as file 1 of N; downloadMultipleFiles updates the index as it
            // advances.
            progressDialog3.setMessage(_mActivity.getString(R.string.file_download_progress_multiple, "1", String.valueOf(files.size())));
            progressDialog3.setCanceledOnTouchOutside(false);
            progressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadCancelled = true;
                    if (!TextUtils.isEmpty(currentDownloadUrl)) {
                        fileDownloader.cancel(currentDownloadUrl);
                    }
                }
            });
        }
        progressDialog3.show();
        // The flag is cleared before index 0 starts, so a cancel from an earlier run does not stop
        // this one.
        downloadCancelled = false;
        downloadMultipleFiles(files, 0, true);
    }

    /**
     * 开始单个文件下载
     *
     * @param file
     */
    private void downloadSingleFile(CloudGalleryFileDetail file) {
        // A missing file or an empty main URL leaves nothing to fetch, so no dialog is shown.
        if (file == null || TextUtils.isEmpty(file.getMainUrl())) {
            return;
        }

        // A file of type 1 (the type opened in the video screen on click) asks for confirmation
        // while on mobile data. Any other type, or any other network, starts at once.
        if (null != file.getFileType() && 1 == file.getFileType().intValue() && NetworkUtils.isMobileDataConnected()) {
            final MessageDialog messageDialog = new MessageDialog(_mActivity);
            messageDialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
            // The left button only closes the prompt; nothing is downloaded.
            messageDialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSingleFileDownload(file);
                }
            });
            messageDialog.show();
        } else {
            startSingleFileDownload(file);
        }
    }

    /**
     * Runs doDownload only after the storage write permission is granted. This cast requires the
     * host activity to be a BaseActivity.
     */
    private void onDownloadClick(View view) {
        ((BaseActivity) _mActivity).requestPermissions(this::doDownload, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The downloader must exist before downloadSelectedFiles, because its callbacks end in
     * fileDownloader.download.
     */
    private void doDownload() throws Exception {
        initDownloader();
        downloadSelectedFiles();
    }

    private void initDownloader() {
        if (null == fileDownloader) {
            fileDownloader = new DownloadTask.DownloadManagerBuilder(_mActivity)
                    .fileNameGenerator(new FileNameGenerator())
                    .build();
        }
    }


    private void onCancelDownloadClick(View view) {
        showCancelDownloadConfirm();
    }


    /**
     * Handler for the download button. It requests storage permission through the host, which must
     * be a CloudGalleryActivity for this cast to hold.
     */
    private void onPermissionRetryClick(View view) {
        ((CloudGalleryActivity) _mActivity).requestPermissions(this::retryLoadAfterPermission, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Chains into onDownloadClick, which asks for the same permission again before downloading.
     * Select mode is left 100 ms later, once the download has been kicked off.
     */
    private void retryLoadAfterPermission() throws Exception {
        onDownloadClick(getView());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitSelectMode();
            }
        }, 100);
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirmDialog(View f) {
        deleteDialog = new MessageDialog(_mActivity);
        deleteDialog.setMessage(getString(com.mibetro.midrive.app.R.string.cloud_gallery_media_select_delete_multiple_confirm));
        deleteDialog.setLeftButton(getString(R.string.cancel), null);
        // Confirming starts the deletion and leaves select mode; the deletion itself carries on
        // asynchronously in BatchDeleter.
        deleteDialog.setRightButton(getString(R.string.confirm), view -> onDeleteConfirmed(view));
        deleteDialog.show();
    }

    private void onDeleteConfirmed(View view) {
        // Reads the selection before exitSelectMode clears it; swapping these two calls would
        // delete nothing.
        deleteSelectedFiles(view);
        exitSelectMode();
    }

    /**
     * Sets the flag before cancelling, so callbacks fired by the cancel see it and do not advance
     * the multi-file chain.
     */
    private void onDownloadCancelConfirmed(View v) {
        downloadCancelled = true;
        if (!TextUtils.isEmpty(currentDownloadUrl)) {
            fileDownloader.cancel(currentDownloadUrl);
        }
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
    }

    /**
     * Static helper shaped to fit a click listener that receives the clicked view; only the dialog
     * is used.
     */
    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    private void onSingleDownloadCancelClick(View v) {
        showCancelDownloadConfirm();
    }

    /**
     * 重置选择状态
     */
    private void resetSelection() {
        // Load-more is turned back on only when more pages exist, undoing enterSelectMode, which
        // turned it off.
        refreshLayout.setEnableLoadMore(hasMore);
        allSelected = false;
        // Every group and every item is unselected, then the whole adapter is redrawn, because any
        // row may have changed.
        for (int groupPos = 0; groupPos < adapter.getDateGroups().size(); groupPos++) {
            CloudGalleryAdapter.DateGroup group = adapter.getDateGroups().get(groupPos);
            group.selected = false;
            for (int childPos = 0; childPos < group.items.size(); childPos++) {
                CloudGalleryAdapter.PhotoItem item = group.items.get(childPos);
                item.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectModeUi();
    }

    /**
     * 开始下载选中的文件
     */
    private void downloadSelectedFiles() {
        // Without a network connection the user gets a message and no detail request is made.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }

        List<CloudGalleryAdapter.PhotoItem> selectedItems = adapter.getSelectedItems();

        List<String> galleryIds = new ArrayList<>();
        for (CloudGalleryAdapter.PhotoItem photoItem : selectedItems) {
            galleryIds.add(photoItem.file.getFileId());
        }

        // Ids are split into batches of up to ten, one detail request per batch. For 23 ids:
        // quotient 2, three passes, batches [0,10), [10,20), [20,23). For 20 ids the third pass
        // breaks, leaving two batches. For 0 ids the only pass breaks and the map stays empty.
        int batchSize = 10;
        int count = galleryIds.size();
        int quotient = count / batchSize;
        int totalLoops = quotient + 1;
        boolean wholeNumber = count % batchSize == 0;

        int startIndex;
        int endIndex;
        HashMap<Integer, List<String>> restMap = new HashMap<>();
        for (int i = 0; i < totalLoops; i++) {
            startIndex = i * batchSize;
            if (i == quotient) {
                // 最后一次循环
                if (wholeNumber) {
                    // 正好是 10 的倍数
                    break;
                } else {
                    // 不是 10 的倍数
                    endIndex = count;
                    // 获取起始索引到总长度的子列表
                    List<String> sublist = galleryIds.subList(startIndex, endIndex);
                    // subList returns views over galleryIds rather than copies, so galleryIds must
                    // not be changed while the batches are in use.
                    restMap.put(i, sublist);
                }
            } else {
                endIndex = (i + 1) * batchSize;
                // 获取起始索引到结束索引的子列表
                List<String> sublist = galleryIds.subList(startIndex, endIndex);
                restMap.put(i, sublist);
            }
        }

        List<CloudGalleryFileDetail> fileDetailList = new ArrayList<>();
        // concatMap sends one batch request at a time and appends each successful result in turn.
        // Failed results are skipped silently, and a thrown error ends the chain with a failure
        // message.
        Disposable detailDisposable = Observable.fromIterable(restMap.values())
                .concatMap(new Function<List<String>, ObservableSource<MaiCommonResult<
                        List<CloudGalleryFileDetail>>>>() {
                    @Override
                    public ObservableSource<MaiCommonResult<List<CloudGalleryFileDetail>>> apply(@io.reactivex.annotations.NonNull List<String> batch) throws Exception {
                        return MiDriveApi.getCloudGalleryFileDetails(batch);
                    }
                }).subscribe(result -> {
                    if (result.isSuccess()) {  // 检查响应是否成功
                        fileDetailList.addAll(result.resultBodyObject);
                    }

                }, err -> {
                    showSnack(getString(R.string.download_fail));
                    AppLogger.errorTag(TAG, "accept err " + err.getMessage());

                }, () -> {
                    // Runs once all batches complete. With no details, for example when nothing
                    // was selected or every batch failed, it reports failure instead of opening a
                    // progress dialog.
                    if (fileDetailList.size() == 0) {
                        showSnack(getString(R.string.download_fail));
                        return;
                    }
                    // The activity may have closed while the requests were running; starting
                    // dialogs on it then is avoided.
                    if (_mActivity == null || _mActivity.isFinishing()) {
                        return;
                    }
                    dispatchDownloads(fileDetailList);
                });
        addDisposable(detailDisposable);


        // Cancelling the base progress dialog disposes every pending request in the fragment and
        // then closes the host activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLogger.debugTag(TAG, "progressDialog onCancel ");
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                }
                if (_mActivity != null && !_mActivity.isFinishing()) {
                    _mActivity.finish();
                }
            }
        });
    }


    /**
     * Drives a single-file download against progressDialog3, which must already be showing, and
     * records the URL so the cancel handlers can target it.
     */
    private void downloadWithProgress(CloudGalleryFileDetail file) {
        if (progressDialog3 != null) {
            progressDialog3.setProgress(0);
            progressDialog3.setMessage(getString(R.string.downloading));
        }

        currentDownloadUrl = file.getMainUrl();
        fileDownloader.download(currentDownloadUrl, "", new DownloadListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(long total, long soFar) {
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    // Progress is shown only once both sizes are known; zero or negative values
                    // are ignored.
                    if ((soFar <= 0 || total <= 0)) {
                        return;
                    }

                    // Percentage capped at 100. For example, 512 of 2048 bytes gives 25.
                    int progress = (int) Math.min(100.0f, soFar * 100.0f / total);
                    progressDialog3.setProgress(progress);
                    progressDialog3.setMessage(_mActivity.getString(R.string.file_download_progress, String.valueOf(progress)));
                }
            }

            @Override
            public void onComplete(File file1) {
                // The file is stored first, whether or not the dialog is still visible; the
                // success state then shows for one second before the dialog closes.
                saveDownloadedFile(file1, file);
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    progressDialog3.showStatus(R.drawable.base_ic_success, _mActivity.getString(com.mibetro.midrive.app.R.string.download_success));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed run checks again, because the user may already have
                            // closed the dialog.
                            if (progressDialog3.isShowing()) {
                                progressDialog3.dismiss();
                            }
                        }
                    }, 1000);
                }

            }

            @Override
            public void onError() {
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    // On error the dialog shows a failure icon for one second and then closes; no
                    // retry is offered here.
                    progressDialog3.showStatus(R.drawable.base_ic_error, _mActivity.getString(R.string.download_fail));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog3.isShowing()) {
                                progressDialog3.dismiss();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onCancelled() {
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    progressDialog3.dismiss();
                }
            }
        }, true);
    }

    /**
     * Treats the create timestamp as epoch milliseconds, which is what Date(long) expects; a null
     * timestamp throws on unboxing.
     */
    public Date getFileDate(CloudGalleryFile cloudFile) {
        return new Date(cloudFile.getCreateTimestamp().longValue());
    }

    private void dispatchDownloads(List<CloudGalleryFileDetail> fileDetailList) {
        // One file goes through the single path, which can prompt about mobile data. Two or more
        // go through the sequential multi-file dialog.
        if (fileDetailList.size() == 1) {
            downloadSingleFile(fileDetailList.get(0));
        } else {
            showMultiDownloadDialog(fileDetailList);
        }
    }

    private void startSingleFileDownload(CloudGalleryFileDetail file) {
        // Checked again here because downloadSingleFile's confirmation button calls in later.
        if (TextUtils.isEmpty(file.getMainUrl())) {
            return;
        }
        // An existing showing dialog is reused. A new one gets a close button that asks before
        // cancelling and a back-press cancel that stops the download at once.
        if (progressDialog3 == null || !progressDialog3.isShowing()) {
            progressDialog3 = new ProgressDialog.ProgressBuilder()
                    .setIndeterminate(false)
                    .setCloseVisible(true)
                    .setCloseListener(this::onSingleDownloadCancelClick)
                    .build(requireContext());
            progressDialog3.setCanceledOnTouchOutside(false);
            progressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadCancelled = true;
                    if (!TextUtils.isEmpty(currentDownloadUrl)) {
                        fileDownloader.cancel(currentDownloadUrl);
                    }
                }
            });
        }
        progressDialog3.show();
        downloadWithProgress(file);
    }

    /**
     * Confirmation used by both flows' close buttons; only the confirm button actually cancels,
     * through onDownloadCancelConfirmed.
     */
    private void showCancelDownloadConfirm() {
        MessageDialog dialog = new MessageDialog(requireContext());
        dialog.setMessage(getString(R.string.download_cancel_confirm));
        dialog.setLeftButton(getString(R.string.cancel), view -> dismissDialog(dialog, view));
        dialog.setRightButton(getString(R.string.confirm), view -> onDownloadCancelConfirmed(view));
        dialog.show();
    }

    /**
     * Registers a finished download as a local media item and then fetches its companion file, if
     * the detail has one.
     */
    private void saveDownloadedFile(File file1, CloudGalleryFileDetail file) {
        // A null fileType counts as not video. Type 1 is the video type,
        // matching the detail screen chosen on click.
        final boolean isVideo = null != file.getFileType() && 1 == file.getFileType().intValue();
        final MiDrive app = MiDrive.getInstance();
        if (app != null) {
            // The file-system and media work runs on an IO thread, with the result observed on the
            // main thread. Errors are only logged, so a failed save leaves no local record.
            Disposable disposable = Observable.just(file1).
                    flatMap(new Function<File, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(File origin) throws Exception {
                            if (isVideo) {
                                // Videos pass through AppUtils.filterVideoFile, which may emit a
                                // different file, before the item is built; other files pass
                                // unchanged.
                                return AppUtils.filterVideoFile(getContext(), origin);
                            }
                            return Observable.just(origin);
                        }
                    })
                    .map(new Function<File, Object>() {
                        @Override
                        public Object apply(File mediaFile) throws Exception {
                            LocalMediaItem item = new LocalMediaItem();
                            item.setName(mediaFile.getName());
                            item.setPath(mediaFile.getPath());
                            // The local type code is the reverse of the cloud one: a cloud video
                            // (type 1) is stored as 0, everything else as 1.
                            item.setType((short) (isVideo ? 0 : 1));
                            item.setSize(mediaFile.length());
                            item.setCreateTimeStamp(file.getUploadTimestamp());
                            item.setChannel(file.getGenDeviceChannel());
                            item.setDeviceModule(file.getGenDeviceModule());
                            item.setDeviceType(file.getGenDeviceType());
                            // HEVC is flagged only when the codec string equals H265, ignoring
                            // case.
                            item.setHevc("H265".equalsIgnoreCase(file.getVideoCodec()));
                            item.setFrom((short) 0);
                            app.onMediaItemSelected(item, true);
                            return mediaFile;
                        }
                    }).compose(RxSchedulers.ioMainTransformer())
                    .subscribe(Functions.emptyConsumer(), err -> AppLogger.errorTag(TAG, "save media err " + err.getMessage()));
            addDisposable(disposable);

        }

        // Starts right away, in parallel with the save chain above; its completion handler looks
        // up the saved record by file name.
        if (!TextUtils.isEmpty(file.getRsUrl())) {
            downloadRsFile(file1, file.getRsUrl());
        }
    }

    /**
     * Downloads the companion file for a media file and links its path onto the local record.
     */
    private void downloadRsFile(File file1, String rsUrl) {
        if (null == mediaDownloader) {
            mediaDownloader = new DownloadTask.DownloadManagerBuilder(_mActivity)
                    .downloadDir(new File(FileUtil.getRsdDirPath()))
                    .fileNameGenerator(new RsFileNameGenerator())
                    .build();
        }


        mediaDownloader.download(rsUrl, "", new DownloadListener() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(long bytesRead, long contentLength) {
            }

            @Override
            public void onComplete(File rsDataFile) {
                // If no local record with the media file's name exists when this finishes, the
                // companion path is not stored.
                DBLocalMediaItem item = LocalMediaManager.getInstance(_mActivity).findItem(file1.getName());
                if (item == null) {
                    return;
                }
                item.setExtFile(rsDataFile.getAbsolutePath());
                LocalMediaManager.getInstance(BaseApplication.getAppContext()).saveItem(item);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStopped() {

            }
        }, false);
    }

    /**
     * 下载多个文件
     */
    private void downloadMultipleFiles(List<CloudGalleryFileDetail> files, int index, boolean isSuccess) {
        // A failure pauses the chain on a prompt. Skip resumes at index + 1. Cancel, or dismissing
        // the prompt, closes the progress dialog and marks the run cancelled. Example with three
        // files and file 2 failing: skip goes on to index 2.
        if (!isSuccess) {
            // The prompt appears only while the progress dialog is still showing; otherwise the
            // chain just stops.
            if (progressDialog3 != null && progressDialog3.isShowing()) {
                final MessageDialog messageDialog = new MessageDialog(_mActivity);
                messageDialog.setMessage(getString(com.mibetro.midrive.app.R.string.cloud_gallery_media_download_multiple_fail_confirm));
                messageDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog3 != null && progressDialog3.isShowing()) {
                            progressDialog3.dismiss();
                        }
                        downloadCancelled = true;
                    }
                });
                messageDialog.setRightButton(getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadMultipleFiles(files, index + 1, true);
                    }
                });
                messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (progressDialog3 != null && progressDialog3.isShowing()) {
                            progressDialog3.dismiss();
                        }
                        downloadCancelled = true;
                    }
                });
                messageDialog.show();
            }
            AppLogger.debugTag(TAG, "download multiple files fail ");
            return;
        }

        // Passing the last index means every file was tried. Success is shown for one second, even
        // if some files were skipped.
        if (index > files.size() - 1) {
            if (progressDialog3 != null && progressDialog3.isShowing()) {
                //全下载下来后，应该显示下载成功
                progressDialog3.showStatus(R.drawable.base_ic_success, _mActivity.getString(com.mibetro.midrive.app.R.string.cloud_gallery_download_success));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog3 != null && progressDialog3.isShowing()) {
                            progressDialog3.dismiss();
                        }
                    }
                }, 1000);
            }

            AppLogger.debugTag(TAG, "download multiple files success ");
            return;
        }

        // Entries with no URL are skipped without counting as failures.
        if (files.get(index) == null || TextUtils.isEmpty(files.get(index).getMainUrl())) {
            downloadMultipleFiles(files, index + 1, true);
            return;
        }

        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.setProgress(0);
            // The counter is one-based, so index 0 of 5 reads as 1 of 5.
            progressDialog3.setMessage(_mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index + 1), String.valueOf(files.size())));
        }
        currentDownloadUrl = files.get(index).getMainUrl();
        fileDownloader.download(currentDownloadUrl, "", new DownloadListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(long total, long soFar) {
                if (progressDialog3 != null && progressDialog3.isShowing() && total > 0) {
                    // Integer percentage of the current file only, worked out in long arithmetic;
                    // for example 300 of 1200 gives 25.
                    progressDialog3.setProgress((int) (soFar * 100 / total));
                }
            }

            @Override
            public void onComplete(File file) {
                AppLogger.debugTag(TAG, "download multiple cloud files complete " + files.get(index).getMainUrl()
                        + "  " + (index + 1) * 100f / files.size());
                // Only a file that exists and is not empty is saved; an empty result still moves
                // the chain on.
                if (file.exists() && file.length() > 0) {
                    saveDownloadedFile(file, files.get(index));
                }

                if (downloadCancelled) {
                    return;
                }

                // The next file starts only while the dialog is showing, so closing the dialog
                // also ends the chain.
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    int progress = (index + 1) * 100 / files.size();
                    progressDialog3.setProgress(100);
                    downloadMultipleFiles(files, index + 1, true);
                }
            }

            @Override
            public void onError() {
                AppLogger.debugTag(TAG, "download multiple cloud  files err " + files.get(index).getMainUrl());

                if (downloadCancelled) {
                    return;
                }

                // The same index is passed with isSuccess false, so the skip button on the failure
                // prompt moves to index + 1.
                downloadMultipleFiles(files, index, false);
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStopped() {

                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    progressDialog3.dismiss();
                }
            }

            @Override
            public void onCancelled() {
                AppLogger.debugTag(TAG, "download multiple onCancelled ");
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    progressDialog3.dismiss();
                }
            }
        }, true);
    }


    /**
     * Full-screen error mode 1. Load-more is turned off so the footer can't request more pages
     * from a failed list.
     */
    public void showErrorState() {
        showFullScreenError(1);
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 删除选中的文件
     */
    private void deleteSelectedFiles(View view) {
        // Same network check and batch split as downloadSelectedFiles. For 23 ids the map holds
        // batches 0 to 2 of sizes 10, 10 and 3.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }

        List<CloudGalleryAdapter.PhotoItem> selectedItems = adapter.getSelectedItems();

        List<String> galleryIds = new ArrayList<>();
        for (CloudGalleryAdapter.PhotoItem photoItem : selectedItems) {
            galleryIds.add(photoItem.file.getFileId());
        }


        int batchSize = 10;
        int count = galleryIds.size();
        int quotient = count / batchSize;
        int totalLoops = quotient + 1;
        boolean wholeNumber = count % batchSize == 0;

        int startIndex;
        int endIndex;
        HashMap<Integer, List<String>> restMap = new HashMap<>();
        List<String> sublist = new ArrayList<>();
        for (int i = 0; i < totalLoops; i++) {
            startIndex = i * batchSize;
            if (i == quotient) {
                // 最后一次循环
                if (wholeNumber) {
                    // 正好是 10 的倍数
                    break;
                } else {
                    // 不是 10 的倍数
                    endIndex = count;
                    // 获取起始索引到总长度的子列表
                    sublist = galleryIds.subList(startIndex, endIndex);
                    restMap.put(i, sublist);
                }
            } else {
                endIndex = (i + 1) * batchSize;
                // 获取起始索引到结束索引的子列表
                sublist = galleryIds.subList(startIndex, endIndex);
                restMap.put(i, sublist);
            }
        }
        // The total passed along is the number of ids, not the number of batches; BatchDeleter
        // computes progress from it.
        startBatchDelete(restMap, galleryIds.size());
    }


    /**
     * 检查选择模式下按钮状态和选中数量文本
     */
    public void updateSelectModeUi() {
        // Does nothing outside select mode, so callers may call it at any time.
        if (isSelectModeShowing()) {
            int count = adapter.getSelectedItems().size();
            AppLogger.debugTag(TAG, " updateSelectMode   " + count + "   " + adapter.getTotalCount());
            // Everything counts as selected once the selected count reaches the adapter's total,
            // which also switches the select-all icon to its highlighted form.
            setAllSelected(count >= adapter.getTotalCount());
            selectAllAction.setImageRes(count < adapter.getTotalCount() ?
                    R.drawable.ic_nav_all_select : R.drawable.ic_nav_all_select_highlight);
            // Download and delete stay disabled until at least one item is selected.
            downloadAction.setEnabled(count > 0);
            deleteAction.setEnabled(count > 0);

            String title;
            if (count > 0) {
                // Plural title such as "3 selected"; with nothing selected a generic prompt is
                // shown instead.
                title = _mActivity.getResources().getQuantityString(
                        R.plurals.selectedNumberOfItems, count, count
                );
            } else {
                title = _mActivity.getString(R.string.select_item);
            }
            setSelectModeTitle(title);
        }
    }

    /**
     * Deletes batches one request after another under a progress dialog. After a failure it offers
     * retry, or skip or cancel, and it can be paused by back press and then resumed.
     */
    public class BatchDeleter {
        private final HashMap<Integer, List<String>> batches;
        private final int totalCount;
        /**
         * Ids reported deleted, plus the sizes of skipped batches. Progress is this times 100
         * divided by totalCount.
         */
        private int deletedCount;
        /**
         * Index of the batch last sent, used by resumeDeletion to replay its outcome.
         */
        private int currentIndex;
        /**
         * Outcome of the last finished request, read by resumeDeletion to decide whether to move
         * on or show the failure prompt.
         */
        private boolean lastSuccess;
        private boolean cancelled;

        private ProgressDialog progressDialog;
        private MessageDialog failDialog;
        private Disposable request;

        public BatchDeleter(HashMap<Integer, List<String>> batches, int totalCount) {
            this.batches = batches;
            this.totalCount = totalCount;
        }

        public void startDeletion() {
            // An empty batch map, for example from an empty selection, shows no dialog at all.
            if (batches.size() <= 0) return;

            cancelled = false;
            deletedCount = 0;
            progressDialog = new ProgressDialog(getActivity(), false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setProgress(0);
            // Back press pauses the chain through the cancelled flag and asks for confirmation.
            // Declining resumes; confirming closes the progress dialog and the chain stays
            // stopped.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    refreshLayout.setKeepScreenOn(false);

                    failDialog = new MessageDialog(_mActivity);
                    failDialog.setMessage(getString(R.string.delete_cancel_confirm));
                    failDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 取消取消，继续删除
                            resumeDeletion();
                        }
                    });
                    failDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 确认取消，关闭进度条
                            progressDialog.dismiss();
                        }
                    });
                    failDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // 继续删除
                            resumeDeletion();
                        }
                    });
                    failDialog.show();

                }
            });

            progressDialog.show();
            deleteBatch(0);
            // Keeps the screen on while deleting; cancelDeletion clears it again.
            recyclerView.setKeepScreenOn(true);
        }

        private void resumeDeletion() {
            cancelled = false;
            // While a request is still running, clearing the flag is enough, because its result
            // will carry the chain on.
            if (request != null && !request.isDisposed()) {
                return;
            }
            if (lastSuccess) {
                // With no request running, the last outcome is replayed. A null id list moves on
                // to the next batch without adding to the count again.
                onBatchDeleted(currentIndex, null);
            } else {
                showDeleteFailDialog(currentIndex);
            }
        }

        public void deleteBatch(int index) {
            // A paused chain sends no new request until resumeDeletion clears the flag.
            if (cancelled) {
                // 删除被取消
                return;
            }
            // Past the last batch, every batch has finished or been skipped, so the dialog closes
            // with a success message.
            if (index >= batches.size()) {
                // 所有批量删除完成
                progressDialog.dismiss();
                showSnack(getString(R.string.delete_success));
                return;
            }

            currentIndex = index;
            List<String> batch = batches.get(index);
            // Each request is added to the fragment's disposables so it is disposed together with
            // the others.
            request = MiDriveApi.deleteCloudFiles(batch)
                    .subscribe(result -> handleDeleteResult(index, result), error -> handleDeleteError(index, error));
            addDisposable(request);
        }

        private void handleDeleteResult(int index, MaiCommonResult result) throws Exception {
            if (result.isSuccess()) {
                lastSuccess = true;
                // The result body is read as the list of ids the server reports deleted; the cast
                // is unchecked.
                onBatchDeleted(index, (List<String>) result.resultBodyObject);
            } else {
                lastSuccess = false;
                showDeleteFailDialog(index);
            }
        }

        private void onBatchDeleted(int index, List<String> successFileIds) {
            if (null != successFileIds && successFileIds.size() > 0) {
                AppLogger.debugTag(TAG, " deleteSuccess " + index + "   " + successFileIds.size());
                // Each batch's deleted ids are posted on the bus; the observer set up in onCreate
                // removes those rows from the list.
                LiveDataBus.getInstance().with("cloud_gallery_success", List.class).postValue(successFileIds);
                deletedCount += successFileIds.size();
            }
            // A result that arrives while paused is counted but doesn't advance. The dialog is
            // cancelled only when no confirmation prompt is showing.
            if (cancelled) {
                if (null == failDialog || !failDialog.isShowing()) {
                    progressDialog.cancel();
                }
                return;
            }
            // 更新进度条
            int progress = deletedCount * 100 / totalCount;
            progressDialog.setProgress(progress);
            progressDialog.setMessage(getString(R.string.file_delete_progress_multiple, deletedCount, totalCount));
            deleteBatch(index + 1);
        }

        private void handleDeleteError(int index, Throwable error) throws Exception {
            lastSuccess = false;
            showDeleteFailDialog(index);
        }

        /**
         * Offers retry on the same batch. Before the last batch the other button skips ahead; on
         * the last batch it closes the dialog instead.
         */
        private void showDeleteFailDialog(final int index) {
            if (cancelled) {
                if (null == failDialog || !failDialog.isShowing()) {
                    progressDialog.cancel();
                }
                return;
            }

            failDialog = new MessageDialog(_mActivity);
            failDialog.setMessage(getString(com.mibetro.midrive.app.R.string.cloud_gallery_media_download_multiple_fail_confirm));

            if (index + 1 >= batches.size()) {
                failDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                    }
                });
            } else {
                failDialog.setLeftButton(getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> batch = batches.get(index);
                        // A skipped batch counts toward progress as if it were deleted. After
                        // skipping the second of 10, 10 and 3, the count is 20 of 23, which shows
                        // 86.
                        deletedCount += (null != batch) ? batch.size() : 0;
                        int progress = deletedCount * 100 / totalCount;
                        progressDialog.setProgress(progress);
                        progressDialog.setMessage(getString(R.string.file_delete_progress_multiple, deletedCount, totalCount));
                        deleteBatch(index + 1);
                    }
                });
            }

            failDialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBatch(index);
                }
            });
            failDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissing the failure prompt ends the whole deletion.
                    progressDialog.dismiss();
                }
            });
            failDialog.show();
        }

        /**
         * Stops the chain and closes both dialogs; a request already sent can still finish, but it
         * won't send the next one.
         */
        public void cancelDeletion() {
            cancelled = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (failDialog != null && failDialog.isShowing()) {
                failDialog.dismiss();
            }
            recyclerView.setKeepScreenOn(false);
        }
    }

    /**
     * Builds a new deleter for each delete action; the fragment keeps no reference to it.
     */
    protected void startBatchDelete(HashMap<Integer, List<String>> batches, int totalCount) {
        BatchDeleter deleter = new BatchDeleter(batches, totalCount);
        deleter.startDeletion();
    }

    /**
     * 从原始数据中移除数据
     */
    private void removeFromOriginData(CloudGalleryAdapter.PhotoItem dataItem) {
        // Only filter mode keeps a separate originData; otherwise the adapter list is the only
        // copy, and removeFileById already updated it.
        if (filterMode) {
            for (CloudGalleryAdapter.DateGroup group : originData) {
                for (CloudGalleryAdapter.PhotoItem item : group.items) {
                    if (!item.file.getFileId().contains(dataItem.file.getFileId())) {
                        continue;
                    }
                    AppLogger.debugTag(TAG, "removeData isFilter   origin data has same data");
                    // The loop breaks right after removing, so the iterator never continues over
                    // the changed list.
                    group.items.remove(item);
                    break;
                }

                // A group left empty by the removal is dropped, and the scan stops there.
                if (group.items.size() == 0) {
                    originData.remove(group);
                    break;
                }


            }


        }
    }

    /**
     * 选择全部/全不选切换
     */
    public void toggleSelectAll() {
        // 切换全选状态
        allSelected = !allSelected;
        // Applies the new state to every group and every item, then redraws, because any row may
        // change.
        for (int groupPos = 0; groupPos < adapter.getDateGroups().size(); groupPos++) {
            CloudGalleryAdapter.DateGroup group = adapter.getDateGroups().get(groupPos);
            group.selected = allSelected;
            for (int childPos = 0; childPos < group.items.size(); childPos++) {
                CloudGalleryAdapter.PhotoItem item = group.items.get(childPos);
                item.selected = allSelected;
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectModeUi();
    }

    public void setAllSelected(boolean isAllSelected) {
        this.allSelected = isAllSelected;
    }

    public boolean hasData() {
        // A null list and an empty list both count as having no data, which blocks select mode.
        return adapter.getDateGroups() != null && !adapter.getDateGroups().isEmpty();
    }

    /**
     * Groups files into consecutive runs with the same display date, assuming they arrive sorted
     * by date. Dates shown as A, A, B give two groups. When appending, the last existing group is
     * continued, so a next page starting with B joins the B group.
     */
    public void groupFilesByDate(List<CloudGalleryAdapter.DateGroup> targetGroups, List<CloudGalleryFile> toAddList, boolean isAppend) {
        CloudGalleryAdapter.DateGroup currentGroup = null;
        if (isAppend) {
            if (!targetGroups.isEmpty()) {
                currentGroup = targetGroups.get(targetGroups.size() - 1);
            }
        } else {
            // Without append, earlier groups are cleared first, so a refresh replaces the list.
            targetGroups.clear();
        }

        for (CloudGalleryFile cloudFile : toAddList) {
            CloudGalleryAdapter.DateGroup tempGroup = new CloudGalleryAdapter.DateGroup(getFileDate(cloudFile));

            // Groups are compared by their display strings, so two dates that format the same
            // share a group.
            String tempGroupDate = tempGroup.getDisplayDate(_mActivity);
            String currentGroupDate = currentGroup != null ? currentGroup.getDisplayDate(_mActivity) : null;

            if (currentGroup == null || !tempGroupDate.equals(currentGroupDate)) {
                targetGroups.add(tempGroup);
                AppLogger.debugTag(TAG, "loadData  goup " + tempGroup.getDisplayDate(_mActivity));
                currentGroup = tempGroup;
            }
            // Each item is built with the group it falls under.
            CloudGalleryAdapter.PhotoItem photoItem = new CloudGalleryAdapter.PhotoItem(currentGroup, cloudFile);
        }
    }

    /**
     * 删除文件数据
     */
    public void removeFileById(String fileId) {
        // Finds the item by id, removes it, notifies the adapter of the single child removal and
        // then of the group removal if that group is now empty.
        List<CloudGalleryAdapter.DateGroup> groups = adapter.getDateGroups();
        int groupPos = -1, childPos = -1;

        // 查找位置
        for (int i = 0; i < groups.size(); i++) {
            CloudGalleryAdapter.DateGroup group = groups.get(i);
            for (int j = 0; j < group.items.size(); j++) {
                CloudGalleryAdapter.PhotoItem item = group.items.get(j);
                if (!fileId.equals(item.file.getFileId())) {
                    continue;
                }
                groupPos = i;
                childPos = j;
                break;
            }

            if (groupPos > 0) {
                break;
            }
        }
        if (groupPos >= 0) {
            // 移除数据
            CloudGalleryAdapter.DateGroup group = groups.get(groupPos);
            CloudGalleryAdapter.PhotoItem dataItem = group.items.remove(childPos);
            AppLogger.debugTag(TAG, "removeData groupPos  " + groupPos
                    + "  childPos " + childPos
                    + "   " + dataItem.file.getFileId());
            // The child removal is reported before the group removal so the adapter's positions
            // match the data at each step.
            adapter.notifyChildRangeRemoved(groupPos, childPos, 1);

            if (group.items.size() == 0) {
                groups.remove(group);
                adapter.notifyGroupRangeRemoved(groupPos, 1);
            }
            // 从原始数据中移除
            removeFromOriginData(dataItem);

        }
    }

    public void initViews(View contentView) {
        // Select-mode buttons start disabled; updateSelectModeUi enables download and delete once
        // something is selected.
        selectAllAction = new ImageVisibilityHelper(R.drawable.ic_nav_all_select);
        downloadAction = new ActionButtonBinder(R.drawable.ic_selmode_download,
                R.string.download, false, view -> onPermissionRetryClick(view));
        deleteAction = new ActionButtonBinder(R.drawable.ic_nav_del,
                R.string.delete, false, view -> showDeleteConfirmDialog(view));

        refreshLayout = (SmartRefreshLayout) contentView.findViewById(com.mibetro.midrive.app.R.id.smartLayout);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until a page has loaded and hasMore says there is more.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        // Pull-to-refresh and load-more go to the abstract methods that subclasses implement.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                BaseCloudGalleryFragment.this.onRefresh();
            }
        });
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@io.reactivex.annotations.NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                BaseCloudGalleryFragment.this.onLoadMore();
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(com.mibetro.midrive.app.R.id.recyclerView);
        // Item animations are turned off, so range notifications redraw rows at once.
        recyclerView.setItemAnimator(null);
        adapter = new CloudGalleryAdapter(this);
        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter groupAdapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // Rapid repeat clicks are ignored so a detail screen can't be opened twice.
                if (ClickGuard.isRapidClick()) {
                    return;
                }
                AppLogger.debugTag(TAG, " onChildClick  BaseViewHolder " + holder + " groupPosition  " + groupPosition + "  childPosition " + childPosition);

                // Guards against a click on a group that has since been removed, for example after
                // a bus-driven delete.
                if (groupPosition >= adapter.getDateGroups().size()) {
                    return;
                }
                CloudGalleryAdapter.PhotoItem clickedItem = adapter.getDateGroups().get(groupPosition).items.get(childPosition);
                if (BaseCloudGalleryFragment.this.isSelectModeShowing()) {
                    CheckBox tCheckBox = holder.get(com.mibetro.midrive.app.R.id.selector);
                    // In select mode a click flips the checkbox and the item together, then
                    // redraws only that child and refreshes the title and buttons.
                    tCheckBox.setChecked(!clickedItem.selected);
                    clickedItem.setSelected(tCheckBox.isChecked());

                    AppLogger.debugTag(TAG, "onChildClick isSelectMode " + tCheckBox.isChecked() + clickedItem.selected + " c " + clickedItem.file.getFileId());
                    adapter.notifyChildRangeChanged(groupPosition, childPosition, 1);
                    updateSelectModeUi();

                } else {
                    // A file with no type is not opened. Type 1 opens the video screen; any other
                    // type opens the photo screen.
                    if (clickedItem.file.getFileType() == null) {
                        return;
                    }
                    int fileType = clickedItem.file.getFileType().intValue();
                    if (fileType == 1) {
                        Intent videoIntent = new Intent(_mActivity, CloudGalleryVideoActivity.class);
                        videoIntent.putExtra("file_id", clickedItem.file.getFileId());
                        startActivityForResult(videoIntent, REQUEST_CODE_VIDEO);
                    } else {
                        Intent photoIntent = new Intent(_mActivity, CloudGalleryPhotoActivity.class);
                        photoIntent.putExtra("file_id", clickedItem.file.getFileId());
                        startActivityForResult(photoIntent, REQUEST_CODE_PHOTO);
                    }
                }
                lastGroupPosition = groupPosition;
                lastChildPosition = childPosition;

            }
        });

        // Three-column grid. Child view types 101 and 102 take all three columns; other children
        // fall back to the default span.
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(_mActivity, 3, adapter) {
            @Override
            public int getChildSpanSize(int groupPosition, int childPosition) {
                int viewType = adapter.getChildViewType(groupPosition, childPosition);
                // 当布局管理器为Grid布局的时候：该item占GridView的1格（正常），2格或者3格
                if (viewType == 101 || viewType == 102) {
                    return 3;
                }
                return super.getChildSpanSize(groupPosition, childPosition);
            }
        };

        // The decoration casts the layout manager and adapter, so both must be the grouped types
        // set here.
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示空状态
     */
    public void showEmptyState() {
        // Full-screen state 0 for an empty list, with load-more turned off.
        showFullScreenError(0);
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Hooks for subclasses, called before select mode starts and after it ends.
     */
    protected void onSelectModeEntering() {
    }

    protected void onSelectModeExited() {
    }

    public abstract void onLoadMore();

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Starts a refresh that reaches onRefresh through the listener set in initViews, so
        // initViews must run first.
        refreshLayout.autoRefresh(100, 500, 1f, false);
    }

    /**
     * cloudFiles must not be empty, since its last element is read first.
     */
    public void appendMoreData(List<CloudGalleryAdapter.DateGroup> originGroups, List<CloudGalleryFile> cloudFiles) {
        CloudGalleryFile lastItem = cloudFiles.get(cloudFiles.size() - 1);

        // Group and child counts are read from the adapter before and after grouping. Only the
        // difference is notified, which matches the data only if originGroups is the adapter's own
        // list.
        int lastGroupPos = adapter.getGroupCount() - 1;
        int lastGroupChildCount = adapter.getChildrenCount(lastGroupPos);

        AppLogger.debugTag(TAG, "showMoreDataView   lastGroupPos " + lastGroupPos + " lastGroupChildCount  " + lastGroupChildCount);
        groupFilesByDate(originGroups, cloudFiles, true);
        hasMore = cloudFiles.size() >= PAGE_SIZE;

        int newLastGroupPos = adapter.getGroupCount() - 1;
        int lastGroupChildNewCount = adapter.getChildrenCount(lastGroupPos);
        AppLogger.debugTag(TAG, "showMoreDataView   newLastGroupPos " + newLastGroupPos + " lastGroupChildNewCount  " + lastGroupChildNewCount);

        // New groups appeared. Any growth of the old last group is notified first, then each new
        // group is inserted. Example: the last group goes from 4 to 6 and two groups are added, so
        // 2 children are inserted, then 2 groups.
        if (newLastGroupPos > lastGroupPos) {// 新增加分组了
            if (lastGroupChildNewCount > lastGroupChildCount) {//要处理最后一组增加了的数据
                int insertLastGroupChildCount = lastGroupChildNewCount - lastGroupChildCount;
                AppLogger.debugTag(TAG, "showMoreDataView  notifyChildRangeInserted " + insertLastGroupChildCount);
                adapter.notifyChildRangeInserted(lastGroupPos, lastGroupChildCount, insertLastGroupChildCount);
            }
            for (int groupPos = lastGroupPos + 1; groupPos <= newLastGroupPos; groupPos++) {
                AppLogger.debugTag(TAG, "showMoreDataView  notifyGroupInserted   groupPos " + groupPos);
                adapter.notifyGroupInserted(groupPos);
            }
        } else { //只有一组数据
            // No new group, so only children added to the old last group are inserted.
            if (lastGroupChildNewCount > lastGroupChildCount) {
                int insertLastGroupChildCount = lastGroupChildNewCount - lastGroupChildCount;
                adapter.notifyChildRangeInserted(lastGroupPos, lastGroupChildCount, insertLastGroupChildCount);
                AppLogger.debugTag(TAG, "showMoreDataView only one group notifyChildRangeInserted ");
            }
        }
    }


    /**
     * Select mode is not entered on an empty list. Refresh and load-more are turned off while it
     * lasts.
     */
    public void enterSelectMode() {
        if (!hasData()) {
            return;
        }

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        downloadAction.setEnabled(false);
        deleteAction.setEnabled(false);
        selectAllAction.setImageRes(R.drawable.ic_nav_all_select);

        onSelectModeEntering();
        // Positive ends select mode, turning refresh back on and clearing the selection; negative
        // toggles select all.
        startSelectMode(getString(R.string.select_item), new ClickCallback() {
            @Override
            public void onPositive() {
                refreshLayout.setEnableRefresh(true);
                resetSelection();
                onSelectModeExited();
            }

            @Override
            public void onNegative() {
                toggleSelectAll();
            }
        }, selectAllAction, downloadAction, deleteAction);
        // The whole list is redrawn so every row can show its checkbox.
        adapter.notifyDataChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Month and year order is reversed in RTL layouts. Locale.ENGLISH keeps the digits
        // Western.
        String pattern = SystemUtils.isRtl() ? "MM-yyyy" : "yyyy-MM";
        dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Tied to the fragment lifecycle. Each list posted by BatchDeleter is treated as string
        // file ids and removed one by one.
        LiveDataBus.getInstance().with("cloud_gallery_success", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(List o) {
                AppLogger.debugTag(TAG, " CLOUD_GALLERY_DELETE_SUCCESS " + o);
                for (Object id : o) {
                    removeFileById((String) id);
                }
            }
        });
    }

    public abstract void onRefresh();

}
