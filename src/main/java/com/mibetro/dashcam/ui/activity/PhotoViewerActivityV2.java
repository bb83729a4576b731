/*
 * Shows a swipeable full-screen pager over a list of device media files that arrives as JSON, and
 * keeps currentIndex and the inherited mediaFile in step with the selected page. Tapping a photo
 * slides the top and bottom bars out or back in, or re-expands the app bar first if it has
 * scrolled. The download button and the adapter's logo tap both go through a storage-permission
 * request to downloadCurrent, and startDownload shows a progress dialog, runs the download and
 * registers the saved file locally. After a confirmed delete, onDeleteSuccess updates the list,
 * the pager and listening screens. The list and index go into saved state, so deletions survive
 * recreation.
 */
package com.mibetro.dashcam.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.view.PhotoPagerAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewerActivityV2 extends DeviceMediaFileViewActivity implements View.OnClickListener {

    private static final String TAG = "PhotoViewerActivityV2";

    /**
     * Keys used both as intent extras and as saved-state keys; onCreate reads the JSON list and
     * starting index from whichever source is present.
     */
    public static final String MEDIA_FILE_LIST_KEY = "media_file_list";
    public static final String FILE_INDEX_KEY = "file_index";

    private View rootView;
    private AppBarLayout appBar;
    private ViewPager2 photoPager;
    private LinearLayout foregroundFrame;
    private View bottomContainer;

    private TextView titleView;
    private View returnButton;
    private View moreButton;
    private View deleteButton;
    private View downloadButton;

    private View bottomContent;
    private View bottomDivider;
    private View titleBar;
    private PhotoPagerAdapter photoAdapter;
    private String mediaFileListJson;
    private View topContainer;
    /**
     * Index into mediaFileItems of the page on screen; clamped in initViews and updated in
     * onPageSelected and after deletes.
     */
    private int currentIndex;

    /**
     * True while toggleBars has hidden the bars; a back press then restores them instead of
     * leaving.
     */
    private boolean barsHidden;
    private boolean pageScrolling;
    /**
     * Set by onAppBarOffsetChanged whenever the app bar offset is nonzero, so even a partial
     * scroll counts as collapsed.
     */
    private boolean appBarCollapsed;
    /**
     * Built lazily by initDownloader; startDownload and the dialog's cancel handler both use this
     * one instance.
     */
    private DownloadTask downloader;
    private ArrayList<MediaFileItem> mediaFileItems;

    /**
     * While the app bar is scrolled away, the first tap only re-expands it and leaves the bars
     * alone; only a tap on a fully expanded bar toggles them.
     */
    private final View.OnClickListener barToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (appBarCollapsed) {
                appBar.setExpanded(true);
            } else {
                toggleBars();
            }
        }
    };

    /**
     * Shows the file name without its extension and enables delete and download only for a
     * positive size, so an item of size 0 gets both buttons disabled.
     */
    private void refreshCurrentItem() {
        MediaFileItem item = mediaFileItems.get(currentIndex);
        titleView.setText(getDisplayName(item));
        if(item.getFileSize() <= 0)
        {
            deleteButton.setEnabled(false);
            downloadButton.setEnabled(false);
        }
        else {
            deleteButton.setEnabled(true);
            downloadButton.setEnabled(true);
        }
    }

    private void expandAppBar() {
        appBar.setExpanded(true);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        params.setScrollFlags(0);
        foregroundFrame.setLayoutParams(params);
    }

    private void collapseAppBar() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        foregroundFrame.setLayoutParams(params);
    }

    private void initDownloader() {
        // The null check makes this build the task once; later downloads reuse it, so cancel
        // reaches the task that started them.
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(this)
                    .setFileNameGenerator(new FileNameGenerator()).build();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.photo_root);
        appBar = (AppBarLayout) findViewById(R.id.photo_appbar);
        foregroundFrame = (LinearLayout) findViewById(R.id.foreground_frame);
        photoPager = (ViewPager2) findViewById(R.id.photo_page);
        // Keeps one neighbouring page on each side bound, so a swipe to the next photo has it
        // ready.
        photoPager.setOffscreenPageLimit(1);
        titleView = (TextView) findViewById(R.id.page_title);
        topContainer = findViewById(R.id.top_container);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        titleBar = topContainer.findViewById(R.id.page_title_bar);
        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomDivider = bottomContainer.findViewById(R.id.bottom_divide);
        deleteButton = findViewById(R.id.page_delete);
        downloadButton = findViewById(R.id.page_download);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Out-of-range indexes fall back to the first page: with 3 items an index of 5 or -1 both
        // become 0.
        if (currentIndex >= mediaFileItems.size()) currentIndex = 0;
        if (currentIndex < 0) currentIndex = 0;
        // The root has height 0 until first layout, so this listener waits for it, then removes
        // itself so the foreground height is set only once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setForegroundHeight(rootView.getHeight());
            }
        });
        // The page-change callback is registered only after setCurrentItem, so the title for the
        // starting page is set here directly.
        titleView.setText(getDisplayName(mediaFileItems.get(currentIndex)));
        photoAdapter = new PhotoPagerAdapter(this, mediaFileItems);
        photoPager.setAnimation(null);
        photoAdapter.setPhotoClickListener(barToggleListener);
        photoAdapter.setLogoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logo tap sets localGalleryEnabled to true, while the download button sets it
                // to false; the flag is later passed to showDownloadSuccessForItem.
                localGalleryEnabled = true;
                requestDownload();
            }
        });
        photoPager.setAdapter(photoAdapter);
        // false jumps straight to the starting page without a smooth-scroll animation.
        photoPager.setCurrentItem(currentIndex, false);
        photoAdapter.setSizeListener((width, height)->onAdapterEvent(width, height));
        photoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageScrolling = true;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // With an empty list there is nothing to show or act on, so the buttons are
                // disabled and currentIndex and mediaFile keep their old values.
                if (mediaFileItems.size() == 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    currentIndex = position;
                    mediaFile = mediaFileItems.get(position);
                    refreshCurrentItem();

                    // Marks the newly shown file as viewed and posts null on "refresh_album_state"
                    // so observers of that channel reload.
                    ViewedFileTracker.INSTANCE.setViewed(mediaFile.getFileName(), true);
                    LiveDataBus.getInstance().with("refresh_album_state", String.class)
                            .postValue(null);
                }
                AppLogger.debug("onPageSelected");
            }
        });
        appBar.addOnOffsetChangedListener((layout, offset) -> onAppBarOffsetChanged(layout, offset));
        int h = StatusBarUtil.getNavigationBarHeight(this);
        // Bottom padding equal to the navigation bar height keeps the buttons above the navigation
        // bar.
        bottomContainer.setPadding(0, 0, 0, h);
    }

    private static void onAdapterEvent(int width, int height) {

    }

    private void onAppBarOffsetChanged(AppBarLayout appBar, int offset) {
        // Offset is 0 only when fully expanded; any other value, such as -40 mid-scroll, marks the
        // bar collapsed.
        appBarCollapsed = Math.abs(offset) > 0;
    }

    private void downloadCurrent() throws Exception {
        // The downloader must exist before saveToLocalGallery runs, because startDownload calls
        // download and cancel on it.
        initDownloader();
        saveToLocalGallery();
    }

    private void toggleBars() {
        // Flips the flag first, then applies the new state, so the flag always matches what was
        // last requested.
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void onPlaceholder() {

    }

    /**
     * Minimum height is the root height minus the location strip dimension; a root of 2000px with
     * a 120px strip gives 1880px.
     */
    private void setForegroundHeight(int height) {
        int locationHeight = (int) getResources().getDimension(R.dimen.dc_media_location_height);
        foregroundFrame.setMinimumHeight(height - locationHeight);
    }

    public Long getFileTimeMillis() {
        // Uses the file's recorded time, falling back to the current time when the item has none.
        MediaFileItem item = mediaFileItems.get(currentIndex);
        return item.getFileTime() != null ? item.getFileTime() : System.currentTimeMillis();
    }

    public String getDisplayName(MediaFileItem fileItem) {
        return DashCamUtils.getFileNameWithoutExtension(fileItem.getFileName());
    }

    public void hideBars() {
        // Returns quietly if called before initViews has found the containers.
        if (bottomContainer == null || topContainer == null) return;

        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

        this.titleBar.setVisibility(View.INVISIBLE);
        this.bottomContent.setVisibility(View.INVISIBLE);

        // getBottom is the container's bottom edge in its parent, so moving up by that amount
        // takes it, status-bar padding included, fully off the top.
        int h = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -h);
        animator1.setDuration(200);
        animator1.start();

        // The bottom container moves down by its own height over the same 200ms, leaving the
        // screen at the bottom edge.
        h = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, h);
        animator2.setDuration(200);
        animator2.start();
    }

    public void showBars() {
        // Reverses hideBars: system bars and content come back and both containers slide from
        // off-screen to translation 0.
        if (bottomContainer == null || topContainer == null) return;

        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .init();

        this.titleBar.setVisibility(View.VISIBLE);
        this.bottomContent.setVisibility(View.VISIBLE);

        int h = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(topContainer, "translationY", -h, 0);
        animator1.setDuration(200);
        animator1.start();

        h = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottomContainer, "translationY", h, 0);
        animator2.setDuration(200);
        animator2.start();
    }


    public void requestDownload() {
        final PhotoViewerActivityV2 activity = this;
        // downloadCurrent is handed to the inherited requestPermissions together with
        // WRITE_EXTERNAL_STORAGE, with null as the second argument.
        requestPermissions(() -> activity.downloadCurrent(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    @Override
    public void onDeleteSuccess(MediaFileItem fileItem) {
        // The removed item is always the one at currentIndex, and the adapter is told before the
        // index is checked against the shorter list.
        mediaFileItems.remove(currentIndex);
        photoAdapter.notifyItemRemoved(currentIndex);

        // len is the last valid index after removal: deleting index 1 of 3 leaves len 1, so the
        // former third item is now shown there; deleting index 2 of 3 gives len 1 and the else
        // branch.
        int len = mediaFileItems.size() - 1;
        AppLogger.debugTag(TAG, "delete  len: " + len + "  mPhotoCurrentPos:  " + currentIndex);

        if (currentIndex == len) {
            refreshCurrentItem();
        } else if (currentIndex < len) {
            refreshCurrentItem();
        } else {
            // The deleted item was the last in the list, so the viewer closes after 100ms instead
            // of moving to the previous page.
            handler.postDelayed(() -> {
                PhotoViewerActivityV2.this.finish();
            }, 100);
        }

        showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
        // Other screens are told which file went through a local broadcast carrying the deleted
        // item as JSON, and through "refresh_page" on the bus.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.delete.device.file").
                putExtra("file", JSON.toJSONString(fileItem)));

        LiveDataBus.getInstance().with("refresh_page", Boolean.class)
                .postValue(true);

        // mediaFile is updated only when an item still sits at currentIndex, so after deleting the
        // last item it keeps its old value.
        if (0 <= currentIndex && currentIndex < mediaFileItems.size()) {
            mediaFile = mediaFileItems.get(currentIndex);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void startDownload(MediaFileItem mediaFileItem) {
        // The screen stays on during the transfer; onStop, onError, onStorageUnavailable and
        // onComplete each turn that off again.
        photoPager.setKeepScreenOn(true);

        ProgressDialog progressDialog = new ProgressDialog(this, false);
        progressDialog.setMessage(getString(com.mibetro.midrive.base.R.string.file_download_progress, "0"));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(mediaFileItem.getDownloadUrl());
            }
        });
        progressDialog.show();
        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                photoPager.setKeepScreenOn(false);
            }

            // Runs 500ms after completion, so it checks that the activity is neither destroyed nor
            // finishing before showing anything.
            private void showSuccessForItem(MediaFileItem mediaFileItemm) {
                if (!isDestroyed() && !isFinishing()) {
                    DashCamUtils.showDownloadSuccessForItem(PhotoViewerActivityV2.this, mediaFileItemm, localGalleryEnabled, getCurrentDeviceId());
                }
            }

            @Override
            public void onStorageUnavailable() {
                progressDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(com.mibetro.midrive.base.R.string.download_storage_unavailable));
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(com.mibetro.midrive.base.R.string.download_fail));
            }

            @Override
            public void onComplete(File result) {
                progressDialog.dismiss();
                showSnackById(com.mibetro.midrive.base.R.string.download_success);
                photoPager.setKeepScreenOn(false);

                // Only an existing, non-empty file is recorded; an empty result still shows the
                // success snack but adds no local entry.
                if (result.exists() && result.length() > 0) {
                    LocalMediaItem localMediaItem = new LocalMediaItem();
                    localMediaItem.setName(result.getName());
                    localMediaItem.setPath(result.getPath());
                    localMediaItem.setType((short) 1);
                    localMediaItem.setSize(result.length());
                    localMediaItem.setCreateTimeStamp(getFileTimeMillis());
                    localMediaItem.setChannel(getChannel());
                    localMediaItem.setDeviceModule(getModule());
                    localMediaItem.setDeviceType(getType2());
                    localMediaItem.setDeviceId(getCurrentDeviceId());
                    localMediaItem.setHevc(false);
                    localMediaItem.setFrom((short) 0);
                    // Records the file name against the device id and type in DeviceDatabase, then
                    // hands the local item to the application and refreshes the album state.
                    DeviceDatabase.getInstance(PhotoViewerActivityV2.this).saveDownloadMarker(getCurrentDeviceId(), getType2(), result.getName());
                    BaseApplication.fromContext(PhotoViewerActivityV2.this).onMediaItemSelected(localMediaItem, true);

                    LiveDataBus.getInstance().with("refresh_album_state", String.class).postValue(null);
                    handler.postDelayed(() -> showSuccessForItem(mediaFileItem), 500);
                }
            }

            @Override
            public void onProgress(long max, long progress) {
                // Progress is shown as a whole percentage: max 2000 and progress 500 give 25.
                progressDialog.setProgress((int) (progress * 100 / max));
                progressDialog.setMessage(getString(com.mibetro.midrive.base.R.string.file_download_progress, String.valueOf((int) (progress * 100 / max))));
            }

            @Override
            public void onPause() {

            }
        };
        // The listener above receives every callback for this transfer; it closes the dialog and
        // clears keep-screen-on.
        downloader.download(mediaFileItem.getDownloadUrl(), null, downloadListener, true);
    }

    @Override
    public void onBackPressedSupport() {
        // With bars hidden, back shows them again and goes no further; a second press leaves.
        if (this.barsHidden) {
            toggleBars();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored, so a double tap cannot open
        // two dialogs or start two downloads.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            showFileDetail(this, mediaFileItems.get(this.currentIndex), false);
        } else if (v.getId() == R.id.page_delete) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(R.string.dc_delete_single_photo_confirm));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only after the user confirms; success comes back through
                    // onDeleteSuccess.
                    deleteMediaFile();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.page_download) {
            // The download button clears localGalleryEnabled, unlike the logo tap, before the same
            // permission path.
            localGalleryEnabled = false;
            requestDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so after recreation the list reflects deletions made
        // here rather than the original extras.
        if (savedInstanceState != null) {
            mediaFileListJson = savedInstanceState.getString(MEDIA_FILE_LIST_KEY);
            currentIndex = savedInstanceState.getInt(FILE_INDEX_KEY, 0);
        } else {
            mediaFileListJson = getIntent().getStringExtra(MEDIA_FILE_LIST_KEY);
            currentIndex = getIntent().getIntExtra(FILE_INDEX_KEY, 0);
        }
        // The parsed list is copied into an ArrayList because onDeleteSuccess removes items from
        // it.
        this.mediaFileItems = new ArrayList<>(JSON.parseArray(mediaFileListJson, MediaFileItem.class));
        this.mediaFile = this.mediaFileItems.get(currentIndex);

        ViewedFileTracker.INSTANCE.setViewed(this.mediaFile.getFileName(), true);
        LiveDataBus.getInstance().with("refresh_album_state", String.class)
                .postValue(null);
        // The layout must be set before initViews looks up its views.
        setContentViewRaw(R.layout.dc_activity_photo_viewer_v2);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter's size listener, which is a lambda referring back to this activity.
        photoAdapter.clearSizeListener();
    }

    /**
     * Saves the current list, so deletions made here are included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MEDIA_FILE_LIST_KEY, JSON.toJSONString(mediaFileItems));
        outState.putInt(FILE_INDEX_KEY, currentIndex);
    }

    /**
     * Like the single-bundle override, this saves the current list after any deletions.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(MEDIA_FILE_LIST_KEY, JSON.toJSONString(mediaFileItems));
        outState.putInt(FILE_INDEX_KEY, currentIndex);
    }

}
