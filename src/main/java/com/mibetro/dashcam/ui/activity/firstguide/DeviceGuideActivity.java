/*
 * Runs a device's first-use setup as a sequence of fragment steps inside one activity. Its inputs
 * are the plugin name, the JSON-serialized device and the finish flag, taken from saved state or
 * from the bundle that buildBundleWithFinish makes. onCreate picks an Mstar or Hisi presenter from
 * the plugin's model category and builds the step list, then shows the first step that loadAsync
 * reports as reachable; unreachable steps are skipped in favour of the next. Step fragments call
 * back into saveAndFinish, scheduleCompleteGuide, exitGuide and the showStepBy methods. The
 * activity calls finish() only from its local exit-broadcast receiver, so every way out goes
 * through exitGuide.
 */
package com.mibetro.dashcam.ui.activity.firstguide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.ConectErrorActivity;
import com.mibetro.dashcam.ui.activity.firstguide.Fragment.LanguageGuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.HisiGuidePresenterImpl;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.MstarGuidePresenterImpl;
import com.mibetro.dashcam.ui.helper.WifiConnectionMonitor;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.List;

/**
 * Hosts the first-use guide. Steps come from FirstGuidePageFactory and are shown one at a time,
 * and each step can be skipped by its loadAsync result. The activity closes itself when it
 * receives the "com.midr.cardvr.exit.guide" action, which exitGuide builds.
 */
public class DeviceGuideActivity extends BaseActivity {
    private static final String TAG = "DeviceGuideActivity";
    public static final String PLUGIN_KEY = "plugin";
    public static final String DEVICE_KEY = "device";
    public static final String HISI_ATTR_KEY = "hisi_attr";
    public static final String HISI_MENU_KEY = "hisi_menu";
    public static final String MSTAR_MENU_KEY = "mstar_menu";
    public static final String FINISH_ON_COMPLETE_KEY = "finish_on_complete";

    /**
     * Shared with step fragments through getCameraManager; saveAndFinish uses it to persist the
     * device and look up its stored info.
     */
    private DeviceDatabase cameraManager;
    private DashCam dashCam;
    private String pluginName;
    /**
     * deviceId and deviceType are copied from device once in onCreate, so setDevice does not
     * change what getCurrentDeviceId and getDeviceType return.
     */
    private String deviceId;
    private int deviceType;

    private DBDevice device;

