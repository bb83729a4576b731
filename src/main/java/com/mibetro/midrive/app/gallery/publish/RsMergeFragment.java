/*
 * Renders RsVideo data into one local video and saves the result, showing progress meanwhile.
 * createView reads the media item from the arguments and calls prepareRsData, which clears the
 * temp output, picks the data file and parses it. The parsed list is posted through mSafeHandler
 * to startCombine. startCombine draws a preview cover in the background and sets up RsVideo with
 * an RsCutFinishListener, whose callbacks drive updateProgress, saveVideo and showErrorDialog. A
 * retry from the error dialog adds the segments again on the same RsVideo instance.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.view.RectProgress;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.rsvideo.RsVideo;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

@Route(path = "/app_third/publish/mergeRsVideo")
public class RsMergeFragment extends BaseFragment {

    /**
     * One fixed file in the temp directory: saveThumbnail overwrites it on each run and
     * loadCombinedImage reads it back.
     */
    public static final String COMBINED_IMAGE_NAME = "rs_combine.png";
    /**
     * Temp output of the cut; prepareRsData deletes any leftover copy before each run, and the
     * finished file is passed to saveVideo.
     */
    public static final String TEMP_VIDEO_NAME = "temp_rs.mp4";

    public static final String TAG = "CombineRsVideoFragment";

    private DBLocalMediaItem mediaItem;
    private ImageView coverImage;

    private RectProgress mProgressBar;
    private TextView mProgressText;

    /**
     * Created in startCombine, so it is null until parsing has finished; retryCombine reuses the
     * same instance.
     */
    private RsVideo rsVideo;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_merge_rs_video, container);
        // Without arguments the layout stays empty and the activity stays open; with arguments but
        // no item (an empty key_param1 or a null parse result) the host activity is finished.
        if (getArguments() == null) {
            return;
        }
        String localMediaJson = getArguments().getString("key_param1", "");
        if (!TextUtils.isEmpty(localMediaJson)) {
            mediaItem = JSON.parseObject(localMediaJson, DBLocalMediaItem.class);
        }

        if (mediaItem == null) {
            requireActivity().finish();
            return;
        }

        coverImage = container.findViewById(R.id.img_cover);
        mProgressText = container.findViewById(R.id.tv_progress);
        mProgressBar = container.findViewById(R.id.rect_progress);
        prepareRsData();
    }

    private void startCombine(List<RsData> rsData, File tempFile, String dstName) {
        AppLogger.debug("===> rsData size " + rsData.size());
        // The cover is drawn asynchronously and does not hold up the cut: addVideoSegments starts
        // right after on this thread.
        saveThumbnail(rsData);
        rsVideo = new RsVideo(getContext(), rsData);
        rsVideo.setInputVideoPath(mediaItem.getPath());
        rsVideo.setOutputVideoPath(tempFile.getAbsolutePath());
        rsVideo.setOnVideoCutFinishListener(new RsCutFinishListener(this, tempFile, dstName));
        addVideoSegments();
    }

    /**
     * The Boolean is ignored; both caches are skipped because the file name is fixed while its
     * content changes between runs, so a cached earlier image is not shown.
     */
    private void loadCombinedImage(Boolean success) throws Exception {
        com.bumptech.glide.Glide.with(this)
                .load(new File(FileUtil.getTempDirPath(), COMBINED_IMAGE_NAME))
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(coverImage);
    }

    private void saveThumbnail(List<RsData> data) {
        // The subscription goes to addDisposable; errors are only logged under TAG and leave the
        // cover unset.
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                FileOutputStream fos = null;
                try {
                    // A null thumbnail ends the stream with an error that the subscriber only
                    // logs.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaItem.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        emitter.onError(new Exception("bitmap is null"));
                        return;
                    }
                    // Canvas needs a mutable bitmap, so an immutable thumbnail is first copied as
                    // ARGB_8888.
                    if (!bitmap.isMutable()) {
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    Context context = getContext();
                    if (context == null) {
                        emitter.onError(new Exception("not attached to a context"));
                        return;
                    }
                    RsView rsView = new RsView(context);
                    rsView.setRsData(data);
                    // The data is drawn straight onto the thumbnail at the thumbnail's own size,
                    // with 0 as the first argument.
                    rsView.drawRs(0, canvas, bitmap.getWidth(), bitmap.getHeight());
                    File dst = new File(FileUtil.getTempDirPath(), COMBINED_IMAGE_NAME);
                    fos = new FileOutputStream(dst);
                    // PNG is lossless, so Bitmap.compress ignores the quality value 50.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    emitter.onNext(true);
                    emitter.onComplete();
                    bitmap.recycle();
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        }).compose(RxSchedulers.<Boolean>ioMainTransformer())
                .subscribe(this::loadCombinedImage, e -> AppLogger.errorTag(TAG, e.getMessage())));
    }

    /**
     * Starts or restarts the cut; a null rsVideo does nothing, and exceptions are printed and
     * logged without opening the error dialog.
     */
    private void addVideoSegments() {
        try {
            if (rsVideo != null) {
                rsVideo.addRsVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.errorTag(TAG, e.getMessage());
        }
    }

    @SuppressLint("SetTextI18n")
    void updateProgress(final int progress) {
        // The text is updated through mSafeHandler while the bar is set directly on the calling
        // thread; progress 42 shows 42%.
        mSafeHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressText.setText(progress + "%");
            }
        });
        mProgressBar.setProgress(progress);
    }

    @Override
    public String getTitle() {
        return " ";
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press, so the screen closes only through the dialog's
        // confirm button.
        showCancelDialog();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from stop, including one when no RsVideo was ever created, is caught
            // and printed.
            rsVideo.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareRsData() {
        // Output from an earlier run is deleted before a new cut writes to the same path.
        File tempFile = new File(FileUtil.getTempDirPath(), TEMP_VIDEO_NAME);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        File oriRsFile;
        // An explicit extFile takes precedence; otherwise FileUtil derives the data file from the
        // video path.
        if (!TextUtils.isEmpty(mediaItem.getExtFile())) {
            oriRsFile = new File(mediaItem.getExtFile());
        } else {
            oriRsFile = FileUtil.getRsdFile(mediaItem.getPath());
        }

        File file = new File(mediaItem.getPath());
        // Uppercases with Locale.ROOT and replaces every .MP4, e.g. clip.mp4 becomes CLIP-RS.MP4;
        // a name without .MP4 is only uppercased.
        String name = file.getName().toUpperCase(Locale.ROOT).replace(".MP4", "-RS.MP4");

        // The second argument is false; parsed data arrives in the callback, which
        // combineAfterParse posts to mSafeHandler so that startCombine runs there.
        RsData.parseRsData(oriRsFile.getAbsolutePath(), false,
                rsData -> combineAfterParse(tempFile, name, rsData));
    }

    private void combineAfterParse(File tempFile, String dstName, List<RsData> rsData) throws Exception {
        mSafeHandler.post(() -> startCombine(rsData, tempFile, dstName));
    }

    void saveVideo(File file, String dstName) {
        // Both outcomes are posted to mSafeHandler: success shows a toast and finishes the
        // activity, and failure opens the retry dialog; onSubscribe and onComplete do nothing.
        MiDrive.getInstance().downloadFile(file.getAbsolutePath(), true)
                .subscribe(new Observer<File>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull File file) {
                        mSafeHandler.post(() -> onSaveSucceeded());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        mSafeHandler.post(() -> showErrorOnUiThread());
                    }

                    private void showErrorOnUiThread() {
                        showErrorDialog();
                    }

                    private void onSaveSucceeded() {
                        ToastManager.makePlainToast(requireContext(), getString(R.string.common_save_success)).show();
                        requireActivity().finish();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    public void onCombineFinish() {

    }

    void showCancelDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString(R.string.combine_rs_cancel_video));

        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v -> dismissCancelDialog(dialog, v));
        // Confirm finishes the host activity; rsVideo is stopped later in onDestroy, not here.
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::finishActivity);
        dialog.show();
    }

    private static void dismissCancelDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    private void finishActivity(View view) {
        requireActivity().finish();
    }

    void showErrorDialog() {
        // Returns without showing a dialog when isInValid() is true.
        if (isInValid()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString(R.string.combine_rs_error));

        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v -> dismissRetryDialog(dialog, v));
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.retry), this::retryCombine);
        dialog.show();
    }

    private static void dismissRetryDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    private void retryCombine(View view) {
        // Calls addRsVideo again on the same instance, with the same input, output path and
        // listener; the cover image is not redrawn.
        addVideoSegments();
    }

}
