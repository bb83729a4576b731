/*
 * Renders one dash-cam device card and turns taps on it into backend requests and screen launches.
 * Data reaches it through update(Observable, Object), which branches on the payload type. A
 * PlatformDevice payload stores the current device and redraws name, icon, car text, 4G traffic
 * and tire-pressure state; later payloads (SIM info, status, snapshot) patch single parts and rely
 * on that stored device. Tap handlers look the device up in DeviceDatabase, call a service while a
 * loading dialog shows on the resumed activity, then start an activity. Connecting runs through a
 * lifecycle listener that checks Wi-Fi, Bluetooth and location permission before opening the main
 * or sub-device screen; the static tirePressMode flag chooses which.
 */
package com.mibetro.dashcam.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.interactor.dashcamApi.DevicePositionService;
import com.mibetro.dashcam.interactor.dashcamApi.FenceRequestBase;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginDetailService;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginOutPowerSupportStatusService;
import com.mibetro.dashcam.interactor.dashcamApi.SubDeviceService;
import com.mibetro.dashcam.interactor.dashcamApi.TutkTokenService;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.CarserviceAccountcar;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.DashcamStatus;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.DeviceSnapShot;
import com.mibetro.dashcam.model.DeviceWholeDetail;
import com.mibetro.dashcam.model.EmptySimList;
import com.mibetro.dashcam.model.HasTirePress;
import com.mibetro.dashcam.model.Hide4G;
import com.mibetro.dashcam.model.None4G;
import com.mibetro.dashcam.model.NoneTirePress;
import com.mibetro.dashcam.model.SimCardInfo;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.OutPowerCheckActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.P2PMonitorActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.ConnectedDevicesActivity;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.helper.Check4GTask;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.ClickDispatcher;
import com.mibetro.midrive.base.ui.helper.TouchDispatcher;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.lang.ref.Reference;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

import callback.ResponseCallback2;
import callback.ActionCallback;
import callback.ResultCallback;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import offlinedevice.DeleteDeviceService;
import callback.Consumer2;

/**
 * 设备卡片快照视图
 */
public class DashCamSnapshotView extends DeviceSnapshotView implements TouchDispatcher {

    private static final String TAG = DashCamSnapshotView.class.getSimpleName();
    /**
     * Static, so the value is shared by every card instance: the last connect, interconnect or TP
     * tap on any card decides what openDeviceMain opens. It is written before registerLifecycle
     * and read later by openDeviceMain.
     */
    private static Boolean tirePressMode;

    /**
     * Null until the first PlatformDevice payload reaches update. Most handlers and every fetch
     * method read its device id, so those paths assume a device has been delivered.
     */
    private PlatformDevice platformDevice;
    /**
     * Built with this view as its target. hasTouchTarget and dispatchTouch forward to it, so it
     * decides which coordinates hit a clickable child.
     */
    private ClickDispatcher touchHelper;
    /**
     * Used by updateTirePressure and updateTirePressLayout to ask whether the current device's
     * plugin supports tire pressure.
     */
    private DashCamRegistry pluginManager;
    /**
     * Created only in setupRecycler. It stays null when the layout has no recycleView, which is
     * why the update paths test it before use.
     */
    private CardGridAdapter adapter;

    // 视图成员变量
    private TextView nameView;
    private ImageView detailsButton;
    private ImageView deviceIcon;
    private TextView connectStatusView;
    private View carView;
    private TextView carInfoView;
    private View trafficContainer;
    private TextView status4g;
    private View divider4g;
    private View alarmContainer;
    private View helpContainer;
    private View p2pContainer;
    private View interconnectContainer;
    private View locationContainer;
    private View fenceContainer;
    private RecyclerView recyclerView;
    /**
     * Online dot and text for 4G status. updateStatusIndicator shows or hides it.
     */
    private View deviceStateView;
    private ImageView deviceStateIcon;
    private TextView deviceStateText;

    public DashCamSnapshotView(Context context) {
        super(context);
        initHelpers(context);
    }

