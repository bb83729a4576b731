/*
 * Shows the firmware packages available for a dash cam and pushes them to the device once the user
 * confirms. onCreate reads up to four package descriptions as JSON strings, from saved state or
 * else the launching intent, parses each non-empty one into a DBDeviceOtaInfo, and picks a push
 * presenter from the OTA mode built for the current dash cam. The presenter observes the activity
 * lifecycle and is started only from the confirm dialog, while cards show each present package
 * beside the device's current versions. onSaveInstanceState writes the raw strings back so a
 * recreated screen rebuilds the same state.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.presenter.LifecyclePresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiOta2PushPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.HisiOtaPushPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.NewOtaPushPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.OtaPushPresenterImpl;
import com.mibetro.dashcam.ui.view.OtaCardOverView;
import com.mibetro.dashcam.ui.view.OtaCardView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FWUpgradeActivity extends BaseDeviceActivity {
    /**
     * Keys shared by the launching intent and the saved-state bundle; restoreOtaInfo reads and
     * onSaveInstanceState writes the same keys, so renaming one affects both paths.
     */
    public static final String DIRECT_PUSH_EXTRA = "direct_push";
    public static final String OTA_INFO_EXTRA = "ota_info";
    public static final String PLUGIN_4G_OTA_INFO_EXTRA = "plugin_4g_ota_info";
    public static final String REAR_4K_CAMERA_OTA_INFO_EXTRA = "rear_4k_camera_ota_info";
    public static final String GOFA_OTA_INFO_EXTRA = "gofa_ota_info";
    public static final String DC_VERSION_EXTRA = "dc_version";
    public static final String DC_4G_VERSION_EXTRA = "dc_4g_version";
    public static final String DC_REAR_VERSION_EXTRA = "dc_rear_version";
    public static final String DC_GOFA_VERSION_EXTRA = "dc_gofa_version";

    /**
     * Created in onCreate with the OTA directory; modes 0 to 2 use it to map the main package URL
     * to its local file, and the default-mode presenter receives the helper itself.
     */
    private CloudDownloadHelper otaFileDownloader;
    private SimpleDateFormat releaseTimeFormat;

    /**
     * When true, onCreate copies connection keys into MainActivity's static fields and
     * onBackPressedSupport rebinds Wi-Fi.
     */
    private boolean directPush;
    /**
     * Parsed packages; each stays null when its JSON string is empty or absent, and a null package
     * hides its card and is skipped by the confirm check.
     */
    private DBDeviceOtaInfo mainOtaInfo;
    private DBDeviceOtaInfo plugin4gOtaInfo;
    private DBDeviceOtaInfo rear4kCameraOtaInfo;
    private DBDeviceOtaInfo gofaOtaInfo;
    /**
     * The raw JSON is kept next to the parsed objects because these strings, not the objects, are
     * what gets saved and restored.
     */
    String otaInfoJson;
    String plugin4gOtaInfoJson;
    String rear4kCameraOtaInfoJson;
    String gofaOtaInfoJson;
    /**
     * Versions currently on the device, passed as plain strings to the overview card.
     */
    String dcVersion;
    String dc4gVersion;
    String dcRearVersion;
    String dcGofaVersion;

    /**
     * Chosen once in onCreate from the OTA mode and started only from the confirm dialog.
     */
    private LifecyclePresenter pushPresenter;

    private OtaCardOverView overviewCard;
    private View otaListCard;
    private View pushButton;
    private OtaCardView pluginCard;
    private OtaCardView plugin4gCard;
    private OtaCardView rear4kCameraCard;
    private OtaCardView gofaCard;
    private ImageView deviceIcon;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.dc_activity_fw_upgrade);
        setTitle(com.mibetro.midrive.base.R.string.fw_version);

        restoreOtaInfo(saveInstanceState);
        // With no package of any kind there is nothing to show or push, so the screen closes
        // before any view or presenter is set up.
        if (TextUtils.isEmpty(otaInfoJson) &&
                TextUtils.isEmpty(plugin4gOtaInfoJson) &&
                TextUtils.isEmpty(rear4kCameraOtaInfoJson) &&
                TextUtils.isEmpty(gofaOtaInfoJson)) {
            Logger2.warnTag("dc FWUpgradeActivity", "no any ota info ");
            finish();
            return;
        }

        // A device that supports BLE gets the Wi-Fi public key and a null connect key; any other
        // device gets the connect key and a null public key. These statics are written here only
        // on the direct-push path.
        if (directPush) {
            if (getDashCam().supportBLE()) {
                MainActivity.connectKey = null;
                MainActivity.wifiPublicKey = getDevice().getWifiPublicKey();
            } else {
                MainActivity.connectKey = getDevice().getConnectKey();
                MainActivity.wifiPublicKey = null;
            }
            MainActivity.concurrentHttpEnabled = getDashCam().supportConcurrentHttp();
        }

        // The English locale keeps the formatted date independent of the device language; the
        // pattern itself comes from a string resource.
        releaseTimeFormat = new SimpleDateFormat(getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);

        if (!TextUtils.isEmpty(otaInfoJson)) {
            mainOtaInfo = JsonUtils.fromString(otaInfoJson, DBDeviceOtaInfo.class);
        }
        if (!TextUtils.isEmpty(plugin4gOtaInfoJson)) {
            plugin4gOtaInfo = JsonUtils.fromString(plugin4gOtaInfoJson, DBDeviceOtaInfo.class);
        }
        if (!TextUtils.isEmpty(rear4kCameraOtaInfoJson)) {
            rear4kCameraOtaInfo = JsonUtils.fromString(rear4kCameraOtaInfoJson, DBDeviceOtaInfo.class);
        }
        if (!TextUtils.isEmpty(gofaOtaInfoJson)) {
            gofaOtaInfo = JsonUtils.fromString(gofaOtaInfoJson, DBDeviceOtaInfo.class);
        }

        otaFileDownloader = new CloudDownloadHelper(this, DashCamUtils.getOtaDirPath(), 5);
        getDashCam().setDefaultChannel(getChannel());
        OtaConfig otaConfig = DashCamUtils.buildOtaConfig(getDashCam());

        // Modes 0, 1 and 2 dereference mainOtaInfo and push only the main package, so without a
        // main package the screen closes. Every other mode value goes to the presenter that also
        // receives the three add-on packages, any of which may be null.
        if (mainOtaInfo == null && otaConfig.otaMode >= 0 && otaConfig.otaMode <= 2) {
            Logger2.warnTag("dc FWUpgradeActivity", "no main ota info for ota mode " + otaConfig.otaMode);
            finish();
            return;
        }
        // Modes 0 to 2 each resolve the main package URL to its local download file for their
        // presenter; mode 1 also passes the config and MD5, mode 2 the MD5 and version. Any other
        // value, for example 3 or -1, lands in the default branch.
        switch (otaConfig.otaMode) {
            case 0:
                File legacyCopy = otaFileDownloader.getDownloadFile(mainOtaInfo.getFileUrl());
                pushPresenter = new OtaPushPresenterImpl(this, legacyCopy);
                break;
            case 1:
                File copy = otaFileDownloader.getDownloadFile(mainOtaInfo.getFileUrl());
                pushPresenter = new NewOtaPushPresenterImpl(this, otaConfig, copy, mainOtaInfo.getFileMd5());
                break;
            case 2:
                File hisiCopy = otaFileDownloader.getDownloadFile(mainOtaInfo.getFileUrl());
                pushPresenter = new HisiOtaPushPresenterImpl(this, hisiCopy, mainOtaInfo.getFileMd5(), mainOtaInfo.getVersion());
                break;
            default:
                pushPresenter = new HisiOta2PushPresenterImpl(this, otaConfig, otaFileDownloader, mainOtaInfo, plugin4gOtaInfo, rear4kCameraOtaInfo,
                        gofaOtaInfo);
                break;
        }
        // Registered before the push button is bound, so the presenter is already following the
        // lifecycle when a push can first start.
        getLifecycle().addObserver(pushPresenter);
        // Must run before refreshOtaCards and setScreenOn, which dereference the bound views.
        bindViews();
        refreshOtaCards();
    }

    /**
     * Saved state wins over the intent when present. From saved state a missing key becomes an
     * empty string; from the intent a missing extra stays null. Both count as empty in the
     * TextUtils.isEmpty checks in onCreate.
     */
    private void restoreOtaInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            directPush = savedInstanceState.getBoolean(DIRECT_PUSH_EXTRA);
            otaInfoJson = savedInstanceState.getString(OTA_INFO_EXTRA, "");
            plugin4gOtaInfoJson = savedInstanceState.getString(PLUGIN_4G_OTA_INFO_EXTRA, "");
            rear4kCameraOtaInfoJson = savedInstanceState.getString(REAR_4K_CAMERA_OTA_INFO_EXTRA, "");
            dcVersion = savedInstanceState.getString(DC_VERSION_EXTRA, "");
            dc4gVersion = savedInstanceState.getString(DC_4G_VERSION_EXTRA, "");
            dcRearVersion = savedInstanceState.getString(DC_REAR_VERSION_EXTRA, "");
            gofaOtaInfoJson = savedInstanceState.getString(GOFA_OTA_INFO_EXTRA, "");
            dcGofaVersion = savedInstanceState.getString(DC_GOFA_VERSION_EXTRA, "");
        } else {
            directPush = getIntent().getBooleanExtra(DIRECT_PUSH_EXTRA, false);
            otaInfoJson = getIntent().getStringExtra(OTA_INFO_EXTRA);
            plugin4gOtaInfoJson = getIntent().getStringExtra(PLUGIN_4G_OTA_INFO_EXTRA);
            rear4kCameraOtaInfoJson = getIntent().getStringExtra(REAR_4K_CAMERA_OTA_INFO_EXTRA);
            dcVersion = getIntent().getStringExtra(DC_VERSION_EXTRA);
            dc4gVersion = getIntent().getStringExtra(DC_4G_VERSION_EXTRA);
            dcRearVersion = getIntent().getStringExtra(DC_REAR_VERSION_EXTRA);
            gofaOtaInfoJson = getIntent().getStringExtra(GOFA_OTA_INFO_EXTRA);
            dcGofaVersion = getIntent().getStringExtra(DC_GOFA_VERSION_EXTRA);
        }
    }

    private void bindViews() {
        deviceIcon = findViewById(R.id.device_icon);
        overviewCard = findViewById(R.id.ota_overview_card);
        otaListCard = findViewById(R.id.ota_list_card);
        pluginCard = findViewById(R.id.plugin_view);
        plugin4gCard = findViewById(R.id.plugin_4g_view);
        rear4kCameraCard = findViewById(R.id.rear_4k_camera_view);
        gofaCard = findViewById(R.id.gofa_view);
        pushButton = findViewById(R.id.push);
        // A rapid repeat tap returns early, so a burst of taps does not stack confirm dialogs.
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isRapidClick()) {
                    return;
                }
                showPushConfirmDialog();
            }
        });
    }

    private void showPushConfirmDialog() {
        // The dialog opens only when at least one package parsed; with all four null the tap does
        // nothing.
        if (mainOtaInfo != null ||
                plugin4gOtaInfo != null ||
                rear4kCameraOtaInfo != null ||
                gofaOtaInfo != null) {
            MessageDialog disconnectDialog = new MessageDialog(this);
            disconnectDialog.setMessage(getString(R.string.dc_device_ota_push_alert));
            // Cancel has no listener, so the dialog just closes and nothing is pushed.
            disconnectDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            disconnectDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // The push starts only here, after confirmation; a rapid repeat tap returns
                    // before start is reached.
                    pushPresenter.start();
                }
            });
            disconnectDialog.show();
        }
    }

    /**
     * Formats the release time, taken as epoch milliseconds by Date, with the pattern set in
     * onCreate; a null release time formats the current date instead, so a card always gets a date
     * string.
     */
    public String formatReleaseTime(DBDeviceOtaInfo ota) {
        if (ota.getReleaseTime() != null) {
            return releaseTimeFormat.format(new Date(ota.getReleaseTime()));
        }
        return releaseTimeFormat.format(new Date());
    }

    /**
     * Keep-screen-on is set through the device icon view, so it applies only while that view is
     * attached, and bindViews must have run.
     */
    public void setScreenOn(boolean on) {
        deviceIcon.setKeepScreenOn(on);
    }

    /**
     * Binds all four device versions to the overview, then shows or hides each package card by
     * whether its package is null. The list card is made visible even when every package card ends
     * up hidden.
     */
    public void refreshOtaCards() {
        deviceIcon.setImageResource(getDashCam().getPluginIllustration());
        overviewCard.bindVersions(dcVersion, dc4gVersion, dcRearVersion, dcGofaVersion);
        otaListCard.setVisibility(View.VISIBLE);

        if (mainOtaInfo != null) {
            pluginCard.setVisibility(View.VISIBLE);
            pluginCard.bindData(getString(R.string.dc_ota_overview_title1), formatReleaseTime(mainOtaInfo), mainOtaInfo.getFileSize(), mainOtaInfo.getVersion(), mainOtaInfo.getDesc());
        } else {
            pluginCard.setVisibility(View.GONE);
        }

        if (plugin4gOtaInfo != null) {
            plugin4gCard.setVisibility(View.VISIBLE);
            plugin4gCard.bindData(getString(R.string.dc_device_detail_4g), formatReleaseTime(plugin4gOtaInfo), plugin4gOtaInfo.getFileSize(), plugin4gOtaInfo.getVersion(), plugin4gOtaInfo.getDesc());
        } else {
            plugin4gCard.setVisibility(View.GONE);
        }

        if (rear4kCameraOtaInfo != null) {
            rear4kCameraCard.setVisibility(View.VISIBLE);
            rear4kCameraCard.bindData(getString(R.string.dc_rear_camera), formatReleaseTime(rear4kCameraOtaInfo), rear4kCameraOtaInfo.getFileSize(), rear4kCameraOtaInfo.getVersion(), rear4kCameraOtaInfo.getDesc());
        } else {
            rear4kCameraCard.setVisibility(View.GONE);
        }
        if (gofaOtaInfo != null) {
            gofaCard.setVisibility(View.VISIBLE);
            gofaCard.bindData(getString(R.string.dc_traffic_warn_map), formatReleaseTime(gofaOtaInfo), gofaOtaInfo.getFileSize(), gofaOtaInfo.getVersion(), gofaOtaInfo.getDesc());
        } else {
            gofaCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Runs after the base back handling. On the direct-push path it also sends a finish
        // broadcast naming DeviceUpgradeActivity.
        if (directPush) {
            //若是直接进入升级模块，需要刷新当前网络绑定信息
            NetworkUtils.unbindProcessFromWifi(this);
            DashCamUtils.refreshWifiBinding(this);
            BaseProjectActivity.sendFinishBroadcast(this, true, DeviceUpgradeActivity.class.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DIRECT_PUSH_EXTRA, directPush);
        outState.putString(OTA_INFO_EXTRA, otaInfoJson);
        outState.putString(PLUGIN_4G_OTA_INFO_EXTRA, plugin4gOtaInfoJson);
        outState.putString(REAR_4K_CAMERA_OTA_INFO_EXTRA, rear4kCameraOtaInfoJson);
        outState.putString(GOFA_OTA_INFO_EXTRA, gofaOtaInfoJson);
        outState.putString(DC_VERSION_EXTRA, dcVersion);
        outState.putString(DC_4G_VERSION_EXTRA, dc4gVersion);
        outState.putString(DC_REAR_VERSION_EXTRA, dcRearVersion);
        outState.putString(DC_GOFA_VERSION_EXTRA, dcGofaVersion);
    }
}
