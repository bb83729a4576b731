/*
 * Shows locally stored videos as horizontal pages and lets the user inspect, share or publish,
 * export or delete the one on screen. onCreate builds the views and starts an asynchronous query;
 * its result fills mediaItems, and rebuildAdapter gives each media name a position-based id before
 * attaching a FragmentStateAdapter of LocalVideoFragment pages. Each page selection updates
 * currentIndex and currentItem, refreshes the title and export button, and looks up that page's
 * fragment by tag to make it currentFragment. Deletion runs off the main thread and then edits
 * mediaItems and notifies the adapter in place. The page index survives through instance state,
 * but a restored activity that was not created portrait finishes itself in onResume.
 */
package com.mibetro.midrive.app.gallery.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import callback.HostCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.VideoSnapShotView;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.StringFormatKt;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import callback.Consumer2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * ARouter registers this activity under this group and path; the starting page index is read from
 * the VIDEO_POS_KEY extra.
 */
@Route(group = "app_second", path = "/app_second/videoplayerlist")
public class VideoPlayerListActivity extends BaseActivity implements View.OnClickListener, HostCallback {

    private static final String TAG = "VideoPlayerListActivity";
    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(VideoPlayerListActivity.class);

    /**
     * One key serves both the launch intent extra and the saved instance state, so either source
     * yields the same index.
     */
    public static final String VIDEO_POS_KEY = "video_pos";
    /**
     * Selected page index: clamped in rebuildAdapter, updated by onPageSelected and written out in
     * onSaveInstanceState.
     */
    public int currentIndex;
    private ViewPager2 viewPager;
    private TextView titleView;
    private View returnButton;
    private View moreButton;
    private View bottomContainer;
    private LinearLayout exportContainer;
    private View publishButton;
    private View deleteButton;
    private View topContainer;
    /**
     * Item on the selected page; stays null until the first onPageSelected, and the detail, title,
     * export, share and delete paths all read it.
     */
    private DBLocalMediaItem currentItem;
    private VideoPagerAdapter pagerAdapter;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Fragment found by the last startPlay call; onPageSelected calls prepareVideo on it before a
     * new page's fragment replaces it.
     */
    BaseVideoFragment currentFragment;
    private LocalMediaManager mediaService;
    /**
     * Null until loadMediaItems delivers; the adapter reads this list directly, so removals must
     * be followed by adapter notifications.
     */
    private List<DBLocalMediaItem> mediaItems;
    /**
     * True from onCreate until the first valid page selection, which then defers startPlay by 500
     * ms and skips the edge hint.
     */
    private boolean scrollPending;
    private boolean initiallyPortrait;

    // 媒体文件名到 itemId 的映射
    private Map<String, Long> itemIdMap = new HashMap<>();

    private boolean hasSavedState = false;

    /**
     * Stable ids keyed by media name let a page's fragment follow its item rather than its
     * position, so after a deletion the remaining pages keep their fragments.
     */
    private class VideoPagerAdapter extends FragmentStateAdapter {

        public VideoPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public boolean containsItem(long itemId) {

            boolean containsItem = false;
            for (int i = 0; i < mediaItems.size(); i++) {
                DBLocalMediaItem item = mediaItems.get(i);
                String name = item.getName();
                Long validId = itemIdMap.get(name);
                if (validId != null && validId == itemId) {
                    containsItem = true;
                    break;
                }
            }

            return containsItem;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return createVideoFragment(position);
        }

        @Override
        public int getItemCount() {
            return mediaItems != null ? mediaItems.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            String name = mediaItems.get(position).getName();
            Long itemId = itemIdMap.get(name);
            return Objects.requireNonNull(itemId);
        }
    }

    /**
     * Position 0 gives 1000 and position 2 gives 3000, so every id is positive and distinct per
     * position.
     */
    private long computeItemId(int position) {
        return (position + 1) * 1000L;
    }