    public DashCamSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelpers(context);
    }

    public DashCamSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers(context);
    }

    /**
     * 初始化辅助类
     */
    private void initHelpers(Context context) {
        // Runs from all three constructors, so touch routing and the registry exist before
        // inflation finishes and before any update arrives.
        touchHelper = new ClickDispatcher(context, this);
        pluginManager = DashCamRegistry.getInstance(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views only exist after inflation, so lookups and listeners are wired here rather
        // than in the constructors.
        bindViews();
    }

    /**
     * 绑定视图控件
     */
    private void bindViews() {
        // 获取所有View实例
        nameView = (TextView) findViewById(com.mibetro.dashcam.R.id.name);
        detailsButton = (ImageView) findViewById(com.mibetro.dashcam.R.id.ivDeviceDetails);
        deviceIcon = (ImageView) findViewById(com.mibetro.dashcam.R.id.device_icon);
        connectStatusView = (TextView) findViewById(com.mibetro.dashcam.R.id.device_connect_status);
        carView = findViewById(com.mibetro.dashcam.R.id.device_car);
        carInfoView = (TextView) findViewById(com.mibetro.dashcam.R.id.device_car_info);
        trafficContainer = findViewById(com.mibetro.dashcam.R.id.device_traffic);
        status4g = (TextView) findViewById(com.mibetro.dashcam.R.id.device_4g_status);
        divider4g = findViewById(com.mibetro.dashcam.R.id.device_4g_divide);
        alarmContainer = findViewById(com.mibetro.dashcam.R.id.alarm_container);
        p2pContainer = findViewById(com.mibetro.dashcam.R.id.p2p_container);
        locationContainer = findViewById(com.mibetro.dashcam.R.id.location_container);
        fenceContainer = findViewById(com.mibetro.dashcam.R.id.fence_container);
        interconnectContainer = findViewById(com.mibetro.dashcam.R.id.interconnect_container);
        helpContainer = findViewById(com.mibetro.dashcam.R.id.help_container);
        deviceStateView = findViewById(com.mibetro.dashcam.R.id.device_state);
        deviceStateIcon = (ImageView) findViewById(com.mibetro.dashcam.R.id.device_state_ic);
        deviceStateText = (TextView) findViewById(com.mibetro.dashcam.R.id.device_state_tx);
        // 初始化RecyclerView
        recyclerView = (RecyclerView) findViewById(com.mibetro.dashcam.R.id.recycleView);
        // Must run before the first PlatformDevice update, because update hands 4G card items to
        // the adapter this creates.
        setupRecycler(recyclerView);
        View connectButton = findViewById(com.mibetro.dashcam.R.id.device_connect);


        // 设置点击监听器
        if (connectButton != null) {
            // Acts only when the card's device id is in the local database. It clears
            // tire-pressure mode so the lifecycle listener ends in openDeviceMain's MainActivity
            // branch.
            connectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理连接按钮点击事件
                    if (!TextUtils.isEmpty(platformDevice.getDeviceId()) &&
                            DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId()) != null) {
                        tirePressMode = Boolean.FALSE;
                        registerLifecycle();
                    }
                }
            });
        }

        // Passes the whole PlatformDevice as a Parcelable under "device" to the
        // "/plugin/deviceDetails" route. The database check keeps the tap from opening details for
        // a device already removed locally.
        if (detailsButton != null) {
            detailsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理详情按钮点击事件
                    if (!TextUtils.isEmpty(platformDevice.getDeviceId()) &&
                            DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId()) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device", platformDevice);
                        RouterUtils.navigate("/plugin/deviceDetails", getContext(), bundle);
                    }
                }
            });
        }

        if (trafficContainer != null) {
            // Finds the view by the same id as trafficContainer. The field is used only as a
            // presence check.
            findViewById(com.mibetro.dashcam.R.id.device_traffic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理流量点击事件
                    loadSimPlugin();
                }
            });
        }

        if (alarmContainer != null) {
            findViewById(com.mibetro.dashcam.R.id.alarm_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理点击事件
                    openAlarmIfBound();
                }
            });
        }

        // Opens the P2P monitor through requestTutkToken, which fetches a token first.
        if (p2pContainer != null) {
            findViewById(com.mibetro.dashcam.R.id.p2p_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理P2P容器点击事件
                    requestTutkToken();
                }
            });
        }

        if (locationContainer != null) {
            findViewById(com.mibetro.dashcam.R.id.location_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理位置容器点击事件
                    requestLocationNow();
                }
            });
        }

        if (fenceContainer != null) {
            findViewById(com.mibetro.dashcam.R.id.fence_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理围栏容器点击事件
                    onFenceClick();
                }
            });
        }

        if (interconnectContainer != null) {
            findViewById(com.mibetro.dashcam.R.id.interconnect_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理设备连接事件
                    if (!TextUtils.isEmpty(platformDevice.getDeviceId()) &&
                            DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId()) != null) {
                        // Same guard as the connect button. Setting the flag to TRUE makes
                        // openDeviceMain go to sub-device handling instead of MainActivity.
                        tirePressMode = Boolean.TRUE;
                        registerLifecycle();
                    }
                }
            });
        }

        if (helpContainer != null) {
            findViewById(com.mibetro.dashcam.R.id.help_container).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理帮助容器点击事件
                    onHelpClick();
                }
            });
        }

        if (carView != null) {
            carView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // 处理车辆视图点击事件
                    if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
                        // Rebuilds a fresh PlatformDevice from the stored DBDevice, so the
                        // connected-device call gets the database's nickname, car id, bind data
                        // and Wi-Fi MAC (as bssid), not whatever the card was last given.
                        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
                        if (device != null) {
                            PlatformDevice platformDevice = new PlatformDevice();
                            platformDevice.setDeviceId(device.getDeviceId());
                            platformDevice.setName(device.getNickName());
                            platformDevice.setAccountCarId(device.getAccountCarId());
                            if (TextUtils.isEmpty(DashCamSnapshotView.this.platformDevice.getPlugin())) {
                                platformDevice.setPlugin(DashCamUtils.getPluginByDeviceId(getContext(), DashCamSnapshotView.this.platformDevice.getDeviceId()).getPlugin()); // 兼容设备未缓存plugin
                            } else {
                                platformDevice.setPlugin(DashCamSnapshotView.this.platformDevice.getPlugin());
                            }
                            platformDevice.setBindTime(device.getBindTime());
                            platformDevice.setBindAblity(device.getBindAblity());
                            platformDevice.setBindAblityName(device.getBindAblityName());
                            platformDevice.setBindType(device.getBindType());
                            platformDevice.setBssid(device.getWifiMac());

                            // Hands the rebuilt device to the application for the car flow. The
                            // second argument is passed as false.
                            BaseApplication.fromContext(getContext()).onDeviceConnected(platformDevice, false);
                        }
                    }
                }
            });

            // INVISIBLE, not GONE, so the car entry keeps its space in the row when the "car"
            // platform is unsupported.
            if (!BaseApplication.fromContext(getContext()).isSupportedPlatform("car")) {
                carView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void update(Observable o, Object object) {
        // The Observable argument is never read. Only the payload's type chooses the branch, and a
        // null payload changes nothing.
        if (object == null) {
            return;
        }
        // Full refresh path. It replaces the stored device, and later payload types depend on it
        // being set first: refreshCarInfo, check4GStatus and the adapter updates all read
        // platformDevice.
        if (object instanceof PlatformDevice) {
            platformDevice = (PlatformDevice) object;

            // Connected means the phone's current access point matches this device id and bssid.
            // The text flips between the connected and disconnected strings.
            boolean isConnected = NetworkUtils.isConnectedToAccessPoint(getContext(), platformDevice.getDeviceId(), platformDevice.getBssid());
            if (connectStatusView != null) {
                connectStatusView.setText(isConnected ? com.mibetro.dashcam.R.string.dc_snapshot_device_connected
                        : com.mibetro.dashcam.R.string.dc_snapshot_device_disconnect);
            }

            DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
            // Read before the redraw so updateTirePressure at the end reflects whether the
            // database already holds sub-devices for this device.
            boolean isTirePress = DeviceDatabase.getInstance(getContext()).hasSubDevices(platformDevice.getDeviceId());
            if (device != null) {
                nameView.setText(DashCamUtils.getDeviceDisplayName(device));
            }

            // Only a DashCam plugin supplies the card icon and 4G card items. Any other plugin
            // leaves the icon and grid unchanged.
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(getContext(), platformDevice.getDeviceId());
            if (plugin instanceof DashCam) {
                deviceIcon.setImageResource(((DashCam) plugin).getSnapShotDeviceIcon());
                if (adapter != null) {
                    adapter.setCards4g(((DashCam) plugin).get4gCardItem());
                }
            }
            refreshCarInfo();
            // Passing null resets the traffic text to the "--" placeholder until a SimCardInfo
            // payload arrives.
            updateSimTraffic(null);
            updateTirePressLayout();
            // A null status returns early inside updateStatusIndicator, so this call leaves the 4G
            // dot as it was.
            updateStatusIndicator(null);
            updateTirePressure(isTirePress);
        } else if (object instanceof DeviceWholeDetail) {
            refreshCarInfo();
            updateSimActive(((DeviceWholeDetail) object).getSimPlugin());
        } else if (object instanceof SimCardInfo) {
            updateSimTraffic((SimCardInfo) object);
        } else if (object instanceof EmptySimList) {
            showTrafficNoOfficial();
        } else if (object instanceof DashcamStatus) {
            updateStatusIndicator((DashcamStatus) object);
        } else if (object instanceof None4G) {
            hideFourGItem();
        } else if (object instanceof HasTirePress) {
            updateTirePressure(true);
        } else if (object instanceof NoneTirePress) {
            updateTirePressure(false);
        } else if (object instanceof DeviceSnapShot) {
            updateSnapshotStatus((DeviceSnapShot) object);
            check4GStatus();
        } else if (object instanceof Hide4G) {
            onHide4G();
        }
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        // Delegates hit-testing to the ClickDispatcher so a parent can route touches into this
        // card.
        return touchHelper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return touchHelper.dispatchTouch(x, y);
    }


    @Override
    public boolean hasOverlay() {// 设置显示4G状态区域
        if (platformDevice == null) { // 设备状态信息不全，不显示4G状态
            return false;
        }
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return false;
        }
        // Returns true only when the device is stored locally and its plugin reports 4G support on
        // the device's channel. A missing device or plugin means no overlay.
        DashCam plugin = (DashCam) DashCamUtils.getPluginForDevice(getContext(), device);
        if (plugin == null || !plugin.support4G(device.getChannel())) { // 不支持4G
            return false;
        }
        return true;
    }

    private void onFenceClick() {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId()) ||
                DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId()) == null) {
            return;
        }
        // The fence flag is set in updateSnapshotStatus from the snapshot's geofence data. Until
        // then the tap shows the tips dialog instead of fetching a fence.
        if (adapter.isFenceEnabled()) {
            fetchDeviceFence(new Consumer2<DeviceFence>() {
                @Override
                public void accept(DeviceFence fence) throws Exception {
                    // fetchDeviceFence passes null only for not-ready or failed requests, and
                    // those paths already showed feedback.
                    if (fence == null) {
                        return;
                    }
                    openFenceActivity(fence);
                }
            });
        } else {
            showFenceTips();
        }
    }


    /**
     * 请求 4G 狀態
     */
    private void check4GStatus() {
        // Needs a stored device with a non-empty Bluetooth MAC and a plugin that supports 4G on
        // the device's channel. Any miss returns without starting the task.
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null || TextUtils.isEmpty(device.getBtMac())) {
            return;
        }
        DashCam plugin = (DashCam) DashCamUtils.getPluginForDevice(getContext(), device);
        if (plugin != null && plugin.support4G(device.getChannel())) {
            (new Check4GTask(device)).start();
        }
    }

    private void setupRecycler(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Three-column grid. The adapter gets the same span count so its card layout matches.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Maps each card type the adapter reports to the handler used by the matching container
        // click. ADD_4G goes straight to activation; ADD_TP opens sensor binding.
        adapter = new CardGridAdapter(getContext(), 3, new Consumer2<CardGridAdapter.CardType>() {
            @Override
            public void accept(CardGridAdapter.CardType cardType) throws Exception {
                switch (cardType) {
                    case TRAFFIC:
                        loadSimPlugin();
                        break;
                    case ADD_4G:
                        openActivePlugin();
                        break;
                    case ALARM:
                        openAlarmIfBound();
                        break;
                    case P2P:
                        requestTutkToken();
                        break;
                    case LOC:
                        requestLocationNow();
                        break;
                    case FENCE:
                        onFenceClick();
                        break;
                    case ADD_TP:
                        openTirePressBind();
                        break;
                    case TP:
                        // Same effect as the interconnect container. It skips that listener's
                        // database check; the lifecycle path then reads the device again.
                        tirePressMode = true;
                        registerLifecycle();
                        break;
                    case OUT_POWER:
                        checkOutPowerAndOpen();
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // ==================== 业务逻辑方法 ====================

    private void fetchOutPowerState(final Consumer2<Boolean> callback) {
        // Not ready (no network or no device id) reports null to the caller right away, skipping
        // the dialog and the request. checkDeviceReady shows the network snack itself.
        if (!checkDeviceReady()) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Shown only on a resumed BaseProjectActivity. Both response branches below dismiss it
        // before running the callback.
        showLoadingDialog();
        new SimPluginOutPowerSupportStatusService(BaseApplication.getAppContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                // handleRequestError always passes null to the callback before any snack or
                // dialog, so callers treat null as "stop, feedback already given".
                handleRequestError(errorCode, errorMsg, callback);
            }

            @Override
            public void onResponse(Boolean response) {
                dismissLoading();
                try {
                    callback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).checkSimPluginOutPowerSupport(platformDevice.getDeviceId());
    }

    private void fetchSimPluginDetail(final Consumer2<SimPluginDetail> callback) {
        if (!checkDeviceReady()) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoadingDialog();
        // Same pattern as fetchOutPowerState: guard, loading dialog, then callback with the SIM
        // plugin detail or null on failure.
        new SimPluginDetailService(BaseApplication.getAppContext(), new ResponseCallback2<SimPluginDetail>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                handleRequestError(errorCode, errorMsg, callback);
            }

            @Override
            public void onResponse(SimPluginDetail response) {
                dismissLoading();
                try {
                    callback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).requestSimPluginDetail(platformDevice.getDeviceId());
    }

    private void fetchDevicePosition(final Consumer2<DevicePosition> callback) {
        if (!checkDeviceReady()) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoadingDialog();
        // Same request pattern. The resolved DevicePosition is later passed as the "device_brief"
        // extra to the track screen.
        new DevicePositionService(BaseApplication.getAppContext(), new ResponseCallback2<DevicePosition>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                handleRequestError(errorCode, errorMsg, callback);
            }

            @Override
            public void onResponse(DevicePosition response) {
                dismissLoading();
                try {
                    callback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).requestDevicePosition(platformDevice.getDeviceId());
    }

    private void fetchDeviceFence(final Consumer2<DeviceFence> callback) {
        if (!checkDeviceReady()) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoadingDialog();
        // Anonymous subclass so parseResponse can pick the fence body out of the response JSON.
        new FenceRequestBase<DeviceFence>(BaseApplication.getAppContext(), new ResponseCallback2<DeviceFence>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                handleRequestError(errorCode, errorMsg, callback);
            }

            @Override
            public void onResponse(DeviceFence response) {
                dismissLoading();
                // A null body becomes an empty fence tagged with the device id. The fence screen
                // then opens for a device with no saved fence instead of nothing happening.
                if (response == null) {
                    response = new DeviceFence();
                    response.setDeviceId(platformDevice.getDeviceId());
                }
                try {
                    callback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public DeviceFence parseResponse(JSONObject jsonObject) {
                // Reads the "resultBodyObject" string field and maps it to DeviceFence with
                // fastjson. A missing field gives optString's empty string to the parser.
                return JSON.parseObject(jsonObject.optString("resultBodyObject"), DeviceFence.class);
            }
        }.getFence(platformDevice.getDeviceId());
    }

    private void fetchTutkToken(final Consumer2<TutkToken> callback) {
        if (!checkDeviceReady()) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoadingDialog();
        new TutkTokenService(BaseApplication.getAppContext(), new ResponseCallback2<TutkToken>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                // For this code an empty TutkToken goes on instead of null. requestTutkToken then
                // still opens the monitor, and openP2pMonitor leaves out the token extra because
                // its UID and token are empty.
                if (errorCode == 503402) {
                    try {
                        callback.accept(new TutkToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handleRequestError(errorCode, errorMsg, callback);
                }
            }

            @Override
            public void onResponse(TutkToken response) {
                dismissLoading();
                try {
                    callback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).requestTutkToken(platformDevice.getDeviceId());
    }


    private void requestLocationNow() {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // The analytics event fires before the device id check. It fires whenever the plugin
        // reports 4G analytics support, even if no position request follows.
        DashCam plugin = (DashCam) DashCamUtils.getPluginByDeviceId(getContext(), platformDevice.getDeviceId());
        if (plugin != null) {
            if (plugin.support4GAnalyst()) {
                analytics.Analytics.onEvent("Event_device_4g_location_00");
            }
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
            return;
        }
        // A null position means not ready or failed, and feedback was already shown, so the track
        // screen opens only with real data.
        fetchDevicePosition(new Consumer2<DevicePosition>() {
            @Override
            public void accept(DevicePosition devicePosition) throws Exception {
                if (devicePosition != null) {
                    openLocationTrack(devicePosition);
                }
            }
        });
    }

    private void requestTutkToken() {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
            return;
        }
        // Stops silently for devices no longer in the local database before any network call or
        // loading dialog.
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return;
        }
        fetchTutkToken(new Consumer2<TutkToken>() {
            @Override
            public void accept(TutkToken tutkToken) throws Exception {
                if (tutkToken != null) {
                    openP2pMonitor(tutkToken);
                }
            }
        });
    }

    private void loadSimPlugin() {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
            return;
        }
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return;
        }
        // A null detail means a guard or failure. openTrafficRecharge also drops details without a
        // plugin device id.
        fetchSimPluginDetail(new Consumer2<SimPluginDetail>() {
            @Override
            public void accept(SimPluginDetail simPluginDetail) throws Exception {
                if (simPluginDetail != null) {
                    openTrafficRecharge(simPluginDetail);
                }
            }
        });
    }

    private void onHelpClick() {
    }

    /**
     * Right-button action of the "activate 4G" dialog. It opens the same activation screen as the
     * ADD_4G card.
     */
    private void onActiveAlertConfirm(View view) {
        Intent intent = new Intent(getContext(), ActivePluginActivity.class);
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        startIntent(intent);
    }

    private void onUpgradeClick(View view) {
        Context context = getContext();
        // DeviceUpgradeActivity.launch needs an Activity. Other contexts build the intent by hand.
        if (context instanceof Activity) {
            DeviceUpgradeActivity.launch((Activity) context, platformDevice.getDeviceId(), null);
        } else {
            // 非Activity环境需以新任务启动
            Intent intent = new Intent(context, DeviceUpgradeActivity.class);
            intent.putExtra("deviceId", platformDevice.getDeviceId());
            startIntent(intent);
        }
    }

    private void onSettingClick(View view) {
        // Right-button action of the WLAN-off dialog, sending the user to system Wi-Fi settings.
        SystemUtils.openWifiSettings(getContext());
    }

    private void openActivePlugin() {
        Intent intent = new Intent(getContext(), ActivePluginActivity.class);
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        startIntent(intent);
    }

    private void openTirePressBind() {
        Bundle bundle = new Bundle();
        // Sensor binding is a fragment hosted in a generic fragment activity. The device id
        // travels under "device_id", unlike the "deviceId" key used elsewhere.
        bundle.putString("device_id", platformDevice.getDeviceId());
        SystemUtils.openFragmentActivity(getContext(), AddSensorIdFragment.class, bundle);
    }

    private void openAlarmIfBound() {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
            return;
        }
        // Acts only for stored devices. openAlarmActivity repeats the lookup because it needs type
        // and module for its extras.
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return;
        }
        openAlarmActivity();
    }

    private void openAlarmActivity() {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return;
        }
        Intent intent = new Intent(getContext(), DeviceAlarmActivity.class);
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        // The plugin string comes from the card's PlatformDevice. Type and module come from the
        // database record.
        intent.putExtra("plugin", platformDevice.getPlugin());
        intent.putExtra("device_type", device.getType());
        intent.putExtra("device_module", device.getModule());
        startIntent(intent);
    }

    private void openFenceActivity(DeviceFence fence) {
        Intent intent = new Intent(getContext(), DeviceFenceActivity.class);
        intent.putExtra("extra_deviceId", platformDevice.getDeviceId());
        // The fence object from fetchDeviceFence, possibly the empty placeholder, goes under
        // "extra_fence" next to "extra_deviceId".
        intent.putExtra("extra_fence", fence);
        startIntent(intent);
    }

    private void openConnectedDevices() {
        // ConnectedDevicesActivity.createIntent builds the intent for this device with its flag
        // set to true.
        getContext().startActivity(ConnectedDevicesActivity
                .createIntent(getContext(), platformDevice.getDeviceId(), true));
    }

    private void openLocationTrack(DevicePosition position) {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return;
        }
        // Copies id, channel, module and type from the database record into the object the track
        // screen reads as "track_device".
        TrackDeviceInfo trackDevice = new TrackDeviceInfo();
        trackDevice.setDeviceId(device.getDeviceId());
        trackDevice.setChannel(device.getChannel());
        trackDevice.setModule(device.getModule());
        trackDevice.setType(device.getType());

        Intent intent = new Intent(getContext(), LocationTrackActivity.class);
        intent.putExtra("device_brief", position);
        intent.putExtra("track_device", trackDevice);
        startIntent(intent);
    }


    /**
     * 检查网络可用且设备信息完整
     */
    private boolean checkDeviceReady() {
        // Checked first, so offline taps show the network snack even when the device is also
        // unknown.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkError();
            return false;
        }

        // A missing device id is only logged, with no user message. Callers still get the null
        // callback.
        if (platformDevice == null || TextUtils.isEmpty(platformDevice.getDeviceId())) {
            AppLogger.errorTag(TAG, "checkDevice4GActive  platformDevice is null !!");
            return false;
        }
        return true;
    }

    private void openP2pMonitor(TutkToken tutkToken) {
        Intent intent = new Intent(getContext(), P2PMonitorActivity.class);
        // The token extra is added only when UID and token are both non-empty. The monitor always
        // receives deviceId.
        if (!TextUtils.isEmpty(tutkToken.getTutkUID()) && !TextUtils.isEmpty(tutkToken.getTutkToken())) {
            intent.putExtra("token", tutkToken);
        }

        intent.putExtra("deviceId", platformDevice.getDeviceId());
        startIntent(intent);
    }

    private void registerLifecycle() {
        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, lifecycleListener);
        ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, lifecycleListener);
    }

    /**
     * Runs when connecting: the flow is network switch, then optional Bluetooth permission, then
     * location permission or device removal, then openDeviceMain. It reads platformDevice and
     * tirePressMode when it fires, not when it was registered.
     */
    private final ResultCallback<CustomActivity, Lifecycle.State> lifecycleListener =
            new ResultCallback<CustomActivity, Lifecycle.State>() {
                @Override
                public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
                    // Disposes the shared refresh subscription before the connect flow starts.
                    DashCamUtils.disposeRefreshSubscription();

                    // With Wi-Fi off the flow stops at a dialog whose Settings button opens Wi-Fi
                    // settings. The user must tap connect again afterwards.
                    if (!NetworkUtils.isWifiEnabled(activity)) {
                        showWlanSwitchDialog(activity);
                        return;
                    }
                    IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(activity, platformDevice.getDeviceId());
                    // BLE-capable plugins get Bluetooth permission first. Location permission is
                    // requested only from that request's success callback.
                    if (plugin instanceof DashCam && ((DashCam) plugin).supportBLE()) {
                        SystemUtils.requestBluetoothPermissions(activity, null,
                                new ActionCallback() {
                                    @Override
                                    public void run() throws Exception {
                                        requestLocationPermission(activity);
                                    }
                                });
                    } else {
                        requestLocationPermission(activity);
                    }
                }
            };

    private void requestLocationPermission(CustomActivity activity) {
        // For an invalid MAC id the device is removed through bindDevice instead of being
        // connected, and no location permission is requested.
        if (DashCamUtils.isInvalidMac(platformDevice.getDeviceId())) { // 假Mac
            bindDevice(activity, platformDevice.getDeviceId());
            return;
        }
        // Below Android 8.1 plain runtime location permissions are requested. Granted and denied
        // both end in openDeviceMain, so denial does not block connecting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {//Android8.1以下
            activity.checkAndRequestPermissions(getResources().getString(R.string.loaction_permission_to_connect), new ActionCallback() {
                @Override
                public void run() throws Exception {
                    onLocationGranted();
                }
            }, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    onLocationDenied();
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // On 8.1 and later the activity's combined permission-and-location-service request
            // runs with three messages. Only the granted path continues; the second callback is
            // null.
            activity.requestLocationPermissions(getResources().getString(R.string.loaction_permission_to_connect),
                    getResources().getString(R.string.may_no_location_permission_or_service),
                    getResources().getString(R.string.loaction_service_to_connect), new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            onLocationServiceGranted();
                        }
                    }, null);
        }
    }

    /**
     * 本地设备直接删除，否则先向服务端解绑再删除
     */
    private void bindDevice(CustomActivity activity, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        // getLocalData is a Boolean, so it is null-checked before unboxing; null counts as not
        // local.
        if (device.getLocalData() != null && device.getLocalData()) {
            DeviceDatabase.getInstance(getContext()).deleteDevice(device.getDeviceId());
            DashCamUtils.sendAutoRefresh(getContext());
            return;
        }
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).showProgressDialog();
        }
        // Server deletion. On failure only the progress dialog closes and the device stays in the
        // database.
        new DeleteDeviceService(BaseApplication.fromContext(getContext()), new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (activity instanceof BaseProjectActivity) {
                    ((BaseProjectActivity) activity).hideProgressDialog();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                if (activity instanceof BaseProjectActivity) {
                    ((BaseProjectActivity) activity).hideProgressDialog();
                }
                // Local removal and auto-refresh happen only after the server reports success. The
                // captured device comes from the lookup above.
                DeviceDatabase.getInstance(getContext()).deleteDevice(device.getDeviceId());
                DashCamUtils.sendAutoRefresh(getContext());
            }
        }).deleteDevice(device);
    }

    /**
     * Granted, denied and service-granted all open the device the same way. These three exist only
     * as separate callback targets.
     */
    private void onLocationGranted() throws Exception {
        openDeviceMain();
    }

    private void onLocationDenied() throws Exception {
        openDeviceMain();
    }

    private void onLocationServiceGranted() throws Exception {
        openDeviceMain();
    }

    /**
     * True if any sub-device has type 1. Null and empty lists give false.
     */
    private boolean containsType1(List<SubDevice> subDevices) {
        if (subDevices != null && subDevices.size() > 0) {
            for (SubDevice subDevice : subDevices) {
                if (subDevice.getType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showNetworkError() {
        // Errors surface only as snacks on a live, resumed BaseProjectActivity. Otherwise the
        // failure is silent.
        CustomActivity activity = getValidResumeActivity();
        if (activity == null) return;
        if (!(activity instanceof BaseProjectActivity)) return;
        activity.showSnackById(R.string.net_error);
    }

    private void dismissLoading() {
        // Hides the dialog on whatever activity is resumed now. It pairs with showLoadingDialog
        // under the same lookup.
        CustomActivity activity = getValidResumeActivity();
        if (activity == null) return;
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).hideProgressDialog();
        }
    }

    private void showLoadingDialog() {
        CustomActivity activity = getValidResumeActivity();
        if (activity == null) return;
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).showProgressDialog();
        }
    }

    private void startIntent(Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android, so the flag is added only in that case.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    private void openDeviceMain() {
        // tirePressMode is a Boolean unboxed here. A connect, interconnect or TP tap sets it
        // before the lifecycle listener reaches this method.
        if (tirePressMode) {
            if (adapter != null) {
                getSubDeviceDetails();
            } else {
                openConnectedDevices();
            }
        } else {
            // Normal path: monitoring of this device starts before MainActivity opens with its id.
            BackgroundCheckManager.getInstance(getContext()).startMonitoring(platformDevice.getDeviceId());

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("deviceId", platformDevice.getDeviceId());
            startIntent(intent);
        }
    }

    private void openTrafficRecharge(SimPluginDetail detail) {
        // Without a plugin device id there is nothing to recharge, so the tap ends silently.
        if (detail == null || TextUtils.isEmpty(detail.getPluginDeviceId())) {
            return;
        }
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (device == null) {
            return;
        }
        // The plugin is found by the stored type and module, not by the card's plugin string.
        DashCam plugin = DashCamRegistry.getInstance(getContext())
                .findByTypeAndModule(device.getType(), device.getModule());
        // General device types open the plugin's configured H5 recharge URL with ACTION_VIEW.
        // Other types pass the converted device and plugin device id to the application's
        // device-message handler.
        if (DashCamUtils.isGeneralDeviceType()) {
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(plugin.getDashCamConfigModel().h5FlowRecharge)));
        } else {
            BaseApplication.fromContext(getContext()).onDeviceMessage(plugin.convertDevice(device),
                    detail.getPluginDeviceId(), null);
        }
    }

    /**
     * 通用错误处理方法
     */
    private void handleRequestError(int errorCode, String errorMsg, Consumer2 callback) {
        if (503403 == errorCode) { //设备未启用4G，弹窗提示跳转激活
            // The callback gets null before the dialog, so the caller's null check ends its flow.
            // The activation dialog then offers the way forward.
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showActiveAlert();
        } else {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CustomActivity activity = getValidResumeActivity();
            if (activity == null) return;
            if (!(activity instanceof BaseProjectActivity)) return;

            // Network is checked again because it may have dropped during the request. In that
            // case the generic unavailable text replaces the server's message.
            if (!NetworkUtils.isNetworkAvailable()) {
                activity.showSnack(activity.getString(R.string.common_hint_network_unavailable));
                return;
            }

            // Any other failure shows the server's error text as given.
            activity.showSnack(errorMsg);
        }
    }

    private void showActiveAlert() { //弹窗启用4G提示
        CustomActivity activity = getValidResumeActivity();
        if (activity == null) return;

        // Shown on the resumed activity, not this view's context, so it needs a live window.
        // Cancel does nothing; confirm goes to onActiveAlertConfirm.
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setDialogTitle(getResources().getString(com.mibetro.dashcam.R.string.dc_4g_no_active_alert_title));
        messageDialog.setMessage(getResources().getString(com.mibetro.dashcam.R.string.dc_4g_no_active_alert_msg));
        messageDialog.setLeftButton(getResources().getString(R.string.cancel), null);
        messageDialog.setRightButton(getResources().getString(com.mibetro.dashcam.R.string.dc_4g_no_active_alert_comfirm), this::onActiveAlertConfirm);
        messageDialog.show();
    }

    private void getSubDeviceDetails() {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        // Only type-1 sub-device records are loaded, and just the first is used. A missing device
        // or empty list ends the tire-pressure connect silently.
        List<DBSubDeviceInfo> dbSubDeviceInfos = DeviceDatabase.getInstance(getContext()).getSubDeviceInfosByType(platformDevice.getDeviceId(), 1);
        if (device == null || dbSubDeviceInfos == null || dbSubDeviceInfos.size() <= 0) {
            return;
        }
        DBSubDeviceInfo info = dbSubDeviceInfos.get(0);
        // The Boolean from querySubDevice is not read. Each completed request leads to the content
        // check below, whether it succeeded or failed.
        querySubDevice(info)
                .flatMap(boundNew -> {
                    // Content counts as missing when empty or equal to the literal string "null",
                    // and then a network error toast appears instead of the Wi-Fi connect screen.
                    if (TextUtils.isEmpty(info.getContent()) || info.getContent().equals("null")) {
                        ToastManager.makeErrorToast(getContext(), getContext().getString(R.string.net_error)).show();
                    } else {
                        openWifiConnect(info, device);
                    }
                    // Returning empty ends the stream after the side effects, so subscribe() needs
                    // no consumer.
                    return io.reactivex.Observable.empty();
                })
                .subscribe();
    }

    private io.reactivex.Observable<Boolean> querySubDevice(DBSubDeviceInfo info) {
        // Runs when the Observable is built, not on subscribe. getSubDeviceDetails subscribes
        // right away, so the two moments coincide there.
        showLoadingDialog();
        // Wraps the callback service in an Observable. Failure emits FALSE and success emits TRUE,
        // each followed by completion, so downstream always sees one value and a completion.
        return io.reactivex.Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                new SubDeviceService(getContext(), new ResponseCallback2<SubDevice>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        AppLogger.debugTag(TAG, "===> get subDevice id failure");
                        emitter.onNext(Boolean.FALSE);
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(SubDevice subDevice) {
                        emitter.onNext(Boolean.TRUE);
                        emitter.onComplete();
                    }
                }).requestSubDevice(info.getId().intValue(), info.getOfflineDeviceId());
            }
        })
        .compose(RxSchedulers.ioMainTransformer())
        .doOnComplete(() -> dismissLoading());
    }

    private void openWifiConnect(DBSubDeviceInfo info, DBDevice device) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", platformDevice.getDeviceId());
        // The sub-device id is the database record's id as a string. The main device id is bundled
        // next to it.
        bundle.putString("subDeviceId", String.valueOf(info.getId()));
        String id = DashCamUtils.getDeviceIdentifier(device);
        // Starts Wi-Fi connect with mode 2, the device identifier from DashCamUtils, the device
        // id, the bundle and the stored SSID.
        WifiConnectActivity.startConnectWithMode(getContext(), 2, id, platformDevice.getDeviceId(), bundle, device.getSsid());
    }

    /**
     * 显示无官方4G信息
     */
    private void showTrafficNoOfficial() {
        if (status4g != null) {
            status4g.setText(com.mibetro.dashcam.R.string.dc_4g_sim_traffic_no_official);
        }
    }

    private void hideFourGItem() {
        if(adapter != null){
            // Turns off the adapter's 4G status.
            adapter.set4gStatus(false);
        }
    }

    private void refreshCarInfo() {
        // Redraws the name too, because a DeviceWholeDetail payload calls this without the rest of
        // the full refresh.
        DBDevice dbDevice = DeviceDatabase.getInstance(getContext()).getDeviceById(platformDevice.getDeviceId());
        if (dbDevice != null) {
            nameView.setText(DashCamUtils.getDeviceDisplayName(dbDevice));
        }
        CarserviceAccountcar car = null;
        if (dbDevice != null && dbDevice.getAccountCarId() != null) {
            String carJson = BaseApplication.fromContext(getContext()).getDeviceNameById(dbDevice.getAccountCarId());
            // The application returns the car as a JSON string. An empty string leaves car null,
            // which shows the bind-car prompt.
            car = !TextUtils.isEmpty(carJson) ? JSON.parseObject(carJson, CarserviceAccountcar.class) : null;
        }
        if (carInfoView != null) {
            // Fallback order: name plus plate in the formatted string, then name only, then plate
            // only, then the raw car id. For example, a name with an empty plate shows just the
            // name.
            if (car != null) {
                if (!TextUtils.isEmpty(car.getCarName()) && !TextUtils.isEmpty(car.getCarLicenseCode())) {
                    carInfoView.setText(getResources().getString(com.mibetro.dashcam.R.string.dc_snapshot_car_bind_info, car.getCarName(), car.getCarLicenseCode()));
                } else if (!TextUtils.isEmpty(car.getCarName())) {
                    carInfoView.setText(car.getCarName());
                } else if (!TextUtils.isEmpty(car.getCarLicenseCode())) {
                    carInfoView.setText(car.getCarLicenseCode());
                } else {
                    carInfoView.setText(String.valueOf(dbDevice.getAccountCarId()));
                }
            } else {
                carInfoView.setText(com.mibetro.dashcam.R.string.dc_bind_car);
            }
        }
    }

    /**
     * 设备4G在线状态展示
     * @param deviceStatus 状态为空时隐藏，非0为在线
     */
    private void updateStatusIndicator(DashcamStatus deviceStatus) {
        if (null == deviceStatus) {
            return;
        }
        // Any non-zero status maps to online. Status 2 gives onlineStatus 1 and the green dot;
        // status 0 gives the grey dot and offline text.
        int onlineStatus = 0;
        // A present object with a null status hides the row. updateSnapshotStatus relies on this
        // to hide it while the SIM is inactive.
        if (deviceStatus.getStatus() == null) {
            if (deviceStateView != null) {
                deviceStateView.setVisibility(GONE);
            }
        } else {
            onlineStatus = (deviceStatus.getStatus() != 0) ? 1 : 0;
            if (deviceStateView != null) {
                deviceStateView.setVisibility(VISIBLE);
                deviceStateIcon.setImageResource(onlineStatus != 0 ? com.mibetro.dashcam.R.drawable.dc_ic_green_dot : com.mibetro.dashcam.R.drawable.dc_ic_grey_dot_ccc);
                deviceStateText.setText(onlineStatus != 0 ? com.mibetro.dashcam.R.string.dc_device_4g_online : com.mibetro.dashcam.R.string.dc_device_4g_offline);
            }
        }

    }

    private void updateTirePressure(boolean isDeviceType) {
        // Returns unless the device's plugin supports tire pressure. Otherwise the adapter's TP
        // card shows a bound or add state from the flag.
        if (platformDevice == null || !pluginManager.getByPlugin(platformDevice
                .getPlugin()).supportTirePress()) { // 设备信息为空，或当前设备不支持胎压功能
            return;
        }
        if (adapter != null) {
            adapter.setTpStatus(isDeviceType);
        }
    }

    private void updateSimTraffic(SimCardInfo simCardInfo) {
        if(status4g == null){
            return;
        }
        // No card or no IMSI shows "--" in the remaining-traffic template.
        if (simCardInfo == null || simCardInfo.getImsi() == null) {
            status4g.setText(getResources().getString(com.mibetro.dashcam.R.string.dc_snapshot_device_4g_left, "--"));
        } else {
            // A zero total shows the expired text instead of a size.
            if(simCardInfo.getTotal() == 0){
                // 空流量判断
                status4g.setText(com.mibetro.dashcam.R.string.dc_4g_sim_traffic_expire);
            }else {
                // The balance is clamped at zero for display. Total 1000 with used 1200 gives
                // −200, shown as the formatted size of 0 B; a negative total also shows 0 B.
                long balance = simCardInfo.getTotal() - simCardInfo.getUsed();
                String balanceStr = "";
                if (simCardInfo.getTotal() > 0) {
                    if (balance >= 0) {
                        balanceStr = FileUtil.formatSizeWithSuffix(balance, "B",2);
                    }else {
                        balanceStr = FileUtil.formatSizeWithSuffix(0L, "B",2);
                    }
                } else {
                    balanceStr = FileUtil.formatSizeWithSuffix(0L, "B",2);
                }
                status4g.setText(getResources().getString(com.mibetro.dashcam.R.string.dc_snapshot_device_4g_left, balanceStr));
            }
        }
    }

    private void updateSimActive(SimPluginDetail simPluginDetail) {
        // Only an inactive SIM changes the label, to the activate-4G prompt. An active one leaves
        // the traffic text from updateSimTraffic in place.
        boolean isSimActive = simPluginDetail != null && !TextUtils.isEmpty(simPluginDetail.getPluginDeviceId());
        if (status4g != null && !isSimActive) {
            status4g.setText(com.mibetro.dashcam.R.string.dc_4g_sim_traffic_active_4g);
        }
    }

    private void updateSnapshotStatus(DeviceSnapShot deviceSnapShot) {
        // Active means the status is exactly 1. Null or any other value counts as inactive.
        boolean simActive = (deviceSnapShot.getSimPluginActiveStatus() != null) && (deviceSnapShot.getSimPluginActiveStatus() == 1);
        DashcamStatus dashcamStatus = new DashcamStatus();
        // An inactive SIM passes a null status, which hides the online row. An active one shows
        // online or offline from the device status.
        dashcamStatus.setStatus(simActive ? deviceSnapShot.getDeviceStatus() : null);
        updateStatusIndicator(dashcamStatus);
        if (adapter != null) {
            adapter.set4gStatus(simActive);

            // The fence flag is copied from getGeoFenceEnable only when the geofence active status
            // is present. Otherwise the adapter keeps its previous fence state.
            if (deviceSnapShot.getGeofenceActiveStatus() != null) {
                adapter.setFenceEnabled(deviceSnapShot.getGeoFenceEnable());
            }
        }
    }

    private void onHide4G() {
        if (adapter != null) {
            // Tells the adapter to hide its 4G items.
            adapter.setHide4g(true);
        }
    }


    private void updateTirePressLayout() {
        // The inverse of updateTirePressure: it returns when tire pressure is supported, so the
        // layout changes below only apply to devices without it.
        if (platformDevice == null || pluginManager.getByPlugin(platformDevice
                .getPlugin()).supportTirePress()) { // 设备信息为空，或当前设备支持胎压功能
            return;
        }
        if(interconnectContainer != null){
            interconnectContainer.setVisibility(GONE);
        }

        if(alarmContainer != null){
            // The cast assumes these containers sit in a LinearLayout. The weights 1 and 2 let
            // alarm and help fill the row left by the hidden interconnect entry.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) alarmContainer.getLayoutParams();
            params.weight = 1f; // 分配权重
            alarmContainer.setLayoutParams(params);
        }

        if(helpContainer != null){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)helpContainer.getLayoutParams();
            params.weight = 2f; // 分配权重
            helpContainer.setLayoutParams(params);
        }

        if (adapter != null) {
            adapter.setHideTp(true);
        }
    }

    private void onResetView() {

    }

    private CustomActivity getValidResumeActivity() {
        // The resumed activity is held by a Reference. A cleared, finishing or destroyed activity
        // gives null, so dialogs and snacks are never attached to a dead window.
        Reference<CustomActivity> activityRef = ActivityManager.getInstance().getResumedActivityRef();
        if (activityRef == null) return null;
        CustomActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        return activity;
    }

    private void checkOutPowerAndOpen(){
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
            return;
        }
        fetchOutPowerState(new Consumer2<Boolean>() {
            @Override
            public void accept(Boolean bool) throws Exception {
                // Null means not ready or the request failed. Feedback was already given, so
                // nothing opens.
                if (bool == null) {
                    return;
                }
                // A false result opens the out-power check screen with the id under "device". A
                // true result shows the upgrade dialog instead.
                if (!bool) {
                    Intent intent = new Intent(getContext(), OutPowerCheckActivity.class);
                    intent.putExtra("device", platformDevice.getDeviceId());
                    startIntent(intent);
                } else {
                    showUpgradeDialog();
                }
            }
        });
    }

    private void showUpgradeDialog() {
        CustomActivity activity = getValidResumeActivity();
        if (activity == null) return;
        // 创建Dialog
        MessageDialog dialog = new MessageDialog(activity);
        // Confirm opens the upgrade screen for this device through onUpgradeClick. Cancel
        // dismisses with no action.
        dialog.setDialogTitle(getContext().getString(com.mibetro.dashcam.R.string.dc_4g_plugin_need_upgrade));
        dialog.setMessage(getContext().getString(com.mibetro.dashcam.R.string.dc_upgrade_use_this_feature));
        dialog.setLeftButton(getContext().getString(R.string.cancel), null);
        dialog.setRightButton(getContext().getString(com.mibetro.dashcam.R.string.dc_upgrade_now), this::onUpgradeClick);
        dialog.show();

    }

    private void showWlanSwitchDialog(CustomActivity activity) {
        // Takes the activity passed in by the lifecycle listener, not the resumed-activity lookup,
        // and checks that it is still alive.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setDialogTitle(getContext().getString(R.string.base_cant_connect_phone_switch_off, getContext().getString(R.string.base_wlan)));
        dialog.setMessage(getContext().getString(R.string.base_cant_connect_phone_switch_off_des, getContext().getString(R.string.base_wlan)));
        dialog.setLeftButton(getContext().getString(R.string.cancel), null);
        dialog.setRightButton(getContext().getString(R.string.setting), this::onSettingClick);
        dialog.show();
    }

    private void showFenceTips(){
        CustomActivity activity = getValidResumeActivity();
        if (activity == null) return;
        // 创建Dialog
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setDialogTitle(BaseApplication.getAppContext().getString(com.mibetro.dashcam.R.string.dc_4g_card_fence));
        dialog.setMessage(BaseApplication.getAppContext().getString(com.mibetro.dashcam.R.string.dc_fence_tips_desc));
        // Information only: a single acknowledge button with no action, shown when fences are not
        // enabled for the card.
        dialog.setSingleButton(BaseApplication.getAppContext().getString(R.string.know), null);
        dialog.show();
    }


}
