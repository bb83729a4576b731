/*
 * Shows one cloud gallery photo full screen in a zoomable PhotoView. onCreate measures the screen
 * width, inflates the layout, loads the detail and listens on LiveDataBus for finished picture
 * downloads. When a cached copy of the original exists, updateContent shows it. Otherwise it shows
 * the main URL over a placeholder sized to the compressed aspect ratio. A download event copies
 * the file into the cache and then shows the image through showImage.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.Observable;

import java.io.File;

@Route(path = "/app_second/cloudGallery/photo")
public class CloudGalleryPhotoActivity  extends CloudGalleryBrowserActivity {

    /**
     * Display width in pixels, set in onCreate; every placeholder height is derived from it.
     */
    private int screenWidth;

    private PhotoView photoView;

    /**
     * Appended to a file name to name the cached copy of a downloaded original.
     */
    public static final String ORIGIN_SUFFIX = "origin";

    @Override
    public boolean canToggleFullScreen() {
        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        photoView = (PhotoView) findViewById(R.id.photo);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after finish: no enter animation for the next screen, and photo_browser_out for
        // this one.
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Measured before loadDetail so that the sizing in updateContent and showImage works from
        // the real width.
        screenWidth = metrics.widthPixels;

        StatusBarUtil.setTranslucentStatus(this, false);

        setContentViewRaw(R.layout.activity_cloud_gallery_photo);

        initViews();

        loadDetail();
        observeDownloads();
    }

    void observeDownloads() {
        // Each file path posted under this key is passed to onPictureDownloaded.
        LiveDataBus.getInstance().with("cloud_gallery_picture_download_success", String.class)
                .observe(this, s -> onPictureDownloaded(s));
    }

    private void onPictureDownloaded(String filePath) {
        // updateContent finds this copy only when the downloaded file's name equals fileDetail's
        // original name.
        File originFile = new File(filePath);

        // cached copy of the downloaded original, looked up again in updateContent
        File target = new File(getCacheDir(), originFile.getName()+ORIGIN_SUFFIX);

        // Copies the downloaded file into the cache, then calls loadOriginal, which shows the
        // image whatever the copy returned.
        addDisposable(Observable.just(originFile)
                .map(emitted -> copyOriginal(originFile, target, emitted))
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(b -> loadOriginal(b)));
    }

    private static Boolean copyOriginal(File file, File target, File file1) throws Exception {
        return FileUtil.copyFile(file, target);
    }

    private void loadOriginal(Boolean b) throws Exception {
        showImage();
    }

    @Override
    protected void updateContent() {
        // The original is shown only when the detail has a main URL and the cached copy, named as
        // the original name plus ORIGIN_SUFFIX, exists.
        if (!TextUtils.isEmpty(fileDetail.getMainUrl()) && new File(getCacheDir(), fileDetail.getFileOrigName() + ORIGIN_SUFFIX).exists()) {
            checkOriginalView.setVisibility(View.GONE);
            showImage();
            return;
        }

        checkOriginalView.setVisibility(View.GONE);
        GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(this, com.mibetro.midrive.base.R.drawable.bg_default_image);
        int defaultHeight = (int) (screenWidth * 9.0f / 16.0f);
        // Height keeps the compressed aspect ratio at full width. A compressed image 800 wide by
        // 600 high on a 1080 screen gives 0.75 * 1080 = 810. Missing or non-positive sizes fall
        // back to 16:9, which is 607.
        int height = (fileDetail.getCompressedHeight() != null && fileDetail.getCompressedHeight() > 0 && fileDetail.getCompressedWidth() != null && fileDetail.getCompressedWidth() > 0) ? (int) ((fileDetail.getCompressedHeight() * 1.0f) / fileDetail.getCompressedWidth() * screenWidth)
                : defaultHeight;
        // Sizing the placeholder gives the fallback drawable handed to displayUrlWithFallback
        // these dimensions.
        gd.setSize(screenWidth, height);
        ImageUtils2.displayUrlWithFallback(photoView, fileDetail.getMainUrl(), gd);
    }

    /**
     * Shows the local file previewDownloader keeps for the main URL. The placeholder is sized from
     * the main image's dimensions, not the compressed ones, and integer math gives 1080 * 9 / 16 =
     * 607 for the 16:9 fallback.
     */
    void showImage() {
        Drawable gd = (GradientDrawable) ContextCompat.getDrawable(this, com.mibetro.midrive.base.R.drawable.bg_default_image);
        int defaultHeight = screenWidth * 9 / 16;
        int height = (fileDetail.getMainHeight() != null && fileDetail.getMainHeight() > 0 && fileDetail.getMainWidth() != null && fileDetail.getMainWidth() > 0) ? (int) ((fileDetail.getMainHeight() * 1.0f) / fileDetail.getMainWidth() * screenWidth)
                : defaultHeight;
        gd.setBounds(0, 0, screenWidth, height);
        ImageUtils2.displayFileWithFallback(photoView, previewDownloader.getLocalFile(fileDetail.getMainUrl()), gd);
    }
}
