/*
 * Drives a feedback screen: it gathers the user's bound devices, lets the user attach pictures and
 * one video from the camera or the system picker, and submits the feedback. onCreate must run
 * first, since it loads the plugin map, starts the device lookup and creates the two grid adapters
 * that capture and pick results refresh. Attachments live in the shared UploadObject, which the
 * adapters draw from and uploadFeedback uploads. Submission fetches upload URLs, PUTs each
 * matching file in turn, then posts the form with the selected device's details.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.model.UploadObject;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import callback.ResponseCallback2;

import app.account.request.AllUserInfoService;
import app.account.request.DeviceListRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Implements DefaultLifecycleObserver so its onCreate runs when the owning lifecycle is created;
 * only onCreate is overridden, and the other lifecycle callbacks keep the interface's empty
 * defaults.
 */
public class FeedBackPresenter implements DefaultLifecycleObserver {
    private static final String TAG = "FeedBackPresenter";
    /**
     * Request codes handed to startActivityForResult by launchCamera and matched in
     * onActivityResult; a result with any other code, or with a result code other than RESULT_OK,
     * is ignored there.
     */
    final private static int REQUEST_IMAGE_CAPTURE = 0;
    final private static int REQUEST_VIDEO_CAPTURE = 888;

    /**
     * Media kinds passed through showMediaSourceDialog, launchCamera and launchGalleryPicker; the
     * gallery picker compares its argument with the literal 2, so TYPE_IMAGE_ACTION has to stay 2
     * for picture picking to ask for images.
     */
    private  final static int TYPE_VIDEO_ACTION=1,TYPE_IMAGE_ACTION=2;
    /**
     * Registered in the constructor; AndroidX requires registerForActivityResult to be called
     * before the activity is started, so the presenter has to be built while the activity is being
     * created.
     */
    ActivityResultLauncher<PickVisualMediaRequest> activityResultLauncher;

    /**
     * File types as carried by UploadUrlModel and UploadObject.FileBean: 1 device log, 2 app log,
     * 3 video; pictures use the literal 4 throughout this class.
     */
    final private static int TYPE_DEVICE_LOG = 1;
    final private static int TYPE_APP_LOG = 2;
    final private static int TYPE_VIDEO = 3;

    final private FeedBackActivity activity;
    /**
     * Null until onCreate fills it from the MiDrive instance; plugin lookups in
     * createUploadRequest, exportDeviceLog, checkElectronicDogDevices and supportsElectronicDog
     * all read it.
     */
    private Map<String, IPlatformPlugin> pluginMap;
    /**
     * Formats a found device log's last-modified time in exportDeviceLog.
     */
    final private SimpleDateFormat dateFormat;
    /**
     * Taken from DataManager in the constructor; when that gives null, loadCurrentUser fills it
     * later from the account service callback.
     */
    private DBAccountUser user;
    /**
     * Position last chosen in the type picker, starting at 0; it also preselects that option
     * whenever the picker is shown again.
     */
    private Integer type=0;
    private com.mibetro.midrive.app.view.DeviceSelectDialog devicePickerDialog;
    private SelectDialog typeDialog;
    /**
     * Device whose id and plugin details createUploadRequest sends; set by the picker dialog or by
     * selectElectronicDogDevice, and null sends the feedback without device fields.
     */
    private PlatformDevice selectedDevice;
    /**
     * Created when an upload chain is subscribed, then dismissed and set to null on the form reply
     * or on the first error.
     */
    private ProgressDialog progressDialog;

    /**
     * Counter passed with the file type to UploadObject.getFileBean for each upload URL, advanced
     * by one after each URL is handled in uploadFeedback.
     */
    private int uploadIndex = 0;

    /**
     * Manager fed by the two pipelines below; getBoundDevices and checkElectronicDogDevices read
     * its devices, and DeviceDataCallback refills the pipelines and reloads it.
     */
    private final DeviceListManager deviceService;
    private final DeviceListPipeLine cardDeviceList;
    private final DeviceListPipeLine offlineDeviceList;

    /**
     * Shared attachment store: capture and pick results append to it, both adapters draw their
     * cells from it, and uploadFeedback records the CDN code and file names on it before sending
     * the form.
     */
    final private UploadObject uploadObject;

    /**
     * Set by launchCamera before the camera starts so onActivityResult can use the file written
     * through EXTRA_OUTPUT; the picture branch clears it once it has been used.
     */
    private File capturedFile;// 相机直接拍摄的视频或图片

    // 当前选择的是视频还是图片
    boolean isVideoPick;

    /**
     * Both adapters are created in initRecyclerViews during onCreate, and the capture and pick
     * handlers call notifyDataSetChanged on them.
     */
    private ImageAdapter imageAdapter;
    private VideoAdapter videoAdapter;

    /**
     * Builds both device pipelines with 30 and hands them to DeviceListManager. The pick launcher
     * delivers each picked URI, or null when the user cancels, to onFilePicked together with the
     * same UploadObject.
     */
    public FeedBackPresenter(FeedBackActivity activity, SimpleDateFormat dateFormat, UploadObject uploadObject) {
        this.activity = activity;
        this.user = DataManager.getInstance(activity).getAccountUser();
        this.dateFormat = dateFormat;
        this.uploadObject = uploadObject;

        this.cardDeviceList = new DeviceListPipeLine(30);
        this.offlineDeviceList = new DeviceListPipeLine(30);
        deviceService = new DeviceListManager(activity, true, cardDeviceList, offlineDeviceList);

        activityResultLauncher=activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri->onFilePicked(uploadObject,uri));
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Static accessors that give DeviceDataCallback, a separate class in this package, reach into
     * the presenter's private state.
     */
    static DeviceListManager getDeviceService(FeedBackPresenter presenter) {
        return presenter.deviceService;
    }

    static DeviceListPipeLine getCardDeviceList(FeedBackPresenter presenter) {
        return presenter.cardDeviceList;
    }

    static DeviceListPipeLine getOfflineDeviceList(FeedBackPresenter presenter) {
        return presenter.offlineDeviceList;
    }

    static void checkElectronicDogDevices(FeedBackPresenter presenter) {
        presenter.checkElectronicDogDevices();
    }

    public Map<String, IPlatformPlugin> getPluginMap() {
        return pluginMap;
    }
    public int getType() {
        return type;
    }

    /**
     * Turns a file type into the label used in progress messages: 1 and 2 give the log-file label,
     * 3 the video label, 4 the picture label, and any other type gives null.
     */
    public String getFileTypeName(UploadUrlModel uploadUrlModel) {
        String tip = null;
        switch (uploadUrlModel.getFileType()) {
            case TYPE_DEVICE_LOG:
            case TYPE_APP_LOG:
                tip = activity.getString(R.string.feedback_logfile);
                break;
            case 3:
                tip = activity.getString(R.string.my_video);
                break;
            case 4:
                tip = activity.getString(R.string.my_picture);
                break;
        }
        return tip;
    }

