/*
 * Runs the app's main tabbed screen once the app reports both configuration and initialization as
 * finished. whenAppReady defers initAfterConfig until both LiveDataBus signals arrive. That setup
 * builds the tabs, handles any schema or push payload in the launch intent, and starts the delayed
 * privacy-agreement check, push-token upload, update check, region tip, network monitoring and the
 * OTA-dialog receiver. Login changes arrive through LoginStateListener and fan out over
 * LiveDataBus channels that other screens observe, such as the unread message count. The selected
 * tab index is shared by tab selection, state saving and the OTA dialog, which is shown only while
 * the first tab is selected.
 */
package com.mibetro.midrive.app.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.offline.MainTabLayout;
import com.mibetro.midrive.app.maintab.v4.MainTabController;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.push.PushNotifyHelper;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.LoginStateListener;
import com.mibetro.midrive.app.shema.SchemaNavigator;
import com.mibetro.midrive.app.upgrade.OtaUpdateChecker;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.NetworkCallbackRegistrar;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.UnitManager;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.Map;

import app.span.LinkUtils;
import io.reactivex.functions.Consumer;

/**
 * 主页
 */
@Route(path = "/app/main")
public class MainActivity extends BaseActivity implements LoginStateListener {

    public static final int DEFAULT_TAB_INDEX = 2;

    private static final String TAG = "MainActivity";

    public static final String SCHEMA_URI_EXTRA = "schema_uri";
    /**
     * Intent extra key for a push payload string; buildMainBundle copies extras whose key contains
     * it, while handleLaunchIntent reads only this exact key.
     */
    public static final String PUSH_DATA_EXTRA = "70maiData";

    /**
     * Set from MiDrive in whenAppReady and flipped to true by the matching LiveDataBus callback;
     * the deferred setup runs when a callback finds the other flag already true.
     */
    private boolean configReady;
    private boolean initReady;

    private static final String CURRENT_TAB_INDEX_KEY = "current_tab_index";

    private NetworkCallbackRegistrar networkMonitor;
    private MainTabLayout mainTabLayout;
    private MainTabController tabController;

    private SupportFragment currentFragment;

    /**
     * Kept so refreshAgreement can dispose a still-running check before starting another, leaving
     * at most one in flight.
     */
    private Disposable agreementDisposable;
    private MessageDialog agreementDialog;

    private MiDriveBaseActivity appManager;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime = 0;
    private static final long EXIT_INTERVAL_MS = 2000L;