    private DeviceGuidePresenter presenter;
    private boolean finishOnComplete;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Stays null unless initRemoteSession finds rear or inside camera support; onDestroy checks
     * for that null.
     */
    private DvrStatusManager remoteSessionManager;

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };
    private BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 500);
        }
    };
    private Runnable wifiCheckTask = new Runnable() {
        @Override
        public void run() {
            if (device != null) {
                String deviceIdentifier = DashCamUtils.getDeviceIdentifier(device);
                boolean connectedToWifi = NetworkUtils.isConnectedToWifi(DeviceGuideActivity.this, deviceIdentifier, device != null ? device.getSsid() : "");
                if (!connectedToWifi) {
                    if (dashCam.supportBLE()) {
                        MainActivity.connectKey = null;
                    }
                    connectWifi(deviceIdentifier);
                    exitGuide(false);
                }
            }
        }
    };


    /**
     * 构建DeviceGuideActivity需要的bundle
     */
    public static Bundle buildBundle(Context context, DBDevice dbDevice, MenuSettings menuSettings, HisiDeviceAttr hisiAttr, HisiMenu hisiMenu) {
        return buildBundleWithFinish(context, dbDevice, menuSettings, hisiAttr, hisiMenu, false);
    }

    /**
     * Only the plugin, device and finish keys are read back by onCreate. The three optional
     * payloads are written only when non-null, so a missing key means none was given.
     */
    public static Bundle buildBundleWithFinish(Context context, DBDevice dbDevice, MenuSettings menuSettings, HisiDeviceAttr hisiAttr, HisiMenu hisiMenu, boolean finishOnComplete) {
        Bundle bundle = new Bundle();
        // The plugin name is resolved here from the device, so callers never pass it directly.
        bundle.putString(PLUGIN_KEY, DashCamUtils.getPluginForDevice(context, dbDevice).getPlugin());
        bundle.putString(DEVICE_KEY, JSON.toJSONString(dbDevice));
        if (menuSettings != null) {
            bundle.putString(MSTAR_MENU_KEY, JSON.toJSONString(menuSettings));
        }
        if (hisiAttr != null) {
            bundle.putString(HISI_ATTR_KEY, JSON.toJSONString(hisiAttr));
        }
        if (hisiMenu != null) {
            bundle.putString(HISI_MENU_KEY, JSON.toJSONString(hisiMenu));
        }
        bundle.putBoolean(FINISH_ON_COMPLETE_KEY, finishOnComplete);
        return bundle;
    }


    /**
     * Registers this activity as a client keyed by its hashCode. onDestroy must unregister with
     * the same key, so both sides derive it the same way.
     */
    private void initRemoteSession() {
        DashCam dashCamType = DashCamRegistry.getInstance(this).getByPlugin(getPluginName());
        if (dashCamType.supportRearCamera() || dashCamType.supportInsideCamera()) {
            remoteSessionManager = DvrStatusManager.getInstance(this, getPluginName());
            remoteSessionManager.registerClient(String.valueOf(hashCode()));
        }
    }


    /**
     * Both branches end with exitGuide(false), which keeps the Wi-Fi binding. Only the
     * non-finishOnComplete path first opens the main screen for this device id with the guide flag
     * set.
     */
    private void completeGuide() {
        if (finishOnComplete) {
            exitGuide(false);
        } else {
            DashCamUtils.startMainActivityWithGuide(this, getDevice().getDeviceId(), true);
            exitGuide(false);
        }
    }

    /**
     * Mutable list: addVoiceLanguageStep can insert into it after creation, and showStep always
     * looks the next page up in its current contents.
     */
    private List<GuideFragment.GuideStep> steps;

    /**
     * 处理异步步骤完成后的回调，根据成功/失败结果显示当前页或跳过当前步骤。
     *
     * @param step      当前引导步骤
     * @param add       是否为新增页面（true: 初始化时navigate，false: 后续替换）
     * @param canAccess 当前设备是否可访问该步骤
     */
    private void onStepResult(GuideFragment.GuideStep step, boolean add, Boolean canAccess) {
        // Unboxes canAccess, so the consumer must pass true or false.
        if (canAccess) {
            BaseFragment fragment = step.createFragment();
            if (add) {
                loadRootFragment(R.id.base_content, fragment);
            } else {
                this.replaceFragment(fragment);
            }
        } else {
            // A skipped step becomes the reference point for the next lookup, and the original add
            // flag is kept. If the first step is skipped, the next reachable one is still loaded
            // as the root fragment rather than replacing nothing.
            this.showStep(new androidx.core.util.Pair<>(step.getClass(), step.tag), add, false);
        }
    }

    private void showStep(androidx.core.util.Pair<Class, Integer> lastClass, boolean add, boolean previous) {
        // lastClass is null on the very first call from onCreate. Later calls carry the class and
        // tag of the step just left, or the step just skipped.
        GuideFragment.GuideStep<?> nextPage = FirstGuidePageFactory.getNextPage(steps, lastClass, previous);
        if (nextPage == null) {
            // A null page ends the chain quietly: no fragment is loaded and completeGuide is not
            // triggered from here.
            return;
        }
        // The callback may run synchronously, since the default GuideStep.loadAsync accepts
        // immediately, or later for steps that load data first. Either way, onStepResult may call
        // back into showStep to continue the chain.
        nextPage.loadAsync(presenter, (canAccess) -> onStepResult(nextPage, add, canAccess));
    }


    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DeviceGuideActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithSettings(Context context, DBDevice dbDevice, MenuSettings menuSettings) {
        start(context, buildBundle(context, dbDevice, menuSettings, null, null));
    }

    public static void startWithSettingsAndFinish(Context context, DBDevice dbDevice, MenuSettings menuSettings, boolean finishOnComplete) {
        start(context, buildBundleWithFinish(context, dbDevice, menuSettings, null, null, finishOnComplete));
    }

    public static void startWithHisi(Context context, DBDevice dbDevice, HisiDeviceAttr hisiAttr, HisiMenu hisiMenu) {
        start(context, buildBundle(context, dbDevice, null, hisiAttr, hisiMenu));
    }

    public static void startWithHisiAndFinish(Context context, DBDevice dbDevice, HisiDeviceAttr hisiAttr, HisiMenu hisiMenu, boolean finishOnComplete) {
        start(context, buildBundleWithFinish(context, dbDevice, null, hisiAttr, hisiMenu, finishOnComplete));
    }

    private void uploadConfig() {
        // Reporting needs the user id, type and module present and a non-empty device id; any gap
        // skips the upload silently.
        if (device == null || device.getUserId() == null || device.getType() == null || device.getModule() == null || TextUtils.isEmpty(device.getDeviceId())) {
            return;
        }
        IConfigProvide iConfigProvide = RouterUtils.getService(IConfigProvide.class);
        // The router may return no provider, in which case nothing is reported.
        if (iConfigProvide != null) {
            iConfigProvide.reportEvent(device.getUserId().intValue(), device.getType(), device.getModule(), device.getDeviceId(), JSON.toJSONString(device));
        }
    }

    private void retryWifiConnect() {
        if (device != null) {
            String deviceIdentifier = DashCamUtils.getDeviceIdentifier(device);
            // BLE-capable cameras have MainActivity.connectKey cleared before the Wi-Fi flow is
            // reopened.
            if (dashCam.supportBLE()) {
                MainActivity.connectKey = null;
            }
            connectWifi(deviceIdentifier);
            // Passes false, so the process's Wi-Fi binding is left in place while the connection
            // screen takes over.
            exitGuide(false);
        }
    }

    private void connectWifi(String deviceIdentifier) {
        // Dereferences device, so callers must check it first, as retryWifiConnect does. Supported
        // type and module pairs open the Wi-Fi help page; any other pair opens ConectErrorActivity
        // with the same connection parameters under "wifi_connect_param".
        if (DashCamUtils.isSupportedSize(device.getType(), device.getModule())) {
            WifiConnectParam wifiConnectParam = new WifiConnectParam(1, deviceIdentifier, device.getDeviceId(), presenter.getArguments());
            DashCamUtils.openWifiHelpPageWithParam(
                    this,
                    wifiConnectParam, device.getType(), device.getModule(), device.getWifiMac(), device.getSsid());
        } else {
            Intent intent = new Intent(this, ConectErrorActivity.class);
            intent.putExtra(PLUGIN_KEY, getPluginName());
            intent.putExtra("wifi_connect_param", new WifiConnectParam(1, deviceIdentifier, device.getDeviceId(), presenter.getArguments()));
            startActivity(intent);
        }
    }


    /**
     * Persists the device and binds it through the presenter, reusing stored device info or
     * creating one with the device identifier as bssid. It then refreshes, reports config and
     * passes result to presenter.setWifiEnabled. It calls neither finish nor exitGuide itself.
     */
    public void saveAndFinish(boolean result) {
        cameraManager.saveDevice(device);
        DBDeviceInfo deviceInfo = cameraManager.getDeviceInfo(device.getDeviceId());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setBssid(getDeviceUid());
            deviceInfo.setDeviceId(device.getDeviceId());
        }
        presenter.bindDevice(deviceInfo);

        DashCamUtils.sendAutoRefresh(this);
        uploadConfig();
        presenter.setWifiEnabled(result);
    }

    /**
     * Defers completeGuide by 100 ms on the activity handler instead of running it inside the
     * caller's current call.
     */
    public void scheduleCompleteGuide() {
        handler.postDelayed(() -> completeGuide(), 100);
    }

    /**
     * With disconnectWifi true, it stops background monitoring and unbinds the process from Wi-Fi
     * before closing. The broadcast reaches every registered exit receiver, and
     * LocalBroadcastManager.sendBroadcast delivers it asynchronously on the main looper, so
     * finish() runs after this method returns.
     */
    public void exitGuide(boolean disconnectWifi) {
        if (disconnectWifi) {
            BackgroundCheckManager.getInstance(DeviceGuideActivity.this).stopMonitoring();
            NetworkUtils.unbindProcessFromWifi(this);
            DashCamUtils.refreshWifiBinding(getApplicationContext());
        }
        Intent sendIntent = new Intent("com.midr.cardvr.exit.guide");
        // 发送广播
        localBroadcastManager.sendBroadcast(sendIntent);
    }


    public DeviceDatabase getCameraManager() {
        return cameraManager;
    }

    public DashCam getDashCam() {
        return dashCam;
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getCurrentDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Derived from device on each call, so it follows any later setDevice.
     */
    public String getDeviceUid() {
        return DashCamUtils.getDeviceIdentifier(device);
    }

    public DeviceGuidePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onBackPressedSupport() {
        // 向导中不响应返回键
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * The check at index 1 makes repeated calls idempotent. For example, steps [A, B, C] becomes
     * [A, Lang, B, C], and a second call sees Lang at index 1 and does nothing. Lists of two or
     * fewer steps are left unchanged.
     */
    public void addVoiceLanguageStep(List<String> voiceCustomLanguageList, @Nullable String curLang) {
        // 作为第二步插入
        if (steps.size() > 2 && !(steps.get(1) instanceof LanguageGuideFragment.LanguageGuideFragmentBuilder)) {
            steps.add(1, new LanguageGuideFragment.LanguageGuideFragmentBuilder()
                    .setTitle4(getString(com.mibetro.dashcam.R.string.dc_voice_language_title))
                    .withLanguages(voiceCustomLanguageList, curLang));
        }
    }

    /**
     * Both showStepBy methods pass add=false, so the chosen step replaces the current fragment.
     */
    public void showStepByClass(Class clz, Integer tag) {
        showStep(new androidx.core.util.Pair<>(clz, tag), false, false);
    }

    public void showStepByClassAndFlag(Class clz, boolean previous) {
        // The tag is always null here, and previous is forwarded to the page factory's lookup.
        showStep(new androidx.core.util.Pair<>(clz, null), false, previous);
    }

    public void setDevice(DBDevice dbDevice) {
        this.device = dbDevice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled; its "menu" extra goes
        // to presenter.applyName.
        if (1 == requestCode && RESULT_OK == resultCode && null != data) {
            getPresenter().applyName(data.getStringExtra("menu"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the launch intent, and both supply the same three keys.
        if (savedInstanceState != null) {
            this.pluginName = savedInstanceState.getString(PLUGIN_KEY);
            if (!TextUtils.isEmpty(savedInstanceState.getString(DEVICE_KEY))) {
                this.device = JSON.parseObject(savedInstanceState.getString(DEVICE_KEY), DBDevice.class);
            }
            finishOnComplete = savedInstanceState.getBoolean(FINISH_ON_COMPLETE_KEY, false);
        } else {
            this.pluginName = getIntent().getStringExtra(PLUGIN_KEY);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(DEVICE_KEY))) {
                this.device = JSON.parseObject(getIntent().getStringExtra(DEVICE_KEY), DBDevice.class);
            }
            finishOnComplete = getIntent().getBooleanExtra(FINISH_ON_COMPLETE_KEY, false);
        }
        this.cameraManager = DeviceDatabase.getInstance(this);
        this.dashCam = DashCamRegistry.getInstance(this).getByPlugin(pluginName);
        // Requires a device to have been supplied; an absent or empty DEVICE_KEY leaves device
        // null here.
        this.deviceId = device.getDeviceId();
        this.deviceType = device.getType();

        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        // 注册本地广播监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.exit.guide");
        // Registered before any step is loaded, so an exitGuide call made while the first step is
        // shown is still caught.
        localBroadcastManager.registerReceiver(exitReceiver, intentFilter);

        // Model category value 2 selects the Mstar presenter and any other value selects Hisi. The
        // presenter must exist before showStep, because every loadAsync call receives it.
        if (2 == DashCamUtils.getModelCategory(getPluginName())) {
            this.presenter = new MstarGuidePresenterImpl(this, savedInstanceState);
        } else {
            this.presenter = new HisiGuidePresenterImpl(this, savedInstanceState);
        }

        steps = FirstGuidePageFactory.createPagesForDevice(this, pluginName);
        if (!steps.isEmpty()) {
            // add=true makes the first reachable step the root fragment; an empty list shows
            // nothing.
            this.showStep(null, true, false);
        }

        initRemoteSession();


        // Attached as a lifecycle observer with a 500 ms delay, and its disconnect callback runs
        // retryWifiConnect. The SSID falls back to an empty string when absent.
        WifiConnectionMonitor monitor = new WifiConnectionMonitor.Builder(this, DashCamUtils.getDeviceIdentifier(device), device != null && device.getSsid() != null ? device.getSsid() : "")
                .setDelayMillis(500)
                .setDisconnectCallback(() -> {
                    // 监听到主动断开 WiFi 时重连
                    retryWifiConnect();
                })
                .build();
        getLifecycle().addObserver(monitor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and the hashCode-keyed client from
        // initRemoteSession.
        this.localBroadcastManager.unregisterReceiver(exitReceiver);
        if (remoteSessionManager != null) {
            remoteSessionManager.unregisterClient(String.valueOf(hashCode()));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys onCreate reads back on recreation.
        outState.putString(PLUGIN_KEY, this.pluginName);
        if (device != null) {
            outState.putString(DEVICE_KEY, JSON.toJSONString(device));
        }
        outState.putBoolean(FINISH_ON_COMPLETE_KEY, finishOnComplete);
        // The presenter writes its own state into outState; on recreation it receives that state
        // back through the savedInstanceState passed to its constructor.
        presenter.restoreState(outState);
    }


}