    public DBAccountUser getUser() {
        return user;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        pluginMap = MiDrive.getInstanceFrom(activity).getPlatformPlugins();
        initDevicePicker();
        loadCurrentUser();
        initRecyclerViews();
    }

    /**
     * Handles camera results only, because launchCamera uses startActivityForResult; the activity
     * has to forward its own results here. Gallery picks arrive through onFilePicked instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {//camera image capture success
            String fileAbsolutePath;
            // With EXTRA_OUTPUT the camera writes into capturedFile; when that file is missing,
            // the path is resolved from the returned intent's data instead.
            if (capturedFile != null && capturedFile.exists()) {
                ImageUtils.fixRotation(capturedFile.getAbsolutePath());
                fileAbsolutePath = capturedFile.getAbsolutePath();
                // Cleared so that a later result without a new camera file falls back to the
                // intent data rather than reusing this one.
                capturedFile = null;
            } else {
                fileAbsolutePath = FileUtil.getPathFromUri(data.getData());
            }
            File file = new File(fileAbsolutePath);
            // Size in MB is bytes / 1024 / 1024: a 25,165,824-byte photo gives 24.0, which is over
            // 20, so a toast is shown and nothing is added.
            float fileSizeMB = file.length() / 1024f / 1024f;
            if (fileSizeMB > 20) {
                activity.showToast(activity.getString(R.string.feedback_image_size_more_than_20));
                return;
            }
            String filePath = file.getAbsolutePath();

            String contentType = SystemUtils.getMimeType(new File(fileAbsolutePath), "image/*");
            // Type 4 marks a picture; appendFileList's result is named alreadyExist, and the grid
            // is refreshed only when it is false.
            UploadObject.FileBean imgFileBean = new UploadObject.FileBean(file.getName(), 4)
                    .setContentType(contentType)
                    .setFilePath(filePath);

            boolean alreadyExist = uploadObject.appendFileList(imgFileBean);
            AppLogger.debugTag(TAG, "===> added img " + alreadyExist);
            if (!alreadyExist) {
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {//camera video capture success
            // A camera file is used directly. Otherwise the returned URI is copied into app
            // storage by parseVideoUri. The adapter is notified right away, and again by
            // onVideoSizeChecked once the copy finishes. A refused or failed copy ends the
            // loading as a finished one does.
            if (capturedFile != null && capturedFile.exists()) {
                // No size check here; launchCamera asked the camera for a 500 MiB cap through
                // EXTRA_SIZE_LIMIT. The bean points straight at the camera file.
                String contentType = SystemUtils.getMimeType(capturedFile, "video/mp4");
                UploadObject.FileBean videoFileBean = new UploadObject.FileBean(capturedFile.getName(), 3)
                        .setContentType(contentType)
                        .setFilePath(capturedFile.getAbsolutePath());
                uploadObject.appendFileList(videoFileBean);
            } else {
                Uri videoUri = data.getData();
                activity.addDisposable(parseVideoUri(videoUri)
                        .subscribe(
                                b1 -> onVideoSizeChecked(b1),
                                e -> activity.hideLoading(),
                                activity::hideLoading)
                );
                AppLogger.debugTag(TAG + "888", "onActivityResult: " + videoUri.getPath());
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only 2 (TYPE_IMAGE_ACTION) asks the system picker for images; any other value,
     * TYPE_VIDEO_ACTION included, asks for videos. onFilePicked then reads isVideoPick, not this
     * argument, to decide which checks apply.
     */
    public void launchGalleryPicker(int type) {
        activityResultLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(type==2? ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE : ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
    }
    /**
     * Starts the system camera for a photo when type is TYPE_IMAGE_ACTION and for a video
     * otherwise, writing into a new file named from the current time in milliseconds with a .png
     * or .mp4 ending.
     */
    private void launchCamera(int type) {
        Intent intent;
        if (type == TYPE_IMAGE_ACTION) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Video extras: quality 1 is high quality, the size cap is 500 * 1024 * 1024 =
            // 524,288,000 bytes, and recording stops after 30 seconds.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // Set video quality
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 500 * 1024 * 1024L); // Set size limit
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30); // Set duration limit (30 seconds)

        }

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 外部存储目录不可用时，使用应用的文件根目录
        if (mediaStorageDir == null || !mediaStorageDir.exists()) {
            mediaStorageDir = new File(FileUtil.getFilesRootPath());
        }

        String filePath = type == TYPE_IMAGE_ACTION ? System.currentTimeMillis() + "_70mai.png" : System.currentTimeMillis() + "_70mai.mp4";
        capturedFile = new File(mediaStorageDir, filePath);

        // The camera app writes through a FileProvider content URI; getUriForFile throws
        // IllegalArgumentException when the file lies outside the paths configured for that
        // authority.
        Uri uri = getFileUri(capturedFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The request code tells onActivityResult which branch to take; when no app can handle the
        // intent, only a snackbar is shown.
        try {
            activity.startActivityForResult(intent, type == TYPE_IMAGE_ACTION ? REQUEST_IMAGE_CAPTURE : REQUEST_VIDEO_CAPTURE);
        } catch (ActivityNotFoundException e) {
            activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.cant_open));
        }
    }

    /**
     * Sends the feedback form itself. Device id, channel, module and version all stay null when no
     * device is selected; for a device whose plugin key is absent from pluginMap, only the id is
     * sent.
     */
    public Observable<MaiCommonResult<String>> createUploadRequest(UploadObject uploadObject) {
        String deviceId = null;
        Long channel = null;
        Integer module = null;
        String version = null;
        if (selectedDevice != null) {
            deviceId = selectedDevice.getDeviceId();
            IPlatformPlugin plugin = pluginMap.get(selectedDevice.getPlugin());
            if (plugin != null) {
                channel = plugin.getDeviceChannel(selectedDevice);

                module = plugin.getDeviceModule(selectedDevice);

                version = plugin.getDeviceVersion(selectedDevice);
            }
        }

        return MiDriveApi.submitDeviceFeedback(uploadObject, deviceId, channel, module, version);
    }

    /**
     * Defers uploadFile until subscription; inside uploadFeedback this inner Observable is created
     * and subscribed on the io scheduler.
     */
    public Observable<Pair<Boolean, UploadUrlModel>> uploadFileObservable(UploadUrlModel uploadUrlModel, UploadObject.FileBean fileBean) {
        return Observable.create(emitter -> uploadFile(fileBean, uploadUrlModel, emitter)
        );
    }

    /**
     * Submits feedback as one cold Observable; nothing runs until it is subscribed. Without
     * needUpload only the form is sent. Otherwise upload URLs are fetched, each matching file is
     * PUT one after another, any failed PUT errors the whole chain, and the form goes out only
     * after every upload. Both branches map the form reply into the same SubmitResult.
     */
    public Observable<FeedBackActivity.SubmitResult> uploadFeedback(UploadObject uploadObject) {
        // Shared by the whole chain: the progress step sets its video and picture flags, and the
        // final map sets feedbackNo on this same instance.
        final FeedBackActivity.SubmitResult result = new FeedBackActivity.SubmitResult();
        return (uploadObject.needUpload() ?
                MiDriveApi.getUploadUrls(uploadObject)
                        .flatMap(new Function<MaiCommonResult<List<UploadUrlModel>>, ObservableSource<UploadUrlModel>>() {
                            @Override
                            public ObservableSource<UploadUrlModel> apply(@NonNull MaiCommonResult<List<UploadUrlModel>> listMaiCommonResult) throws Exception {
                                // A failed reply or a null list becomes a SubmitException with
                                // code -1; an empty list is not an error, and the chain goes
                                // straight on to the form submission.
                                if (listMaiCommonResult.isSuccess()) {
                                    List<UploadUrlModel> uploadUrlModels = listMaiCommonResult.resultBodyObject;
                                    if (uploadUrlModels != null) {
                                        return Observable.fromIterable(uploadUrlModels);
                                    }
                                }
                                return Observable.error(new FeedBackActivity.SubmitException(-1, "get uploadModel list failure"));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                AppLogger.debugTag(TAG + "888", "accept: doOnSubscribe");
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                        })
                        .observeOn(Schedulers.io())
                        .concatMap(new Function<UploadUrlModel, ObservableSource<Pair<Boolean, UploadUrlModel>>>() {
                            @Override
                            public ObservableSource<Pair<Boolean, UploadUrlModel>> apply(@NonNull UploadUrlModel uploadUrlModel) throws Exception {

                                // 确定了上传的cdn
                                uploadObject.setAttachmentCdnConfigCode(uploadUrlModel.getCdnCode());
                                // The CDN code is overwritten for each model just above, so the
                                // form carries the last model's code. The returned file name is
                                // recorded by type: one name each for device log, app log and
                                // video, and an appended entry for pictures.
                                String fileName = uploadUrlModel.getFileName();

                                int fileType = uploadUrlModel.getFileType();
                                // The bean is looked up with the current uploadIndex before it
                                // advances; for two picture URLs with the index starting at 0, the
                                // lookups are (4, 0) and then (4, 1).
                                UploadObject.FileBean fileBean = uploadObject.getFileBean(fileType, uploadIndex);
                                switch (fileType) {
                                    case 1:
                                        uploadObject.setAttachmentCdnDeviceLogName(fileName);
                                        break;
                                    case 2:
                                        uploadObject.setAttachmentCdnAppLogName(fileName);
                                        break;
                                    case 3:
                                        uploadObject.setAttachmentCdnVideoName(fileName);
                                        break;
                                    case 4:
                                        // The picture name list is read, extended with this name
                                        // and set back on the UploadObject.
                                        List<String> attachmentCdnPictureNames = uploadObject.getAttachmentCdnPictureNames();
                                        attachmentCdnPictureNames.add(fileName);
                                        uploadObject.setAttachmentCdnPictureNames(attachmentCdnPictureNames);
                                        break;
                                }
                                AppLogger.debugTag(TAG, "===> 开始上传。。。" + uploadIndex);
                                AppLogger.debugTag(TAG, "===> fileBean " + new Gson().toJson(fileBean));
                                uploadIndex = uploadIndex + 1;
                                // A missing bean errors the chain with code -1 instead of
                                // uploading, after the index has already been advanced.
                                if (fileBean != null) {
                                    return uploadFileObservable(uploadUrlModel, fileBean);
                                }
                                return Observable.error(new FeedBackActivity.SubmitException(-1, "find file failure"));
                            }
                        })
                        .delay(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new io.reactivex.functions.Consumer<Pair<Boolean, UploadUrlModel>>() {
                            @Override
                            public void accept(Pair<Boolean, UploadUrlModel> booleanUploadUrlModelPair) throws Exception {
                                // Runs on the main thread because it updates progressDialog. The
                                // video and picture flags are set before success is checked, but a
                                // failed result turns into an error in the next step, so a
                                // submission that completes only carries flags for files that went
                                // through.
                                String tip = getFileTypeName(booleanUploadUrlModelPair.second);
                                if (booleanUploadUrlModelPair.second.fileType == TYPE_VIDEO) {
                                    result.videoUploaded = true;
                                } else if (booleanUploadUrlModelPair.second.fileType == 4) {
                                    result.imageUploaded = true;
                                }
                                if (booleanUploadUrlModelPair.first) {
                                    AppLogger.debugTag(TAG + "888", "accept: " + booleanUploadUrlModelPair.second + "上传成功");
                                    // Both string resources are format patterns that take the file
                                    // label as their argument, under the device's default locale.
                                    progressDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.feedback_upload_progress_success_tips), tip));
                                } else {
                                    AppLogger.debugTag(TAG + "888", "accept: " + tip + "上传失败");
                                    progressDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.feedback_upload_progress_failture_tips), tip));
                                }
                            }
                        })
                        .concatMap(new Function<Pair<Boolean, UploadUrlModel>, ObservableSource<Pair<Boolean, UploadUrlModel>>>() {
                            @Override
                            public ObservableSource<Pair<Boolean, UploadUrlModel>> apply(@NonNull Pair<Boolean, UploadUrlModel> booleanUploadUrlModelPair) throws Exception {
                                if (booleanUploadUrlModelPair.first) {
                                    return Observable.just(booleanUploadUrlModelPair);
                                }
                                // 上传任意文件失败，整个流程失败
                                return Observable.error(new FeedBackActivity.SubmitException(-1, getFileTypeName(booleanUploadUrlModelPair.second) + "上传失败"));
                            }
                        })
                        .toList().flatMapObservable(new Function<List<Pair<Boolean, UploadUrlModel>>, ObservableSource<List<Pair<Boolean, UploadUrlModel>>>>() {
                    @Override
                    public ObservableSource<List<Pair<Boolean, UploadUrlModel>>> apply(@NonNull List<Pair<Boolean, UploadUrlModel>> list) throws Exception {
                        return Observable.just(list);
                    }
                }).doOnNext(new io.reactivex.functions.Consumer<List<Pair<Boolean, UploadUrlModel>>>() {
                    @Override
                    public void accept(List<Pair<Boolean, UploadUrlModel>> booleanUploadUrlModels) throws Exception {


                    }
                }).observeOn(Schedulers.io())
                        .flatMap(new Function<List<Pair<Boolean, UploadUrlModel>>, ObservableSource<MaiCommonResult<String>>>() {
                            @Override
                            public ObservableSource<MaiCommonResult<String>> apply(@NonNull List<Pair<Boolean, UploadUrlModel>> list) throws Exception {
                                // 开始提交反馈数据
                                return createUploadRequest(uploadObject);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new io.reactivex.functions.Consumer<MaiCommonResult<String>>() {
                            @Override
                            public void accept(MaiCommonResult<String> stringMaiCommonResult) throws Exception {
                                // Dismisses on the form reply; if any step fails instead, the
                                // doOnError below dismisses it.
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        })
                        .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        })
                :
                createUploadRequest(uploadObject)
                        .compose(RxSchedulers.ioMainTransformer())
                        .doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                        })
                        .doOnNext(new io.reactivex.functions.Consumer<MaiCommonResult<String>>() {
                            @Override
                            public void accept(MaiCommonResult<String> stringMaiCommonResult) throws Exception {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        })
                        .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        })
        ).map(new Function<MaiCommonResult<String>, FeedBackActivity.SubmitResult>() {
            @Override
            public FeedBackActivity.SubmitResult apply(@NonNull MaiCommonResult<String> stringMaiCommonResult) throws Exception {
                result.feedbackNo = stringMaiCommonResult.resultBodyObject;
                return result;
            }
        });
    }

    /**
     * Produces app.zip in the files root from logPath. An empty or null path errors with code -1
     * before any file work. An archive already there is returned without zipping again; uploadFile
     * deletes an app-log file after a successful PUT. Any exception becomes a SubmitException with
     * code -2 carrying the exception's message.
     */
    public Observable<File> zipAppLog(@NonNull String logPath) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<File> emitter) throws Exception {
                if (TextUtils.isEmpty(logPath)) {
                    emitter.onError(new FeedBackActivity.SubmitException(-1, "file path is null"));
                    return;
                }

                List<File> logFiles = new ArrayList<>();
                List<File> fileList = new ArrayList<>();
                try {
                    File logFile;
                    String zipFilePath = FileUtil.getFilesRootPath()
                            + File.separator + "app.zip";
                    logFile = new File(zipFilePath);
                    if (!logFile.exists()) {
                        FileUtil.zipFile(logPath, zipFilePath);
                    }
                    // zipFile's outcome is judged only by whether the archive exists afterwards; a
                    // missing archive is reported with code -1.
                    if (logFile.exists()) {
                        emitter.onNext(logFile);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new FeedBackActivity.SubmitException(-1, "app zip log file is null"));
                    }
                } catch (Exception e) {
                    emitter.onError(new FeedBackActivity.SubmitException(-2, e.getMessage()));
                    e.printStackTrace();
                }
            }
        })
                .compose(RxSchedulers.ioMainTransformer());
    }

    /**
     * Selects a device without showing the picker: the first bound device, newest bind time first,
     * that passes the filter. In EDOG_TROUBLE mode only devices whose plugin supports electronic
     * dog data pass; otherwise the newest device is taken. When none passes, nothing is emitted,
     * so neither selectedDevice nor the consumer changes, and errors go to the empty consumer.
     */
    public void selectElectronicDogDevice(Consumer<PlatformDevice> consumer) {
        if (getBoundDevices().isEmpty()) {
            return;
        }
        activity.addDisposable(Observable.fromIterable(getBoundDevices())
                .filter(new Predicate<PlatformDevice>() {
                    @Override
                    public boolean test(PlatformDevice device) throws Exception {
                        if (activity.getFeedbackType() == FeedbackType.EDOG_TROUBLE) {
                            IPlatformPlugin plugin = getPluginMap().get(device.getPlugin());
                            return plugin != null && plugin.supportElectronicDogData();
                        }
                        return true;
                    }
                })
                .take(1)
                .flatMap(new Function<PlatformDevice, ObservableSource<PlatformDevice>>() {
                    @Override
                    public ObservableSource<PlatformDevice> apply(@NonNull PlatformDevice platformDevice) throws Exception {
                        return Observable.just(platformDevice);
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(device -> notifyDeviceChosen(consumer, device), Functions.emptyConsumer())
        );
    }

    /**
     * Finds a device's log under logFilePath on the io scheduler and delivers it on the main
     * thread paired with its last-modified time formatted by dateFormat. An unknown plugin calls
     * onError at once, without background work. onStart runs just before onSuccess and only when a
     * file was found; a missing log ends in onError through emitError.
     */
    public void exportDeviceLog(PlatformDevice device, String logFilePath, @NonNull ExportCallback exportCallback) {
        IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
        if (plugin == null) {
            exportCallback.onError("无法识别该设备");
            return;
        }
        activity.addDisposable(Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                        File deviceLogFile = findLogFile(device.getDeviceId(), plugin.getPluginName(), logFilePath);
                        if (deviceLogFile == null) {
                            emitter.onError(new FeedBackActivity.SubmitException(-1, "device log is not exist"));
                        } else {
                            emitter.onNext(deviceLogFile);
                            emitter.onComplete();
                        }

                    }
                })
                .flatMap(new Function<File, ObservableSource<Pair<String, File>>>() {
                    @Override
                    public ObservableSource<Pair<String, File>> apply(@io.reactivex.annotations.NonNull File file) throws Exception {
                                    return Observable.just(Pair.create(dateFormat.format(new Date(file.lastModified())), file));
                    }
                })
                        .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Pair<String, File>>() {
                    @Override
                    public void accept(Pair<String, File> fileFileBeans) throws Exception {
                        exportCallback.onStart();
                    }
                })
                        .subscribe(exportCallback::onSuccess, e -> emitError(exportCallback, e))
        );
    }


    /**
     * Shows the bound devices with the current selection marked; with none bound only a toast
     * appears. The dialog and its listener are created once, so the listener from the first call
     * keeps receiving picks, and every pick also becomes selectedDevice.
     */
    public void showDevicePicker(Consumer<PlatformDevice> listener) {
        if (getBoundDevices().isEmpty()) {
            this.activity.showToast(this.activity.getString(R.string.feedback_have_not_bind_devices));
            return;
        }
        if (devicePickerDialog == null) {
            devicePickerDialog = new com.mibetro.midrive.app.view.DeviceSelectDialog(this.activity);
            devicePickerDialog.setSelectListener(new Consumer<PlatformDevice>() {
                @Override
                public void accept(PlatformDevice device) {
                    selectedDevice = device;
                    listener.accept(device);
                }
            });
        }
        devicePickerDialog.setDevices(getBoundDevices(), selectedDevice);
        devicePickerDialog.show();
    }

    /**
     * Shows the feedback type options with the stored position preselected. The dialog and
     * listener are built on the first call only, so later calls reuse the first listener; each
     * confirmed choice is stored in type before the listener runs.
     */
    public void showTypePicker(List<String> options, @NonNull Consumer<Integer> listener) {
        if (typeDialog == null) {
            typeDialog = new SelectDialog(activity);
            typeDialog.setTitle(activity.getString(R.string.feedback_type));
            typeDialog.setConfirmMode(true);
            typeDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    type = position;
                    listener.accept(position);

                }
            });
        }
        typeDialog.setOptionsWithSelected(options, type);
        typeDialog.show();
    }

    /**
     * Returns the manager's devices newest bind time first: bind times 100 and 200 come out as
     * 200, then 100. Collections.sort reorders the very list getDevices returned. In EDOG_TROUBLE
     * mode a new list holding only devices whose plugin supports electronic dog data is returned.
     * A null from the manager passes through unchanged.
     */
    public List<PlatformDevice> getBoundDevices() {
        List<PlatformDevice> devices = deviceService.getDevices();
        if (devices != null && !devices.isEmpty()) {
            Collections.sort(devices, (a, b) -> compareByBindTime(a, b));
        }
        if (activity.getFeedbackType() == FeedbackType.EDOG_TROUBLE && devices != null && !devices.isEmpty()) {
            devices = devices.stream().filter(this::supportsElectronicDog).collect(Collectors.toList());
        }
        return devices;
    }

    /**
     * Starts the device lookup; the Boolean that AppUtils.reportAllOfflinePlugins hands back
     * decides in onDeviceSelectionResult between the account device request and collecting devices
     * locally.
     */
    private void initDevicePicker() {
        AppUtils.reportAllOfflinePlugins(activity, this::onDeviceSelectionResult);
    }

    /**
     * Both grids use four columns; the findViewById casts need the activity's content view, with
     * both RecyclerViews, to be set before onCreate reaches this.
     */
    private void initRecyclerViews() {
        RecyclerView imgRecyclerView = (RecyclerView) activity.findViewById(R.id.imgRecycleView);
        GridLayoutManager imagelayoutManager = new GridLayoutManager(activity, 4);
        imgRecyclerView.setLayoutManager(imagelayoutManager);
        imageAdapter = new ImageAdapter();
        imgRecyclerView.setAdapter(imageAdapter);

        RecyclerView videoRecyclerView = (RecyclerView) activity.findViewById(R.id.videoRecycleView);
        GridLayoutManager videlayoutManager = new GridLayoutManager(activity, 4);
        videoRecyclerView.setLayoutManager(videlayoutManager);
        videoAdapter = new VideoAdapter();
        videoRecyclerView.setAdapter(videoAdapter);
    }

    /**
     * Runs only when the constructor found no user. The Observable itself emits nothing; the
     * account service's onResponse writes user directly, and errors are only logged, so getUser
     * stays null after a failure.
     */
    private void loadCurrentUser() {
        if (user != null) return;
        activity.addDisposable(Observable.create(new ObservableOnSubscribe<DBAccountUser>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DBAccountUser> emitter) throws Exception {
                AllUserInfoService allUserInfoService = new AllUserInfoService(activity, new ResponseCallback2<AllUserInfo>() {
                    @Override
                    public void onError(int errorCode, String t) {
                        AppLogger.errorTag(getTag(), t);
                    }

                    @Override
                    public void onResponse(AllUserInfo response) {
                        if (response != null) {
                            user = response.getAccountUser();
                        }
                    }
                });
                allUserInfoService.fetchAllUserInfo();
            }
        })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(Functions.emptyConsumer(), Functions.ERROR_CONSUMER));
    }

    private Observable<Boolean> parseVideoMessage(Uri videoUri) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    Cursor cursor = activity.getContentResolver().query(videoUri, null, null, null, null);

                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                                String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                                String videoType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
                                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                                AppLogger.debugTag(getTag() + "888", "videoName:: " + videoName + "  videoPath: " + filePath + "  duration:" + duration + "  size:" + size + "  type: " + videoType);
                                float fileSizeMB = size / 1024.0f / 1024.0f;
                                if (!(fileSizeMB > 500) && videoType.contains("video/")) {
                                    UploadObject.FileBean videoFileBean = new UploadObject.FileBean(videoName, 3)
                                            .setFilePath(filePath)
                                            .setContentType(videoType);
                                    uploadObject.appendFileList(videoFileBean);
                                    emitter.onNext(true);
                                } else {
                                    activity.showToast(activity.getString(R.string.feedback_video_size_more_than_500));
                                    emitter.onNext(false);
                                }
                                emitter.onComplete();
                                cursor.close();
                            }
                        } catch (Throwable e) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                e.addSuppressed(closeError);
                            }
                            throw e;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    emitter.onError(e);
                    AppLogger.debugTag(getTag() + "888", "parseVideoMessage: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).compose(RxSchedulers.ioMainTransformer());
    }

    /**
     * Copies a returned video into the app's files directory and adds it as a type-3 bean. The
     * SIZE column is read on the io scheduler; over 500 MB the cursor is closed, a toast is shown
     * and the chain errors. An accepted video switches the activity's loading state on, the copy
     * runs on io, and the result arrives on the main thread. A null or empty cursor errors with
     * code -1.
     */
    private Observable<Boolean> parseVideoUri(Uri videoUri) {
        return Observable.create(new ObservableOnSubscribe<Pair<Cursor, Long>>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Pair<Cursor, Long>> emitter) throws Exception {
                Cursor cursor = activity.getContentResolver().query(videoUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long videoSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    emitter.onNext(Pair.create(cursor, videoSize));
                    emitter.onComplete();
                } else {
                    emitter.onError(new FeedBackActivity.SubmitException(-1, "cursor is null or other"));
                }
            }
        })
                .compose(RxSchedulers.ioMainTransformer())
                .flatMap(new Function<Pair<Cursor, Long>, ObservableSource<Pair<Cursor, Boolean>>>() {
                    @Override
                    public ObservableSource<Pair<Cursor, Boolean>> apply(@NonNull Pair<Cursor, Long> cursorLongPair) throws Exception {

                        float videoSize = cursorLongPair.second;
                        // Example: a SIZE of 576,716,800 bytes gives 550 MB and is refused;
                        // 524,288,000 bytes gives exactly 500 and passes, since the test is
                        // strictly greater than 500.
                        float fileSizeMB = videoSize / 1024.0f / 1024.0f;
                        if (fileSizeMB > 500) {
                            activity.showToast(activity.getString(R.string.feedback_video_size_more_than_500));
                            cursorLongPair.first.close();
                            return Observable.error(new FeedBackActivity.SubmitException(-1, "video size is more than 500M"));
                        }
                        return Observable.just(Pair.create(cursorLongPair.first, true));
                    }
                })
                .doOnNext(new io.reactivex.functions.Consumer<Pair<Cursor, Boolean>>() {
                    @Override
                    public void accept(Pair<Cursor, Boolean> cursorBooleanPair) throws Exception {
                        if (cursorBooleanPair.second) {
                            activity.showLoading();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Pair<Cursor, Boolean>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Pair<Cursor, Boolean> booleanPair) throws Exception {
                        if (booleanPair.second) {
                            Cursor cursor = booleanPair.first;
                            // Only the last path segment of DISPLAY_NAME is kept, and the
                            // canonical check below rejects a name such as ".." whose target would
                            // not sit directly inside getFilesDir; a rejected name closes the
                            // cursor and errors.
                            String videoName = new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))).getName();
                            File filesDir = activity.getFilesDir();
                            File videoFile = new File(filesDir, videoName);
                            File videoParent = videoFile.getCanonicalFile().getParentFile();
                            if (videoParent == null || !videoParent.equals(filesDir.getCanonicalFile())) {
                                cursor.close();
                                return Observable.error(new FeedBackActivity.SubmitException(-1, "parse video failure"));
                            }
                            // A file already there with this name is deleted first, so two videos
                            // with equal display names leave only the newer copy on disk.
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                            try {
                                InputStream inputStream = activity.getContentResolver().openInputStream(videoUri);
                                FileOutputStream outputStream = new FileOutputStream(videoFile);
                                // The buffer is the stream's available() count capped at 1 MiB, or
                                // 1 MiB when it reports 0: 4,096 available gives a 4 KB buffer,
                                // 5,000,000 gives 1,048,576 bytes.
                                int size = 1024 * 1024;//1M
                                int available = inputStream.available();
                                byte[] buffer = new byte[available > 0 ? Math.min(available, size) : size];
                                int length;
                                while ((length = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, length);
                                }
                                inputStream.close();
                                outputStream.close();
                                AppLogger.debugTag("File type", "type " + activity.getContentResolver().getType(videoUri) + " Path: " + videoFile.getPath() + "  Size::" + videoFile.length());
                                // The bean points at the copy in app storage, not at the source
                                // URI, so the later upload reads the copied file.
                                UploadObject.FileBean videoFileBean = new UploadObject.FileBean(videoName, 3)
                                        .setFilePath(videoFile.getPath())
                                        .setContentType(SystemUtils.getMimeType(videoFile, "video/mp4"));
                                uploadObject.appendFileList(videoFileBean);
                                return Observable.just(true);
                            } catch (Exception e) {
                                AppLogger.debugTag(getTag() + "888", "parseVideoMessageN:parse video failure  " + e.getMessage());
                                return Observable.error(new FeedBackActivity.SubmitException(-1, "parse video failure"));
                            } finally {
                                cursor.close();
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Offers camera or gallery for the given media type in a dialog built anew on every call:
     * option 0 asks for the camera and external-storage write permissions and then launches the
     * camera, option 1 opens the system picker.
     */
    private void showMediaSourceDialog(int type){
        List<String> options = new ArrayList<>();
        options.add(activity.getString(type == TYPE_IMAGE_ACTION ? com.mibetro.midrive.base.R.string.take_photo : R.string.feedback_shot));
        options.add(activity.getString(com.mibetro.midrive.base.R.string.fetch_from_gallery));
        SelectDialog selectDialog = new SelectDialog(activity);
        selectDialog.setOptions(options);
        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
            // Handed to the activity's requestPermissions as the action to run; it launches the
            // camera for the same media type.
            private void requestCameraPermission(int type) throws Exception {
                launchCamera(type);
            }

            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    activity.requestPermissions(() -> requestCameraPermission(type), null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    launchGalleryPicker(type);
                }
            }
        });
        selectDialog.show();
    }
    /**
     * Grid with exactly one cell: a thumbnail of the attached video when a type-3 bean with a path
     * exists (view type 1), otherwise the add cell (view type 3).
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            switch (viewType) {
                case 1:
                    // Glide receives the video's file path, so the thumbnail is decoded from the
                    // video file itself.
                    loadImage(uploadObject.getFileBean(TYPE_VIDEO).getFilePath(), holder.imageView);
                    break;
                case 3:
                    break;
            }
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoViewHolder holder;
            // View type 1 inflates the video item layout; every other type inflates the shared
            // add-cell layout.
            holder = viewType == 1 ? new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_upload_video, parent, false), viewType)
                    : new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_add, parent, false), viewType);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            UploadObject.FileBean videoFileBean = uploadObject.getFileBean(TYPE_VIDEO);
            if (videoFileBean != null && videoFileBean.getFilePath() != null) {
                return 1;
            }
            return 3;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView imageView;
            int type;
            ImageView deleteView;

            /**
             * For the add cell the image becomes 64 dp square with a 10 dp top margin; the cast
             * requires the img view's parent in that layout to be a RelativeLayout.
             */
            public VideoViewHolder(View itemView, int type) {
                super(itemView);
                this.type = type;
                imageView = (ImageView) itemView.findViewById(R.id.img);
                if (type == 3) {
                    float pipeWidth = DensityUtils.dpToPx(activity.getResources(), 64);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = (int) pipeWidth;
                    layoutParams.height = (int) pipeWidth;
                    layoutParams.topMargin = (int) DensityUtils.dpToPx(activity.getResources(), 10);
                    imageView.setLayoutParams(layoutParams);
                }
                deleteView = itemView.findViewById(R.id.delete);
                // The delete view is optional: in a layout without one only the whole-cell
                // listener is set, and both routes end in onClick.
                if (deleteView != null) {
                    deleteView.setOnClickListener(this);
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.delete) {
                    int position = getBindingAdapterPosition();
                    // A cell still sliding out after its removal has no position any more.
                    if (position == RecyclerView.NO_POSITION) return;

                    // A null name removes the video by type alone; the grid still has one cell
                    // afterwards.
                    uploadObject.removeFile(TYPE_VIDEO, null);

                    notifyItemRemoved(position);

                } else {
                    // Tapping a thumbnail does nothing; only the add cell opens the source dialog,
                    // after marking the next pick as a video for onFilePicked.
                    if (type == 3) {
                        isVideoPick = true;
                        showMediaSourceDialog(TYPE_VIDEO_ACTION);
                    }
                }
            }
        }
    }

    /**
     * Grid of attached pictures followed by one add cell, with at most four cells in all.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        @Override
        public void onBindViewHolder(ImageAdapter.ImageViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 2:
                    // The position indexes the picture list directly; getItemViewType returns 2
                    // only for positions inside that list.
                    loadImage(uploadObject.getImgFileBean().get(position).getFilePath(), holder.imageView);
                    break;
                case 3:
                    break;
            }
        }

        @Override
        public ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageViewHolder holder;

            holder = viewType == 2 ? new ImageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_upload_picture, parent, false), viewType)
                    : new ImageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_publish_add, parent, false), viewType);
            return holder;
        }

        @Override
        public int getItemCount() {
            // No pictures gives 1 (only the add cell), 2 pictures give 3, 3 give 4, and 4 or more
            // give 4 with no add cell, so no further picture can be started from this grid.
            int count = 1;
            List<UploadObject.FileBean> imgFileBeanList = uploadObject.getImgFileBean();
            if (imgFileBeanList != null && imgFileBeanList.size() > 0) {
                if (imgFileBeanList.size() >= 4) {
                    count = 4;
                } else {
                    count = imgFileBeanList.size() + 1;
                }
            }
            return count;
        }

        /**
         * Positions inside the picture list are thumbnails (type 2); the position just past the
         * last picture is the add cell (type 3).
         */
        @Override
        public int getItemViewType(int position) {
            List<UploadObject.FileBean> imgFileBeanList = uploadObject.getImgFileBean();
            if (imgFileBeanList != null && position < imgFileBeanList.size() && position < 5) {
                return 2;
            }
            return 3;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView imageView;
            int type;
            ImageView deleteView;

            public ImageViewHolder(View itemView, int type) {
                super(itemView);
                this.type = type;
                imageView = itemView.findViewById(R.id.img);
                if (type == 3) {
                    float pipeWidth = DensityUtils.dpToPx(activity.getResources(), 64);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = (int) pipeWidth;
                    layoutParams.height = (int) pipeWidth;
                    layoutParams.topMargin = (int) DensityUtils.dpToPx(activity.getResources(), 10);
                    imageView.setLayoutParams(layoutParams);
                }
                deleteView = itemView.findViewById(R.id.delete);
                if (deleteView != null) {
                    deleteView.setOnClickListener(this);
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // Every tap on a picture cell, delete or add, first calls setAdjustLayout(false)
                // on the activity.
                activity.setAdjustLayout(false);
                if (v.getId() == R.id.delete) {
                    int position = getBindingAdapterPosition();
                    // A cell still sliding out after its removal has no position any more.
                    if (position == RecyclerView.NO_POSITION) return;


                    if (type == 2) {
                        List<UploadObject.FileBean> imgFileBeanList = uploadObject.getImgFileBean();
                        // The file name is read at the bound position before removal, and the cell
                        // at that same position is then animated out.
                        uploadObject.removeFile(4, imgFileBeanList.get(position).getFileName());
                    }
                    notifyItemRemoved(position);

                } else {
                    if (type == 3) {
                        // Marks the next pick as a picture so onFilePicked applies the 20 MB
                        // picture check instead of the video one.
                        isVideoPick=false;
                        showMediaSourceDialog(TYPE_IMAGE_ACTION);
                    }
                }
            }
        }
    }
    /**
     * PUTs the bean's file to the model's url with the bean's content type, in 4 KB chunks. Any
     * 2xx status emits (true, model) and any other status (false, model), which uploadFeedback
     * turns into an error. An IOException, a missing file included, errors with code -2 and the
     * network-error text. Nothing is emitted once the emitter is disposed.
     */
    private void uploadFile(UploadObject.FileBean fileBean, UploadUrlModel uploadUrl, ObservableEmitter<Pair<Boolean, UploadUrlModel>> emitter) throws Exception {
        String path = fileBean.getFilePath();

        HttpURLConnection connection = null;
        FileInputStream fileInputStream = null;
        try {

            fileInputStream = new FileInputStream(path);

            URL url = new URL(uploadUrl.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-type", fileBean.getContentType());
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");

            OutputStream outputStream = connection.getOutputStream();

            byte[] buffer = new byte[4 * 1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();

            // Example: 200 or 204 count as success, 304 or 403 as failure. Only a successful
            // app-log (type 2) upload deletes the local file; other files stay.
            if (responseCode >= 200 && responseCode < 300) {
                if (fileBean.getFileType() == TYPE_APP_LOG) {
                    FileUtil.deleteFileOrDir(fileBean.getFilePath());
                    AppLogger.infoTag(TAG, " upload app zip file over delete tmp " + fileBean.getFilePath());
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(true, uploadUrl));
                    emitter.onComplete();
                }
            } else {
                AppLogger.debugTag(TAG, "===> cdn upload fail responseCode is " + responseCode);
                if (!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(false, uploadUrl));
                    emitter.onComplete();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            if (!emitter.isDisposed()) {
                emitter.onError(new FeedBackActivity.SubmitException(-2, activity.getString(com.mibetro.midrive.base.R.string.net_error)));
            }
        } finally {
            // The input stream is closed on every path, and errors from closing are ignored.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * With true, the account device list is requested and DeviceDataCallback handles its reply;
     * the arguments null, 30, null, 30 go to getAllDevices as given. Otherwise the manager
     * collects devices only when it has none, and the EDOG option is refreshed straight away.
     */
    private void onDeviceSelectionResult(Boolean hasOnline, String offlineJson) throws Exception {
        if (hasOnline) {
            new DeviceListRequest(activity, new DeviceDataCallback(this))
                    .getAllDevices(null, 30, null, 30);
        } else {
            if (deviceService.getDeviceCount() == 0) {
                deviceService.collectDevices();
            } else {
                AppLogger.debugTag(TAG + "888", "reportOfflineLocalDevice: " + offlineJson);
            }
            checkElectronicDogDevices();
        }
    }
    /**
     * Enables the EDOG_TROUBLE option exactly when some known device has a plugin in pluginMap
     * that supports electronic dog data; the loop stops at the first one, and a null or empty
     * device list disables the option.
     */
    private void checkElectronicDogDevices() {
        boolean hasElectronicDogDevice = false;
        List<PlatformDevice> devices = deviceService.getDevices();

        if (devices != null && !devices.isEmpty()) {
            for (PlatformDevice device : devices) {
                IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
                if (plugin != null && plugin.supportElectronicDogData()) {
                    hasElectronicDogDevice = true;
                    AppLogger.debugTag(TAG, "发现支持电子狗数据的设备: " + device.getName());
                    break;
                }
            }
        }
        AppLogger.debugTag(TAG, "是否有支持电子狗的设备: " + hasElectronicDogDevice);
        activity.setEdogTroubleEnabled(hasElectronicDogDevice);
    }
    /**
     * Looks only in direct subdirectories of logFilePath whose name equals deviceId, and returns
     * null when the directory cannot be listed or nothing matches.
     */
    private File findLogFile(String deviceId, String pluginName, String logFilePath){
        File deviceLogFile = null;
        File fileDir = new File(logFilePath);
        File[] files = fileDir.listFiles();

        if (files != null && files.length > 0) {
            for (File bsDir : files) {
                if (!bsDir.isDirectory() || !bsDir.getName().equals(deviceId)) {
                    continue;
                }
                File[] deviceFiles = bsDir.listFiles();
                if (deviceFiles != null && deviceFiles.length > 0) {
                    for (File deviceFile : deviceFiles) {
                        // contains, not equals: any file whose name includes pluginName matches,
                        // and with several matches the one listed last wins; File.listFiles
                        // promises no order.
                        if (deviceFile.getName().contains(pluginName)) {
                            deviceLogFile = deviceFile;
                        }
                    }
                }
            }
        }
        return deviceLogFile;
    }
    /**
     * Skips Glide's disk and memory caches, so each bind decodes the file from its path again; the
     * default image shows until loading finishes.
     */
    private void loadImage(String filePath,ImageView imageView) {

        Glide
                .with(activity)
                .load(filePath)
                .centerCrop()
                .placeholder(ImageUtils2.defaultImageRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }
    private void collectFiles(String dirPath, List<File> files) {
        File dir = new File(dirPath);
        if (!dir.exists()) return;

        File[] entries = dir.listFiles();
        if (entries != null && entries.length > 0) {
            for (File file : entries) {
                if (file.isFile()) {
                    files.add(file);
                } else {
                    collectFiles(file.getAbsolutePath(), files);
                }
            }
        }
    }
    /**
     * getUriForFile resolves the file against the paths declared for this authority and throws
     * IllegalArgumentException for a file outside them.
     */
    private Uri getFileUri(File file) {
        String authority = "com.mibetro.midrive.app.intl.fileprovider";
        return FileProvider.getUriForFile(activity, authority, file);
    }
    /**
     * Handles a system picker result; a null URI (cancelled pick), an unresolvable path or a
     * missing file add nothing. isVideoPick decides the limits: videos up to 500 MB, pictures up
     * to 20 MB, with a toast for anything larger.
     */
    private void onFilePicked(UploadObject uploadObject,Uri data){
        if (null != data) {
            String path = UriUtils.getFilePath(activity, data);
            if (path == null) {
                AppLogger.debugTag(TAG, "File pick 获取文件失败");
                return;
            }
            AppLogger.debugTag(TAG, "File pick " + path);
            File filePath = new File(path);
            boolean isExist = filePath.exists();
            if (isExist) {
                if (isVideoPick) {
                    // Example: a 629,145,600-byte video gives 600 MB, over 500, so only the toast
                    // is shown.
                    float fileSizeMB = filePath.length() / 1024.0f / 1024.0f;
                    if (fileSizeMB > 500) {
                        activity.showToast(activity.getString(R.string.feedback_video_size_more_than_500));
                    } else {
                        String contentType = activity.getContentResolver().getType(data);
                        UploadObject.FileBean videoFileBean = new UploadObject.FileBean(filePath.getName(), 3)
                                .setFilePath(filePath.getAbsolutePath())
                                .setContentType(contentType);
                        boolean alreadyExist = uploadObject.appendFileList(videoFileBean);
                        AppLogger.debugTag(TAG, "===> added video " + alreadyExist);
                        if (!alreadyExist) {
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    float fileSizeMB = filePath.length() / 1024.0f / 1024.0f;
                    if (fileSizeMB > 20) {
                        activity.showToast(activity.getString(R.string.feedback_image_size_more_than_20));
                    } else {
                        String filePathString = filePath.getAbsolutePath();
                        String contentType = SystemUtils.getMimeType(new File(path), "image/*");
                        UploadObject.FileBean imgFileBean = new UploadObject.FileBean(filePath.getName(), 4).setContentType(contentType)
                                .setFilePath(filePathString);
                        boolean alreadyExist = uploadObject.appendFileList(imgFileBean);
                        AppLogger.debugTag(TAG, "===> added img " + alreadyExist);
                        if (!alreadyExist) {
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
    private void onVideoLoaded(Boolean isSuccess) throws Exception {
        if (isSuccess) {
            videoAdapter.notifyDataSetChanged();
        } else {
            activity.showToast(activity.getString(R.string.feedback_video_size_more_than_500));
        }
    }
    /**
     * Receives parseVideoUri's result: true refreshes the video grid, false shows the 500 MB
     * toast.
     */
    private void onVideoSizeChecked(Boolean accept) throws Exception {
        if (accept) {
            videoAdapter.notifyDataSetChanged();
        } else {
            activity.showToast(activity.getString(R.string.feedback_video_size_more_than_500));
        }
    }
    /**
     * Records the device for createUploadRequest before notifying; with a null consumer only the
     * selection changes.
     */
    private void notifyDeviceChosen(Consumer<PlatformDevice> consumer, PlatformDevice device) throws Exception {
        this.selectedDevice = device;
        if (consumer != null) {
            consumer.accept(device);
        }
    }

    /**
     * Only the throwable's message reaches the callback, which may be null for an exception
     * created without one.
     */
    private static void emitError(ExportCallback callback, Throwable error) throws Exception {
        callback.onError(error.getMessage());
    }

    /**
     * Descending by bind time, since b is compared with a; used by getBoundDevices.
     */
    private static int compareByBindTime(PlatformDevice a, PlatformDevice b) {
        return b.getBindTime().compareTo(a.getBindTime());
    }

    /**
     * Same test as checkElectronicDogDevices uses: a device whose plugin is absent from pluginMap
     * never qualifies.
     */
    private boolean supportsElectronicDog(PlatformDevice device) {
        IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
        return plugin != null && plugin.supportElectronicDogData();
    }
    /**
     * Callbacks from exportDeviceLog: all arrive on the main thread, except onError for an unknown
     * plugin, which runs on the caller's thread.
     */
    public interface ExportCallback {
        void onSuccess(Pair<String, File> fileFileBeans);
        void onError(String errorMessage);
        void onStart();
    }
}
