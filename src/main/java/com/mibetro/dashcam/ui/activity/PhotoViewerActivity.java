/*
 * Shows the photos of a device media list in a swipeable full-screen pager, with a collapsible top
 * bar, a bottom toolbar and actions to delete, download or show details of the current photo.
 * onCreate reads the JSON file list and start index from saved state or the launch intent, and
 * only then inflates the layout and calls initViews, which wires the pager, buttons and listeners.
 * currentIndex and the inherited mediaFile field track the visible page; the page-change listener,
 * onDeleteSuccess and the click handlers keep them in step. Downloads run through a lazily built
 * DownloadTask once the storage permission is granted.
 */
package com.mibetro.dashcam.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.adapter.PhotoPagerAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.PhotoViewPager;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewerActivity extends DeviceMediaFileViewActivity implements OnClickListener {
    private static final String TAG = "PhotoViewerActivity";
    /**
     * Used both as the launch intent extra and as the saved-state key, so a recreated activity
     * reads the list the same way it was started.
     */
    public static final String MEDIA_FILE_LIST_KEY = "media_file_list";
    public static final String FILE_INDEX_KEY = "file_index";
    /**
     * Pager pages map one to one onto this list, so currentIndex, selectedPositions and adapter
     * positions all index into it.
     */
    private ArrayList<MediaFileItem> mediaFiles;
    private PhotoViewPager photoPager;
    private PhotoPagerAdapter photoAdapter;
    private View topContainer;
    private View bottomContainer;
    private View bottomDivider;
    private View returnButton;
    private View moreButton;
    private View deleteButton;
    private View downloadButton;
    private LinearLayout foregroundFrame;
    private TextView titleView;
    /**
     * 界面根布局
     */
    private View rootView;
    private View titleBar;
    private View bottomContent;
    private int currentIndex;
    private View nextButton;
    private TextView selectedCountView;
    private View selectorContainer;
    private CheckBox selectorBox;
    /**
     * When non-null the screen is in selection mode: initViews hides the title, more button and
     * bottom content and shows the checkbox, and photo taps no longer toggle the controls.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * Flipped only by toggleControls; while true, the back key shows the controls instead of
     * leaving.
     */
    private boolean controlsHidden;
    private AppBarLayout appBar;
    private boolean pageScrolling;
    /**
     * True whenever the app bar offset is non-zero, meaning the top bar is at least partly
     * collapsed.
     */
    private boolean appBarScrolled;
    /**
     * Built once by initDownloader; startDownload and its cancel listener use it directly, so
     * initDownloader must have run before any download starts.
     */
    private DownloadTask downloader;
    private int reservedIndex;
    private final OnClickListener photoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on a partly collapsed bar only re-expands it; the controls toggle only on a
            // later tap with the bar fully open and outside selection mode.
            if (appBarScrolled) {
                appBar.setExpanded(true);
            } else if (selectedPositions == null) {
                toggleControls();
            }
        }
    };

    /**
     * 锁定顶部栏为展开状态
     */
    private void lockAppBarExpanded() {
        // Expands first, then clears every scroll flag so the frame stays pinned open instead of
        // scrolling away with the content.
        appBar.setExpanded(true);

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        params.setScrollFlags(0);
        foregroundFrame.setLayoutParams(params);
    }

    private void enableAppBarScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        // With these flags the frame scrolls off, stops at its minimum height (set by
        // setForegroundMinHeight), re-enters only in collapsed form and snaps to fully open or
        // fully collapsed.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        foregroundFrame.setLayoutParams(params);
    }

    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(this)
                    .setFileNameGenerator(new FileNameGenerator())
                    .build();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileJSon;
        if (null != savedInstanceState) {
            fileJSon = savedInstanceState.getString(MEDIA_FILE_LIST_KEY);
            currentIndex = savedInstanceState.getInt(FILE_INDEX_KEY, 0);
        } else {
            fileJSon = getIntent().getStringExtra(MEDIA_FILE_LIST_KEY);
            currentIndex = getIntent().getIntExtra(FILE_INDEX_KEY, 0);
        }
        // Wrapped in an ArrayList so onDeleteSuccess can remove entries from the list the adapter
        // shares.
        mediaFiles = new ArrayList<>(JSON.parseArray(fileJSon, MediaFileItem.class));
        // mediaFile is the inherited current-item field that the delete and download flows act on,
        // so it must be set before any button can be pressed.
        mediaFile = mediaFiles.get(currentIndex);
        setContentViewRaw(R.layout.dc_activity_photo_viewer);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole list as JSON plus the page so recreation returns to the same photo,
        // including after deletions.
        outState.putString(MEDIA_FILE_LIST_KEY, JSON.toJSONString(mediaFiles));
        outState.putInt(FILE_INDEX_KEY, currentIndex);
    }

    /**
     * Size callback for the adapter that deliberately does nothing with the two values.
     */
    private static void onIgnoredPair(int real, int display) {
        // ignored
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        rootView = findViewById(R.id.photo_root);
        appBar = (AppBarLayout) findViewById(R.id.photo_appbar);
        foregroundFrame = (LinearLayout) findViewById(R.id.foreground_frame);
        photoPager = (PhotoViewPager) findViewById(R.id.photo_page);
        // Keeps two pages on each side of the current one alive so neighbouring photos are already
        // loaded when swiping.
        photoPager.setOffscreenPageLimit(2);
        titleView = (TextView) findViewById(R.id.page_title);
        topContainer = findViewById(R.id.top_container);

        // Top padding equals the status bar height so the title bar is laid out below the status
        // bar rather than under it.
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        titleBar = topContainer.findViewById(R.id.page_title_bar);

        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);

        bottomDivider = bottomContainer.findViewById(R.id.bottom_divide);

        deleteButton = findViewById(R.id.page_delete);
        downloadButton = findViewById(R.id.page_download);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);

        selectorBox = (CheckBox) findViewById(R.id.selector);
        selectorContainer = findViewById(R.id.selector_container);
        selectedCountView = (TextView) findViewById(R.id.selected_count);
        nextButton = findViewById(R.id.next);

        // 绑定事件
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Clamps a bad start index to the first photo: with 5 files an index of 7 or of -1 both
        // become 0.
        if (currentIndex >= mediaFiles.size()) {
            currentIndex = 0;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // One-shot listener: it removes itself on the first layout pass so the minimum height is
        // computed once, from the real measured root height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除布局变化事件监听
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setForegroundMinHeight(rootView.getHeight());
            }
        });

        titleView.setText(getDisplayName(mediaFiles.get(currentIndex)));
        photoAdapter = new PhotoPagerAdapter(this, mediaFiles);
        photoAdapter.setPhotoClickListener(photoClickListener);
        photoAdapter.setTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inline text link marks the download as going to the local gallery, unlike
                // the toolbar button which clears the flag; showDownloadSuccess later reads it.
                localGalleryEnabled = true;
                requestDownloadWithPermission();
            }
        });
        // The adapter is attached before setCurrentItem so the requested position exists in the
        // pager.
        photoPager.setAdapter(photoAdapter);
        photoPager.setCurrentItem(currentIndex);
        photoAdapter.setSizeListener(PhotoViewerActivity::onIgnoredPair);
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolling = true;
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex, mediaFile and the title in step with the visible page;
                // delete and download are disabled for files whose size is zero or negative.
                currentIndex = position;
                mediaFile = mediaFiles.get(position);
                titleView.setText(getDisplayName(PhotoViewerActivity.this.mediaFile));
                if (PhotoViewerActivity.this.mediaFile.getFileSize()<=0) {
                    PhotoViewerActivity.this.deleteButton.setEnabled(false);
                    PhotoViewerActivity.this.downloadButton.setEnabled(false);
                } else {
                    PhotoViewerActivity.this.deleteButton.setEnabled(true);
                    PhotoViewerActivity.this.downloadButton.setEnabled(true);
                }
                AppLogger.debug("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        appBar.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
        if (selectedPositions != null) {
            titleView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);
            selectorBox.setVisibility(View.VISIBLE);
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded; any scroll gives a negative offset, so the absolute value
        // marks the bar as scrolled.
        appBarScrolled = Math.abs(verticalOffset) > 0;
    }

    /**
     * 权限请求成功后回调执行保存至本地
     *
     * @throws Exception
     */
    private void downloadAfterPermission() throws Exception {
        // Builds the downloader before saving, since the save path ends in startDownload, which
        // needs it.
        initDownloader();
        saveToLocalGallery();
    }

    /**
     * 切换控制栏的显示和隐藏
     */
    private void toggleControls() {
        // The flag is flipped first, so it already holds the new state when hide or show runs.
        controlsHidden = !controlsHidden;
        if (controlsHidden) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void noopHook() {
    }

    private void setForegroundMinHeight(int containerHeight) {
        // The frame may collapse down to the root height minus the location strip height; e.g. a
        // 2000 px root and a 300 px dimension give a 1700 px minimum.
        int minHeight = (int) getResources().getDimension(R.dimen.dc_media_location_height);
        foregroundFrame.setMinimumHeight(containerHeight - minHeight);
    }

    /**
     * Falls back to the current time when the file has none; this value becomes the creation
     * timestamp of a downloaded local item.
     */
    public Long getCurrentFileTime() {
        MediaFileItem mediaFile = mediaFiles.get(currentIndex);
        if (null != mediaFile.getFileTime())
            return mediaFile.getFileTime();
        else
            return System.currentTimeMillis();
    }
    public String getDisplayName(MediaFileItem mediaFile) {
        String fileName = mediaFile.getFileName();
        // Keeps the part after the last slash: "DCIM/Photo/IMG_001.jpg" gives "IMG_001.jpg"; a
        // name without a slash is returned unchanged.
        int index = fileName.lastIndexOf("/");
        if (index < 0) return fileName;
        fileName = fileName.substring(index + 1);
        return fileName;
    }

    /**
     * 隐藏控制栏
     */
    public void hideControls() {
        // Returns early if the views are not yet bound by initViews.
        if (bottomContainer == null || topContainer == null) return;

        // INVISIBLE rather than GONE keeps the containers' sizes, so the heights read below still
        // match the full bars.
        titleBar.setVisibility(View.INVISIBLE);
        bottomContent.setVisibility(View.INVISIBLE);

        // Moving the top container up by its bottom coordinate puts it fully above the screen; a
        // bottom of 200 px animates translationY from 0 to -200.
        int c = topContainer.getBottom();
        topContainer.clearAnimation();

        ObjectAnimator a = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -c);
        a.setDuration(200);
        a.start();

        // The bottom container slides down by its own height, so it ends just off the lower edge.
        int d = bottomContainer.getHeight();
        bottomContainer.clearAnimation();

        ObjectAnimator ab = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, d);

        ab.setDuration(200);
        ab.start();
    }

    /**
     * 显示控制栏
     */
    public void showControls() {
        if (bottomContainer == null || topContainer == null) return;

        titleBar.setVisibility(View.VISIBLE);
        bottomContent.setVisibility(View.VISIBLE);

        // Mirrors hideControls, animating from the hidden offsets back to 0 over the same 200 ms.
        int c = topContainer.getBottom();
        topContainer.clearAnimation();

        ObjectAnimator a = ObjectAnimator.ofFloat(topContainer, "translationY", -c, 0);
        a.setDuration(200);
        a.start();

        int d = bottomContainer.getHeight();
        bottomContainer.clearAnimation();

        ObjectAnimator ab = ObjectAnimator.ofFloat(bottomContainer, "translationY", d, 0);
        ab.setDuration(200);
        ab.start();
    }

    /**
     * 下载到本地
     */
    public void requestDownloadWithPermission() {
        // On grant the permission helper runs downloadAfterPermission; nothing is passed for the
        // other callback.
        requestPermissions(this::downloadAfterPermission, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onDeleteSuccess(MediaFileItem item) {
        // After removal, len is the last valid index. Example with 3 files: deleting index 1
        // leaves 2 files, len 1, so the former third photo is shown; deleting index 2 gives index
        // 2 > len 1, so the activity closes; deleting the only file gives len -1 and also closes.
        mediaFiles.remove(currentIndex);
        photoAdapter.notifyDataSetChanged();
        int len = mediaFiles.size() - 1;
        AppLogger.debugTag(TAG, "delete  len: " + len + "  mPhotoCurrentPos:  " + currentIndex);
        if (currentIndex == len) {
            if (currentIndex >= 0) {
                MediaFileItem newItem = mediaFiles.get(currentIndex);
                titleView.setText(getDisplayName(newItem));
                if (newItem.getFileSize() <= 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                }
            }
        } else if (currentIndex < len) {
            MediaFileItem newItem = mediaFiles.get(currentIndex);
            titleView.setText(getDisplayName(newItem));
            if (newItem.getFileSize() <= 0) {
                deleteButton.setEnabled(false);
                downloadButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
                downloadButton.setEnabled(true);
            }
        } else if (currentIndex > len) {
            // Finishes after 100 ms when the removed photo was the last in the list.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
        showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
        // Notifies other screens through a local broadcast carrying the deleted item as JSON, in
        // addition to the DashCamUtils broadcast for the device.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(item));
        DashCamUtils.broadcastDeleteFile(item, localBroadcastManager, getDashCam());
        localBroadcastManager.sendBroadcast(intent);
        // mediaFile moves to the photo now at currentIndex only when that index still exists; when
        // the activity is closing it is left as is.
        if (currentIndex >= 0 && currentIndex < mediaFiles.size()) {
            mediaFile = mediaFiles.get(currentIndex);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void startDownload(final MediaFileItem mediaFileItem) {
        // Keeps the screen awake for the download; finish, storage-unavailable, complete and error
        // each turn it off again.
        photoPager.setKeepScreenOn(true);
        final ProgressDialog progress = new ProgressDialog(this, false);
        progress.setMessage(getString(com.mibetro.midrive.base.R.string.file_download_progress, "0"));
        // Cancelling the dialog cancels the transfer by its download URL, the same key passed to
        // download.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(
                        mediaFileItem.getDownloadUrl());
            }
        });
        progress.show();
        downloader.download(mediaFileItem.getDownloadUrl(), null, new DownloadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onFinished() {
                photoPager.setKeepScreenOn(false);
            }

            @Override
            public void onStorageUnavailable() {
                progress.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(com.mibetro.midrive.base.R.string.download_storage_unavailable));
            }

            @Override
            public void onComplete(final File file) {
                progress.dismiss();
                showSnackById(com.mibetro.midrive.base.R.string.download_success);
                photoPager.setKeepScreenOn(false);
                // Only a file that exists and is non-empty is registered as a local media item;
                // the type, source and channel values are passed through as given.
                if (file.exists() && file.length() > 0) {
                    LocalMediaItem lm = new LocalMediaItem();
                    // set model
                    lm.setName(file.getName());
                    lm.setPath(file.getPath());
                    lm.setType((short) 1);
                    lm.setSize(file.length());
                    lm.setCreateTimeStamp(getCurrentFileTime());
                    lm.setChannel(PhotoViewerActivity.this.getChannel());
                    lm.setDeviceModule(getModule());
                    lm.setDeviceType(getType2());
                    lm.setDeviceId(getCurrentDeviceId());
                    lm.setHevc(false);
                    lm.setFrom((short) 0);

                    BaseApplication.fromContext(PhotoViewerActivity.this).onMediaItemSelected(lm, true);
                    // The success prompt waits 500 ms and is skipped if the activity has been
                    // finished or destroyed in the meantime.
                    handler.postDelayed(() -> showDownloadSuccess(mediaFileItem), 500);
                }
            }

            @Override
            public void onError() {
                progress.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(com.mibetro.midrive.base.R.string.download_fail));
            }

            @Override
            public void onProgress(long max, long progressValue) {
                // The percentage is computed in long arithmetic before the int cast: 512 of 2048
                // bytes gives 25. A max of 0 would throw an ArithmeticException from the division.
                progress.setProgress((int) (progressValue * 100 / max));
                progress.setMessage(getString(com.mibetro.midrive.base.R.string.file_download_progress, String.valueOf((int) (progressValue * 100 / max))));
            }

            private void showDownloadSuccess(MediaFileItem mediaFileItem) {
                if (!isDestroyed() && !isFinishing())
                    DashCamUtils.showDownloadSuccessForItem(PhotoViewerActivity.this, mediaFileItem, localGalleryEnabled, getCurrentDeviceId());
            }
        }, true);
    }

    @Override
    public void onBackPressedSupport() {
        // With the controls hidden, back shows them again instead of leaving the screen.
        if (this.controlsHidden) {
            toggleControls();
        } else {
            super.onBackPressedSupport();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!selectedPositions.contains(currentIndex)) {
                selectedPositions.add(currentIndex);
            }
        } else {
            if (selectedPositions.contains(currentIndex)) {
                // The cast makes this remove(Object), removing the value: with currentIndex 3 the
                // entry 3 is dropped, not the element at list position 3.
                selectedPositions.remove((Integer) currentIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are ignored so one press cannot open two dialogs or
        // start two downloads.
        if (ClickGuard.isRapidClick())
            return;
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            showFileDetail(this, mediaFiles.get(currentIndex), false);
        } else if (v.getId() == R.id.page_delete) {
            MessageDialog md = new MessageDialog(PhotoViewerActivity.this);
            md.setMessage(getString(R.string.dc_delete_single_photo_confirm));
            md.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            // The cancel button gets no listener; only confirm calls deleteMediaFile.
            md.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMediaFile();
                }
            });
            md.show();
        } else if (v.getId() == R.id.page_download) {
            // The toolbar download clears the local gallery flag, in contrast to the inline text
            // link that sets it.
            this.localGalleryEnabled = false;
            requestDownloadWithPermission();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The persistable variant saves the same two keys, so either save path restores the same
        // list and page in onCreate.
        outState.putString(MEDIA_FILE_LIST_KEY, JSON.toJSONString(mediaFiles));
        outState.putInt(FILE_INDEX_KEY, currentIndex);
    }
}