    /**
     * Updated on every tab selection and saved in onSaveInstanceState; showOtaDialog reads it
     * through getCurrentTabIndex.
     */
    private int currentTabIndex = 0; // 记录当前选中的 tab 索引

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Receives OTA dialog requests sent through LocalBroadcastManager; it is registered at the end
     * of initAfterConfig and unregistered in onDestroy.
     */
    private final BroadcastReceiver otaDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.midrive.app.ota.dialog".equals(intent.getAction())) {
                String type = intent.getStringExtra("ota_type");
                String deviceId = intent.getStringExtra("ota_device_id");
                // Missing int extras default to 0, which findPlatformPlugin then looks up like any
                // other type and module.
                int deviceType = intent.getIntExtra("ota_device_type", 0);
                int deviceModule = intent.getIntExtra("ota_device_module", 0);
                Logger2.debugTag(TAG, "OTA dialog broadcast received: type=" + type + " deviceId=" + deviceId);
                showOtaDialog(type, deviceId, deviceType, deviceModule);
            }
        }
    };

    /**
     * Package-level access to the log tag, so NetworkStateListener can log under this screen's
     * tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * 处理窗口 insets，为 TabLayout 设置底部 margin
     */
    private WindowInsetsCompat setupWindowInsets(View view, WindowInsetsCompat insets) {
        // 获取底部的 insets
        int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        Logger2.debugTag(TAG, "setupWindowInsets bottomInset: " + bottomInset);

        // 直接找到 TabLayout，为其底部添加空间
        View tabLayout = findViewById(R.id.main_tablayout);
        // Only a positive inset changes the margin; an inset of 0 leaves any earlier margin in
        // place rather than resetting it. For example, a 48 px bottom system bar sets bottomMargin
        // to 48.
        if (tabLayout != null && bottomInset > 0) {
            // 设置 TabLayout 的底部 margin 为底部 inset
            ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
            // The margin is set only when the TabLayout's parent gives it LinearLayout parameters;
            // with any other parameter type nothing changes.
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
                linearParams.bottomMargin = bottomInset;
                tabLayout.setLayoutParams(linearParams);
                Logger2.debugTag(TAG, "setupWindowInsets set bottomMargin: " + bottomInset);
            }
        }

        return insets;
    }

    /**
     * 检查用户是否同意最新隐私协议
     */
    private Disposable checkAgreement() {
        // The Integer body of this result is compared with the configured agreement version in
        // onAgreementResult; failures are only logged.
        return MiDriveApi.getUnreadCount().subscribe(apiResult -> this.onAgreementResult(apiResult), throwable -> onAgreementError(throwable));
    }

    private void showRegionTipIfNeeded() {
        addDisposable(AppUtils.fetchRegionModel(this)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<RegionModelSP>() {
                    @Override
                    public void accept(RegionModelSP regionModel) throws Exception {
                        // The tip is shown only when the region model does not need setting and
                        // the stored flag is still true, which is its default before any write.
                        // Errors while fetching the model go to ignoreErrorConsumer, so no tip
                        // appears then.
                        if (!regionModel.isNeedSet()) {
                            if ((boolean) SharedPrefsUtil.getDefault(MainActivity.this, "saved.app.region.tip", true)) {
                                MessageDialog messageDialog = new MessageDialog(MainActivity.this);
                                messageDialog.setMessage(getString(R.string.app_region_tip));
                                messageDialog.setTipsText(getString(com.mibetro.midrive.base.R.string.remind_not_again));
                                messageDialog.setTipsListener(new MessageDialog.OnTipsCheckedListener() {
                                    @Override
                                    public void onTipsCheckedChanged(boolean isChecked) {
                                        // Checking the box writes false so later launches skip the
                                        // dialog; unchecking writes nothing, so a flag already
                                        // stored as false stays false.
                                        if (isChecked) {
                                            SharedPrefsUtil.putDefault(MainActivity.this, "saved.app.region.tip", false);
                                        }
                                    }
                                });
                                // Cancel runs no action of its own.
                                messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RouterUtils.navigate("/app_third/region", MainActivity.this);
                                    }
                                });
                                messageDialog.show();
                            }

                        }
                    }
                }, RxSchedulers.ignoreErrorConsumer));
    }


    /**
     * Returns the first plugin, in the map's value order, whose support list holds a DeviceType
     * matching both type and module. Plugins with a null support list are skipped, and the result
     * is null when the map is missing or nothing matches.
     */
    private IPlatformPlugin findPlatformPlugin(int type, int module) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        if (plugins == null) {
            return null;
        }
        for (IPlatformPlugin plugin : plugins.values()) {
            if (plugin.supportList() == null) {
                continue;
            }
            for (DeviceType supported : plugin.supportList()) {
                if (supported.getType() == type
                        && supported.getModule() == module) {
                    return plugin;
                }
            }
        }
        return null;
    }

    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Same key that buildMainBundle uses for an intent's data URI.
        Uri schemaUri = intent.getParcelableExtra(SCHEMA_URI_EXTRA);
        if (schemaUri != null) {
            SchemaNavigator.handleUri(this, schemaUri);
        }

        String pushData = intent.getStringExtra(PUSH_DATA_EXTRA);
        // Empty and missing push payloads are both skipped.
        if (!TextUtils.isEmpty(pushData)) {
            PushNotifyHelper.handlePushOnMainPage(this, pushData);
        }
    }

    private void initTabs(int initialTabIndex) {
        mainTabLayout = findViewById(R.id.main_tablayout);
        // The listener keeps currentTabIndex and currentFragment in step with the selected tab and
        // swaps the tab's animated and normal appearance; reselecting a tab does nothing.
        tabController = new MainTabController(this, initialTabIndex, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                currentTabIndex = tab.getPosition();
                // 切换 Fragment
                currentFragment = tabController.getFragments()[tab.getPosition()];
                // 显示选定的 Fragment
                showHideFragment(currentFragment);
                tabController.showAnimatedTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabController.showNormalTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabController.setup(mainTabLayout);

        currentFragment = tabController.getFragments()[currentTabIndex];
    }

    /**
     * Denying calls the application's onAppResume.
     */
    private void onAgreementDenied(View view) {
        BaseApplication.fromContext(this).onAppResume();
    }

    /**
     * Accepting reports the agreement version through AppConfigManager.
     */
    private static void onAgreementAccepted(View view) {
        AppConfigManager.getInstance().reportAgreementVersion();
    }

    private void onAgreementResult(MaiCommonResult result) throws Exception {
        AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
        // The dialog appears only for a successful result with a body and loaded configs, when the
        // returned version is below the configured one. For example, a body of 3 against
        // agreementVersion 4 shows it, while 4 or 5 does not.
        if (result.isSuccess() && result.resultBodyObject != null && configs != null && (Integer) result.resultBodyObject < configs.agreementVersion) {
            // The message is formatted with the protocol and policy links from the app configs and
            // rendered as HTML links by LinkUtils.
            StringBuilder sb = new StringBuilder(getString(R.string.privacy_protocol_and_policy, configs.appParamList.h5protocol, configs.appParamList.h5policy));
            agreementDialog = new MessageDialog(this);
            agreementDialog.setDialogTitle(getString(R.string.privacy_upgrade));
            agreementDialog.setMessage(LinkUtils.htmlWithAccentLinks(sb.toString()), true);
            agreementDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.deny), (View.OnClickListener) view -> onAgreementDenied(view));
            agreementDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.agree), (View.OnClickListener) view -> onAgreementAccepted(view));
            // Made non-cancelable, leaving the two buttons as the way to answer.
            agreementDialog.setCancelable(false);
            agreementDialog.show();
        }
    }

    private static void onAgreementError(Throwable t) throws Exception {
        Logger2.logError(TAG, "checkAgreement", t);
    }

    /**
     * notify unreadCount Changed
     */
    private static void updateUnreadMessageCount(MaiCommonResult<NotifyOverViewWrap> result) throws Exception {
        // Sums every item's unread count, counting null as 0, and posts the total on
        // notify_msg_count_update; for counts 3, null and 2 it posts 5. Failed or empty results
        // post nothing, leaving the last value in place.
        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getResult() != null) {
            int unreadCount = 0;
            for (NotifyOverViewWrap.NotifyOverView item : result.resultBodyObject.getResult()) {
                Logger2.debugTag(TAG, "loadMsg type   " + item.getType() + "  " + item.getUnreadCount());
                unreadCount = unreadCount + (item.getUnreadCount() == null ? 0 : item.getUnreadCount());
            }

            LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class).postValue(unreadCount);
        }
    }

    @Override
    public void onAppReady() {
    }

    /**
     * Runs the task at once when MiDrive already reports both config and initialization as done.
     * Otherwise it observes both LiveDataBus channels with this activity as lifecycle owner and
     * lets the second signal to arrive run it.
     */
    public void whenAppReady(Runnable runnable) {
        configReady = MiDrive.getInstanceFrom(this).isConfigComplete();
        initReady = MiDrive.getInstanceFrom(this).isAppInitialized();
        if (configReady && initReady) {
            runnable.run();
        } else {
            // The Boolean payload is ignored: any post on either channel counts as completion.
            LiveDataBus.getInstance().with("app_config_complete", Boolean.class).observe(this, b -> {
                onAppConfigComplete(runnable, b);
            });
            LiveDataBus.getInstance().with("app_initialized", Boolean.class).observe(this, b -> {
                onAppInitialized(runnable, b);
            });
        }
    }

    private void onAppConfigComplete(Runnable runnable, Boolean aBoolean) {
        configReady = true;
        if (initReady) {
            runnable.run();
        }
    }

    private void onAppInitialized(Runnable runnable, Boolean aBoolean) {
        initReady = true;
        if (configReady) {
            runnable.run();
        }
    }

    /**
     * Only logged-in users are checked; a previous unfinished request is disposed first so its
     * result cannot show a second dialog.
     */
    private void refreshAgreement() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            if (agreementDisposable != null && !agreementDisposable.isDisposed()) {
                agreementDisposable.dispose();
            }
            agreementDisposable = checkAgreement();
            addDisposable(agreementDisposable);
        }
    }

    private void initAfterConfig(int initialTabIndex) {
        // Tabs are built before the launch intent is handled; the login listener registered here
        // is removed in onDestroy.
        initTabs(initialTabIndex);
        handleLaunchIntent(getIntent());
        LoginManager2.getInstance().addListener(this);
        // The agreement check waits 1000 ms after setup, using the handler inherited from the base
        // activity.
        handler.postDelayed(() -> {
            refreshAgreement();
        }, 1000);
        uploadPushToken();
        OtaUpdateChecker updateChecker = new OtaUpdateChecker(this);
        updateChecker.checkForUpdate();
        observePushToken();

        showRegionTipIfNeeded();

        // NetworkStateListener receives connectivity changes from this monitor; the monitor is
        // unregistered in onDestroy.
        networkMonitor = NetworkCallbackRegistrar.create(this, new NetworkStateListener(this));
        networkMonitor.register();

        UnitManager.INSTANCE.setCurrentUnit(com.mibetro.midrive.app.utils.AppSettings.getInstance().getSettingUnit());

        // 监听 OTA 对话框请求
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.mibetro.midrive.app.ota.dialog");
        localBroadcastManager.registerReceiver(otaDialogReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupInsetsListener, which looks up main_layout in it. The
        // tab index below is restored with a default of 0 and captured for setup that may run
        // later, once whenAppReady's signals arrive.
        setContentLayout(R.layout.activity_main);

        // 处理窗口 insets，使底部导航浮在系统导航栏上方
        setupInsetsListener();

        // 从 savedInstanceState 恢复 tab 索引
        final int initialTabIndex = savedInstanceState != null
                ? savedInstanceState.getInt(CURRENT_TAB_INDEX_KEY, 0)
                : 0;

        // 使用 whenAppReady 确保配置完成后初始化 Tab 和其他组件
        whenAppReady(() -> initAfterConfig(initialTabIndex));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debugTag(TAG, "onActivityResult " + requestCode + "  " + data + "   ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore it after the activity is recreated.
        super.onSaveInstanceState(outState);
        // 保存当前选中的 tab 索引
        outState.putInt(CURRENT_TAB_INDEX_KEY, currentTabIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance get the same schema and push handling as the
        // launch intent.
        handleLaunchIntent(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // With more than one back-stack entry the top fragment is popped; otherwise a second press
        // within EXIT_INTERVAL_MS sends the task to the background instead of finishing it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            // 两次返回间隔小于阈值时退到后台，否则提示再按一次
            long now = System.currentTimeMillis();
            // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, under 2000, so the
            // task moves back. A second press at 12500 ms would be 2500 ms apart and only refresh
            // the toast and timestamp.
            if (now - lastBackPressTime < EXIT_INTERVAL_MS) {
                moveTaskToBack(true);
            } else {
                lastBackPressTime = now;
                Toast.makeText(this, R.string.app_exit_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public FrameLayout getContentContainer() {
        return null;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // networkMonitor and localBroadcastManager are set only in initAfterConfig, so both are
        // still null and skipped when the app never became ready before destruction.
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        LoginManager2.getInstance()
                .removeListener(this);

        // 取消注册 OTA 对话框广播接收器
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(otaDialogReceiver);
        }
    }

    /**
     * Runs only for logged-in users; the result feeds updateUnreadMessageCount, and errors only
     * print their stack trace.
     */
    public void loadNotifyOverview() {

        if (LoginManager2.getInstance()
                .isLoggedIn()) {
            addDisposable(MiDriveApi.getNotifyOverview()
                    .subscribe(apiResult -> updateUnreadMessageCount(apiResult),
                            Throwable::printStackTrace));
        }
    }

    @Override
    public void onUserLogin() {
        // Announces login on user_login_in, then refreshes the unread count and uploads the push
        // token, both of which need the logged-in state.
        LiveDataBus.getInstance().with("user_login_in", String.class).postValue("user_login_in");
        loadNotifyOverview();
        uploadPushToken();
    }

    @Override
    public void onUserLogout() {
        // Announces logout on user_login_out before clearing this screen's badge count.
        LiveDataBus.getInstance().with("user_login_out", String.class).postValue("user_login_out");
        handleUserLogout();
    }

    /**
     * LoginManager2 already routes to login (or keeps the main screen when login is off); here
     * only the logged-in state of this screen goes: the Me tab's unread badge drops to 0.
     */
    private void handleUserLogout() {
        LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class).postValue(0);
    }

    /**
     * Sends the pusher's current device token only when the user is logged in and a non-empty
     * token exists; the response is discarded and errors are ignored.
     */
    public void uploadPushToken() {
        IPusher pusher = MiDrive.getInstanceFrom(this).getPusher();
        if (LoginManager2.getInstance()
                .isLoggedIn() && pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
            addDisposable(MiDriveApi.checkDeviceToken(pusher.getDeviceToken()).subscribe(
                    io.reactivex.internal.functions.Functions.emptyConsumer(),
                    RxSchedulers.ignoreErrorConsumer));
        }
    }

    private void observePushToken() {
        // Tokens posted later on app_push_token are sent only if non-empty and while the user is
        // logged in; the observer is bound to this activity's lifecycle.
        LiveDataBus.getInstance().with("app_push_token", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String token) {
                if (!TextUtils.isEmpty(token) && LoginManager2.getInstance().isLoggedIn()) {
                    addDisposable(MiDriveApi.checkDeviceToken(token).subscribe());
                }
            }
        });
    }

    /**
     * Builds arguments for this screen from an external intent. The intent's data URI goes under
     * SCHEMA_URI_EXTRA, and the first extra whose key contains PUSH_DATA_EXTRA is kept under its
     * own key, only when it is a String. A null intent yields an empty bundle.
     */
    public static Bundle buildMainBundle(Intent intent) {
        Bundle args = new Bundle();
        if (intent == null) {
            return args;
        }

        Uri data = intent.getData();
        if (data != null) {
            args.putParcelable(MainActivity.SCHEMA_URI_EXTRA, data);
        }
        if (intent.getExtras() != null) {
            Iterator<String> it = intent.getExtras()
                    .keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Logger2.infoTag("MainActivity", "putMainIntent Key: " + key + " Value: " + intent.getExtras()
                        .get(key));
                if (key.contains(MainActivity.PUSH_DATA_EXTRA)) {
                    Object obj = intent.getExtras()
                            .get(key);
                    if (obj instanceof String) {
                        args.putString(key, (String) obj);
                    }
                    // The loop stops at the first matching key even when its value is not a
                    // String, so later matching keys are never checked.
                    break;
                }
            }
        }
        return args;
    }

    /**
     * 设置窗口 insets 监听，使底部导航浮在系统导航栏上方
     */
    private void setupInsetsListener() {
        // Does nothing when main_layout is absent; requestApplyInsets makes the listener run for
        // the current insets rather than waiting for the next change.
        View rootView = findViewById(R.id.main_layout);
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, this::setupWindowInsets);
            ViewCompat.requestApplyInsets(rootView);
        }
    }

    /**
     * 显示 OTA 升级对话框
     *
     * @param type      升级类型（forced 为强制升级）
     * @param deviceId  设备 ID
     * @param deviceType 设备类型
     * @param deviceModule 设备模块
     */
    private void showOtaDialog(String type, String deviceId, int deviceType, int deviceModule) {
        // Nothing is shown when no platform plugin supports the device's type and module; any type
        // other than forced, null included, takes the optional upgrade path.
        IPlatformPlugin plugin = findPlatformPlugin(deviceType, deviceModule);
        if (plugin == null) {
            Logger2.warnTag(TAG, "showOtaDialog: platformPlugin not found for type=" + deviceType
                    + " module=" + deviceModule);
            return;
        }

        // 当前不在第一个 tab 时不显示
        if (getCurrentTabIndex() > 0) {
            return;
        }

        // 根据类型显示不同的对话框
        if ("forced".equals(type)) {
            // 强制升级
            AppConfigManager.getInstance().startForcedDeviceUpgrade(plugin, deviceId);
        } else {
            // 可选升级
            AppConfigManager.getInstance().startOptionalDeviceUpgrade(plugin, deviceId);
        }
    }
}
