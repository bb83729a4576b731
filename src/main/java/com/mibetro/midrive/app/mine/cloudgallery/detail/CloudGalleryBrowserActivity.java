/*
 * Abstract full-screen viewer for one cloud gallery file. A subclass binds the shared views with
 * initViews and calls loadDetail; a successful response stores fileDetail and calls updateTitle
 * and then the subclass's updateContent. Toolbar taps go through onClick to export,
 * check-original, delete, detail info or the full-screen toggle. Export and check-original share
 * startDownload and downloadUrl, and the shared downloadMode field decides how progress,
 * completion and errors are shown. An exported file is recorded through MiDrive, and its rs file
 * is then fetched with exportDownloader and linked to the stored media record. A successful delete
 * posts the removed id on LiveDataBus and closes the screen.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.DefaultFileNameGenerator;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Function;

public abstract class CloudGalleryBrowserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One of the two values downloadMode takes; the other is KEY_CHECK_ORIGIN_FILE.
     */
    public static final String VALUE_EXPORT = "export";

    /**
     * These views are null until initViews runs, and most handlers below use them without null
     * checks.
     */
    public FrameLayout topContainer;
    public LinearLayout bottomContainer;
    public TextView titleView;
    public View foregroundFrame;
    public View returnButton;
    public View moreButton;
    public TextView exportButton;
    public TextView deleteButton;
    public TextView checkOriginalView;

    /**
     * Fetches mainUrl for both export and check-original, naming files with
     * DefaultFileNameGenerator in the builder's default directory.
     */
    public DownloadTask previewDownloader;
    //导出到资料库，不会显示弹框
    public DownloadTask exportDownloader;

    /**
     * Stays null until onDetailLoaded succeeds, so delete, info and download all return early
     * before then.
     */
    public CloudGalleryFileDetail fileDetail;

    public static final String KEY_FILE_ID = "file_id";
    /**
     * Sent as a single-element list to the detail request.
     */
    @Autowired(name = KEY_FILE_ID)
    String fileId;
    /**
     * In the shown code this serves as a downloadMode value, not as an extra key.
     */
    public static final String KEY_CHECK_ORIGIN_FILE = "check_origin_file";

    //下载模式，默认导出
    public String downloadMode = VALUE_EXPORT;


    public boolean isFullScreen;
    /**
     * Created only by showDownloadDialog on the export path; check-original never creates it, so
     * every use checks for null.
     */
    public ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads fileId, since loadDetail sends that value.
        RouterUtils.inject(this);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        // A fixed English locale keeps the detail dialog's timestamps independent of the device
        // locale.
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH);
        // Both downloaders exist before any click can start a download.
        initDownloaders();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too quickly, so one double tap cannot open two dialogs or start two
        // downloads.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.export) {
            requestExportPermission();
        } else if (v.getId() == R.id.delete) {
            showDeleteConfirm();
        } else if (v.getId() == R.id.foreground_frame) {
            toggleFullScreen();
        } else if (v.getId() == R.id.page_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.page_more) {
            showDetailInfo();
        } else if (v.getId() == R.id.tv_check_original_file) {
            checkOriginalFile();
        }
    }

    /**
     * Must run after the layout is set. checkOriginalView is optional in the layout, and every
     * other id must be present.
     */
    public void initViews() {
        foregroundFrame = findViewById(R.id.foreground_frame);
        topContainer = findViewById(R.id.top_container);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        titleView = findViewById(R.id.page_title);
        // Pads the top bar by the status bar height so its controls sit below the status bar.
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        bottomContainer = findViewById(R.id.bottom_container);
        exportButton = findViewById(R.id.export);
        deleteButton = findViewById(R.id.delete);
        exportButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        checkOriginalView = findViewById(R.id.tv_check_original_file);
        // The original-file button starts hidden; a subclass decides when to show it.
        if (null != checkOriginalView) {
            checkOriginalView.setOnClickListener(this);
            checkOriginalView.setVisibility(View.GONE);
        }
    }

    public void loadDetail() {
        // The loading state is cleared in both onDetailLoaded and onDetailError.
        showLoading();
        addDisposable(MiDriveApi.getCloudGalleryFileDetails(Collections.singletonList(fileId))
                .subscribe(
                        this::onDetailLoaded
                        , this::onDetailError
                )
        );
    }

    /**
     * The null checks make this idempotent, so an extra call keeps the existing downloaders.
     */
    private void initDownloaders() {
        if (previewDownloader == null) {
            previewDownloader = new DownloadTask.DownloadManagerBuilder(this)
                    .setFileNameGenerator(new DefaultFileNameGenerator())
                    .build();
        }

        if (exportDownloader == null) {
            exportDownloader = new DownloadTask.DownloadManagerBuilder(this)
                    .setDownloadDir(new File(FileUtil.getRsdDirPath()))
                    .setFileNameGenerator(new FileNameGenerator())
                    .build();
        }
    }

    /**
     * Returns true only when videoUrl equals mainUrl and the codec is "hevc" or "H265" in any
     * case. A match on compressedUrl returns false first. Example: compressedUrl "a", mainUrl "b",
     * codec "HEVC": videoUrl "b" gives true, videoUrl "a" gives false, and if both URLs were "b"
     * the result would be false.
     */
    public static boolean shouldPlayHevcVideo(CloudGalleryFileDetail fileDetail, String videoUrl) {
        if (!TextUtils.isEmpty(fileDetail.getCompressedUrl())) {
            if (fileDetail.getCompressedUrl().equals(videoUrl)) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(fileDetail.getMainUrl())) {
            if (fileDetail.getMainUrl().equals(videoUrl)) {
                String videoCodec = fileDetail.getVideoCodec();
                if ("hevc".equalsIgnoreCase(videoCodec) || "H265".equalsIgnoreCase(videoCodec)) {
                    AppLogger.debugTag("playCloudGalleryVideo", "format " + videoCodec + " videoUrl " + videoUrl);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Subclass gate for toggleFullScreen; returning false makes foreground taps do nothing.
     */
    public abstract boolean canToggleFullScreen();

    /**
     * Flips window flags, system bar flags and the top and bottom bars together, then records the
     * new state in isFullScreen so the next call reverses it.
     */
    public void toggleFullScreen() {
        if (!canToggleFullScreen()) {
            return;
        }
        if (!isFullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the content
            // extend under the system bars.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            hideSystemUi();
            hideControls();

            isFullScreen = true;
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The exact reverse of the branch above; clearing only the two bits leaves any other
            // window flags as they were.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            showSystemUi();
            showControls();

            isFullScreen = false;
        }
    }

    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    public void showSystemUi() {
        // Shows the system bars by removing hiding flags.
        int newVis = getWindow().getDecorView().getSystemUiVisibility();
        newVis &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newVis &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // update the system UI visibility flags
        getWindow().getDecorView().setSystemUiVisibility(newVis);
    }

    public void hideSystemUi() {
        // Hides the system bars by adding hiding flags.
        int newVis = getWindow().getDecorView().getSystemUiVisibility();
        // The bits are OR-ed into the current value, so any other visibility flags already set on
        // the decor view are kept.
        newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // update the system UI visibility flags
        getWindow().getDecorView().setSystemUiVisibility(newVis);
    }

    public void requestExportPermission() {
        // exportFile is passed as the callback for WRITE_EXTERNAL_STORAGE, so export always goes
        // through this request.
        requestPermissions(this::exportFile, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void exportFile() {
        // The mode is set before startDownload because both it and the later download callbacks
        // branch on it.
        downloadMode = VALUE_EXPORT;
        startDownload();
    }

    /**
     * 查看原图
     */
    public void checkOriginalFile() {
        // This mode never calls showDownloadDialog, so progress shows as a percentage on
        // checkOriginalView rather than in a dialog.
        downloadMode = KEY_CHECK_ORIGIN_FILE;
        startDownload();
    }

    /**
     * Checks run in order: no detail or empty mainUrl returns silently; no network shows a snack;
     * mobile data with a video asks first; anything else starts at once. Example: a photo on
     * mobile data skips the dialog and goes straight to the mode branch.
     */
    private void startDownload() {
        if (fileDetail == null || TextUtils.isEmpty(fileDetail.getMainUrl())) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
            return;
        }
        // fileType 1 is treated as video here and in saveToMediaLibrary; photos download over
        // mobile data without asking.
        if (NetworkUtils.isMobileNetwork() && 1 == fileDetail.getFileType()) {
            // ask before downloading a video over mobile data
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_4g_alert));
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // downloadMode is read when the user confirms, not when the dialog was built.
                    if (downloadMode.equals(KEY_CHECK_ORIGIN_FILE)) {
                        downloadUrl(fileDetail.getMainUrl());
                    } else {
                        showDownloadDialog();
                    }
                }
            });
            messageDialog.show();
        } else if (downloadMode.equals(KEY_CHECK_ORIGIN_FILE)) {
            downloadUrl(fileDetail.getMainUrl());
        } else {
            showDownloadDialog();
        }
    }

    private void onDetailLoaded(MaiCommonResult result) throws Exception {
        hideLoading();
        // A failed lookup shows the server's error text and closes the screen, because there is
        // nothing to display.
        if (!result.isSuccess()) {
            showSnackById(result.getDisplayErrorStringRes());
            finish();
        } else {
            // The request sent one id, so the first list entry is taken as this file's detail.
            this.fileDetail = (CloudGalleryFileDetail) ((List) result.resultBodyObject).get(0);
            // The title is set before updateContent, so subclasses can rely on fileDetail being
            // non-null there.
            updateTitle();
            updateContent();
        }
    }

    /**
     * The original name wins over the stored name. If both are empty, the title is left unchanged.
     */
    private void updateTitle() {
        if (!TextUtils.isEmpty(fileDetail.getFileOrigName())) {
            titleView.setText(new FileNameGenerator().generate(fileDetail.getFileOrigName()));
        } else if (!TextUtils.isEmpty(fileDetail.getFileName())) {
            titleView.setText(new FileNameGenerator().generate(fileDetail.getFileName()));
        }
    }

    /**
     * Called once fileDetail is set; subclasses render the photo or video from it.
     */
    protected abstract void updateContent();

    private void onDetailError(Throwable error) throws Exception {
        hideLoading();
        // The snack appears only when the network is down. The screen is closed 100 ms later by
        // CloseActivityTask whatever the error was.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
        }
        handler.postDelayed(new CloseActivityTask(this), 100);
    }


    private void deleteCloudFile() {
        showLoading();
        // The list is kept so the same ids can be posted after a successful delete.
        List<String> fileIds = new ArrayList<>();
        fileIds.add(fileDetail.getFileId());
        addDisposable(MiDriveApi.deleteCloudFiles(fileIds)
                .subscribe(result -> {
                            onDeleteResult(fileIds, result);
                        },
                        this::onDeleteError));
    }

    private void onDeleteResult(List<String> fileIds, MaiCommonResult result) throws Exception {
        hideLoading();
        // On success, the deleted ids go out on "cloud_gallery_success" before finish; on failure
        // the screen stays open.
        if (result.isSuccess()) {
            showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
            LiveDataBus.getInstance().with("cloud_gallery_success",
                    List.class).postValue(fileIds);
            finish();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.delete_fail));
        }
    }

    private void onDeleteError(Throwable e) throws Exception {
        hideLoading();
        showSnack(getString(com.mibetro.midrive.base.R.string.delete_fail));
    }


    /**
     * With a MiDrive instance, videos first pass through AppUtils.filterVideoFile, then a
     * LocalMediaItem built from the emitted file is handed to onMediaItemSelected, and the rs file
     * is fetched only after that chain succeeds. Without an instance, only the rs file is fetched.
     */
    private void saveToMediaLibrary(CloudGalleryFileDetail fileDetail, File downloadedFile) {
        boolean isVideo = (1 == fileDetail.getFileType());
        MiDrive service = MiDrive.getInstance();
        if (service != null) {
            addDisposable(Observable.just(downloadedFile)
                    .flatMap(new Function<File, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(File file) throws Exception {
                            if (isVideo) {
                                // The media item is built from whatever file this observable
                                // emits.
                                return AppUtils.filterVideoFile(CloudGalleryBrowserActivity.this, file);
                            } else {
                                return Observable.just(file);
                            }
                        }
                    })
                    .map(new Function<File, Object>() {
                        @Override
                        public Object apply(File file) throws Exception {
                            LocalMediaItem localMediaItem = new LocalMediaItem();
                            localMediaItem.setName(file.getName());
                            localMediaItem.setPath(file.getPath());
                            // The media item uses 0 for video and 1 for anything else, the reverse
                            // of fileType, where 1 means video.
                            localMediaItem.setType(isVideo ? (short) 0 : (short) 1);
                            localMediaItem.setSize(file.length());
                            // The record's creation time is taken from the upload timestamp, not
                            // from when the file was captured.
                            localMediaItem.setCreateTimeStamp(fileDetail.getUploadTimestamp());
                            localMediaItem.setChannel(fileDetail.getGenDeviceChannel());
                            localMediaItem.setDeviceModule(fileDetail.getGenDeviceModule());
                            localMediaItem.setDeviceType(fileDetail.getGenDeviceType());
                            // "hevc" and "H265" mark the item as HEVC here, as in shouldPlayHevcVideo.
                            localMediaItem.setHevc("hevc".equalsIgnoreCase(fileDetail.getVideoCodec()) || "H265".equalsIgnoreCase(fileDetail.getVideoCodec()));
                            localMediaItem.setFrom((short) 0);
                            service.onMediaItemSelected(localMediaItem, true);
                            return file;
                        }
                    }).compose(RxSchedulers.ioMainTransformer())
                    .subscribe(o -> {
                        // downloadRsFile receives the original downloadedFile; its name is what
                        // later locates the stored record.
                        if (!TextUtils.isEmpty(fileDetail.getRsUrl())) {
                            downloadRsFile(downloadedFile, fileDetail.getRsUrl());
                        }
                    }, error -> AppLogger.debugTag("saveToMediaLibrary", "save to media library error " + error))
            );
            return;
        }
        // The rs file is fetched only when rsUrl is non-empty. When a media record is added, it
        // starts only after that work finishes.
        if (TextUtils.isEmpty(fileDetail.getRsUrl())) {
            return;
        }
        downloadRsFile(downloadedFile, fileDetail.getRsUrl());
    }

    /**
     * When the rs file completes, the stored media record whose name matches targetFile gets the
     * rs path as its ext file and is saved again. If no record is found, the rs file stays on disk
     * unlinked. All other callbacks are empty.
     */
    private void downloadRsFile(final File targetFile, final String downloadUrl) {
        exportDownloader.download(downloadUrl, "",
                new DownloadListener() {

                    @Override
                    public void onProgress(long total, long current) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(File file) {
                        // The record is looked up through the activity context and saved through
                        // the application context.
                        DBLocalMediaItem dbLocalMediaItem = LocalMediaManager.getInstance(CloudGalleryBrowserActivity.this).findItem(targetFile.getName());
                        if (dbLocalMediaItem == null) {
                            return;
                        }
                        dbLocalMediaItem.setExtFile(file.getAbsolutePath());
                        LocalMediaManager.getInstance(BaseApplication.getAppContext()).saveItem(dbLocalMediaItem);
                    }
                    @Override
                    public void onPause() {

                    }
                    @Override
                    public void onResume() {
                    }

                    @Override
                    public void onError() {

                    }
                },
                false
        );
    }

    private static void dismissDialog(MessageDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Cancels the preview download by mainUrl, then closes the progress dialog. downloadUrl's
     * onCancel may dismiss it too, which is why isShowing is checked here.
     */
    private void confirmDownloadCancel(View v) {
        if (!TextUtils.isEmpty(fileDetail.getMainUrl())) {
            previewDownloader.cancel(fileDetail.getMainUrl());
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Bound to the progress dialog's close button; it asks for confirmation instead of cancelling
     * at once.
     */
    private void cancelDownload(View v) {
        showCancelDownloadConfirm();
    }

    private void showCancelDownloadConfirm() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_cancel_confirm));
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v -> dismissDialog(messageDialog, v));
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> confirmDownloadCancel(v));
        messageDialog.show();
    }


    private void showDeleteConfirm() {
        if (fileDetail == null) {
            return;
        }
        MessageDialog messageDialog = new MessageDialog(this);
        // Videos and photos get different delete warnings; the right button starts the delete
        // without closing this dialog itself.
        if (1 == (fileDetail.getFileType())) {
            messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.delete_video_reminder));
        } else {
            messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.delete_photo_reminder));
        }
        messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCloudFile();
            }
        });
        messageDialog.show();
    }

    private SimpleDateFormat dateFormat;

    /**
     * Reuses a dialog that is already showing; otherwise it builds a new determinate one. The
     * close button asks before cancelling, while a back-press cancel stops the download directly.
     */
    private void showDownloadDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new ProgressDialog.ProgressBuilder()
                    .setIndeterminate(false)
                    .setCloseVisible(true)
                    .setCloseListener(v -> cancelDownload(v))
                    .build(this);
            // Outside taps are ignored so a stray touch cannot cancel an export.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!TextUtils.isEmpty(fileDetail.getMainUrl())) {
                        previewDownloader.cancel(fileDetail.getMainUrl());
                    }
                }
            });
        }
        loadingDialog.show();
        // The download starts 300 ms after the dialog is shown, and mainUrl is read only when the
        // runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                        downloadUrl(fileDetail.getMainUrl());//开始下载
            }
        }, 300);
    }

    private void showDetailInfo() {

        if (fileDetail == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        // Follows the same name priority as updateTitle; the name line is left out if both names
        // are empty.
        String fileName = "";
        if (!TextUtils.isEmpty(fileDetail.getFileOrigName())) {
            fileName = new FileNameGenerator().generate(fileDetail.getFileOrigName());

        } else if (!TextUtils.isEmpty(fileDetail.getFileName())) {
            fileName = new FileNameGenerator().generate(fileDetail.getFileName());
        }

        if (!TextUtils.isEmpty(fileName)) {
            final String appendFileName = getString(com.mibetro.midrive.app.R.string.media_file_name,
                    fileName);
            builder.append(appendFileName);
        }

        // The capture start time wins over the create time, and only one of them is shown.
        if (fileDetail.getFileStartTs() != null) {
            builder.append("\n");
            builder.append(getString(com.mibetro.midrive.app.R.string.media_file_data_time,
                    dateFormat.format(new Date(fileDetail.getFileStartTs()))));
        } else if (fileDetail.getCreateTimestamp() != null) {
            builder.append("\n");
            builder.append(getString(com.mibetro.midrive.app.R.string.media_file_data_time,
                    dateFormat.format(new Date(fileDetail.getCreateTimestamp()))));
        }
        if (fileDetail.getUploadTimestamp() != null) {
            builder.append("\n");
            builder.append(getString(com.mibetro.midrive.app.R.string.media_file_data_upload_time,
                    dateFormat.format(new Date(fileDetail.getUploadTimestamp()))));
        }
        // The size is formatted with a "B" suffix and 1 as the last argument to
        // formatSizeWithSuffix.
        if (fileDetail.getMainSize() != null) {
            builder.append("\n");
            builder.append(getString(com.mibetro.midrive.app.R.string.media_file_size,
                    FileUtil.formatSizeWithSuffix(fileDetail.getMainSize(), "B", 1)));
        }
        // The resolution needs both values and is passed as width first, then height.
        if (fileDetail.getMainHeight() != null && fileDetail.getMainWidth() != null) {
            builder.append("\n");
            builder.append(getString(com.mibetro.midrive.app.R.string.media_file_resolution,
                    fileDetail.getMainWidth().toString(),
                    fileDetail.getMainHeight().toString()
            ));
        }
        // Duration is shown only for videos with both timestamps. Example: a diff of 125400 ms
        // gives 125400 / 60000 = 2 minutes and a remainder of 5400 ms, which rounds to 5 s, so
        // "02:05".
        if (fileDetail.getFileStartTs() != null && fileDetail.getFileEndTs() != null) {
            if (fileDetail.getFileType() == 1) {
                final long diff = fileDetail.getFileEndTs() - fileDetail.getFileStartTs();
                builder.append("\n");
                builder.append(getString(com.mibetro.midrive.app.R.string.media_file_duration,
                        String.format(Locale.ENGLISH, "%02d:%02d",
                                diff / 60000L, Math.round((diff % 60000L) / 1000F))));
            }
        }

        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setDialogTitle(getString(com.mibetro.midrive.app.R.string.media_file_detail));
        messageDialog.setMessage(builder.toString(), Gravity.START, 5);
        messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        messageDialog.show();
    }

    /**
     * In export mode this resets the dialog to 0 and a "downloading" message; in check-original
     * mode it leaves the dialog alone.
     */
    private void downloadUrl(String mainUrl) {
        if (null != loadingDialog) {
            if (!downloadMode.equals(KEY_CHECK_ORIGIN_FILE)) {
                loadingDialog.setProgress(0);
                loadingDialog.setMessage(getString(com.mibetro.midrive.base.R.string.downloading));
            }
        }
        previewDownloader.download(mainUrl, "",
                new DownloadListener() {

                    @Override
                    public void onProgress(long total, long current) {
                        // Zero or unknown sizes are skipped, which also avoids dividing by zero.
                        // Example: current 512 and total 2048 give 25.0, so progress is 25.
                        if (total > 0 && current > 0) {
                            float f = current * 100.0f  / total;
                            // Capped at 100 in case current exceeds total.
                            final int progress = (int) Math.min(100.000f, f);
                            if (null != loadingDialog && loadingDialog.isShowing()&&!downloadMode.equals(KEY_CHECK_ORIGIN_FILE)) {
                                loadingDialog.setProgress(progress);
                                loadingDialog.setMessage(getString(com.mibetro.midrive.base.R.string.file_download_progress,
                                        String.valueOf(progress)));
                            }

                            // In check-original mode the percentage goes on the button, e.g.
                            // "25%", instead of in the dialog.
                            if (downloadMode.equals(KEY_CHECK_ORIGIN_FILE)) {
                                if (null != checkOriginalView) {
                                    checkOriginalView.setText(String.format(Locale.US, "%d%%", progress));
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(File file) {
                        // Export records the file in the media library. Check-original hides its
                        // button and posts the local path on
                        // "cloud_gallery_picture_download_success" for listeners to display.
                        if (downloadMode.equals(VALUE_EXPORT)) {
                            saveToMediaLibrary(fileDetail, file);

                        } else {
                            if (null != checkOriginalView) {
                                checkOriginalView.setText(getString(com.mibetro.midrive.app.R.string.app_cloud_photo_download_success));
                                checkOriginalView.setVisibility(View.GONE);
                            }
                            LiveDataBus.getInstance().with("cloud_gallery_picture_download_success", String.class)
                                    .postValue(file.getAbsolutePath());
                        }
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            // Only export shows a success state, which closes after 200 ms.
                            // isShowing is checked again inside the runnable because the user may
                            // have closed the dialog in the meantime.
                            if (downloadMode.equals(VALUE_EXPORT)) {
                                loadingDialog.showStatus(com.mibetro.midrive.base.R.drawable.base_ic_success, getString(com.mibetro.midrive.app.R.string.download_success));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }, 200);
                            }
                        }
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onResume() {

                    }

                    @Override
                    public void onError() {
                        // The failure state stays on screen for 200 ms before the dialog closes,
                        // using the same recheck as on success.
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.showStatus(com.mibetro.midrive.base.R.drawable.base_ic_error, getString(com.mibetro.midrive.base.R.string.download_fail));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }, 200);
                        }
                        // Check-original has no dialog, so it shows a toast instead and restores
                        // the button's original label so the user can try again.
                        if (downloadMode.equals(KEY_CHECK_ORIGIN_FILE)) {
                            ToastManager.getInstance().showToast(CloudGalleryBrowserActivity.this,
                                    getString(com.mibetro.midrive.base.R.string.download_fail));
                            if (null != checkOriginalView) {
                                checkOriginalView.setText(getString(com.mibetro.midrive.app.R.string.cloud_gallery_view_original_picture));
                            }
                        }
                    }
                },
                true
        );
    }
}
