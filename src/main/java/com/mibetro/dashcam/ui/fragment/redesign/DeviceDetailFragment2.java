/*
 * Shows a detail screen for one dash cam as a vertical list of rows, each row identified by an
 * integer type constant stored in the items list. onCreate reads the BLE flag and registers a
 * local broadcast receiver for 4G plugin changes. createView then builds the recycler view and
 * calls initData, which adds the first rows and loads the stored device on an IO thread; on the
 * main thread, setupDeviceItems appends the remaining rows and attaches the adapter. Asynchronous
 * results (electronic dog data, OTA info, SIM plugin detail, sub-device changes) update shared
 * fields and then refresh one row, found with items.indexOf. Tapping a row opens other screens, a
 * rename dialog, or, for the BLE row, a permission-then-connect chain.
 */
package com.mibetro.dashcam.ui.fragment.redesign;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionWaiter;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginDetailService;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.model.ComRdnIntentData;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.DeviceVersionInfo;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.DeviceInfoActivity;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.activity.WebViewActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.SubDeviceDetailsFragment;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DeviceOtaRequests;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import callback.ResponseCallback2;

import offlinedevice.EdogConfigService;
import offlinedevice.UpdateDeviceDetailService;

public class DeviceDetailFragment2 extends BaseFragment {

    private static final String LOG_TAG = "l";
    /**
     * Row type constants. Only their identity matters: the on-screen order is the order in which
     * they are added to items, not their numeric values.
     */
    private static final int ITEM_BLE_SETTING = 1;
    private static final int ITEM_DEVICE_NAME = 2;
    private static final int ITEM_DEVICE_INFO = 3;
    private static final int ITEM_FIRMWARE_VERSION = 4;
    private static final int ITEM_USER_GUIDE = 5;
    private static final int ITEM_4G_MANAGER = 6;
    private static final int ITEM_DEVICE_MODEL = 7;
    private static final int ITEM_ELECTRONIC_DOG = 8;//电子狗
    private static final int ITEM_TIRE_PRESSURE = 9;

    /**
     * Argument keys written by newInstance; ARG_DEVICE is read in initData and ARG_IS_BLE in
     * onCreate.
     */
    public static final String ARG_DEVICE = "device";
    public static final String ARG_IS_BLE = "isble";
    /**
     * Row types in display order, where adapter position i shows items.get(i). Rows are only added
     * in initData and setupDeviceItems, so once the adapter exists the positions returned by
     * indexOf stay stable.
     */
    private final List<Integer> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private DeviceDetailAdapter itemAdapter;

    private CustomActivity customActivity;
    private IConfigProvide configProvider;
    private PlatformDevice platformDevice;
    private DBDevice dbDevice;
    private DBDeviceInfo deviceInfo;
    /**
     * Compared against deviceInfo's firmware version to decide the update dot on the firmware row;
     * loaded together with deviceInfo from the database.
     */
    private DBDeviceOtaInfo deviceOtaInfo;//设备OTA升级
    /**
     * OTA info for the 4G plugin, read by loadPluginOta and keyed by the plugin's own device id.
     */
    private DBDeviceOtaInfo pluginOtaInfo;//存在的4g升级
    /**
     * Electronic dog OTA info set by onEdogOtaLoaded; compared against deviceInfo's edog data
     * version in bindView.
     */
    private DBDeviceOtaInfo edogOtaInfo;
    private DeviceDatabase deviceManager;
    /**
     * Scratch value overwritten by every bindView and onClick; it only holds the row type of the
     * most recent call.
     */
    private Integer currentItemType;
    /**
     * Set in setupDeviceItems from the registry lookup of the stored record. It stays null until
     * then, and several helpers (onSubDeviceListChanged, loadPluginOta, the BLE click path) read
     * it.
     */
    private DashCam dashCam;

    /**
     * Three states drive the 4G row: an object with a plugin device id means bound; null means the
     * server reported no plugin; the initial empty object shows an empty value until a query
     * answers.
     */
    private SimPluginDetail simPluginDetail = new SimPluginDetail();
    /**
     * Only ever set to true, by checkEdogData, when a remote edog version differs from the cached
     * one; bindView then shows the dot and the update text.
     */
    private boolean edogUpdateAvailable = false;
    /**
     * Read from the arguments in onCreate, which runs before createView, so initData and
     * setupDeviceItems already see the final value.
     */
    private boolean isBle = false;
    /**
     * Whether the stored device has any sub-devices; it chooses the tire pressure row's text and
     * which screen a tap opens.
     */
    private boolean tirePressBound;
    /**
     * Built from the first sub-device record queried with type 1; passed as JSON to the sub-device
     * details screen.
     */
    private SubDevice subDevice;

