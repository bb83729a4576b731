/*
 * Shows one dash cam's details as a RecyclerView list whose rows are the integer type codes held
 * in items, in display order. createView sets up the recycler and adapter first, then initDevice
 * fills items from the device's capabilities and attaches the adapter, so the adapter must exist
 * before initDevice runs. onResume and async callbacks set shared state: SIM plugin detail, the
 * electronic dog update flag, tire pressure binding and the sub-device. bindView reads that state
 * when a row is drawn. Taps are routed by row code to a rename dialog, upgrade or data screens,
 * plugin activation, sub-device screens or a clipboard copy.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginDetailService;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.DeviceVersionInfo;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.dashcam.ui.activity.tirepressure.bind.SubDeviceDetailsFragment;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DeviceOtaRequests;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback2;
import offlinedevice.EdogConfigService;
import offlinedevice.UpdateDeviceDetailService;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = "o";
    /**
     * Row codes stored in items; bindView and onClick switch on them, and the list position of a
     * code is its adapter position.
     */
    private static final int TYPE_PLUGIN_ICON = 0;
    private static final int TYPE_NAME = 1;
    private static final int TYPE_MODEL = 2;
    private static final int TYPE_WIFI_MAC = 3;
    private static final int TYPE_FW_VERSION = 4;
    private static final int TYPE_EDOG = 5;
    private static final int TYPE_BLE_MAC = 6;
    private static final int TYPE_DID = 7;
    private static final int TYPE_4G = 8;
    private static final int TYPE_RESERVED = 9;
    private static final int TYPE_TIRE_PRESSURE = 11;

    /**
     * View types returned by getItemViewType; HEAD picks the head layout with an icon, ITEM picks
     * the regular name/value row layout.
     */
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * Ordered row codes; it is rebuilt by initDevice and looked up with indexOf when a single row
     * must be refreshed.
     */
    private final List<Integer> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    private DeviceDatabase deviceManager;
    private DBDevice device;
    private CustomActivity activity;
    private String deviceName;
    private String deviceId;
    private String plugin;
    private DashCam dashCam;
    /**
     * Scratch holder for the current row code; bindView and onClick both overwrite it before
     * reading it.
     */
    private Integer itemType;
    /**
     * Three states drive the 4G row: a detail with a plugin device id shows bound, null shows
     * unbound, and a detail with an empty id shows a blank value.
     */
    private SimPluginDetail simPluginDetail;
    /**
     * Set by checkEdogData when a server version differs from the stored one; it is shown the next
     * time the electronic dog row is bound.
     */
    private boolean edogUpdateAvailable = false;
    private DeviceVersionInfo deviceVersionInfo;
    /**
     * Filled in onResume from the database's sub-device check; it picks the tire pressure row
     * label and which screen a tap opens.
     */
    private boolean tirePressBound;
    private SubDevice subDevice;

    public DeviceDetailFragment() {
        // Starting with an empty detail rather than null keeps the 4G row blank until the first
        // request decides bound or unbound.
        simPluginDetail = new SimPluginDetail();
        deviceName = "";
    }

    /**
     * Handles a tap on the 4G row. A cached detail that already has a plugin device id opens
     * deactivation without a network call. Otherwise the detail is fetched with a progress
     * indicator: a non-null response is cached and opens deactivation, while a null response or
     * error 503403 clears the cache and opens activation. In each case the 4G row is refreshed
     * before navigating.
     */
    private void loadSimPluginDetail() {
        if (simPluginDetail != null && !TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
            startDeactivePluginActivity(device, simPluginDetail);
        } else {
            showCircleProgress();
            new SimPluginDetailService(activity, new ResponseCallback2<SimPluginDetail>() {

                @Override
                public void onError(int i, String s) {
                    hideCircleProgress();
                    if (i == 503403) {
                        simPluginDetail = null;
                        adapter.notifyItemChanged(items.indexOf(TYPE_4G));
                        startActivePluginActivity();
                    } else {
                        // Any other error code leaves the cached detail unchanged and only shows
                        // the server message.
                        showSnack(s);
                    }
                }

                @Override
                public void onResponse(SimPluginDetail simPluginDetail) {
                    hideCircleProgress();
                    if (simPluginDetail != null) {
                        DeviceDetailFragment.this.simPluginDetail = simPluginDetail;
                        adapter.notifyItemChanged(items.indexOf(TYPE_4G));
                        startDeactivePluginActivity(device, simPluginDetail);
                    } else {
                        DeviceDetailFragment.this.simPluginDetail = null;
                        adapter.notifyItemChanged(items.indexOf(TYPE_4G));
                        startActivePluginActivity();
                    }
                }
            }).requestSimPluginDetail(deviceId);
        }
    }

    /**
     * Silent refresh used from onResume: it updates the cached detail and the 4G row the same way
     * as loadSimPluginDetail, but it shows no progress and does not navigate. Errors other than
     * 503403 are ignored.
     */
    private void requestSimPluginDetail() {
        //查询是否绑定过当前设备
        new SimPluginDetailService(activity, new ResponseCallback2<SimPluginDetail>() {

            @Override
            public void onError(int i, String s) {
                if (i == 503403) {
                    simPluginDetail = null;
                    adapter.notifyItemChanged(items.indexOf(TYPE_4G));
                }
            }

            @Override
            public void onResponse(SimPluginDetail simPluginDetail) {
                if (simPluginDetail != null) {
                    DeviceDetailFragment.this.simPluginDetail = simPluginDetail;
                    adapter.notifyItemChanged(items.indexOf(TYPE_4G));

                } else {
                    DeviceDetailFragment.this.simPluginDetail = null;
                    adapter.notifyItemChanged(items.indexOf(TYPE_4G));
                }
            }
        }).requestSimPluginDetail(deviceId);
    }

    private void startActivePluginActivity() {
        Intent intent = new Intent(activity, ActivePluginActivity.class);
        intent.putExtra("deviceId",deviceId);
        startActivity(intent);
    }

    /**
     * Both objects are serialized with fastjson and passed as string extras under the keys
     * "device" and "brief".
     */
    private void startDeactivePluginActivity(DBDevice device, SimPluginDetail simPluginDetail) {
        Intent intent = new Intent(activity, DeactivePluginActivity.class);
        intent.putExtra("device", JSON.toJSONString(this.device));
        intent.putExtra("brief", JSON.toJSONString(simPluginDetail));
        startActivity(intent);
    }

    /**
     * Builds the row list from the device passed in the "device" argument. A missing argument
     * finishes the host activity. If the device is not in the database, or no DashCam is
     * registered for it, the method returns before the adapter is attached, so the list stays
     * empty.
     */
    private void initDevice() {
        PlatformDevice platformDevice = getArguments().getParcelable("device");
        if (platformDevice ==null) {
            AppLogger.debugTag(TAG, "not an available device!");
            if (_mActivity != null) {
                _mActivity.finish();
            }
            return;
        }
        this.deviceId = platformDevice.getDeviceId();
        this.device = deviceManager.getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        this.dashCam = DashCamRegistry.getInstance(activity).findByDeviceId(deviceId);
        if (dashCam == null) {
            AppLogger.errorTag(TAG, "DashCam model is null");
            return;
        }
        DashCam plugin = (DashCam) DashCamUtils.getPluginByDeviceId(activity, deviceId);
        this.plugin = plugin.getPlugin();

        // Clearing first keeps rows from being duplicated if the list is built again.
        items.clear();
        items.add(TYPE_NAME);
        Integer deviceType = plugin.getDeviceType(platformDevice);
        // Device types below 38 get a model row.
        if (deviceType < 38) {
            items.add(TYPE_MODEL);
        }
        if (this.plugin == "Mai10A04MstarDashCam") {
            items.remove(Integer.valueOf(TYPE_MODEL));
        }
        items.add(TYPE_WIFI_MAC);
        // BLE devices always list the BLE MAC and DID. Other devices list the DID only when the
        // Wi-Fi MAC is non-empty and differs from the device id. For example, a device whose Wi-Fi
        // MAC equals its id gets no separate DID row.
        if (dashCam.supportBLE()) {
            items.add(TYPE_BLE_MAC);
            items.add(TYPE_DID);
        } else {
            if (!TextUtils.isEmpty(device.getWifiMac()) && !device.getWifiMac().equals(device.getDeviceId())) {
                items.add(TYPE_DID);
            }
        }
        items.add(TYPE_FW_VERSION);
        // The electronic dog row appears only for these five plugins, and only when the platform
        // supports the "electronic_dog_data" feature. The data check starts at the same moment.
        if ("MAI4KHisiDashCam".equals(this.plugin) ||
                "Mai16HisDashCam".equals(this.plugin) ||
                "Mai2500HisiDashCam".equals(this.plugin) ||
                "Mai2400HisiDashCam".equals(this.plugin) ||
                "Mai2401HisiDashCam".equals(this.plugin)) {
            if (BaseApplication.fromContext(activity).isSupportedPlatform("electronic_dog_data")) {
                items.add(TYPE_EDOG);
                checkEdogData();
            }
        }

        // As an example, a BLE device of type below 38 that supports 4G ends up with the rows
        // name, model, Wi-Fi MAC, BLE MAC, DID, firmware version and 4G.
        if (dashCam.support4G(device.getChannel())) {
            items.add(TYPE_4G);
        }
        if (dashCam.supportTirePress()) {
            items.add(TYPE_TIRE_PRESSURE);
        }

        // Attaching the adapter only after items is complete means the first layout already sees
        // every row.
        recyclerView.setAdapter(adapter);
        // Plugins without their own device OTA fetch version info through DeviceOtaRequests, with
        // work on the io scheduler and delivery on the main thread. The subscription is registered
        // with addDisposable, and failures are only logged.
        if (!plugin.hasDeviceOta(platformDevice)) {
            addDisposable(DeviceOtaRequests.getDeviceVersionInfo(requireContext(), plugin, deviceId)
                    .compose(RxSchedulers.ioMainTransformer())
                    .subscribe(info -> {
                    }, throwable -> AppLogger.errorTag(TAG, "getDeviceVersionInfo " + throwable)));
        }
    }

    /**
     * Only prepares the list view and creates the adapter. Rows come later from initDevice, which
     * relies on adapter being set here.
     */
    private void initRecyclerView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        final DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceDetailAdapter();
    }

    /**
     * Returns the same identifier that the Wi-Fi MAC row shows and copies.
     */
    public String getDisplayName() {

        return DashCamUtils.getDeviceIdentifier(device);
    }

    /**
     * Fetches electronic dog data statuses. For each status it compares the server version with
     * the locally stored status of the same adcode (type 2). The stored status is then
     * overwritten, so the next check compares against the newest server version. For example, a
     * stored "1" and a server "2" set the update flag and store "2".
     */
    private void checkEdogData() {
        new EdogConfigService(getContext(), new ResponseCallback2<List<EdogStatus>>() {

            @Override
            public void onError(int i, String s) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(List<EdogStatus> edogStatuses) {
                if (edogStatuses != null && edogStatuses.size() > 0) {
                    for (EdogStatus item : edogStatuses) {
                        EdogStatus local = EdogDataManager.getInstance(getContext()).getStatus(String.valueOf(item.getAdcode()), 2);
                        // A missing local record or an empty local version never raises the flag,
                        // so the first download of an area counts as no update.
                        if (local != null && !TextUtils.isEmpty(local.getVersion())) {
                            if (!item.getVersion().equals(local.getVersion())) {
                                edogUpdateAvailable = true;
                            }
                        }
                        EdogDataManager.getInstance(getContext()).saveStatus(item, 2);
                    }
                }
            }
        }).getEdogConfig();
    }

    /**
     * Copies the id and offline id, and parses the JSON content string into a list of content
     * beans using a Gson TypeToken. An empty content string leaves content unset.
     */
    private SubDevice convertToSubDevice(DBSubDeviceInfo DBSubDeviceInfo) {
        SubDevice subDevice = new SubDevice();
        subDevice.setId(DBSubDeviceInfo.getId());
        subDevice.setOfflineDeviceId(DBSubDeviceInfo.getOfflineDeviceId());
        String content = DBSubDeviceInfo.getContent();
        if (!TextUtils.isEmpty(content)) {
            List<SubDevice.ContentBean> contentBeanList = JsonUtils.fromStringType(content, new TypeToken<List<SubDevice.ContentBean>>() {
            }.getType());
            subDevice.setContent(contentBeanList);
        }
        return subDevice;
    }

    /**
     * Sends the nickname already set on device to the server. Only on success is the device saved
     * to the database and the list redrawn, so the name row picks up the new value.
     */
    private void modifyDeviceName() {
        showCircleProgress();
        new UpdateDeviceDetailService(getContext(), new ResponseCallback2<Boolean>() {

            @Override
            public void onError(int i, String s) {
                hideCircleProgress();

                if (activity != null ) {
                    activity.showSnack(s);
                }
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                deviceManager.saveDevice(device);
                adapter.notifyDataSetChanged();
                if (activity != null) {
                    activity.showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                }
            }
        }).updateDeviceDetail(deviceId, device.getNickName());
    }

    /**
     * Sets up the host activity and database handle before initRecyclerView and initDevice,
     * because initDevice reads both deviceManager and activity.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dc_fragment_device_detail, container, true);
        activity = (CustomActivity) getActivity();
        deviceManager = DeviceDatabase.getInstance(activity);
        ImmersionBar.with(this).statusBarColor((R.color.dc_bg_color_f7f7f7)).navigationBarColor((R.color.dc_bg_color_f7f7f7)).init();
        // Only BaseProjectActivity hosts get the record state and background color set.
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).setRecordState(true, ContextCompat.getColor(requireContext(), R.color.dc_bg_color_f7f7f7));
        }

        initRecyclerView(contentView);
        initDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debugTag(TAG, "onResume " + (device != null ? deviceId : ""));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Checking dashCam also guards device, because initDevice only sets dashCam after the
        // device was found in the database.
        if (dashCam != null && dashCam.support4G(device.getChannel())) {
            requestSimPluginDetail();
        }
        if (dashCam != null && dashCam.supportTirePress()) {
            // The binding flag comes from any sub-device, while the details screen gets the first
            // sub-device of type 1. If there is none, the previous subDevice is kept.
            tirePressBound = DeviceDatabase.getInstance(activity).hasSubDevices(deviceId);
            List<DBSubDeviceInfo> subDeviceInfoList = DeviceDatabase.getInstance(activity).getSubDeviceInfosByType(deviceId, 1);
            if (subDeviceInfoList!=null && !subDeviceInfoList.isEmpty()) {
                subDevice = convertToSubDevice(subDeviceInfoList.get(0));
            }
        }


        DashCamConstants.DeviceFlagEnabled = false;
    }

    /**
     * Adapter over items: the item count is the list size and every row is bound by its code
     * through the view holder.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {

        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail_head, parent, false));

                case VIEW_TYPE_ITEM:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            // Catching per row means a failing bind is logged and the rest of the list still
            // draws.
            try {
                holder.bindView(position);
            } catch (Exception ex) {
                AppLogger.errorTag(TAG, "onBindViewHolder", ex);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position).equals(TYPE_PLUGIN_ICON)) {
                return VIEW_TYPE_HEAD;
            }
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * One holder serves every row type. Views missing from the head layout come back as null from
     * findViewById, so item-only views are used only in item-row cases.
     */
    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        /**
         * Binds a row by its code. Because holders are recycled between codes, each case sets its
         * own click listener and arrow visibility.
         */
        public void bindView(int position) {
            itemType = items.get(position);
            if (notifyView != null) {
                // Resetting the notify dot first stops a recycled holder from carrying over a dot
                // from another row, for example from the firmware row onto the DID row.
                notifyView.setVisibility(View.GONE);
            }
            switch (itemType) {
                case TYPE_PLUGIN_ICON:
                    IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(getContext(), deviceId);
                    if (plugin instanceof DashCam) {
                        iconView.setImageResource(((DashCam) plugin).getPluginIllustration());
                    }
                    break;
                case TYPE_NAME:
                    nameView.setText(R.string.dc_device_detail_name);
                    // The display name is also stored in deviceName whenever this row is bound.
                    deviceName = DashCamUtils.getDeviceDisplayName(device);
                    valueView.setText(deviceName);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_MODEL:
                    nameView.setText(R.string.dc_device_detail_model);
                    // Maps the plugin id to a fixed model label. Plugins outside this chain set no
                    // value.
                    IPlatformPlugin pluginByDeviceId = DashCamUtils.getPluginByDeviceId(getContext(), deviceId);
                    if ("MJDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText(String.format("%s%s", pluginByDeviceId.getPluginName(), "midrv1"));
                    } else if ("MAIDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("Midrive D01");
                    } else if ("MJMirrorDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("midrm1");
                    } else if ("MJDashCam1s".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("midrv2");
                    } else if ("MAIHisiDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("Midrive D02");
                    } else if ("MAIHisiMirrorDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("Midrive D03");
                    } else if ("MAIHisiDashCam2".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("Midrive D05");
                    } else if ("MAIDashCam1s".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("Midrive D06");
                    }else if ("MAIStreamMediaDashCam".equals(pluginByDeviceId.getPlugin())){
                        valueView.setText("Midrive D07");
                    } else if ("MaiDashCamLowCostDown".equals(pluginByDeviceId.getPlugin()) || "Mai10A04MstarDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("Midrive D08");
                    } else if ("MAI4KHisiDashCam".equals(pluginByDeviceId.getPlugin())) {
                        valueView.setText("A800");
                    } else if ("Mai16HisDashCam".equals(pluginByDeviceId.getPlugin())){
                        valueView.setText("A500");
                    }
                    arrowView.setVisibility(View.GONE);
                    // The model row is not clickable, so a listener left on a recycled holder is
                    // removed.
                    itemView.setOnClickListener(null);
                    break;

                case TYPE_WIFI_MAC:
                    String wifiMac = DashCamUtils.getDeviceIdentifier(device);
                    nameView.setText(R.string.dc_device_detail_wifi_mac);
                    valueView.setText(wifiMac);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_FW_VERSION:
                    DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(getContext()).getDeviceInfo(deviceId);
                    nameView.setText(R.string.dc_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // The dot appears only when the stored OTA info flags a new version and
                    // isOlderVersion reports the installed firmware as older than the OTA version.
                    // An empty installed version shows a blank value and no dot.
                    if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
                        String version = dbDeviceInfo.getFWversion();
                        valueView.setText(version);
                        DBDeviceOtaInfo deviceOtaInfo = deviceManager.getDeviceOtaInfo(deviceId);

                        if (deviceOtaInfo != null && deviceOtaInfo.getNewVersion() && VersionUtils.isOlderVersion
                                (dbDeviceInfo.getFWversion(), deviceOtaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }

                    } else {
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;

                case TYPE_BLE_MAC:
                    nameView.setText(R.string.dc_device_detail_ble_mac);
                    valueView.setText(device.getBtMac());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_EDOG:
                    nameView.setText(R.string.electronic_dog_data);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // Without an update, the value text is not set here.
                    if (edogUpdateAvailable) {
                        notifyView.setVisibility(View.VISIBLE);
                        valueView.setText(R.string.electronic_dog_update);
                    }
                    break;
                case TYPE_DID:
                    nameView.setText(R.string.dc_device_detail_did);
                    valueView.setText(deviceId);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_4G:
                    nameView.setText(R.string.dc_device_detail_4g);
                    // The first branch needs a non-empty plugin device id. A non-null detail with
                    // an empty id, as set by the constructor, falls through to the blank value.
                    if (simPluginDetail != null && !TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_binded));
                    } else if (simPluginDetail == null) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_unbinded));
                    } else {
                        valueView.setText("");
                    }
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_RESERVED:
                    break;
                case TYPE_TIRE_PRESSURE:
                    nameView.setText(getString(R.string.dc_tire_pressure));
                    // The bound and unbound labels are the same strings the 4G row uses.
                    valueView.setText(tirePressBound ? getString(R.string.dc_device_detail_4g_binded) : getString(R.string.dc_device_detail_4g_unbinded));
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        /**
         * Looks up the row code at the holder's current adapter position and dispatches on it.
         * Identifier rows copy their value to the clipboard and confirm with a snack.
         */
        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            itemType = items.get(position);
            if (itemType == TYPE_NAME) {
                com.mibetro.midrive.base.ui.view.TextInputDialog deviceDetailDialog = new com.mibetro.midrive.base.ui.view.TextInputDialog(getContext());
                deviceDetailDialog.setTitle(getString(R.string.dc_device_detail_name));
                deviceDetailDialog.setInitialText(DashCamUtils.getDeviceDisplayName(device));
                deviceDetailDialog.setHint(getString(R.string.dc_device_detail_name_hint));
                // Names are limited to 1 to 50 characters by the dialog. The confirmed text goes
                // to saveNickname.
                deviceDetailDialog.setMinLength(1);
                deviceDetailDialog.setMaxLength(50);
                deviceDetailDialog.setListener(s -> saveNickname(s));
                deviceDetailDialog.show();
            } else if (itemType == TYPE_FW_VERSION) {
                DeviceUpgradeActivity.launch(_mActivity, deviceId, null);
            } else if (itemType == TYPE_EDOG) {
                startActivity(ElectronicDogDataActivity.newIntent(activity, deviceId));
            } else if (itemType == TYPE_4G) {
                loadSimPluginDetail();
            } else if (itemType == TYPE_DID) {
                DashCamUtils.copyToClipboard(deviceId);
                showSnack(R.string.dc_copy_to_system_board);
            } else if (itemType == TYPE_WIFI_MAC) {
                DashCamUtils.copyToClipboard(DashCamUtils.getDeviceIdentifier(device));
                showSnack(R.string.dc_copy_to_system_board);
            } else if (itemType == TYPE_BLE_MAC) {
                DashCamUtils.copyToClipboard(device.getBtMac());
                showSnack(R.string.dc_copy_to_system_board);
            }else if (itemType == TYPE_TIRE_PRESSURE){
                Bundle bundle = new Bundle();
                // A bound device opens the sub-device details with the first type-1 sub-device as
                // JSON. An unbound device opens sensor adding with only the device id.
                if (tirePressBound) {
                    bundle.putString("SubDeviceDetailsFragment_subDevice", JsonUtils.toJson(subDevice));
                    SystemUtils.openFragmentActivity(activity, SubDeviceDetailsFragment.class, bundle);
                }else{
                    bundle.putString("device_id", deviceId);
                    SystemUtils.openFragmentActivity(activity, AddSensorIdFragment.class, bundle);
                }
            }
        }

        /**
         * 保存昵称到本地和服务器
         *
         * @param deviceName
         */
        private void saveNickname(String deviceName) {
            // The in-memory device is updated before the request, because modifyDeviceName reads
            // the nickname from device.
            device.setNickName(deviceName);
            modifyDeviceName();
        }
    }
}
