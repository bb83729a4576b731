package com.mibetro.midrive.app.maintab;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.BannerV2;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.BleScanHelp;
import com.mibetro.midrive.app.view.FindDeviceDialog;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import app.account.request.DeviceListRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import callback.ResponseCallback2;

import callback.Consumer;
import callback.Function;
import callback.ResultCallback;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MainFragment extends MiDriveBaseActivity {

    private static final int PAGE_SIZE = 30;
    private static final String TAG = "MainFragment";

    private View userCenterView;
    private View addDeviceView;
    private View msgMarkView;
    private View statusLineView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainBannerAdapter deviceAdapter;
    private ImageView helpIcon;
    private long lastRefreshTime;
    private boolean refreshing;

    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner topBanner;
    private DBBanner middleBanner;

    private BleScanHelp bleScanHelper;
    private FindDeviceDialog findDeviceDialog;

    private final Rect visibleRect = new Rect();

    private com.mibetro.midrive.app.device.DeviceListManager deviceManager;
    private void initBleScan(){
        bleScanHelper = new BleScanHelp(
                (BaseActivity) requireActivity(),
                false,
                null,
                300000,
                1000L
        );
        // Set up scan callback
        bleScanHelper.setScanCallback(new BleScanHelp.BleScanCallback() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanResults(List<BleDevice> devices) {
                AppLogger.debugTag(TAG, "===>BLE devices updated, count: " + devices.size());
                if (devices.isEmpty() ||
                        getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
                    return;
                showFindDeviceDialog(devices);
                if (bleScanHelper != null) {
                    AppLogger.debugTag(TAG, "===>Remaining scan time: " + bleScanHelper.getRemainingScanSeconds() + " seconds");
                }
            }

            @Override
            public void onScanTimeout() {
            }

            @Override
            public void onScanFailed(int errorCode, String message) {
                AppLogger.errorTag(TAG, "===>BLE scan failed with error code: " + errorCode+ "  message:" +message);
            }
        });
        bleScanHelper.setDeviceFoundListener(new BleScanHelp.DeviceFoundListener() {
            @Override
            public void onDeviceFound(BleDevice device) {

            }
        });

        getLifecycle().addObserver(bleScanHelper);

    }

    private void showFindDeviceDialog(List<BleDevice> devices) {

        if (findDeviceDialog == null) {
            findDeviceDialog = new FindDeviceDialog(requireContext(),bleScanHelper);
            findDeviceDialog.setCanceledOnTouchOutside(true);
            findDeviceDialog.setCancelable(true);
            findDeviceDialog.setDismissCallback(() -> {
                stopBleScan();
                return null;
            });
            findDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (bleScanHelper != null) {
                        bleScanHelper.stopScan3();
                    }
                    findDeviceDialog = null;
                }
            });
        }
        findDeviceDialog.updateDeviceList(devices);
        findDeviceDialog.show();
    }

    private void showToast(String text) {
        ToastManager.makePlainToast(_mActivity, text).show();
    }

    public static final int STEP_REPORT_OFFLINE = 0;
    public static final int STEP_GET_HOME_PAGE_STREAM = 1;

    private DeviceListPipeLine cardDevicePipeLine;
    private DeviceListPipeLine offlineDevicePipeLine;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_main, container);
        initViews(mView);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        refreshLayout.autoRefresh(100, 500, 1, false);

        loadBanners();
    }

    @Override
    public int setTitleBar() {
        return R.id.status_line;
    }

    private void applyBanners() {
        Iterator<DBBanner> it = banners.iterator();
        while (it.hasNext()) {
            DBBanner b = it.next();
            if (b.getLocation() != null && b.getLocation() == 1) {
                topBanner = b;
                it.remove();
            } else if (b.getLocation() != null && b.getLocation() == 2) {
                it.remove();
                middleBanner = b;
            }
        }
        deviceAdapter.setBanners(banners, topBanner, middleBanner);
    }

    private void onFragmentReady() {
        LiveDataBus.getInstance()
                .with("app_edit_userinfo", Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean showLoading) {
                        AppLogger.debugTag(TAG, "editUserEvent");
                    }
                });
    }

    public static MainFragment newInstance() {

        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View mView) {
        statusLineView = mView.findViewById(R.id.status_line);
        userCenterView = mView.findViewById(R.id.iv_nav_user_center);
        msgMarkView = mView.findViewById(R.id.iv_msg_mark);
        addDeviceView = mView.findViewById(R.id.iv_nav_add_device);
        helpIcon = mView.findViewById(R.id.iv_device_help);
        userCenterView.setOnClickListener(v -> onUserCenterClick(v));
        addDeviceView.setOnClickListener(v -> onAddDeviceClick(v));
        helpIcon.setOnTouchListener(helpTouchListener);

        refreshLayout = mView.findViewById(R.id.refresh);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));

        recyclerView = mView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int p = parent.getChildAdapterPosition(view);
                if (p == 0 && banners.size() == 0) {
                    outRect.top = (int) DensityUtils.dpToPx(getResources(), 12);
                }
                outRect.left = (int) DensityUtils.dpToPx(getResources(), 16);
                outRect.right = (int) DensityUtils.dpToPx(getResources(), 16);
                outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 12);
            }
        });

        cardDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);

        deviceManager = new com.mibetro.midrive.app.device.DeviceListManager(_mActivity, true,
                cardDevicePipeLine,
                offlineDevicePipeLine);

        deviceAdapter = new MainBannerAdapter((MainActivity) _mActivity);
        recyclerView.setAdapter(deviceAdapter);
        deviceAdapter.attachGestures(recyclerView);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> onFirstRefresh(refreshLayout1));
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> onLoadMore(refreshLayout1));

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);

        initBleScan();
    }

    private void onUserCenterClick(View view) {
        BottomDrawerFragment bottomDrawerFragment = findFragment(BottomDrawerFragment.class);
        if (bottomDrawerFragment == null) {
            bottomDrawerFragment = BottomDrawerFragment.newInstance();
        }
        extraTransaction()
                .setCustomAnimations(R.anim.bottom_drawer_fragment_enter, com.mibetro.midrive.base.R.anim.v_fragment_pop_exit,
                        com.mibetro.midrive.base.R.anim.v_fragment_pop_enter, R.anim.bottom_drawer_fragment_exit)
                .startDontHideSelf(bottomDrawerFragment);
    }


    private void onAddDeviceClick(View view) {
        AppUtils.openFlutterAddDevicePage(_mActivity);
    }

    private void onFirstRefresh(RefreshLayout refreshLayout) {
        if (System.currentTimeMillis() > lastRefreshTime
                && System.currentTimeMillis() - lastRefreshTime <= 3000) {
            this.refreshLayout.finishRefresh();
            refreshing = false;
        } else {
            refreshing = true;
            loadDeviceData(STEP_REPORT_OFFLINE);
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNextPage();
    }

    private void onAutoRefresh(String key) {
        if (key.equals("auto_refresh")) {
            AppLogger.debugTag(TAG, "AppBusKey.AUTOREFRESH ");
            reloadOnResume();
        }
    }

    private void onLoginIn(String key) {
        if (key.equals("user_login_in")) {
            AppLogger.debugTag(TAG, "AppBusKey.LOGIN_IN ");
            reloadOnResume();
        }
    }

    private void onLoginOut(String key) {
        if (key.equals("user_login_out")) {
            AppLogger.debugTag(TAG, "AppBusKey.LOGIN_OUT ");
            hideCircleProgress();
            this.refreshLayout.finishRefresh();
            reloadOnResume();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (!AppUtils.isFeatureSupported(BaseApplication.getAppContext(), "device_4g")) {
            addDisposable(
                    MiDriveApi.getNotifyPage()
                            .subscribe(new Consumer<MaiCommonResult<NotifyPage>>() {
                                @Override
                                public void accept(MaiCommonResult<NotifyPage> result) throws Exception {
                                    if (result.isSuccess()) {
                                        msgMarkView.setVisibility(result.resultBodyObject.getCount() > 0 ? View.VISIBLE : View.GONE);
                                    }
                                }
                            }));
        } else {
            addDisposable(MiDriveApi.getNotifyOverview()
                    .subscribe(notifyOverViewMaiCommonResult -> {
                        updateUnreadBadge(notifyOverViewMaiCommonResult);
                    }, Throwable::printStackTrace));
        }
    }

    private void updateUnreadBadge(MaiCommonResult<NotifyOverViewWrap> notifyOverViewMaiCommonResult) throws Exception {
        if (notifyOverViewMaiCommonResult.isSuccess() &&
                notifyOverViewMaiCommonResult.resultBodyObject != null &&
                notifyOverViewMaiCommonResult.resultBodyObject.getResult() != null) {
            int unreadCount = 0;
            for (NotifyOverViewWrap.NotifyOverView notifyOverView :
                    notifyOverViewMaiCommonResult.resultBodyObject.getResult()) {
                unreadCount += notifyOverView.getUnreadCount() == null ? 0 : notifyOverView.getUnreadCount();
            }
            msgMarkView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveDataBus.getInstance()
                .with("auto_refresh", String.class)
                .observe(this, key -> {
                    onAutoRefresh(key);
                });
        LiveDataBus.getInstance()
                .with("user_login_in", String.class)
                .observe(this, key -> {
                    onLoginIn(key);
                });
        LiveDataBus.getInstance()
                .with("user_login_out", String.class)
                .observe(this, key -> {
                    onLoginOut(key);
                });
        LiveDataBus.getInstance()
                .with("app_region", RegionModelSP.class)
                .observe(this, regionModelSP -> {
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bleScanHelper != null) {
            bleScanHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (findDeviceDialog != null && findDeviceDialog.isShowing()) {
            findDeviceDialog.dismiss();
        }
        findDeviceDialog = null;
    }

    private Unit stopBleScan() {
        if (bleScanHelper != null) {
            bleScanHelper.stopScan3();
            bleScanHelper.setScanSuspended(true);
        }
        return null;
    }

    private void loadBanners() {
        addDisposable(
                Observable.concat(
                                Observable.create(new ObservableOnSubscribe<List<DBBanner>>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<List<DBBanner>> emitter) throws Exception {
                                        emitter.onNext(DbService.getInstance(_mActivity).getBannersByType(4));
                                        emitter.onComplete();
                                    }
                                }),
                                MiDriveApi.getBanners()
                                        .map(new Function<MaiCommonResult<List<BannerV2>>, List<DBBanner>>() {
                                            @Override
                                            public List<DBBanner> apply(MaiCommonResult<List<BannerV2>> result) throws Exception {
                                                List<DBBanner> banners = new ArrayList<>();
                                                if (result.isSuccess()) {
                                                    DbService.getInstance(_mActivity).clearBanners();
                                                    for (BannerV2 bannerV2 : result.resultBodyObject) {
                                                        DBBanner banner = bannerV2.convertDBBanner();
                                                        if (banner != null) {
                                                            banners.add(banner);
                                                        }
                                                    }
                                                }
                                                DbService.getInstance(_mActivity).saveBanners(banners);
                                                return banners;
                                            }
                                        }))
                        .compose(RxSchedulers.ioMainTransformer())
                        .subscribe(new Consumer<List<DBBanner>>() {
                                @Override
                                public void accept(List<DBBanner> dbBanners) throws Exception {
                                    AppLogger.debugTag(TAG, " loadBanner success " + dbBanners.size());
                                    banners = dbBanners;
                                    deviceAdapter.setBanners(banners, null, null);
                                }
                            },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        AppLogger.debugTag(TAG, " loadBanner err " + throwable.getMessage());
                                    }
                                }));
    }

    private void refreshList() {
        if (recyclerView != null) {
            AppLogger.debugTag(TAG, "refresh ");
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            }
            this.refreshLayout.setEnableRefresh(true);
            this.refreshLayout.setEnableLoadMore(false);
            refreshLayout.autoRefresh(100, 500, 1, false);
        }
    }

    private void reloadOnResume() {
        refreshList();
    }

    private void loadDeviceData(int step) {
        if (step == STEP_REPORT_OFFLINE) {
            AppLogger.debugTag(TAG, "STEP_REPORT_OFFLINE");
            AppUtils
                    .reportAllOfflinePlugins(_mActivity, new ResultCallback<Boolean, String>() {
                        @Override
                        public void onResult(Boolean r, String s) throws Exception {
                            if (r) {
                                loadDeviceData(STEP_GET_HOME_PAGE_STREAM);
                            } else {
                                lastRefreshTime = System.currentTimeMillis();
                                refreshLayout.finishRefresh();
                                refreshing = false;
                                showToast(s);
                                loadLocalDevices();
                            }
                        }
                    });
        } else if (step == STEP_GET_HOME_PAGE_STREAM) {
            AppLogger.debugTag(TAG, "STEP_GET_HOME_PAGE_STREAM");
            new DeviceListRequest(_mActivity, new ResponseCallback2<AccountDeviceDataPage>() {
                @Override
                public void onError(int i, String s) {
                    lastRefreshTime = System.currentTimeMillis();
                    refreshLayout.finishRefresh();
                    refreshing = false;
                    showToast(s);
                    loadLocalDevices();
                }

                @Override
                public void onResponse(AccountDeviceDataPage accountDeviceDataPage) {
                    lastRefreshTime = System.currentTimeMillis();
                    cardDevicePipeLine.setData(accountDeviceDataPage.getCardeviceserviceCardeviceList());
                    offlineDevicePipeLine.setData(accountDeviceDataPage.getOfflinedeviceserviceDeviceList());
                    deviceManager.reset();
                    deviceManager.loadDevices(PAGE_SIZE);
                    if (deviceManager.getDeviceCount() <= 0) {
                        refreshLayout.setEnableLoadMore(false);
                        deviceAdapter.showEmptyItem();
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        List<PlatformDevice> deviceList = new ArrayList<>();
                        for (int i = 0; i < deviceManager.getDeviceCount(); i++) {
                            deviceList.add(deviceManager.getDevice(i));
                        }
                        deviceAdapter.setDevices(deviceList);
                        if(!deviceManager.hasPendingDevices()) {//no more data
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshing = false;
                }
            }).getAllDevices(null, PAGE_SIZE, null, PAGE_SIZE);
        }
    }

    private void refreshVisibleItems() {
        if (refreshing) {
            return;
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                View view = recyclerView.getLayoutManager().findViewByPosition(i);
                if (view == null) break;
                view.getLocalVisibleRect(visibleRect);
                if (view.getTop() > -200 && visibleRect.height() >= 200) {
                    if (view instanceof DeviceSnapshotView) {
                        boolean hasOverlay = ((DeviceSnapshotView) view).hasOverlay();
                        if (i < deviceAdapter.getItemCount() && hasOverlay) {
                            AppLogger.debugTag(TAG, "refreshVisible   VisibleItems : " + visibleRect + " " + i);
                            deviceAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    private void loadLocalDevices() {
        if (deviceManager.getDeviceCount() <= 0) {
            deviceManager.collectDevices();
            List<PlatformDevice> deviceList = new ArrayList<>();
            for (int i = 0; i < deviceManager.getDeviceCount(); i++) {
                deviceList.add(deviceManager.getDevice(i));
            }
            deviceAdapter.setDevices(deviceList);
        }
    }

    public void loadNextPage() {
        boolean needLoadNextPage = cardDevicePipeLine.needLoadNextPage();
        int offlinePageSize = 0;
        Long offlineLastBindTime = null;
        Long cardLastBindTime;
        int cardPageSize;
        if (needLoadNextPage) {
            cardLastBindTime = cardDevicePipeLine.getLastBindTime();
            cardPageSize = PAGE_SIZE;
        } else {
            cardPageSize = 0;
            cardLastBindTime = null;
        }
        if (offlineDevicePipeLine.needLoadNextPage()) {
            offlineLastBindTime = offlineDevicePipeLine.getLastBindTime();
            offlinePageSize = PAGE_SIZE;
        }
        if (cardPageSize == 0 && offlinePageSize == 0) {
            // nothing left on the server, page through the locally held devices
            int start = deviceManager.getDeviceCount();
            deviceManager.loadDevices(PAGE_SIZE);
            List<PlatformDevice> deviceList = new ArrayList<>();
            for (int i = start; i < deviceManager.getDeviceCount(); i++) {
                deviceList.add(deviceManager.getDevice(i));
            }
            deviceAdapter.addDevices(deviceList);
            if (!deviceManager.hasPendingDevices()) {
                refreshLayout.setNoMoreData(true);
            }
            refreshLayout.closeHeaderOrFooter();
        } else {
            final int cardCount = cardPageSize;
            final int offlineCount = offlinePageSize;
            new DeviceListRequest(_mActivity, new ResponseCallback2<AccountDeviceDataPage>() {
                @Override
                public void onError(int i, String s) {
                    refreshLayout.closeHeaderOrFooter();
                    showToast(s);
                }

                @Override
                public void onResponse(AccountDeviceDataPage accountDeviceDataPage) {
                    if (cardCount > 0) {
                        cardDevicePipeLine.appendData(accountDeviceDataPage.getCardeviceserviceCardeviceList());
                    }
                    if (offlineCount > 0) {
                        offlineDevicePipeLine.appendData(accountDeviceDataPage.getOfflinedeviceserviceDeviceList());
                    }
                    int start = deviceManager.getDeviceCount();
                    deviceManager.loadDevices(PAGE_SIZE);
                    List<PlatformDevice> deviceList = new ArrayList<>();
                    for (int i = start; i < deviceManager.getDeviceCount(); i++) {
                        deviceList.add(deviceManager.getDevice(i));
                    }
                    deviceAdapter.addDevices(deviceList);
                    if (!deviceManager.hasPendingDevices()) {
                        refreshLayout.setNoMoreData(true);
                    }
                    refreshLayout.closeHeaderOrFooter();
                }
            }).getAllDevices(cardLastBindTime, cardPageSize, offlineLastBindTime, offlinePageSize);
        }
    }

    // Draggable help button: snaps to the nearer side on release, a short tap opens the help page
    private final View.OnTouchListener helpTouchListener = new View.OnTouchListener() {

        final int touchMode = 0;

        float leftBound = 0f;
        float topBound = 0f;
        float rightBound = 0f;
        float bottomBound = 0f;

        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean dragging;
        private boolean snapBack;

        private void animateTranslationX(float fromX, float toX) {
            ValueAnimator translationAnimator = ValueAnimator.ofFloat(fromX, toX)
                    .setDuration(300);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float st = (float) translationAnimator.getAnimatedValue();
                    helpIcon.setTranslationX(st);
                }
            });
            translationAnimator.start();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewGroup container = null;
            if (v.getParent() == null) {
                return false;
            } else {
                container = (ViewGroup) v.getParent();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    dragging |= Math.abs(event.getRawX() - startX) > touchSlop || Math.abs(event.getRawY() - startY) > touchSlop;
                    float moveX = event.getRawX() - downX;
                    float moveY = event.getRawY() - downY;

                    float translateX = v.getTranslationX() + moveX;
                    float translateY = v.getTranslationY() + moveY;
                    if (!snapBack) {
                        return true;
                    }
                    if (translateY + 0 < topBound) {
                        snapBack = false;
                        v.setTranslationX(translateX);
                        v.setTranslationY(topBound);
                        Log.d(TAG, "close t ");
                    }
                    if ((translateY - 0) > bottomBound) {
                        snapBack = false;
                        v.setTranslationX(translateX);
                        v.setTranslationY(bottomBound);
                        Log.d(TAG, "close b ");
                    }

                    if ((translateX + 0) < leftBound) {
                        snapBack = false;
                        v.setTranslationX(leftBound);
                        v.setTranslationY(translateY);
                        Log.d(TAG, "close l ");
                    }

                    if ((translateX - 0) > rightBound) {
                        snapBack = false;
                        Log.d(TAG, "close r ");
                        v.setTranslationX(rightBound);
                        v.setTranslationY(translateY);
                    }
                    if (snapBack) {
                        v.setTranslationX(translateX);
                        v.setTranslationY(translateY);
                    }
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    leftBound = -helpIcon.getLeft();
                    rightBound = (container.getWidth() - helpIcon.getRight());
                    topBound = -helpIcon.getTop();
                    bottomBound = (container.getHeight() - helpIcon.getBottom());
                    Log.d(TAG, " down startL " + leftBound + " startT " + topBound + " startR " + rightBound
                            + " startB " + bottomBound);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = downX;
                    startY = downY;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Log.d(TAG, "up" + v.getTranslationX());
                    boolean wasDragging = dragging;
                    dragging = false;
                    snapBack = true;
                    if (event.getRawX() < (container.getWidth() / 2f)) {
                        animateTranslationX(v.getTranslationX(), leftBound);
                    } else {
                        animateTranslationX(v.getTranslationX(), rightBound);
                    }
                    if (!wasDragging) {
                        openHelpPage();
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    Log.d(TAG, "cancel");
                    dragging = false;
                    snapBack = true;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private void openHelpPage() {
        String h5Url = "";
        try {
            h5Url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper;
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(h5Url)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("url", h5Url);
        params.putString("title", requireContext().getString(R.string.usercenter_help));
        RouterUtils.navigate("/app_second/help", requireContext(), params);
    }

}
