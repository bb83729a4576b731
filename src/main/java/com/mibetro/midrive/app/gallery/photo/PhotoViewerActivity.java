/*
 * Shows a swipeable full-screen pager over a list of local media file names, taken from the launch
 * intent or from saved state, with a title, detail dialog, delete and share or publish actions for
 * the current page. If a list of selected indexes is supplied, the screen works as a picker
 * instead: title and actions are hidden, a check box adds or removes the current index, and the
 * next button returns the list as the activity result. The pager callback keeps currentPosition up
 * to date, and every action reads it. Page changes, deletions and finished info loads all call
 * refreshLocation, which expands the collapsible app bar. In browse mode, tapping a photo hides or
 * shows the top and bottom bars, and a background stream loads extra media info, starting from the
 * current page.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import callback.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 照片预览页面
 *
 */
@Route(group = "app_second", path = "/app_second/photoviewer")
public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, com.mibetro.midrive.base.map.listener.MapReadyListener {

    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    /**
     * Key used both as an intent extra and as a saved-state key for the ordered file names. Each
     * name is resolved through the media manager to find its record.
     */
    public static final String EXTRA_FILE_LIST = "file_list";
    /**
     * Starting page index. Its default of -1 is clamped to 0 in initViews, so a missing value
     * opens the first file.
     */
    public static final String EXTRA_FILE_POS = "file_pos";
    /**
     * A non-null list switches the screen into selection mode. It holds indexes into the file
     * list, not names, and it is returned unchanged in type by finishWithSelection.
     */
    public static final String EXTRA_SELECTED_FILES = "selected_files";
    /**
     * Upper bound on selected items. It defaults to 9 when neither the intent nor the saved state
     * supplies one.
     */
    public static final String EXTRA_SELECT_MAX_FILES = "select_max_files";

    /**
     * Shrinks when a file is deleted. The adapter is notified by position straight after each
     * removal.
     */
    private ArrayList<String> fileList;
    /**
     * Written by onPageSelected and by the clamping in deleteCurrentFile. Every action reads it to
     * find the file it works on.
     */
    private int currentPosition;
    /**
     * Null means browse mode. It is checked in the tap listener, in initViews, onCreate and
     * updateSelectionUi to choose between the two modes.
     */
    private ArrayList<Integer> selectedFiles;
    private int selectMaxFiles;

    private LocalMediaManager mediaRepository;

    private View rootView;
    private AppBarLayout appBarLayout;
    private LinearLayout foregroundFrame;
    private MapScrollView mapScrollView;
    private ViewPager2 photoPager;
    private PhotoRecyclerAdapter photoPagerAdapter;
    private TextView pageTitle;
    private View pageTitleBar;
    private View topContainer;
    private View bottomContainer;
    private View bottomContent;
    private View bottomDivide;
    private View pageReturn;
    private View pageMore;
    private View pageDelete;
    private View pagePublish;
    /**
     * Flipped only by toggleBars. While true, back and a collapsing app bar both bring the bars
     * back first.
     */
    private boolean barsHidden;
    /**
     * Set by the first scroll callback and never cleared. The first and last page snacks therefore
     * need at least one scroll event.
     */
    private boolean pageScrolled;
    /**
     * True while the app bar offset is non-zero, meaning the app bar is partly or fully collapsed.
     */
    private boolean appBarScrolled;

    // 分享/选择内容
    private View selectorContainer;
    private CheckBox selectorCheckBox;
    private TextView selectedCount;
    private View nextView;

    /**
     * A tap on a photo first re-expands a collapsed app bar and goes no further. Otherwise it
     * toggles the bars, but only in browse mode, so taps do nothing in selection mode.
     */
    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (appBarScrolled) {
                appBarLayout.setExpanded(true);
                return;
            }
            if (selectedFiles == null) {
                toggleBars();
            }
        }
    };


    /**
     * Deletes the record, then the file, then broadcasts the name, and then drops the page. The
     * name is removed from the list even when no record is found, so the page always disappears.
     * Example: with 3 files on index 2, the list falls to 2 entries and the position is clamped to
     * 1. Deleting the last remaining file finishes the activity.
     */
    private void deleteCurrentFile() {
        String fileName = fileList.get(currentPosition);
        final DBLocalMediaItem item = mediaRepository.findItem(fileName);

        if (item != null) {
            mediaRepository.delete(item);
            // The disk delete runs on a plain background thread, so the UI goes on without
            // waiting. The record is already gone by the time it runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // 删除文件
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(PhotoViewerActivity.this);
            // Receivers must register for this exact action string and read the name from the
            // extra key "fileName".
            Intent intent = new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file");
            intent.putExtra("fileName", fileName);
            instance.sendBroadcast(intent);
        }

        // Removes by value, not by index, so the first entry equal to this name is the one
        // dropped.
        fileList.remove(fileName);
        // The adapter must be told before the position is clamped, because the removed index is
        // the current one.
        photoPagerAdapter.notifyItemRemoved(currentPosition);
        showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
        if (this.fileList.size() > 0) {
            // Keeps the index inside the shorter list, moving to the new last page when the last
            // page was deleted.
            if (currentPosition >= fileList.size()) {
                currentPosition = fileList.size() - 1;
            }
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            pageTitle.setText(getPhotoTitle(fileList.get(currentPosition)));
            refreshLocation();
        } else {
            finish();
        }
    }

    /**
     * Besides expanding, it clears the frame's scroll flags, so the foreground frame can no longer
     * scroll away until the flags are set again.
     */
    private void expandAppBar() {
        // 展开
        appBarLayout.setExpanded(true);
        // 设置scroll值
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        layoutParams.setScrollFlags(0);
        foregroundFrame.setLayoutParams(layoutParams);
    }

    /**
     * 还原scroll值
     */
    private void restoreScrollFlags() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED |
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        foregroundFrame.setLayoutParams(layoutParams);
    }

    /**
     * Needs fileList and currentPosition to be set first, and fileList must not be empty, because
     * the title is read from fileList.get(currentPosition) after clamping.
     */
    private void initViews() {
        rootView = findViewById(R.id.photo_root);
        appBarLayout = findViewById(R.id.photo_appbar);
        foregroundFrame = findViewById(R.id.foreground_frame);
        mapScrollView = findViewById(R.id.media_location);
        photoPager = findViewById(R.id.photo_page2);
        // Keeps two pages on each side of the current one built, so nearby photos are ready when
        // swiped to.
        photoPager.setOffscreenPageLimit(2);
        pageTitle = findViewById(R.id.page_title);

        topContainer = findViewById(R.id.top_container);
        // Pads the top container by the status bar height so the title bar sits below the status
        // bar.
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        pageTitleBar = topContainer.findViewById(R.id.page_title_bar);
        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomDivide = bottomContainer.findViewById(R.id.bottom_divide);
        pageDelete = findViewById(R.id.page_delete);
        pagePublish = findViewById(R.id.page_publish);
        pageReturn = findViewById(R.id.page_return);
        pageMore = findViewById(R.id.page_more);
        // On devices that are not excluded, the publish button's label is replaced with the share
        // string.
        if (AppUtils.isNotExcludedDevice()) {
            TextView publishText = findViewById(R.id.tv_publish);
            if (publishText != null) {
                publishText.setText(com.mibetro.midrive.base.R.string.share);
            }
        }

        selectorCheckBox = findViewById(R.id.selector);
        selectorContainer = findViewById(R.id.selector_container);
        selectedCount = findViewById(R.id.selected_count);
        nextView = findViewById(R.id.next);


        pageDelete.setOnClickListener(this);
        pagePublish.setOnClickListener(this);
        pageReturn.setOnClickListener(this);
        pageMore.setOnClickListener(this);


        // Out-of-range start indexes fall back to the first page, not the last. Example: index 5
        // with 3 files becomes 0, and the default -1 also becomes 0.
        if (currentPosition >= fileList.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) { //默认值处理
            currentPosition = 0;
        }

        // The root height is only known after layout. The listener removes itself first so the
        // frame's minimum height is set exactly once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int contentHeight = rootView.getHeight();
                updateUpScroll(contentHeight);
            }
        });


        pageTitle.setText(getPhotoTitle(fileList.get(currentPosition)));

        photoPagerAdapter = new PhotoRecyclerAdapter(this, fileList);
        photoPagerAdapter.setClickListener(pageClickListener);
        photoPager.setAdapter(photoPagerAdapter);
        // Jumps to the starting page without a scroll animation.
        photoPager.setCurrentItem(currentPosition, false);

        photoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Ignores positions outside the list, which can be reported while the list is
                // shrinking after a delete.
                if (position < fileList.size() && position >= 0) {
                    currentPosition = position;
                    String fileName = fileList.get(position);
                    pageTitle.setText(getPhotoTitle(fileName));
                    // Shows the edge snack only after a real scroll and only when there is more
                    // than one file. Example: with 4 files, landing on index 3 shows the "last
                    // one" message.
                    if (pageScrolled && fileList.size() > 1) {
                        if (position == 0) {
                            showSnack(getString(com.mibetro.midrive.base.R.string.is_the_first_one));
                        } else if (position == fileList.size() - 1) {
                            showSnack(getString(com.mibetro.midrive.base.R.string.is_the_last_one));
                        }
                    }
                    refreshLocation();
                    // Syncs the check box with the new page. It returns at once in browse mode.
                    updateSelectionUi();
                }
                AppLogger.debug("onPageSelected");
            }
        });
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);


        // Selection mode hides the title, the more button and the bottom actions, and shows the
        // check box. Its listener is attached only here, so the box never fires in browse mode.
        if (selectedFiles != null) {
            pageTitle.setVisibility(View.GONE);
            pageMore.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);

            selectorCheckBox.setVisibility(View.VISIBLE);
            selectorCheckBox.setOnCheckedChangeListener(this);
            nextView.setOnClickListener(this::onNextClicked);
            updateSelectionUi();
        }

        // Pads the bottom container by the navigation bar height so the action row stays clear of
        // the navigation bar.
        int naviHeight = StatusBarUtil.getNavigationBarHeight(this);
        bottomContainer.setPadding(0, 0, 0, naviHeight);
    }

    /**
     * The offset is 0 when the app bar is fully expanded and negative while it collapses. Starting
     * to collapse with the bars hidden brings them back.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int i) {
        appBarScrolled = Math.abs(i) > 0;
        if (Math.abs(i) > 0 && barsHidden) {
            toggleBars();
        }
    }

    private void onNextClicked(View view) {
        finishWithSelection();
    }

    /**
     * Only the page on screen is refreshed. An item loaded for any other position is just logged.
     */
    private void onMediaInfoLoaded(DBLocalMediaItem dbLocalMediaItem) throws Exception {
        if (dbLocalMediaItem.getHasExtInfo() != null && dbLocalMediaItem.getHasExtInfo()) {
            AppLogger.debugTag(TAG, "LoadMediaInfo success!");
            if (fileList.contains(dbLocalMediaItem.getName())
                    && (fileList.indexOf(dbLocalMediaItem.getName()) == currentPosition)) {
                refreshLocation();
            }
        } else {
            AppLogger.debugTag(TAG, "LoadMediaInfo fail!");
        }
    }

    /**
     * Logs the failure. Under RxJava rules one error ends the whole stream, so any items still
     * pending are not loaded.
     */
    private static void onMediaInfoError(Throwable throwable) throws Exception {
        AppLogger.debugTag(TAG, "LoadMediaInfo fail!", throwable);
    }

    /**
     * Loads extra info nearest the current page first. Names go from the current index down to 0,
     * then from the next index to the end, and null names are skipped. Example: 5 files on index 2
     * emit [2,1,0] and then [3,4]. flatMap merges the inner sources, so results can arrive in a
     * different order.
     */
    private void loadMediaInfo() {
        addDisposable(Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                List<String> first = new ArrayList<>();
                List<String> second = new ArrayList<>();
                for (int i = currentPosition; i >= 0; i--) {
                    String name = fileList.get(i);
                    if (name != null) {
                        first.add(name);
                    }
                }
                emitter.onNext(first);

                for (int i = currentPosition + 1; i < fileList.size(); i++) {
                    String name = fileList.get(i);
                    if (name != null) {
                        second.add(name);
                    }
                }
                emitter.onNext(second);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Function<List<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(List<String> strings) throws Exception {
                        return Observable.fromIterable(strings);
                    }
                })
                .flatMap(new Function<String, ObservableSource<DBLocalMediaItem>>() {
                    @Override
                    public ObservableSource<DBLocalMediaItem> apply(String s) throws Exception {
                        // Records that already have extra info pass straight through. All others
                        // go through AppUtils.loadMediaExtInfo, and whatever it emits reaches
                        // onMediaInfoLoaded on the main thread.
                        DBLocalMediaItem item = mediaRepository.findItem(s);
                        if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
                            return Observable.just(item);
                        } else {
                            return AppUtils.loadMediaExtInfo(item);
                        }
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(this::onMediaInfoLoaded, PhotoViewerActivity::onMediaInfoError));
    }

    /**
     * The result carries indexes into the file list given at launch. The caller has to map them
     * back to files.
     */
    private void finishWithSelection() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra(EXTRA_SELECTED_FILES, selectedFiles);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing when the record has no extra info. Otherwise it builds one line for the name
     * (nickname preferred), one for the date if the timestamp is non-zero, one for the size, and
     * one for the resolution if either dimension is present.
     */
    private void showMediaDetail(DBLocalMediaItem item) {
        if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.media_file_name, TextUtils.isEmpty(item.getNickName()) ? item.getName() : item.getNickName()));
            if (item.getCreateTimeStamp() != null && item.getCreateTimeStamp() != 0) {
                // The date pattern comes from a string resource and is formatted with the English
                // locale, so digits and month names do not follow the device locale.
                builder.append("\n").append(getString(R.string.media_file_data_time, new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH)
                        .format(item.getCreateTimeStamp())));
            }
            builder.append("\n").append(getString(R.string.media_file_size, FileUtil.formatSizeWithSuffix(item.getSize(), "B", 0)));
            if (!TextUtils.isEmpty(item.getWidth()) || !TextUtils.isEmpty(item.getHeight())) {
                builder.append("\n").append(getString(R.string.media_file_resolution, item.getWidth(), item.getHeight()));
            }
            MessageDialog oneButtonDialog = new MessageDialog(this);
            oneButtonDialog.setDialogTitle(getString(R.string.media_file_detail));
            oneButtonDialog.setMessage(builder.toString(), Gravity.START);
            oneButtonDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
            oneButtonDialog.show();
        }
    }

    private void toggleBars() {
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Looks up the current page's record and checks its coordinates only when extra info exists.
     * It always ends by expanding the app bar.
     */
    private void refreshLocation() {
        String fileName = fileList.get(currentPosition);
        DBLocalMediaItem item = mediaRepository.findItem(fileName);
        if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
            // 校验经纬度格式，解析失败时忽略
            try {
                Double.parseDouble(item.getLatitude());
            } catch (Exception e) {
            }
            try {
                Double.parseDouble(item.getLongitude());
            } catch (Exception e) {
            }
        }
        expandAppBar();
    }

    /**
     * Saved state takes priority over the intent, so rotation keeps the position and the
     * selection. The fields must be filled before initViews runs, because it reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets light status bar icons and a black navigation bar with light icons.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).navigationBarColor(R.color.black)
                .navigationBarDarkIcon(false).init();
        if (savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList(EXTRA_FILE_LIST);
            currentPosition = savedInstanceState.getInt(EXTRA_FILE_POS, -1);
            selectedFiles = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_FILES);
            selectMaxFiles = savedInstanceState.getInt(EXTRA_SELECT_MAX_FILES, 9);
        } else {
            fileList = getIntent().getStringArrayListExtra(EXTRA_FILE_LIST);
            currentPosition = getIntent().getIntExtra(EXTRA_FILE_POS, -1);
            selectedFiles = getIntent().getIntegerArrayListExtra(EXTRA_SELECTED_FILES);
            selectMaxFiles = getIntent().getIntExtra(EXTRA_SELECT_MAX_FILES, 9);
        }
        mediaRepository = LocalMediaManager.getInstance(this);
        setContentViewRaw(R.layout.activity_photo_viewer);
        // Passing null clears any window insets listener on the content view.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView().findViewById(android.R.id.content), null);
        initViews();
        if (selectedFiles == null) {
            loadMediaInfo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_FILE_LIST, fileList);
        outState.putInt(EXTRA_FILE_POS, currentPosition);
        outState.putIntegerArrayList(EXTRA_SELECTED_FILES, selectedFiles);
        outState.putInt(EXTRA_SELECT_MAX_FILES, selectMaxFiles);
    }

    @Override
    public void onMapReady() {

    }

    /**
     * When the bars are hidden, the first back press only shows them again.
     */
    @Override
    public void onBackPressedSupport() {
        if (barsHidden) {
            toggleBars();
            return;
        }
        super.onBackPressedSupport();
    }

    /**
     * Adds or removes the current index, and the contains checks stop duplicates from building up.
     * The cast to Integer makes remove match by value: with currentPosition 3, remove(3) without
     * the cast would drop the fourth entry. updateSelectionUi may call setChecked and re-enter
     * this method, which is harmless because both branches are idempotent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!selectedFiles.contains(currentPosition)) {
                selectedFiles.add(currentPosition);
            }
        } else if (selectedFiles.contains(currentPosition)) {
            selectedFiles.remove((Integer) currentPosition);
        }
        updateSelectionUi();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_return) {
            onBackPressed();
        } else if (view.getId() == R.id.page_more) {
            String fileName = fileList.get(currentPosition);
            DBLocalMediaItem item = mediaRepository.findItem(fileName);
            showMediaDetail(item);
        } else if (view.getId() == R.id.page_delete) {
            // Only the confirm button deletes. Cancel just closes the dialog.
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.delete_photo_reminder));
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentFile();
                }
            });
            messageDialog.show();
        } else if (view.getId() == R.id.page_publish) {
            String fileName = fileList.get(currentPosition);
            DBLocalMediaItem item = mediaRepository.findItem(fileName);
            // The feature check chooses between the system share sheet for the file and the in-app
            // publish screen.
            if (AppUtils.isFeatureSupported(this, "intl-media-share")) {
                AppUtils.shareFile(this, new File(item.getPath()), "image/*");
            } else {
                PublishActivity.launch(PhotoViewerActivity.this, item);
            }
        }
    }

    /**
     * The counter shows only while something is selected. The check box is hidden on unselected
     * pages once the limit is reached. Example: with a limit of 9 and 9 items chosen, an
     * unselected page shows no check box, while a selected page still shows it checked so it can
     * be cleared.
     */
    private void updateSelectionUi() {
        if (selectedFiles == null) {
            return;
        }
        int size = selectedFiles.size();
        if (size > 0) {
            selectorContainer.setVisibility(View.VISIBLE);
            selectedCount.setText(getString(R.string.gallery_selected_count, size, selectMaxFiles));
        } else {
            selectorContainer.setVisibility(View.GONE);
        }
        if (selectedFiles.contains(currentPosition)) {
            // 当前文件被选中
            selectorCheckBox.setVisibility(View.VISIBLE);
            // setChecked is called only when the state differs, which keeps calls back into
            // onCheckedChanged to a minimum.
            if (!selectorCheckBox.isChecked()) {
                selectorCheckBox.setChecked(true);
            }
        } else {
            // 当前文件没有被选中
            if (size >= selectMaxFiles) {
                // 已经到达最大分享数，隐藏
                selectorCheckBox.setVisibility(View.GONE);
            } else {
                // 可以选择，显示未选中
                selectorCheckBox.setVisibility(View.VISIBLE);
                if (selectorCheckBox.isChecked()) {
                    selectorCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Sets the foreground frame's minimum height to the root height minus the location area.
     * Example: a 2000 px root and a 600 px location area give 1400 px.
     */
    private void updateUpScroll(int contentHeight) {
        int mediaLoactionHeight = (int) getResources().getDimension(R.dimen.media_location_height);
        AppLogger.debugTag(TAG, " updateUpScroll " + contentHeight + " " + mediaLoactionHeight);
        foregroundFrame.setMinimumHeight(contentHeight - mediaLoactionHeight);
    }

    /**
     * Uses the nickname if there is one, otherwise the name, then strips any path and extension.
     * Example: "DCIM/clip_01.jpg" becomes "clip_01". A name like ".hidden" keeps its dot, because
     * the dot index is 0 and not greater than 0.
     */
    public String getPhotoTitle(String fileName) {
        DBLocalMediaItem item = mediaRepository.findItem(fileName);
        String displayName = TextUtils.isEmpty(item.getNickName()) ? item.getName() : item.getNickName();
        displayName = displayName.substring(displayName.lastIndexOf("/") + 1);
        if (displayName.lastIndexOf(".") > 0)
            displayName = displayName.substring(0, displayName.lastIndexOf("."));
        return displayName;
    }

    /**
     * 隐藏顶部标题栏和底部操作栏
     */
    public void hideBars() {
        // The null check skips the animation when the views are not set up yet. Title and actions
        // become INVISIBLE rather than GONE, so the layout does not shift.
        if (bottomContainer != null && topContainer != null) {
            ImmersionBar.with(this).hideBar
                    (BarHide.FLAG_HIDE_BAR).init();
            pageTitleBar.setVisibility(View.INVISIBLE);
            bottomContent.setVisibility(View.INVISIBLE);
            // Slides the top container up by its bottom edge and the bottom container down by its
            // own height, so both leave the screen over 200 ms.
            int topHeight = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator topAnim = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -topHeight);
            topAnim.setDuration(200);
            topAnim.start();

            int bottomHeight = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, bottomHeight);
            bottomAnim.setDuration(200);
            bottomAnim.start();
        }
    }

    /**
     * 显示顶部标题栏和底部操作栏
     */
    public void showBars() {
        // Reverses hideBars: shows the system bars and slides both containers back to zero
        // translation.
        if (bottomContainer != null && topContainer != null) {
            ImmersionBar.with(this).hideBar
                    (BarHide.FLAG_SHOW_BAR).init();
            pageTitleBar.setVisibility(View.VISIBLE);
            bottomContent.setVisibility(View.VISIBLE);
            int topHeight = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator topAnim = ObjectAnimator.ofFloat(topContainer, "translationY", -topHeight, 0);
            topAnim.setDuration(200);
            topAnim.start();

            int bottomHeight = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomHeight, 0);
            bottomAnim.setDuration(200);
            bottomAnim.start();
        }
    }


    /**
     * Every finish, including after a delete or a selection, uses the photo browser exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.photo_browser_out);
    }
}
