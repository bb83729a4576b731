/*
 * Base for screens that show one media file stored on the dashcam; subclasses set mediaFile and
 * supply onDeleteSuccess and startDownload. deleteMediaFile sends a request chosen by device
 * family and routes both outcomes through handleDeleteResult. saveToLocalGallery looks up an
 * already saved local copy away from the main thread, then opens it, asks before downloading, or
 * downloads directly. showFileDetail assembles a multi-line description and shows it in a dialog.
 * onCreate sets a full-screen system bar with light icons and computes isHisiDevice, which the
 * delete and detail paths read.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mibetro.dashcam.interactor.cardvapi.DeviceCheckRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCredentialSetter;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StringFormatKt;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.gyf.immersionbar.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import callback.ResponseCallback2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import callback.Consumer2;

public abstract class DeviceMediaFileViewActivity extends BaseDeviceActivity {

    /**
     * File this screen acts on; subclasses must set it before calling deleteMediaFile or
     * saveToLocalGallery, which read it without a null check.
     */
    protected MediaFileItem mediaFile;
    /**
     * True when the model category is 1; selects the delete request and adds the fps and duration
     * lines to the details.
     */
    protected boolean isHisiDevice;
    /**
     * When false, saveToLocalGallery skips the local lookup and downloads at once.
     */
    protected boolean localGalleryEnabled = false;

    abstract void onDeleteSuccess(MediaFileItem media);

    abstract void startDownload(MediaFileItem media);

    /**
     * Shared end of both delete paths: the progress dialog is hidden first in either case, then
     * the subclass handles success or a snack reports failure.
     */
    private void handleDeleteResult(boolean deleted) {
        hideProgressDialog();
        if (deleted) {
            onDeleteSuccess(mediaFile);
        } else {
            showSnack(getString(R.string.delete_fail));
        }
    }

    private void onDownloadClicked(MediaFileItem media, View view) {
        startDownload(media);
    }

    /**
     * Cancel only dismisses the dialog; Download passes the file on to startDownload.
     */
    private void showDownloadConfirm(MediaFileItem media){
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.add_master_logo_save));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.download), (view) -> onDownloadClicked(media, view));
        dialog.show();
    }

    /**
     * Does nothing when no ILocalGalleryProvide is registered. A type 1 item that carries logo
     * data is removed from the provider by name; any other item sets the provider's filter to its
     * type. The device view is then refreshed for deviceId.
     */
    protected void openLocalMedia(LocalMediaItem local){
        ILocalGalleryProvide provide = RouterUtils.getService(ILocalGalleryProvide.class);
        if (provide != null){
            if (local.getLogoData() != null && local.getType() == 1) {
                provide.removeMedia(local.getName());
            } else {
                provide.setFilter(local.getType());
            }
            DashCamUtils.refreshAfterDeviceSwitch(this, deviceId);
        }
    }

    public void deleteMediaFile(){
        showProgressDialog();
        // Hisi devices send the file path and name, others only the name. In both branches an
        // error counts as failure and any response counts as success; the Boolean value itself is
        // not inspected.
        if (isHisiDevice) {
            HisiCredentialSetter hisiDeviceCheckRequest = new HisiCredentialSetter(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    handleDeleteResult(false);
                }

                @Override
                public void onResponse(Boolean response) {
                    handleDeleteResult(true);
                }
            });
            hisiDeviceCheckRequest.applyCredentials(this.mediaFile.getFilePath(), this.mediaFile.getFileName());
        } else {
            DeviceCheckRequest deviceCheckRequest = new DeviceCheckRequest(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    handleDeleteResult(false);
                }

                @Override
                public void onResponse(Boolean response) {
                    handleDeleteResult(true);
                }
            });
            deviceCheckRequest.checkDevice(this.mediaFile.getFileName());
        }
    }

    public void showFileDetail(Context context, MediaFileItem mediaFile, boolean isHisiDevice){
        // A null file shows nothing.
        if (mediaFile == null){
            return;
        }
        StringBuilder detail = new StringBuilder();
        if (mediaFile.getFileName() != null){
            String format = context.getString(com.mibetro.dashcam.R.string.dc_media_file_name, new FileNameGenerator().generate(mediaFile.getFileName()));
            detail.append(format);
        }
        if (mediaFile.getFileTime() != null){
            // A newline is added only after existing text, so the message never starts with a
            // blank line.
            if (detail.length() > 0) {
                detail.append("\n");
            }
            // The pattern comes from dc_system_time_format with an English locale, and fileTime is
            // treated as epoch milliseconds.
            String timeStr = context.getString(com.mibetro.dashcam.R.string.dc_media_file_data_time, new SimpleDateFormat(getString(com.mibetro.dashcam.R.string.dc_system_time_format), Locale.ENGLISH).format(new Date(mediaFile.getFileTime())));
            detail.append(timeStr);
        }
        if (detail.length() > 0) {
            detail.append("\n");
        }
        // A null size is formatted as 0, so the size line is always present.
        String sizeStr = context.getString(com.mibetro.dashcam.R.string.dc_media_file_size, FileUtil.formatFileSize(mediaFile.getFileSize() != null ? mediaFile.getFileSize() : 0, 0));
        detail.append(sizeStr);

        // Resolution is shown only when both dimensions are non-null and positive.
        if (mediaFile.getWidth() != null && mediaFile.getWidth() > 0 && mediaFile.getHeight() != null && mediaFile.getHeight() > 0) {
            if (detail.length() > 0) {
                detail.append("\n");
            }
            String resolutionStr = context.getString(com.mibetro.dashcam.R.string.dc_media_file_resolution, String.valueOf(mediaFile.getWidth()), String.valueOf(mediaFile.getHeight()));
            detail.append(resolutionStr);
        }
        if (isHisiDevice){
            // The fps line needs a positive getFps and a non-null formatted raw value.
            if (mediaFile.getFps() != null && mediaFile.getFps() > 0){
                String fpsStr = StringFormatKt.formatString(mediaFile.getFpsRaw());
                if (fpsStr != null) {
                    if (detail.length() > 0) {
                        detail.append("\n");
                    }
                    detail.append(StringFormatKt.formatAppString(com.mibetro.dashcam.R.string.dc_media_file_fps, java.util.Collections.singletonMap("count", fpsStr)));
                }
            }
            if (mediaFile.getDuration() != null && mediaFile.getDuration() > 0){
                // Milliseconds are rounded to whole seconds, then shown as mm:ss. For example,
                // 125400 gives 125 s and "02:05". Minutes do not wrap at 60: 3725000 gives
                // "62:05".
                long seconds = Math.round(mediaFile.getDuration() / 1000f);
                long min = (seconds / 60);
                long second = (seconds % 60);
                String durationFmt = String.format(Locale.ENGLISH, "%02d:%02d", min, second);
                if (detail.length() > 0) {
                    detail.append("\n");
                }
                String durationStr = context.getString(com.mibetro.dashcam.R.string.dc_media_file_duration, durationFmt);
                detail.append(durationStr);
            }
        }
        MessageDialog dialog = new MessageDialog(context);
        dialog.setDialogTitle(context.getString(com.mibetro.dashcam.R.string.dc_media_file_detail));
        dialog.setMessage(detail.toString(), Gravity.START);
        dialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    protected void saveToLocalGallery() {
        if(localGalleryEnabled){
            ILocalGalleryProvide provider = RouterUtils.getService(ILocalGalleryProvide.class);
            addDisposable(Observable.create(new ObservableOnSubscribe<LocalMediaItem>() {
                @Override
                public void subscribe(ObservableEmitter<LocalMediaItem> emitter) throws Exception {
                    // Runs on the IO side of ioMainTransformer; the lookup is keyed on file name,
                    // deviceId and file size.
                    LocalMediaItem local = provider.getLocalMedia(mediaFile.getFileName(), deviceId, mediaFile.getFileSize());
                    if (local == null){
                        // RxJava 2 rejects null in onNext, so a missing copy becomes an empty
                        // item. The subscriber treats any item with a null name as not found.
                        local = new LocalMediaItem();
                    }
                    emitter.onNext(local);
                    emitter.onComplete();
                }
            })
            .compose(RxSchedulers.ioMainTransformer())
            .subscribe(new Consumer2<LocalMediaItem>() {
                @Override
                public void accept(LocalMediaItem local) throws Exception {
                    if (local != null && local.getName() != null) {
                        openLocalMedia(local);
                    } else {
                        showDownloadConfirm(mediaFile);
                    }
                }
            }, new Consumer2<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failed lookup falls back to downloading without asking for confirmation.
                    startDownload(mediaFile);
                }
            }));
        } else {
            startDownload(mediaFile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fullScreen(true)
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.black)
                .statusBarDarkFont(false)
                .init();
        // isHisiDevice is set only here, so it is false until onCreate runs.
        isHisiDevice = 1 == DashCamUtils.getModelCategory(getPluginName());
    }
}
