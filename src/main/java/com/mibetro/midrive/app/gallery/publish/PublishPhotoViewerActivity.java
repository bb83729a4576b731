/*
 * A full-screen pager over a list of images, either local file paths from the intent or, when a
 * FeedPic JSON extra is present, the origin URLs of those pictures. The file list, position and
 * JSON are restored from saved state first and from the intent otherwise, then saved again in
 * onSaveInstanceState. With local files, a delete button asks for confirmation, broadcasts the
 * removed path and drops it from the list. With feed pictures, delete is hidden, and a long press
 * on a loaded image offers to download it after the storage permission is granted, registering the
 * result as a local media item. currentPosition and the "n/total" title are kept in step through
 * page changes and deletions.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.github.chrisbanes.photoview.PhotoView;

import callback.ActionCallback;
import callback.ImageLoadingCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishPhotoViewerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * These three keys serve both as intent extras and as saved-state keys.
     */
    public static final String FILE_POS_KEY = "file_pos";
    public static final String FILE_LIST_KEY = "file_list";
    public static final String FEED_PIC_LIST_KEY = "feed_pic_list";
    /**
     * Non-null only when feed JSON was supplied; it decides between local-file mode (delete) and
     * feed mode (long-press save).
     */
    private List<FeedPic> feedPics;
    private PhotoViewPager viewPager;
    private TextView titleView;
    private View returnView;
    private View deleteView;

    /**
     * In feed mode this is rebuilt from the origin URLs, so its indexes match feedPics.
     */
    private ArrayList<String> fileList;
    private String feedPicJson;
    /**
     * Zero-based; the title shows it plus one.
     */
    private int currentPosition;
    private ImagePagerAdapter pagerAdapter;
    private RelativeLayout rootLayout;
    private ImageLoadService imageLoader;
    /**
     * Built lazily by initDownloader on the first save.
     */
    private DownloadTask downloader;

    private void deleteCurrentFile() {
        // The path is broadcast under the "file" extra before it is removed from the list.
        String file = fileList.get(currentPosition);
        LocalBroadcastManager.getInstance(PublishPhotoViewerActivity.this).sendBroadcast(
                new Intent("com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file").putExtra("file", file));

        // remove(Object) drops the first matching string only, so any duplicate of the same path
        // stays in the list.
        fileList.remove(file);

        // Deleting the last remaining image closes the viewer.
        if (fileList.size() <= 0) {
            finish();
        } else {
            // Since getItemPosition returns POSITION_NONE, every page is rebuilt from the
            // shortened list.
            pagerAdapter.notifyDataSetChanged();
            // Example: with 3 images and index 2 deleted, the size becomes 2 and the position is
            // clamped to 1, so the title reads "2/2".
            if(currentPosition >= fileList.size()) {
                currentPosition = fileList.size() - 1;
            }
            if(currentPosition < 0) {
                currentPosition = 0;
            }
            titleView.setText((currentPosition + 1) + "/" + fileList.size());
        }
    }

    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(this)
                    .setFileNameGenerator(new FileNameGenerator()).build();
        }
    }

    private void initViews() {
        viewPager = (PhotoViewPager) findViewById(R.id.photo_page);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        titleView = (TextView) findViewById(R.id.page_title);

        returnView = findViewById(R.id.page_return);
        returnView.setOnClickListener(this);

        deleteView = findViewById(R.id.page_del);
        // Feed pictures cannot be deleted here, so the button is hidden and its listener removed.
        if (feedPics != null) {
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
        } else {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        }
        // A missing position extra arrives as -1; that and any index past the end both reset to 0,
        // so the title starts at "1/N".
        if (currentPosition >= fileList.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) {
            currentPosition = 0;
        }
        titleView.setText((currentPosition + 1) + "/" + fileList.size());

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Added after setCurrentItem, so the initial page does not pass through onPageSelected;
        // the title was already set above.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition current so that delete acts on the page being shown.
                currentPosition = position;
                titleView.setText((currentPosition + 1) + "/" + fileList.size());
                AppLogger.debug("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent; a missing position again defaults to -1.
        if(savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList(FILE_LIST_KEY);
            feedPicJson = savedInstanceState.getString(FEED_PIC_LIST_KEY);
            currentPosition = savedInstanceState.getInt(FILE_POS_KEY, -1);
        } else {
            fileList = getIntent().getStringArrayListExtra(FILE_LIST_KEY);
            currentPosition = getIntent().getIntExtra(FILE_POS_KEY, -1);
            feedPicJson = getIntent().getStringExtra(FEED_PIC_LIST_KEY);
        }
        // Non-empty feed JSON replaces any file list with the pictures' origin URLs.
        if (!TextUtils.isEmpty(feedPicJson)) {
            feedPics = JSON.parseArray(feedPicJson, FeedPic.class);
            fileList = new ArrayList<>();
            for (FeedPic feedPic : feedPics) {
                fileList.add(feedPic.getOriginUrl());
            }
        }
        rootLayout = findViewById(com.mibetro.midrive.base.R.id.root);
        imageLoader = ServiceFactory.getUniversalImageLoader(this);
        initWindow();
        setContentView(R.layout.activity_publish_photo_viewer);
        initViews();
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        StatusBarUtil.setMiuiDarkIcons(getWindow(), true);
        StatusBarUtil.setMeizuDarkIcons(getWindow(), true);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_del) {
            MessageDialog dialog = new MessageDialog(PublishPhotoViewerActivity.this);
            dialog.setMessage(getString(com.mibetro.midrive.base.R.string.delete_photo_reminder));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            // Deletion happens only after the user confirms in the dialog.
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCurrentFile();
                        }
                    }
            );
            dialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw JSON is saved rather than the parsed list; onCreate parses it again on restore.
        outState.putStringArrayList(FILE_LIST_KEY, fileList);
        outState.putInt(FILE_POS_KEY, currentPosition);
        outState.putString(FEED_PIC_LIST_KEY, feedPicJson);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only feed mode offers saving; the listener itself is attached only after an image has
        // loaded.
        if (feedPics != null) {
            MessageDialog dialog = new MessageDialog(PublishPhotoViewerActivity.this);
            dialog.setMessage(getString(R.string.photo_save_local));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestStoragePermissionAndSave();
                        }
                    }
            );
            dialog.show();
        }
        // Reports the long click as not consumed.
        return false;
    }

    private void requestStoragePermissionAndSave() {
        requestPermissions(new ActionCallback() {
            @Override
            public void run() throws Exception {
                // Runs only through this callback, once the permission request completes.
                downloadCurrentImage();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void downloadCurrentImage() {
        initDownloader();
        showProgressDialog(getString(com.mibetro.midrive.base.R.string.downloading));
        // Uses the pager's current item as the index; feedPics and fileList share the same order.
        FeedPic feedPic = feedPics.get(viewPager.getCurrentItem());
        String url = feedPic.getOriginUrl();
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onComplete(File file) {
                hideLoading();
                // The success message is shown before the file is checked; the media item is
                // registered only if the file exists and is not empty.
                showSnack(getString(R.string.photo_download_success));
                if (file.exists() && file.length() > 0) {
                    LocalMediaItem localMediaItem = new LocalMediaItem();
                    localMediaItem.setName(file.getName());
                    localMediaItem.setPath(file.getPath());
                    localMediaItem.setType((short) 1);
                    localMediaItem.setSize(file.length());
                    // Metadata comes from the FeedPic at the pager's current item when the
                    // download completes.
                    localMediaItem.setCreateTimeStamp(feedPics
                            .get(viewPager.getCurrentItem())
                            .getCreateTimeStamp());
                    localMediaItem.setChannel(feedPics
                            .get(viewPager.getCurrentItem())
                            .getDeviceChannel());
                    localMediaItem.setDeviceType(feedPics
                            .get(viewPager.getCurrentItem())
                            .getDeviceType());
                    localMediaItem.setDeviceModule(feedPics
                            .get(viewPager.getCurrentItem())
                            .getDeviceModule());
                    localMediaItem.setHevc(false);
                    BaseApplication.fromContext(PublishPhotoViewerActivity.this).onMediaItemSelected(localMediaItem, true);
                }
            }

            @Override
            public void onError() {
                hideLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.download_fail));

            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onStorageUnavailable() {
                hideLoading();
                showSnack(getString(com.mibetro.midrive.base.R.string.download_storage_unavailable));
            }
        }, true);
    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports zero pages when there is no list.
            return fileList != null ? fileList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and then added by hand, which pairs with removeView in
            // destroyItem.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_view, null);
            container.addView(view);
            final PhotoView photoView = view.findViewById(R.id.photo_view);
            String url = fileList.get(position);
            loadImage(url, photoView);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void loadImage(String url, Object photoView) {
            final PhotoView photoView1 = (PhotoView) photoView;
            if(!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = "file://" + url;
            }

            imageLoader.loadImage(url, new ImageLoadingCallback() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load keeps whatever image is shown but disables zooming.
                    photoView1.setZoomable(false);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, int failReason) {
                    photoView1.setImageResource(R.mipmap.ic_device_image_err);
                    photoView1.setZoomable(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The long-press listener is attached only after a successful load, so pages
                    // that fail to load never offer saving.
                    photoView1.setOnLongClickListener(PublishPhotoViewerActivity.this);
                    photoView1.setImageBitmap(loadedImage);
                    photoView1.setZoomable(true);
                }
            });
        }

    }
}
