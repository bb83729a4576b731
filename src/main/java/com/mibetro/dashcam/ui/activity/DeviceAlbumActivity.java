/*
 * Shows the device album as two pager tabs, a by-type gallery and a timeline, plus a
 * pull-to-refresh error layout. onCreate builds the tabs and picks a FileNodePresenter by model
 * category, then waits. Only when the timeline fragment posts TIMELINE_INITIALIZED_EVENT does it
 * call presenter.onCreate and run AlbumSDCardHelper.checkAndEnterAlbumMode, whose callbacks either
 * start loading in both fragments or show the network error. Pulling the error layout reruns that
 * sequence. Pause, resume and destroy are forwarded to the presenter, and a local broadcast for
 * deleted device files clears their thumbnail cache and hands the item to the presenter.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.AlbumHeartbeatManager;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.TabInfo;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.dashcam.ui.fragment.DeviceGalleryFragment;
import com.mibetro.dashcam.ui.helper.sdcard.AlbumSDCardHelper;
import com.mibetro.dashcam.ui.presenter.impl.AlbumPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.DeviceAlbumPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DownloadView;
import com.mibetro.dashcam.ui.presenter.FileNodePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.ViewedFileTracker;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class DeviceAlbumActivity extends BaseDeviceActivity implements VideoPlayerCallback {
    private static final String LOG_TAG = "DeviceAlbumActivity";
    public static final String SHOW_PROGRESS_LOG = "show circleProgress : ";
    public static final String HIDE_PROGRESS_LOG = "hide circleProgress : ";
    public static final String ENTER_ALBUM_MODE_LOG = "enter album mode";
    public static final String TIMELINE_INITIALIZED_EVENT = "TIME_LINE_ALBUM_FRAGMENT_INITIALLED";

    public static final String EXTRA_CHECK_SD_CARD = "extra_check_sd_card";

    /**
     * Holds the error view and is shown only while setNetworkErrorVisible(true) is in effect; its
     * pull gesture calls onRefreshRequested.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Inflated lazily from a ViewStub the first time showError needs it.
     */
    private FullscreenErrorView errorView;
    private TimeLineAlbumFragment timelineFragment;
    private DeviceGalleryFragment checkByTypeFragment;
    private List<TabInfo> tabInfos;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    /**
     * Passed to checkAndEnterAlbumMode from onTimelineInitialized; onCreate sets it to the
     * negation of EXTRA_CHECK_SD_CARD.
     */
    private boolean checkSdCard = false;

    /**
     * When true, finishing the activity also clears viewed-file tracking and stops the album
     * heartbeat; kept across recreation through saved state.
     */
    private boolean fromFlutterEntry = false;

    private FileNodePresenter presenter;

    private void initErrorView() {
        // ViewStub.inflate replaces the stub in the hierarchy, so a second lookup returns null and
        // errorView is assigned only once.
        ViewStub stub = refreshLayout.findViewById(com.mibetro.dashcam.R.id.error_container);
        if (stub != null) {
            View view = stub.inflate();
            errorView = view.findViewById(com.mibetro.midrive.base.R.id.fullscreen_error_root);
        }
    }

    /**
     * True when the visible tab holds the timeline fragment; with the order set in initTabs that
     * is index 1.
     */
    public boolean isTimelineSelected(){
        int index = viewPager.getCurrentItem();
        TabInfo tabInfo = tabInfos.get(index);
        if(tabInfo.getFragment()!=null && tabInfo.getFragment() instanceof TimeLineAlbumFragment){
            return true;
        }
        return false;
    }

    /**
     * Behaviour 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
     * visible page is resumed; pages come straight from the TabInfo list.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        List<TabInfo> tabInfos;
        public TabPagerAdapter(@NonNull FragmentManager fm, int behaviour, List<TabInfo> tabInfos) {
            super(fm, behaviour);
            this.tabInfos = tabInfos;
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return tabInfos.get(i).getFragment();
        }
    }

    private View createTabTitleView(int position) {
        View view = getLayoutInflater().inflate(R.layout.dc_tab_title_layout, null, false);
        TextView titleView = view.findViewById(R.id.dc_tv_title);
        // Tab 0 starts selected, so its title starts bold; the listener in initTabs moves the bold
        // style as the selection changes.
        if (position == 0) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            titleView.setGravity(Gravity.START);
        }
        titleView.setText(tabInfos.get(position).getTitle());
        return view;
    }

    void initTabs() {
        tabInfos = new ArrayList<>();
        // Fragments still held by the fragment manager after recreation are reused rather than
        // duplicated.
        timelineFragment = findFragment(TimeLineAlbumFragment.class);
        if (null == timelineFragment) {
            timelineFragment = TimeLineAlbumFragment.newInstance();
        }
        checkByTypeFragment = findFragment(DeviceGalleryFragment.class);
        if (null == checkByTypeFragment) {
            checkByTypeFragment = DeviceGalleryFragment.newInstance();
        }
        // albumFragments is what onNoSdCard and onSdCardReady iterate; its order differs from the
        // tab order, which puts by-type first.
        albumFragments.clear();
        albumFragments.add(timelineFragment);
        albumFragments.add(checkByTypeFragment);

        tabInfos.add(new com.mibetro.dashcam.model.TabInfo(getString(R.string.dc_album_check_by_type),checkByTypeFragment));
        tabInfos.add(new com.mibetro.dashcam.model.TabInfo(getString(R.string.dc_album_timeline),timelineFragment));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), 1, tabInfos);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the custom title view whose dc_tv_title the selection listener restyles.
        for (int i = 0; i < tabInfos.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                tab.setCustomView(createTabTitleView(i));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView dcTvTitle =  tab.getCustomView().findViewById(R.id.dc_tv_title);
                dcTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView dcTvTitle =  tab.getCustomView().findViewById(R.id.dc_tv_title);
                dcTvTitle.setTypeface(Typeface.DEFAULT);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        findViewById(R.id.title_bar_return).setOnClickListener(this::onBackClick);

        // refreshLayout is assigned here, so initErrorView and setNetworkErrorVisible need
        // initTabs to have run; load-more is off and only pull-to-refresh is used.
        refreshLayout = findViewById(R.id.srl_error);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader(new CommonRefreshHeader(this));
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    public void setVideoAspectRatio(float videoRatio){
        if(this.timelineFragment!=null){
            this.timelineFragment.setVideoRatio(videoRatio);
        }
    }

    public TimeLineAlbumFragment getTimelineFragment() {
        return this.timelineFragment;
    }

    public FileNodePresenter getPresenter() {
        return presenter;
    }

    private List<DownloadView> albumFragments = new ArrayList<>();

    private BroadcastReceiver deleteFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the deleted item as a JSON MediaFileItem in the file extra; an empty extra
            // is ignored, and the thumbnail cache entry is removed by file name before the
            // presenter gets the item.
            if ("action.delete.device.file".equals(intent.getAction())) {
                String data = intent.getStringExtra("file");
                if(!TextUtils.isEmpty(data)) {
                    MediaFileItem mediaFileItem = JSON.parseObject(data, MediaFileItem.class);
                    if(mediaFileItem!=null) {
                        DashCamUtils.deleteThumbCacheAfterFileDeleted(context, mediaFileItem.getFileName());
                    }
                    if (presenter != null) {
                        if (presenter != null) {
                            presenter.openMediaFile(mediaFileItem);
                        }
                    }
                }
            }
        }
    };

    /**
     * Starts with no extras, so checkSdCard becomes true and fromFlutterEntry false.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,DeviceAlbumActivity.class);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices without concurrent HTTP get a custom Glide model loader; onDestroy calls
        // DashCamUtils.initGlide under the same condition.
        if (!getDashCam().supportConcurrentHttp()) {
            DashCamUtils.initGlideModelLoader(this);
        }
        setContentViewRaw(R.layout.dc_activity_device_ablum);
        setRecordState(true, 0);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab);
        initTabs();
        // Model category 1 uses DeviceAlbumPresenter; every other category uses
        // AlbumPresenterImpl.
        if (DashCamUtils.getModelCategory(getPluginName()) == 1) {
            presenter = new DeviceAlbumPresenter(this);
        }else{
            presenter = new AlbumPresenterImpl(this);
        }
        // No extra or false gives true; the extra set to true gives false.
        checkSdCard = !getIntent().getBooleanExtra(EXTRA_CHECK_SD_CARD, false);

        // The saved value wins over the intent so the flag survives recreation.
        if (savedInstanceState != null) {
            fromFlutterEntry = savedInstanceState.getBoolean("extra_from_flutter_entry", false);
        } else {
            fromFlutterEntry = getIntent().getBooleanExtra("extra_from_flutter_entry", false);
        }

        // Starting the presenter and the SD-card check both wait for the timeline fragment to
        // report it is initialized.
        LiveDataBus.getInstance()
                .with(TIMELINE_INITIALIZED_EVENT, String.class)
                .observe(this, this::onTimelineInitialized);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.delete.device.file");
        // Unregistered again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteFileReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteFileReceiver);

        if (!getDashCam().supportConcurrentHttp()) {
            DashCamUtils.initGlide(this);
        }
        // isFinishing rules out recreation, so tracking and heartbeat stop only when the screen
        // really closes.
        if (fromFlutterEntry && isFinishing()) {
            ViewedFileTracker.INSTANCE.clearViewed();
            AlbumHeartbeatManager.getSharedInstance().stopHeartbeat(getDevice());
        }
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_from_flutter_entry", fromFlutterEntry);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // true restores portrait with the fullscreen and no-limits flags cleared and the title,
        // tabs and timeline shown; false switches to landscape fullscreen and hides the title,
        // tabs and the timeline's panel.
        if (visible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showTitleContainer();
            timelineFragment.onVisibleRestored();
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideTitleContainer();
            timelineFragment.hideRsPanelView();
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isPlayingFullScreen() {
        return true;
    }

    @Override
    public void showError(Drawable icon, @NonNull String message, View.OnClickListener listener) {
        // Builds the error view on first use.
        if (errorView == null) {
            initErrorView();
        }
        errorView.showEmpty(icon, message, listener);
    }

    /**
     * Both fragments stop loading and the progress dialog closes before the error layout appears.
     */
    private void onNoSdCard() {
        for (DownloadView fragment :
                albumFragments) {
            fragment.setLoading(false);
        }
        hideProgressDialog();
        setNetworkErrorVisible(true);
    }

    public void setNetworkErrorVisible(boolean visible) {
        // INVISIBLE keeps the pager's layout space while the error layout covers it; GONE on the
        // refresh layout frees its space once the error clears.
        viewPager.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            showError(ResourcesCompat.getDrawable(getResources(), com.mibetro.midrive.base.R.mipmap.ic_base_net_error, null), getString(com.mibetro.midrive.base.R.string.net_error), null);
        }
    }

    /**
     * Both fragments are put into loading and shown their empty view.
     */
    private void onSdCardReady() {
        for (DownloadView fragment :
                albumFragments) {
            fragment.setLoading(true);
            fragment.showEmptyView();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The timeline fragment gets the back press first; the activity handles it only when that
        // fragment is absent or does not consume it.
        if (timelineFragment == null || !timelineFragment.onBackPressedSupport())
            super.onBackPressedSupport();
    }

    private void showProgress(String log) {
        Log.d(LOG_TAG, SHOW_PROGRESS_LOG + log);
        showProgressDialog();
    }

    private void hideProgress(String log) {
        Log.d(LOG_TAG, HIDE_PROGRESS_LOG + log);

        hideProgressDialog();
    }

    /**
     * These callbacks return null as Unit to fit the Kotlin function types that
     * AlbumSDCardHelper.checkAndEnterAlbumMode takes.
     */
    private Unit onSdCardReadyCallback() {
        onSdCardReady();
        return null;
    }

    private Unit onSdCardErrorCallback() {
        onNoSdCard();
        return null;
    }

    private Unit onSdCardSkipCallback() {
        showLoadingDialog();
        return null;
    }
    public void setHisiFileNodes(ArrayMap<String, HisiFileNode> hisiFileNodes,boolean removeOld){
        if(timelineFragment!=null){
            timelineFragment.setVideoFiles(hisiFileNodes,removeOld);
        }
    }

    private void onRefreshRequested(RefreshLayout refreshLayout) {
        // Reruns the startup sequence, ending the refresh animation straight away, and always
        // passes true for the SD-card flag instead of checkSdCard.
        presenter.onCreate(this);
        this.refreshLayout.finishRefresh();
        AlbumSDCardHelper.checkAndEnterAlbumMode(this, this::onSdCardReadyCallback, this::onSdCardErrorCallback, true, this::onSdCardSkipCallback);
    }

    public void refreshTimeline(){
        timelineFragment.showNoVideoView();
    }

    /**
     * Same bodies as the callbacks above; this set is the one passed from onTimelineInitialized.
     */
    private Unit onSdCardReadyAlt() {
        onSdCardReady();
        return null;
    }

    private Unit onSdCardErrorAlt() {
        onNoSdCard();
        return null;
    }

    private Unit onSdCardSkipAlt() {
        showLoadingDialog();
        return null;
    }

    private void onTimelineInitialized(String s) {
        // Runs when the timeline fragment posts TIMELINE_INITIALIZED_EVENT, and uses the
        // checkSdCard value derived from the intent.
        presenter.onCreate(DeviceAlbumActivity.this);
        AlbumSDCardHelper.checkAndEnterAlbumMode(this, this::onSdCardReadyAlt, this::onSdCardErrorAlt, checkSdCard, this::onSdCardSkipAlt);
    }

    @Override
    public String translate(String text) {
        return null;
    }
}