    /**
     * Builds the first rows and starts the database load. In BLE mode the BLE row comes first,
     * followed by name, optional model, info, firmware and optional electronic dog rows.
     * Everything else is appended later by setupDeviceItems once the stored device is loaded.
     */
    private void initData() {
        platformDevice = getArguments().getParcelable(ARG_DEVICE);

        if (null == platformDevice) {
            AppLogger.debugTag(LOG_TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        // isBle must already be set by onCreate; otherwise the BLE row would be skipped.
        if (isBle) {
            items.add(ITEM_BLE_SETTING);
        }

        items.add(ITEM_DEVICE_NAME);
        // This local lookup goes by plugin for the platform device id and hides the dashCam field,
        // which is still null at this point. It serves only the model check, the edog plugin check
        // and loadEdogOta below.
        DashCam dashCam = (DashCam) DashCamUtils.getPluginByDeviceId(customActivity, platformDevice.getDeviceId());
        int device_type = dashCam.getDeviceType(platformDevice);
        String plugin = dashCam.getPlugin();
        // The model row is added for device types below 38 and then taken out again for one plugin
        // id.
        if (device_type < 38) {
            items.add(ITEM_DEVICE_MODEL);
        }
        if (Objects.equals(plugin, "Mai10A04MstarDashCam")) {
            // Integer.valueOf makes this call remove(Object), deleting the value 7. Without it,
            // remove(int) would delete whatever sits at index 7, or throw if the list were
            // shorter.
            items.remove(Integer.valueOf(ITEM_DEVICE_MODEL));
        }
        items.add(ITEM_DEVICE_INFO);
        items.add(ITEM_FIRMWARE_VERSION);
        // The electronic dog row is offered only for this fixed set of plugin ids, and only when
        // the application reports the "electronic_dog_data" platform as supported.
        if ("MAI4KHisiDashCam".equals(plugin)
                || "Mai16HisDashCam".equals(plugin)
                || "Mai2500HisiDashCam".equals(plugin)
                || "Mai2400HisiDashCam".equals(plugin)
                || "Mai2401HisiDashCam".equals(plugin)) {
            if (BaseApplication.fromContext(customActivity).isSupportedPlatform("electronic_dog_data")) {
                items.add(ITEM_ELECTRONIC_DOG);
                // Starts the remote edog status check right away; its callback refreshes the row
                // only if the adapter already exists.
                checkEdogData();
            }
        }

        // Reads the record on the IO thread. deviceInfo and deviceOtaInfo are assigned before
        // onNext, so they are ready when the main-thread subscriber calls setupDeviceItems.
        addDisposable(Observable.<DBDevice>create(e -> {
                    DBDevice dbDevice = deviceManager.getDeviceById(platformDevice.getDeviceId());
                    if (dbDevice != null) {
                        deviceInfo = deviceManager.getDeviceInfo(dbDevice.getDeviceId());
                        deviceOtaInfo = deviceManager.getDeviceOtaInfo(dbDevice.getDeviceId());
                    } else {
                        // An unknown device gets a blank DBDevice instead of null. Rx rejects null
                        // emissions, and setupDeviceItems then finishes the activity because the
                        // blank record has no id.
                        dbDevice = new DBDevice();
                    }
                    e.onNext(dbDevice);
                    e.onComplete();
                }).compose(RxSchedulers.ioMainTransformer())
                .subscribe((Consumer<DBDevice>) dBDevice -> {
                    this.dbDevice = dBDevice;
                    setupDeviceItems();
                }, (Consumer<Throwable>) throwable -> {
                    throwable.printStackTrace();
                    customActivity.finish();
                }));

        // The electronic dog OTA request runs alongside the database load and does not wait for
        // it.
        loadEdogOta(dashCam);
    }

    /**
     * Fetches remote electronic dog statuses and compares each with the locally cached status
     * stored under kind 2. A difference counts only when the cache already holds a non-empty
     * version, so the very first fetch flags nothing. Each remote status then overwrites the
     * cache, so the same remote versions will not be flagged again on a later visit.
     */
    private void checkEdogData() {
        new EdogConfigService(getContext(), new ResponseCallback2<List<EdogStatus>>() {
            @Override
            public void onError(int errorCode, String message) {
                // Errors only show a toast; the row keeps its current state.
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(List<EdogStatus> data) {
                if (data != null && data.size() > 0) {
                    for (EdogStatus edogStatus : data) {
                        // 获取Ota数据保存的
                        EdogStatus local = EdogDataManager.getInstance(getContext()).getStatus(String.valueOf(edogStatus.getAdcode()), 2);
                        if (local != null && !TextUtils.isEmpty(local.getVersion())) {
                            // 如果不相等，说明电子狗数据需要更新
                            if (!edogStatus.getVersion().equals(local.getVersion())) {
                                edogUpdateAvailable = true;
                            }
                        }
                        // 更新本地缓存
                        EdogDataManager.getInstance(getContext()).saveStatus(edogStatus, 2);
                    }
                    // When the adapter is not created yet, nothing needs refreshing: bindView will
                    // read edogUpdateAvailable when the row is first bound.
                    if (edogUpdateAvailable && itemAdapter != null) {
                        itemAdapter.notifyItemChanged(items.indexOf(ITEM_ELECTRONIC_DOG));
                    }
                }
            }
        }).getEdogConfig();
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list size does not depend on item contents, so RecyclerView can skip relayout of
        // itself when rows change.
        recyclerView.setHasFixedSize(true);
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * True only when Wi-Fi is on and the current network matches the device identifier or the
     * stored SSID. Before the record loads, the stored SSID falls back to an empty string.
     */
    private boolean isConnectedToDeviceWifi() {
        String deviceSsid = dbDevice != null ? dbDevice.getSsid() : "";
        return AppWifiManager.getInstance(_mActivity).isWifiEnabled() && NetworkUtils.isConnectedToWifi(_mActivity, getDeviceSsid(), deviceSsid);
    }

    private boolean isMai2200Model() {
        return "Mai2200HisiDashCam".equals(dashCam.getPlugin()) || "Mai2200HisiDashCamIntl".equals(dashCam.getPlugin());
    }

    private void openDeviceSettings() {
        // This Bluetooth-side entry passes VersionFlagTwoBis as the menu origin; the device Wi-Fi
        // path uses VersionFlagOneBis instead.
        openSettingsPage(DashCamConstants.VersionFlagTwoBis);
    }

    private void openWifiSettings() {
        openSettingsPage(DashCamConstants.VersionFlagOneBis);
    }

    /**
     * Every settings entry funnels through here; the flag becomes the menuFrom value of the intent
     * data built by buildRdnIntentData.
     */
    private void openSettingsPage(int flag) {
        ComRdnIntentData comRdnIntentData = buildRdnIntentData(flag);
        CommonRedesignSettingActivity.launch(comRdnIntentData);
    }

    /**
     * The deactivation screen receives both the device and the plugin detail as fastjson strings
     * under "device" and "brief".
     */
    private void openDeactivePlugin(SimPluginDetail data) {
        Intent intent = new Intent(customActivity, DeactivePluginActivity.class);
        intent.putExtra("device", JSON.toJSONString(dbDevice));
        intent.putExtra("brief", JSON.toJSONString(data));
        startActivity(intent);
    }

    /**
     * The firmware row's dot also depends on the edog version comparison, so a newly loaded edog
     * OTA info refreshes that row.
     */
    private void onEdogOtaLoaded(DBDeviceOtaInfo deviceOtaInfo) throws Exception {
        edogOtaInfo = deviceOtaInfo;
        if (itemAdapter != null) {
            itemAdapter.notifyItemChanged(items.indexOf(ITEM_FIRMWARE_VERSION));
        }
    }

    /**
     * 更新子设备实体
     */
    private void onSubDeviceListChanged(Boolean unused) {
        if (isBle) {
            return;
        }
        if (dashCam != null && dashCam.supportTirePress() && null != dbDevice) {
            tirePressBound = DeviceDatabase.getInstance(customActivity).hasSubDevices(dbDevice.getDeviceId());
            List<DBSubDeviceInfo> list = DeviceDatabase.getInstance(customActivity).getSubDeviceInfosByType(dbDevice.getDeviceId(), 1);
            if (null != list && !list.isEmpty()) {
                subDevice = toSubDevice(list.get(0));
            } else {
                subDevice = null;
            }
            itemAdapter.notifyItemChanged(items.indexOf(ITEM_TIRE_PRESSURE));
        }
    }

    private void onDeviceVersionLoaded(DeviceVersionInfo deviceVersionInfo) throws Exception {
        // The database is re-read only while the view is resumed; a result that arrives in any
        // other state is dropped.
        if (getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            refreshDeviceOta();
        }
    }

    /**
     * Opens Wi-Fi connect in mode 3 and also carries the device type and module in the extras,
     * which the non-BLE click path leaves out.
     */
    private void openWifiConnectPage() {
        Bundle args = new Bundle();
        args.putInt("type", 3);
        args.putInt("deviceType", dbDevice.getType());
        args.putInt("deviceModule", dbDevice.getModule());
        WifiConnectActivity.startConnectWithMode(customActivity, 3, getDeviceSsid(), dbDevice.getDeviceId(), args, dbDevice.getSsid());
    }

    /**
     * Final step of the BLE chain, called with the Boolean emitted by ConnectionWaiter. It hides
     * the progress shown by connectBle and sets the global DeviceFlagEnabled. If an upgrade is
     * required, it opens settings with VersionFlagTwoBis. Otherwise, a device bound to another
     * user shows the connected-elsewhere dialog, and any other device runs the passed runnable,
     * which connectBle wires to openWifiConnectPage.
     */
    private void onBleBindResult(BleDeviceModel device, Runnable runnable, Boolean upgradeRequired) throws Exception {
        hideCircleProgress();
        DashCamConstants.DeviceFlagEnabled = true;
        if (upgradeRequired) {
            openSettingsPage(DashCamConstants.VersionFlagTwoBis);
        } else {
            if (device.isUserIdNotMatch()) {
                BleBindActivity.showDeviceConnectedElsewhereDialog(customActivity, dashCam, dbDevice, false);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Completes the list once the stored record is on the main thread. Without a device id it
     * closes the activity. Otherwise it appends the guide, 4G and tire pressure rows after the
     * rows from initData, then attaches the adapter. For example, a non-BLE device with all
     * features ends up as name, model, info, firmware, electronic dog, guide, 4G, tire pressure.
     */
    private void setupDeviceItems() {
        if (null == dbDevice || TextUtils.isEmpty(dbDevice.getDeviceId())) {
            customActivity.finish();
            return;
        }

        // This lookup uses the stored record and fills the field, unlike the plugin lookup in
        // initData.
        dashCam = DashCamRegistry.getInstance(requireContext()).findByDevice(dbDevice);
        // The guide row needs a non-empty channel from the config provider, because onClick uses
        // that channel as the base of the guide URL.
        if (dashCam.supportDeviceGuide() && configProvider != null && !TextUtils.isEmpty(configProvider.getChannel())) {
            items.add(ITEM_USER_GUIDE);
        }

        if (dashCam.support4G(dbDevice.getChannel())) {
            items.add(ITEM_4G_MANAGER);
            // Its callbacks refresh the 4G row through itemAdapter, which is created a few lines
            // below in this same method.
            queryPluginStatus();
        }
        if (!isBle) {
            if (dashCam != null && dashCam.supportTirePress()) {
                tirePressBound = DeviceDatabase.getInstance(this.customActivity).hasSubDevices(dbDevice.getDeviceId());
                List<DBSubDeviceInfo> list = DeviceDatabase.getInstance(this.customActivity).getSubDeviceInfosByType(dbDevice.getDeviceId(), 1);
                // An empty query leaves subDevice as it was; only onSubDeviceListChanged clears
                // it.
                if (null != list && !list.isEmpty())
                    subDevice = toSubDevice(list.get(0));
                // 插入轮胎胎压
                items.add(ITEM_TIRE_PRESSURE);
            }
        }

        // The adapter is attached only after every row has been added; items does not change after
        // this point.
        itemAdapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(itemAdapter);
        // Version info is fetched only when the plugin reports no device OTA for this device. Its
        // result re-reads the database through onDeviceVersionLoaded, and errors are only printed.
        if (!dashCam.hasDeviceOta(platformDevice)) {
            addDisposable(DeviceOtaRequests.getDeviceVersionInfo(requireContext(), dashCam, platformDevice.getDeviceId())
                    .compose(RxSchedulers.ioMainTransformer())
                    .subscribe((Consumer<DeviceVersionInfo>) deviceVersionInfo -> onDeviceVersionLoaded(deviceVersionInfo),
                            (Consumer<Throwable>) Throwable::printStackTrace));
        }
    }

    /**
     * If the connection fails, it drops the progress indicator and falls back to the Wi-Fi connect
     * page.
     */
    private void onBleConnectError(Runnable openWifiConnectPage, Throwable throwable) throws Exception {
        hideCircleProgress();
        openWifiConnectPage.run();
        throwable.printStackTrace();
    }

    /**
     * Shows progress, fetches the cached BLE model for this device and waits for ConnectionWaiter
     * to emit whether an upgrade is required. No scheduler transformer is applied, so both
     * callbacks run on whatever thread ConnectionWaiter emits on.
     */
    private void connectBle(Runnable openWifiConnectPage) {
        showCircleProgress();
        BleDeviceModel bleDeviceModel = BleDeviceManager.getInstance().getOrUpdateDevice(dbDevice.getDeviceId(), dbDevice);

        addDisposable(Observable.create(new ConnectionWaiter(bleDeviceModel))
                .subscribe(upgradeRequired -> onBleBindResult(bleDeviceModel, openWifiConnectPage, upgradeRequired),
                        throwable -> onBleConnectError(openWifiConnectPage, throwable)));
    }

    /**
     * Chooses a connection route in priority order. Already on the device Wi-Fi, it opens settings
     * with the Wi-Fi flag. With Bluetooth on, it runs the BLE connect, asking for location
     * permission first below Android 12 (API 31, S); on S and later the Bluetooth permissions
     * requested beforehand are enough. Otherwise it opens the Wi-Fi connect page.
     */
    private void checkLocationAndConnect(Runnable runnable, Runnable openWifiConnectPage) throws Exception {
        if (isConnectedToDeviceWifi()) {
            openSettingsPage(DashCamConstants.VersionFlagOneBis);
        } else if (isBluetoothEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                runnable.run();
            } else {
                customActivity.requestLocationPermissions(
                        getResources().getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                        getResources().getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service),
                        getResources().getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect),
                        runnable::run,
                        null);
            }
        } else {
            openWifiConnectPage.run();
        }
    }

    /**
     * Copies the record id and offline device id, then parses the JSON content into a list of
     * ContentBean. The anonymous TypeToken keeps the generic list type at runtime. Empty content
     * leaves the content unset.
     */
    private SubDevice toSubDevice(DBSubDeviceInfo dbSubDeviceInfo) {
        SubDevice subDevice = new SubDevice();
        subDevice.setId(dbSubDeviceInfo.getId());
        subDevice.setOfflineDeviceId(dbSubDeviceInfo.getOfflineDeviceId());
        String content = dbSubDeviceInfo.getContent();
        if (!TextUtils.isEmpty(content)) {
            subDevice.setContent(JsonUtils.fromStringType(content, new TypeToken<List<SubDevice.ContentBean>>() {
            }.getType()));
        }
        return subDevice;
    }

    /**
     * Uses a single view type with one layout per row; the row count is the size of items, and
     * binding is left to the holder.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @NonNull
        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail, parent, false);
            return new DeviceDetailViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Each holder is also the click listener for its own row, which it attaches or detaches in
     * bindView depending on the row type.
     */
    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameView;
        TextView valueView;
        View listArrow;
        View topPad, bottomPad;
        View notifyDot;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            listArrow = itemView.findViewById(R.id.list_arrow);
            notifyDot = itemView.findViewById(R.id.notify);
            topPad = itemView.findViewById(R.id.top_pad);
            bottomPad = itemView.findViewById(R.id.bottom_pad);
        }

        /**
         * Holders are recycled between row types, so the dot is reset before the switch; otherwise
         * one row's dot could show up on another row. Most cases also set their own text, arrow
         * and listener for the same reason.
         */
        public void bindView(int position) {
            currentItemType = items.get(position);
            if (notifyDot != null) {
                notifyDot.setVisibility(View.GONE);
            }
            switch (currentItemType) {
                case ITEM_BLE_SETTING:
                    nameView.setText(R.string.dc_ble_setting);
                    valueView.setText("");
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_DEVICE_NAME:
                    nameView.setText(R.string.dc_device_detail_name);
                    String deviceName = "";
                    if (dbDevice != null) {
                        deviceName = DashCamUtils.getDeviceDisplayName(dbDevice);
                    }
                    valueView.setText(deviceName);
                    listArrow.setVisibility(View.VISIBLE);
                    // The name row is clickable only once the record has loaded, since the rename
                    // dialog needs its display name and device id.
                    itemView.setOnClickListener(dbDevice == null ? null : this);
                    break;

                case ITEM_DEVICE_INFO:
                    nameView.setText(R.string.dc_device_info);
                    valueView.setText("");
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;

                case ITEM_FIRMWARE_VERSION:
                    nameView.setText(R.string.dc_device_detail_fw_version);
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // A version value is shown only when the stored info has a firmware version.
                    // The dot appears if any of three comparisons finds an update: device firmware
                    // against deviceOtaInfo, plugin software against pluginOtaInfo, or edog data
                    // against edogOtaInfo.
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        boolean deviceUpgradeAvailable = deviceOtaInfo != null && VersionUtils.isOlderVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion());
                        // The plugin comparison needs both the detail from queryPluginStatus and
                        // the OTA info from loadPluginOta, and those arrive at different times.
                        boolean pluginUpgradeAvailable = pluginOtaInfo != null && simPluginDetail != null && VersionUtils.isOlderVersion(simPluginDetail.getPluginSoftWareVersion(), pluginOtaInfo.getVersion());
                        // 版本比较
                        boolean edogUpgradeAvailable = edogOtaInfo != null && !TextUtils.isEmpty(deviceInfo.getEdogDataVersion())
                                && VersionUtils.isOlderVersion(deviceInfo.getEdogDataVersion(), edogOtaInfo.getVersion());
                        // 三个固件中有一个可以更新 都显示有
                        if (deviceUpgradeAvailable || pluginUpgradeAvailable || edogUpgradeAvailable) {
                            notifyDot.setVisibility(View.VISIBLE);
                        } else {
                            notifyDot.setVisibility(View.GONE);
                        }
                    } else {
                        valueView.setText("");
                        notifyDot.setVisibility(View.GONE);
                    }
                    break;
                case ITEM_USER_GUIDE:
                    nameView.setText(R.string.dc_users_guide);
                    valueView.setText("");
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_4G_MANAGER:
                    nameView.setText(R.string.dc_4g_manager);
                    // A non-empty plugin id shows bound and a null detail shows unbound. The
                    // initial empty detail shows nothing, so no state is claimed before a query
                    // answers.
                    if (simPluginDetail != null && !TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_binded));
                    } else if (simPluginDetail == null) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_unbinded));
                    } else {
                        valueView.setText("");
                    }
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_DEVICE_MODEL:
                    nameView.setText(R.string.dc_device_detail_model);
                    // Maps the plugin id of the platform device to a fixed model label; a plugin
                    // not in this chain leaves the value text untouched. The row has no arrow and
                    // no click action.
                    IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(getContext(), platformDevice.getDeviceId());
                    if ("MJDashCam".equals(plugin.getPlugin())) {
                        valueView.setText(String.format("%s%s", plugin.getPluginName(), "midrv1"));
                    } else if ("MAIDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D01");
                    } else if ("MJMirrorDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("midrm1");
                    } else if ("MJDashCam1s".equals(plugin.getPlugin())) {
                        valueView.setText("midrv2");
                    } else if ("MAIHisiDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D02");
                    } else if ("MAIHisiMirrorDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D03");
                    } else if ("MAIHisiDashCam2".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D05");
                    } else if ("MAIDashCam1s".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D06");
                    } else if ("MAIStreamMediaDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D07");
                    } else if ("MaiDashCamLowCostDown".equals(plugin.getPlugin()) || "Mai10A04MstarDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("Midrive D08");
                    } else if ("MAI4KHisiDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("A800");
                    } else if ("Mai16HisDashCam".equals(plugin.getPlugin())) {
                        valueView.setText("A500");
                    }
                    listArrow.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_ELECTRONIC_DOG:
                    nameView.setText(R.string.electronic_dog_data);
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (edogUpdateAvailable) {
                        notifyDot.setVisibility(View.VISIBLE);
                        valueView.setText(R.string.electronic_dog_update);
                    }
                    break;
                case ITEM_TIRE_PRESSURE:
                    nameView.setText(getString(R.string.dc_tire_pressure));
                    // The tire row reuses the 4G bound and unbound strings for its paired state.
                    valueView.setText(tirePressBound ? getString(R.string.dc_device_detail_4g_binded) : getString(R.string.dc_device_detail_4g_unbinded));
                    listArrow.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
            // Rounds the corners of the group as a whole. With five rows, position 0 gets the
            // top-radius background and top pad, position 4 gets the bottom-radius background and
            // bottom pad, and positions 1 to 3 get the plain background. A lone row gets the fully
            // rounded background and no pads.
            int bgRes;
            if (items.size() == 1) {
                bgRes = com.mibetro.midrive.base.R.drawable.item_select_white_radius;
                topPad.setVisibility(View.GONE);
                bottomPad.setVisibility(View.GONE);
            } else if (position == 0) {
                bgRes = com.mibetro.midrive.base.R.drawable.item_select_white_top_radius;
                topPad.setVisibility(View.VISIBLE);
                bottomPad.setVisibility(View.GONE);
            } else if (position == items.size() - 1) {
                bgRes = com.mibetro.midrive.base.R.drawable.item_select_white_bottom_radius;
                topPad.setVisibility(View.GONE);
                bottomPad.setVisibility(View.VISIBLE);
            } else {
                bgRes = com.mibetro.midrive.base.R.drawable.item_select_white;
                topPad.setVisibility(View.GONE);
                bottomPad.setVisibility(View.GONE);
            }
            itemView.setBackgroundResource(bgRes);

        }

        @Override
        public void onClick(View view) {
            // Reads the holder's current adapter position rather than a position saved at bind
            // time.
            int pos = getAdapterPosition();
            currentItemType = items.get(pos);
            if (currentItemType == ITEM_DEVICE_NAME) {
                // The rename dialog accepts 1 to 50 characters, starts from the current display
                // name, and passes the result to renameDevice.
                final TextInputDialog inputDialog = new TextInputDialog(getContext());
                inputDialog.setTitle(getString(R.string.dc_device_detail_name));
                inputDialog.setInitialText(DashCamUtils.getDeviceDisplayName(dbDevice));
                inputDialog.setHint(getString(R.string.dc_device_detail_name_hint));
                inputDialog.setMinLength(1);
                inputDialog.setMaxLength(50);
                inputDialog.setListener(name -> onNicknameEntered(name));
                inputDialog.show();
            } else if (currentItemType == ITEM_FIRMWARE_VERSION) {
                // The plugin detail is passed on as well, so the upgrade screen gets the same
                // plugin state this list shows.
                DeviceUpgradeActivity.launch(_mActivity, dbDevice.getDeviceId(), simPluginDetail);
            } else if (currentItemType == ITEM_ELECTRONIC_DOG) {
                startActivity(ElectronicDogDataActivity.newIntent(customActivity, dbDevice.getDeviceId()));
            } else if (currentItemType == ITEM_4G_MANAGER) {
                // fetchSimPluginDetail decides between the deactivation and activation screens.
                fetchSimPluginDetail();
            } else if (currentItemType == ITEM_BLE_SETTING) {
                // A BLE-capable device goes through the permission and connect chain. Otherwise
                // the device Wi-Fi opens settings, and anything else opens Wi-Fi connect in mode
                // 3, without the type and module extras that openWifiConnectPage adds.
                if (dashCam.supportBLE()) {
                    requestConnectPermission();
                } else {
                    if (isConnectedToDeviceWifi()) {
                        openWifiSettings();
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("type", 3);
                        WifiConnectActivity.startConnectWithMode(customActivity, 3, getDeviceSsid(), dbDevice.getDeviceId(), args, dbDevice.getSsid());
                    }
                }
            } else if (currentItemType == ITEM_DEVICE_INFO) {
                DeviceInfoActivity.start(customActivity, platformDevice);
            } else if (currentItemType == ITEM_USER_GUIDE) {
                // The config provider's channel string is the base of the URL, and the device
                // channel is appended as a query parameter.
                String url = configProvider.getChannel() + "?channel=" + dbDevice.getChannel();
                WebViewActivity.launch(customActivity, url, getString(R.string.dc_users_guide));
            } else if (currentItemType == ITEM_TIRE_PRESSURE) {
                Bundle args = new Bundle();
                // A paired tire sensor opens its details with subDevice as JSON; without one, the
                // add-sensor screen gets only the device id.
                if (tirePressBound) {
                    args.putString("SubDeviceDetailsFragment_subDevice", JsonUtils.toJson(subDevice));
                    SystemUtils.openFragmentActivity(customActivity, SubDeviceDetailsFragment.class, args);
                } else {
                    args.putString("device_id", dbDevice.getDeviceId());
                    SystemUtils.openFragmentActivity(customActivity, AddSensorIdFragment.class, args);
                }
            }
        }

        private void onNicknameEntered(String name) {
            renameDevice(name);
        }
    }

    /**
     * With Bluetooth off it opens Wi-Fi connect in mode 3; with Bluetooth on it opens settings
     * with the Bluetooth-side flag.
     */
    private void openSettingsOrConnectWifi() {
        if (!isBluetoothEnabled()) {
            Bundle args = new Bundle();
            args.putInt("type", 3);
            WifiConnectActivity.startConnectWithMode(customActivity, 3, getDeviceSsid(), dbDevice.getDeviceId(), args, dbDevice.getSsid());
        } else {
            openDeviceSettings();
        }
    }

    /**
     * The device Wi-Fi takes priority; otherwise the choice falls to the Bluetooth check in
     * openSettingsOrConnectWifi.
     */
    private void openSettingsByConnection() {
        if (isConnectedToDeviceWifi()) {
            openWifiSettings();
        } else {
            openSettingsOrConnectWifi();
        }
    }

    private void openActivePlugin() {
        // The activation screen receives only the device id.
        Intent intent = new Intent(customActivity, ActivePluginActivity.class);
        intent.putExtra("deviceId", dbDevice.getDeviceId());
        startActivity(intent);
    }

    /**
     * Wires the BLE chain in order: Bluetooth permissions, then checkLocationAndConnect, then
     * connectBle, then onBleBindResult or onBleConnectError. Every branch that cannot continue
     * falls back to openWifiConnectPage.
     */
    private void requestConnectPermission() {
        Runnable openWifiConnectPageRunnable = this::openWifiConnectPage;
        Runnable connBle = () -> connectBle(openWifiConnectPageRunnable);
        SystemUtils.requestBluetoothPermissionsQuietly(customActivity, null, () -> checkLocationAndConnect(connBle, openWifiConnectPageRunnable));
    }

    /**
     * Runs from onDeviceVersionLoaded on the main thread (ioMainTransformer), so the database
     * reads here run on that thread. The local dbDevice hides the field, and the firmware row
     * refreshes only when OTA info exists.
     */
    private void refreshDeviceOta() {
        DBDevice dbDevice = deviceManager.getDeviceById(platformDevice.getDeviceId());
        if (dbDevice != null) {
            deviceInfo = deviceManager.getDeviceInfo(dbDevice.getDeviceId());
            deviceOtaInfo = deviceManager.getDeviceOtaInfo(dbDevice.getDeviceId());
        }
        if (deviceOtaInfo != null) {
            itemAdapter.notifyItemChanged(items.indexOf(ITEM_FIRMWARE_VERSION));
        }
    }

    /**
     * Sends the nickname to the server and shows progress until a callback arrives. On success it
     * saves the nickname locally, redraws every row, reports the changed device to the config
     * provider and shows a success snack. On error, a device whose local-data flag is true gets
     * the same local update anyway; a null or false flag shows the error message instead.
     */
    private void renameDevice(String nickname) {
        showCircleProgress();
        UpdateDeviceDetailService service = new UpdateDeviceDetailService(getContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                Boolean localData = dbDevice.getLocalData();
                // 本地数据则修改数据
                if (localData != null && localData) {
                    dbDevice.setNickName(nickname);
                    deviceManager.saveDevice(dbDevice);
                    if (configProvider != null) {
                        configProvider.reportDetailedEvent(dbDevice.getUserId().intValue(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), JsonUtils.toJson(dbDevice));
                    }
                    itemAdapter.notifyDataSetChanged();
                    // 其他原因 修改失败
                } else {
                    if (customActivity != null) {
                        customActivity.showSnack(message);
                    }
                }
            }

            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                dbDevice.setNickName(nickname);
                deviceManager.saveDevice(dbDevice);
                itemAdapter.notifyDataSetChanged();
                if (configProvider != null) {
                    configProvider.reportDetailedEvent(dbDevice.getUserId().intValue(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), JsonUtils.toJson(dbDevice));
                }
                if (customActivity != null) {
                    customActivity.showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                }
            }
        });
        service.updateDeviceDetail(dbDevice.getDeviceId(), nickname);
    }

    /**
     * Skips the network call when the plugin is already known to be bound and opens deactivation
     * directly. Otherwise it queries the server: a detail opens deactivation; a null response or
     * error code 503403 clears the detail and opens activation; any other error shows a snack.
     */
    private void fetchSimPluginDetail() {
        if (simPluginDetail != null && !TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
            openDeactivePlugin(simPluginDetail);
        } else {
            showCircleProgress();
            SimPluginDetailService service = new SimPluginDetailService(customActivity, new ResponseCallback2<SimPluginDetail>() {
                @Override
                public void onError(int errorCode, String message) {
                    hideCircleProgress();
                    if (errorCode == 503403) {
                        simPluginDetail = null;
                        itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
                        openActivePlugin();
                    } else {
                        showSnack(message);
                    }
                }

                @Override
                public void onResponse(SimPluginDetail response) {
                    hideCircleProgress();
                    if (response != null) {
                        simPluginDetail = response;
                        itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
                        openDeactivePlugin(simPluginDetail);
                    } else {
                        simPluginDetail = null;
                        itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
                        openActivePlugin();
                    }
                }
            });
            service.requestSimPluginDetail(dbDevice.getDeviceId());
        }
    }

    /**
     * Checks the plugin state in the background, mapping results the same way as
     * fetchSimPluginDetail but without opening screens and ignoring other errors. Only a response
     * updates the stored active status to 1 or 0 and loads the plugin OTA info.
     */
    private void queryPluginStatus() {
        SimPluginDetailService detailService = new SimPluginDetailService(customActivity, new ResponseCallback2<SimPluginDetail>() {
            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 503403) {
                    simPluginDetail = null;
                    itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
                }
            }

            @Override
            public void onResponse(SimPluginDetail response) {
                if (response != null) {
                    simPluginDetail = response;
                    itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
                    loadPluginOta(simPluginDetail);
                } else {
                    simPluginDetail = null;
                    itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
                }
                dbDevice.setSimPluginActiveStatus(response != null ? 1 : 0);
                DeviceDatabase.getInstance(customActivity).saveDevice(dbDevice);
            }
        });
        detailService.requestSimPluginDetail(dbDevice.getDeviceId());
    }

    /**
     * Does nothing when the OTA config has no electronic dog file name. Otherwise it requests OTA
     * info on the edog channel and hands the result to onEdogOtaLoaded on the main thread.
     */
    private void loadEdogOta(DashCam dashCam) {
        OtaConfig config = DashCamUtils.buildOtaConfig(dashCam);
        if (TextUtils.isEmpty(config.otaElectronicDogFileName)) {
            return;
        }
        addDisposable(DeviceOtaRequests
                .getOtaInfo(customActivity, platformDevice.getDeviceId(), config.otaElectronicDogChannel)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe((Consumer<DBDeviceOtaInfo>) this::onEdogOtaLoaded,
                        (Consumer<Throwable>) Throwable::printStackTrace));
    }

    /**
     * Uses the dashCam field, which setupDeviceItems sets before any plugin query starts. The
     * plugin's OTA record is read from the database on the IO thread, and the emitted value only
     * signals the main thread to redraw the firmware row.
     */
    private void loadPluginOta(SimPluginDetail simPluginDetail) {
        if (TextUtils.isEmpty(DashCamUtils.buildOtaConfig(dashCam).ota4gFileName))
            return;
        addDisposable(Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                pluginOtaInfo = deviceManager.getDeviceOtaInfo(simPluginDetail.getPluginDeviceId());
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object aBoolean) throws Exception {
                itemAdapter.notifyItemChanged(items.indexOf(ITEM_FIRMWARE_VERSION));
            }
        }));
    }

    /**
     * Order matters here. customActivity is assigned inside the database call, the recycler view
     * must exist before initData because setupDeviceItems attaches the adapter to it, and the bus
     * observer is tied to the view lifecycle so it stops with the view.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_device_detail, container, true);
        deviceManager = DeviceDatabase.getInstance(customActivity = (CustomActivity) getActivity());
        customActivity.setTitle(com.mibetro.midrive.base.R.string.device_manager);
        configProvider = RouterUtils.getService(IConfigProvide.class);
        initRecyclerView(rootView);
        initData();
        // 设置观察者（子设备列表变化）
        LiveDataBus.getInstance().with("call_sub_device_list", Boolean.class)
                .observe(getViewLifecycleOwner(), this::onSubDeviceListChanged);
    }

    /**
     * The inactive action clears the plugin detail and redraws the 4G row; any other registered
     * action, here the active action, queries the server again.
     */
    private final BroadcastReceiver plugin4gReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.infoTag(LOG_TAG, " onReceive " + intent.getAction());
            if ("action.plugin.4g.inactive".equals(intent.getAction())) {
                simPluginDetail = null;
                itemAdapter.notifyItemChanged(items.indexOf(ITEM_4G_MANAGER));
            } else {
                queryPluginStatus();
            }
        }
    };

    /**
     * A fragment without arguments keeps isBle false and registers no receiver. onDestroy
     * unregisters the receiver registered here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;
        isBle = getArguments().getBoolean(ARG_IS_BLE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.plugin.4g.inactive");
        intentFilter.addAction("action.plugin.4g.active");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(plugin4gReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(plugin4gReceiver);
    }

    /**
     * This identifier serves as the expected SSID in Wi-Fi checks and is passed to the Wi-Fi
     * connect page.
     */
    public String getDeviceSsid() {
        return DashCamUtils.getDeviceIdentifier(dbDevice);
    }


    /**
     * Packs the device id and the menu origin flag for the settings activity.
     */
    private ComRdnIntentData buildRdnIntentData(int menuFrom) {
        return new ComRdnIntentData(customActivity,
                dbDevice.getDeviceId(),
                true,
                menuFrom,
                0);
    }


    /**
     * Preferred way to create the fragment. It stores both arguments, and initData throws when the
     * device argument is absent.
     */
    public static DeviceDetailFragment2 newInstance(PlatformDevice device, boolean isBle) {
        DeviceDetailFragment2 fragment = new DeviceDetailFragment2();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, device);
        args.putBoolean(ARG_IS_BLE, isBle);
        fragment.setArguments(args);
        return fragment;
    }
}