    private void logFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Logger2.debugTag(TAG, " checkFragment " + i + " " + fragments.get(i).toString());
        }
    }

    private void deleteCurrentVideo() {
        // The file delete runs in the subscribe block. The list removal and the pager update happen
        // only in the consumer, after ioMainTransformer has moved the result back to the main thread.
        final int currentPosition = viewPager.getCurrentItem();
        addDisposable(Observable.create(new ObservableOnSubscribe<Pair<DBLocalMediaItem, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<DBLocalMediaItem, Integer>> emitter) throws Exception {
                // The record is deleted before the file. The boolean from file.delete is ignored,
                // and the item is emitted either way.
                mediaService.delete(VideoPlayerListActivity.this.currentItem);
                File file = new File(VideoPlayerListActivity.this.currentItem.getPath());
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }
                emitter.onNext(Pair.create(VideoPlayerListActivity.this.currentItem, currentPosition));
                emitter.onComplete();
            }
        })
                .compose(RxSchedulers.ioMainTransformer())
                .doOnNext(new Consumer2<Pair<DBLocalMediaItem, Integer>>() {
                    @Override
                    public void accept(Pair<DBLocalMediaItem, Integer> f) throws Exception {
                        // Local receivers registered for this action get the deleted file's name.
                        LocalBroadcastManager.getInstance(VideoPlayerListActivity.this)
                                .sendBroadcast(new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file")
                                        .putExtra("fileName", f.first.getName()));
                        showSnack(getString(R.string.delete_success));
                        // Unboxing into an int makes the call below List.remove(int index), not
                        // remove(Object).
                        int currentItem = f.second;
                        DBLocalMediaItem removedItem = mediaItems.remove(currentItem);
                        Logger2.debug("===> removed:" + removedItem.getName());
                        if (mediaItems.isEmpty()) {
                            finish();
                        } else {
                            pagerAdapter.notifyItemRemoved(currentItem);
                            // Example: five items and index 1 deleted leaves size 4, so count = 4
                            // - 1 - 1 = 2 and indices 2 and 3 are rebound.
                            int count = mediaItems.size() - 1 - currentItem;
                            pagerAdapter.notifyItemRangeChanged(currentItem + 1, count);

                            // When the first page is removed, the pager index stays 0. The
                            // callback is invoked directly so currentItem, title, export state and
                            // playback follow the new first item.
                            if (currentItem == 0) {
                                pageChangeCallback.onPageSelected(viewPager.getCurrentItem());
                            }
                        }
                    }
                }).subscribe());
    }

    /**
     * The query runs on the I/O scheduler; on the main thread the result replaces mediaItems
     * wholesale and a fresh adapter is built.
     */
    private void loadMediaItems() {
        addDisposable(Observable.create(new ObservableOnSubscribe<List<DBLocalMediaItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DBLocalMediaItem>> emitter) throws Exception {
                emitter.onNext(mediaService.listByType((short) 0));
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer2<List<DBLocalMediaItem>>() {
            @Override
            public void accept(List<DBLocalMediaItem> f) throws Exception {
                mediaItems = f;
                rebuildAdapter();
            }
        }));
    }

    /**
     * Forces the bottom bar and its buttons to measure again.
     */
    private void requestLayoutAll() {
        publishButton.requestLayout();
        deleteButton.requestLayout();
        bottomContainer.requestLayout();
    }

    /**
     * Does nothing unless getHasExtInfo is true. Each further field is appended after a newline,
     * so missing fields leave no blank lines.
     */
    private void showDetailDialog() {

        if (currentItem != null && currentItem.getHasExtInfo() != null && currentItem.getHasExtInfo()) {
            StringBuilder sb = new StringBuilder();
            // A non-empty nickname takes priority over the file name.
            sb.append(getString(com.mibetro.midrive.app.R.string.media_file_name, TextUtils.isEmpty(currentItem.getNickName()) ? currentItem.getName() : currentItem.getNickName()));
            // A null or zero timestamp omits the date line.
            if (currentItem.getCreateTimeStamp() != null && currentItem.getCreateTimeStamp() != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
                sb.append("\n");
                sb.append(getString(com.mibetro.midrive.app.R.string.media_file_data_time, sdf.format(currentItem.getCreateTimeStamp())));
            }

            sb.append("\n");
            Logger2.debug("===> size:" + currentItem.getSize());
            sb.append(getString(com.mibetro.midrive.app.R.string.media_file_size, FileUtil.formatFileSize(currentItem.getSize(), 0)));

            // The resolution line appears if either dimension is non-empty and then prints both,
            // even if one is empty.
            if (!TextUtils.isEmpty(currentItem.getWidth()) || !TextUtils.isEmpty(currentItem.getHeight())) {
                sb.append("\n");
                sb.append(getString(com.mibetro.midrive.app.R.string.media_file_resolution, currentItem.getWidth(), currentItem.getHeight()));
            }

            if (currentItem.getFps() != null && currentItem.getFps() > 0) {
                // A null result from formatFloat drops the frame-rate line.
                String fps = StringFormatKt.formatFloat(currentItem.getFps());
                if (fps != null) {
                    sb.append("\n");
                    sb.append(StringFormatKt.formatAppString(com.mibetro.midrive.app.R.string.media_file_fps, SingleEntryMapFactory.of("count", fps)));
                }
            }

            if (currentItem.getDuration() != null && currentItem.getDuration() > 0) {
                // Duration is in milliseconds: 61499 ms rounds to 61 s and shows 01:01, while 300
                // ms rounds to 0 and is raised to 1.
                int seconds = Math.round(currentItem.getDuration() / 1000f);
                // 至少显示一秒，不足的都显示成0:01
                seconds = Math.max(seconds, 1);
                // Minutes are not wrapped into hours: 3725 s shows as 62:05.
                int minutes = seconds / 60;
                int s = seconds % 60;
                sb.append("\n");
                sb.append(getString(com.mibetro.midrive.app.R.string.media_file_duration, String.format(Locale.ENGLISH, "%02d:%02d", minutes, s)));
            }

            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(getString(com.mibetro.midrive.app.R.string.media_file_detail));
            dialog.setMessage(sb.toString(), Gravity.START);
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
        }
    }

    /**
     * Looks up the page's fragment by the adapter's tag scheme; nothing happens if the fragment
     * has not been added yet.
     */
    private void startPlay(int pos) {
        if (mediaItems == null || pos < 0 || pos >= mediaItems.size()) {
            Logger2.errorTag(TAG, "startPlay out of bounds: pos=" + pos);
            return;
        }
        // FragmentStateAdapter 以 "f" + itemId 作为 fragment 的 tag
        String tag = "f" + pagerAdapter.getItemId(pos);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseVideoFragment) {
            Logger2.debugTag(TAG, " startPlay video fragment at resumed " + pos);
            currentFragment = (BaseVideoFragment) fragment;
            // The located fragment becomes currentFragment, so the next selection calls
            // prepareVideo on it.
            currentFragment.releaseVideo();
        } else {
            Logger2.errorTag(TAG, " startPlay no find fragment in " + pos);
        }
    }

    private void refreshTitleText() {
        titleView.setText(getDisplayName());
    }

    /**
     * An explicit ext file path wins, and otherwise the file comes from FileUtil.getRsdFile on the
     * media path. The export button shows only when that file exists.
     */
    private void refreshExportState() {
        File file = null;
        if (currentItem != null && !TextUtils.isEmpty(currentItem.getExtFile())) {
            file = new File(currentItem.getExtFile());
        } else if (currentItem != null) {
            file = FileUtil.getRsdFile(currentItem.getPath());
        }
        if (file != null && file.exists()) {
            exportContainer.setVisibility(View.VISIBLE);
        } else {
            exportContainer.setVisibility(View.GONE);
            // The re-layout is posted so it runs after the GONE change has been applied.
            exportContainer.post(() -> {
                requestLayoutAll();
            });
        }
    }

    /**
     * Touches viewPager, so it must run on the main thread. It replaces the adapter each time
     * rather than notifying the old one.
     */
    private void rebuildAdapter() {
        if (mediaItems == null) {
            return;
        }

        for (int i = 0; i < mediaItems.size(); i++) {
            DBLocalMediaItem item = mediaItems.get(i);
            // The map must be filled before setAdapter, because the adapter asks for ids as soon
            // as it is attached.
            itemIdMap.put(item.getName(), computeItemId(i));
        }

        pagerAdapter = new VideoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        if (mediaItems.isEmpty()) {
            return;
        }

        // Clamps a saved or intent index to the list: 7 with five items becomes 4, and -2 becomes
        // 0.
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex > mediaItems.size() - 1) {
            currentIndex = mediaItems.size() - 1;
        }

        // Jumps without animation.
        viewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * Passes the item as JSON under "key_param1". Of the player callbacks only setLoadingVisible
     * is forwarded; the rest do nothing, isPlayingFullScreen reports false and translate returns
     * an empty string.
     */
    BaseVideoFragment createVideoFragment(int position) {
        LocalVideoFragment fragment = new LocalVideoFragment();

        DBLocalMediaItem item = mediaItems.get(position);
        Bundle args = new Bundle();
        args.putString("key_param1", JsonUtils.toJson(item));
        fragment.setArguments(args);

        fragment.bindPlayer(new VideoPlayerCallback() {
            @Override
            public void setLoadingVisible(boolean full) {
                // true restores the portrait view with controls; false switches to landscape and
                // hides the pager and controls.
                switchPlayScreen(full);
            }

            @Override
            public void onPlayError() {
            }

            @Override
            public void onPlayerReady() {
            }

            @Override
            public void onLoadingStart() {
            }

            @Override
            public boolean isPlayingFullScreen() {
                return false;
            }

            @Override
            public void showSnack(String msg) {
            }

            @Override
            public String translate(String s) {
                return "";
            }
        });
        return fragment;
    }

    /**
     * Strips only the last extension, and only when the dot is not the first character: "clip.mp4"
     * gives "clip", "a.b.mp4" gives "a.b", and ".hidden" is unchanged.
     */
    public String getDisplayName() {
        if (currentItem != null) {
            String origin = TextUtils.isEmpty(currentItem.getNickName()) ? currentItem.getName() : currentItem.getNickName();
            if (origin.lastIndexOf(".") > 0)
                origin = origin.substring(0, origin.lastIndexOf("."));
            return origin;
        }
        return "";
    }

    public void hideControls() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    /**
     * Must run after the content view is set and before loadMediaItems, whose result uses
     * viewPager and this page callback.
     */
    public void initViews() {
        viewPager = findViewById(com.mibetro.midrive.app.R.id.video_pager);
        titleView = findViewById(com.mibetro.midrive.app.R.id.page_title);
        returnButton = findViewById(com.mibetro.midrive.app.R.id.page_return);
        moreButton = findViewById(com.mibetro.midrive.app.R.id.page_more);
        topContainer = findViewById(com.mibetro.midrive.app.R.id.top_container);
        bottomContainer = findViewById(com.mibetro.midrive.app.R.id.btn_container);
        publishButton = findViewById(com.mibetro.midrive.app.R.id.publish);
        exportContainer = findViewById(com.mibetro.midrive.app.R.id.exportRsVideo);
        deleteButton = findViewById(com.mibetro.midrive.app.R.id.delete);

        publishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        exportContainer.setOnClickListener(this);
        // Top padding clears the status bar, and the bottom bar is later padded by the navigation
        // bar height.
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        // Devices passing this check label the publish button as share.
        if (AppUtils.isNotExcludedDevice()) {
            TextView textView = findViewById(com.mibetro.midrive.app.R.id.tv_publish);
            if (textView != null)
                textView.setText(R.string.share);
        }

        int navHeight = StatusBarUtil.getNavigationBarHeight(this);
        bottomContainer.setPadding(0, 0, 0, navHeight);
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Guards against selections while the list is missing or after a removal shrank
                // it.
                if(mediaItems==null || mediaItems.isEmpty()){
                    Logger2.debugTag(TAG, "onPageSelected empty list, pos=" + position);
                    return;
                }
                if (position < 0 || position >= mediaItems.size()) {
                    Logger2.debugTag(TAG, "onPageSelected out of bounds: pos=" + position + " size=" + mediaItems.size());
                    return;
                }
                // Runs before startPlay replaces currentFragment, so it targets the previously
                // selected page.
                if (currentFragment != null) {
                    currentFragment.prepareVideo();
                }
                currentIndex = position;
                currentItem = mediaItems.get(position);
                refreshTitleText();
                refreshExportState();
                // On the first selection after creation, the lookup is delayed so it runs after
                // the pager has had time to add the fragment.
                if (scrollPending) {
                    handler.postDelayed(() -> {
                        startPlay(position);
                    }, 500);
                    scrollPending = false;
                } else {
                    startPlay(position);
                    showEdgeHint();
                }
                Logger2.debugTag(TAG, String.format(Locale.ENGLISH, "onPageSelected position %d ", position));
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Keeps one neighbouring page on each side created.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * No hint for a single item. The last-page test comes first, so with two items page 1 shows
     * the last-item hint and page 0 the first-item hint.
     */
    void showEdgeHint() {
        int position = viewPager.getCurrentItem();
        if (mediaItems.size() == 1) {
            return;
        }
        if (position == mediaItems.size() - 1) {
            showSnack(getString(R.string.is_the_last_one_new));
        } else if (position == 0) {
            showSnack(getString(R.string.is_the_first_one_new));
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the bottom bar's space while no item is selected.
     */
    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        if (currentItem == null) {
            bottomContainer.setVisibility(View.INVISIBLE);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a bitmap, a current fragment and parseable non-zero dimensions. Otherwise it returns
     * early, which also prevents division by zero.
     */
    public void showSnapshot(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (currentFragment == null) {
            return;
        }
        int videoWidth = 0, videoHeight = 0;
        try {
            videoWidth = Integer.parseInt(currentItem.getWidth());
            videoHeight = Integer.parseInt(currentItem.getHeight());
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        if (videoWidth == 0 || videoHeight == 0) return;

        // Scales the video to the screen height: a 1920x1080 video on a 1080-high, 2340-wide
        // screen gives a width of 1920 and a left margin of 210 px plus 6 dp.
        int bitmapWidth = videoWidth * AppUtils.getRealScreenHeight(this) / videoHeight;
        int leftMargin = (AppUtils.getRealScreenWidth(this) - bitmapWidth) / 2 + DensityUtils.dpToPx(6);
        VideoSnapShotView snapShotView = new VideoSnapShotView(this);
        snapShotView.setTag("snapshot");
        snapShotView.bindSnapshot(currentItem,
                getDisplayName(),
                videoWidth, videoHeight, leftMargin,
                bitmap, currentFragment.getDisplayMode());
        // The overlay covers the whole decor view and carries the tag "snapshot".
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) getWindow().getDecorView()).addView(snapShotView, layoutParams);
    }

    /**
     * true shows the system bars, requests portrait and shows controls and pager; false hides the
     * bars, requests landscape and hides both.
     */
    public void switchPlayScreen(boolean p) {
        Logger2.debugTag(TAG, " switchPlayScreen  p " + p + " black full  ");
        if (p) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showControls();
            viewPager.setVisibility(View.VISIBLE);
        } else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            viewPager.setVisibility(View.GONE);
            hideControls();
        }
    }

    @Override
    public void onHostRefresh() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.mibetro.midrive.app.R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.page_more) {
            showDetailDialog();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.publish) {
            // Requires a current fragment and pauses it. The feature flag decides between the
            // system share sheet and PublishActivity.
            if (currentFragment == null) {
                return;
            }
            currentFragment.pauseVideo();
            if (AppUtils.isFeatureSupported(this, "intl-media-share")) {
                AppUtils.shareFile(this, new File(currentItem.getPath()), "video/*");
            } else {
                PublishActivity.launch(this, currentItem);
            }
        } else if (v.getId() == com.mibetro.midrive.app.R.id.delete) {
            // Deletion starts only from the confirm button; cancel just closes the dialog.
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(R.string.delete_video_reminder));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentVideo();
                }
            });
            dialog.show();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.exportRsVideo) {
            if (currentFragment == null) {
                return;
            }
            currentFragment.pauseVideo();
            Bundle bundle = new Bundle();
            // Serialized with fastjson under the same "key_param1" key used for the page
            // fragments.
            bundle.putString("key_param1", JSON.toJSONString(currentItem));
            RouterUtils.navigate(this, "/app_third/publish/mergeRsVideo", bundle);
        }
    }

    /**
     * The saved index wins over the intent extra, which defaults to 0. scrollPending is armed
     * before any page can be selected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(VIDEO_POS_KEY);
        } else {
            currentIndex = getIntent().getIntExtra(VIDEO_POS_KEY, 0);
        }
        // Records the requested orientation before switchPlayScreen can change it; onResume relies
        // on this value.
        initiallyPortrait = getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        hasSavedState = savedInstanceState != null;
        Logger2.debugTag(TAG, "onCreate  " + currentIndex + " orientation " + getResources().getConfiguration().orientation+" hasSavedInstanceState "+(savedInstanceState!=null));
        scrollPending = true;

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarColor(com.mibetro.midrive.app.R.color.black)
                .navigationBarDarkIcon(false)
                .init();
        setContentViewRaw(com.mibetro.midrive.app.R.layout.activity_video_player_list);
        // A null listener removes any inset handling from the content view.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView().findViewById(android.R.id.content), null);
        mediaService = LocalMediaManager.getInstance(this);
        initViews();
        loadMediaItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.debugTag(TAG, "onDestroy  " + currentIndex);
        // Unregisters the callback registered in initViews.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A restored activity that was not requested portrait at creation asks for portrait and
        // closes.
        if(hasSavedState && !initiallyPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.debugTag(TAG, "onSaveInstanceState  " + currentIndex);
        // Stores the selected page so onCreate can reopen at the same index.
        outState.putInt(VIDEO_POS_KEY, currentIndex);
    }


}
