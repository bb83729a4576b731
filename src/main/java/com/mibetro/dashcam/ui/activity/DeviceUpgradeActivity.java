/*
 * Checks the firmware versions of a dash cam and of its optional companion components, shows a
 * card for each available update, downloads the update packages ahead of time, and then offers to
 * push them to the device over a reconnect. onCreate restores the device id and the optional
 * plugin-detail JSON, resolves the DashCam, binds views and calls checkVersions. checkVersions
 * zips four version requests into the four DeviceVersionInfo fields. updateOtaCards turns those
 * fields into four update flags, which refreshDownloadState turns into a DownloadInfo list. If
 * every package is already on disk the button switches to direct push, which runs permission
 * checks and returns to the main screen; otherwise it starts a batch download whose callback
 * rebuilds the state.
 */
package com.mibetro.dashcam.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import analytics.Analytics;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DeviceVersionInfo;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.view.OtaCardOverView;
import com.mibetro.dashcam.ui.view.OtaCardView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DeviceOtaRequests;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;
import io.reactivex.functions.Function;

/**
 * 固件检测更新，对摄像头固件及对应的配件固件进行检测，并预先下载安装包
 *
 */
public class DeviceUpgradeActivity extends BaseActivity {

    /**
     * Key for the SimPluginDetail serialized as JSON; the same key is reused for the raw JSON in
     * the saved instance state.
     */
    private static final String EXTRA_PLUGIN_DETAIL = "plugindetail";
    /**
     * Set only by launchForResult; returnToDevice reads it to decide whether to report RESULT_OK
     * to the caller.
     */
    private static final String EXTRA_FROM_FLUTTER = "extra_from_flutter";

    /**
     * Used as the key both for the intent extra and for the saved instance state.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    private String deviceId;
    /**
     * Starts empty so it is non-null before loadDeviceName's subscriber assigns the display name.
     */
    private String deviceName = "";
    private DashCam dashCam;
    private OtaCardView pluginCard;
    private OtaCardView plugin4gCard;
    private OtaCardView rearCard;
    /**
     * Each card is made visible by updateOtaCards only when its matching update flag is true.
     */
    private OtaCardView goFaCard;
    // 插件
    private DeviceVersionInfo pluginVersion;
    // 4g插件
    private DeviceVersionInfo fourGVersion;
    // 后视固件
    private DeviceVersionInfo rearVersion;
    // 行车记录仪和GoFa双系统电子狗系统
    private DeviceVersionInfo goFaVersion;

    // 插件信息，只有从插件信息进入OTA页面，此字段信息才会有值
    private SimPluginDetail pluginDetail;

    // 插件是否有新版本
    private boolean hasPluginUpdate;

    /**
     * Computed in updateOtaCards; unlike hasPluginUpdate, it requires a non-empty current version.
     */
    private boolean has4gUpdate;

    private boolean hasRearUpdate;

    private boolean hasGoFaUpdate;

    private View allNewsView;

    private View infoContainer;

    private ImageView deviceIcon;

    private OtaCardOverView overviewCard;

    private View listCard;

    private TextView downloadButton;

    private View stateContainer;

    private ImageView stateIcon;

    private TextView stateInfo;

    private TextView stateInfo2;

    private TextView stateVersionText;

    private TextView retryButton;

    /**
     * Rebuilt on every refreshDownloadState with one entry per true flag, in the order plugin, 4G,
     * rear, GoFa; the same list feeds downloadBatch and the file deletion in setupDirectPush.
     */
    private List<DownloadInfo> downloadList;

    /**
     * Created in onCreate and rooted at the OTA directory from DashCamUtils; it maps each package
     * URL to its local file.
     */
    private CloudDownloadHelper downloadHelper;

    private View bottomContainer;

    /**
     * Uses the date pattern from resources with Locale.ENGLISH; it is built in onCreate before any
     * release time is formatted.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Kept as raw JSON so it can be written to the saved state without serializing it again.
     */
    private String pluginDetailJson;
    /**
     * Only dismissed in onPause when it is showing.
     */
    private MessageDialog loadingDialog;

    /**
     * Starts the screen without expecting a result; the plugin detail is optional and is passed as
     * JSON only when present.
     */
    public static void launch(Activity activity, String deviceId, SimPluginDetail simPluginDetail) {
        Intent intent = new Intent(activity, DeviceUpgradeActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        if (simPluginDetail != null) {
            intent.putExtra(EXTRA_PLUGIN_DETAIL, JsonUtils.toJson(simPluginDetail));
        }
        activity.startActivity(intent);
    }

    /**
     * Same as launch, but it also sets the from-Flutter flag, so returnToDevice sets RESULT_OK
     * before finishing.
     */
    public static void launchForResult(Activity activity, String deviceId, SimPluginDetail simPluginDetail, int requestCode) {
        Intent intent = new Intent(activity, DeviceUpgradeActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_FROM_FLUTTER, true);
        if (simPluginDetail != null) {
            intent.putExtra(EXTRA_PLUGIN_DETAIL, JsonUtils.toJson(simPluginDetail));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_upgrade);
        setTitle(R.string.dc_device_detail_fw_version);

        // After recreation the saved values take precedence over the original intent extras.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            pluginDetailJson = savedInstanceState.getString(EXTRA_PLUGIN_DETAIL);
        } else {
            Intent intent = getIntent();
            deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            pluginDetailJson = intent.getStringExtra(EXTRA_PLUGIN_DETAIL);
        }
        dateFormat = new SimpleDateFormat(getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);

        downloadHelper = new CloudDownloadHelper(this, DashCamUtils.getOtaDirPath(), 5);

        // The plugin detail is parsed only when JSON is present; otherwise it stays null and
        // checkVersions takes the default plugin request path.
        if (!TextUtils.isEmpty(pluginDetailJson)) {
            pluginDetail = com.mibetro.dashcam.utils.JsonUtils.fromString(pluginDetailJson, SimPluginDetail.class);
        }

        // If no DashCam resolves for this id, the activity finishes before binding views, and
        // every later method relies on dashCam and the views being non-null.
        dashCam = (DashCam) DashCamUtils.getPluginByDeviceId(this, deviceId);
        if (dashCam == null) {
            finish();
            return;
        }

        // Views must be bound before checkVersions, because it immediately touches the state views
        // and the retry button.
        bindViews();

        checkVersions();

        loadDeviceName(deviceId);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_PLUGIN_DETAIL, pluginDetailJson);
    }

    /**
     * Caches all views and installs the initial listeners. refreshDownloadState and
     * setupDirectPush later replace the download button's listener.
     */
    private void bindViews() {

        stateContainer = findViewById(R.id.state_container);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfo = (TextView) findViewById(R.id.state_info);
        stateInfo2 = (TextView) findViewById(R.id.state_info2);
        stateVersionText = (TextView) findViewById(R.id.state_info_version_tv);
        retryButton = (TextView) findViewById(R.id.retry);
        infoContainer = findViewById(R.id.info);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        deviceIcon.setImageResource(dashCam.getPluginIllustration());

        overviewCard = (OtaCardOverView) findViewById(R.id.ota_overview_card);
        listCard = findViewById(R.id.ota_list_card);
        pluginCard = (OtaCardView) findViewById(R.id.plugin_view);
        plugin4gCard = (OtaCardView) findViewById(R.id.plugin_4g_view);
        rearCard = (OtaCardView) findViewById(R.id.rear_4k_camera_view);
        goFaCard = (OtaCardView) findViewById(R.id.go_fa_view);

        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.download);

        allNewsView = findViewById(R.id.all_news);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the download only after write permission is granted; no denial callback
                // is given.
                requestPermissions(
                        () -> startDownload(),
                        null,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersions();
            }
        });

    }

    /**
     * Shows the spinner, hides retry, builds one request per component and combines them with zip.
     * A component is queried only when the OTA config names its file; otherwise a placeholder
     * DeviceVersionInfo is emitted so zip still receives four values.
     */
    private void checkVersions() {
        showLoading();
        retryButton.setVisibility(View.GONE);
        Observable<DeviceVersionInfo> deviceObs = DeviceOtaRequests.getDeviceVersionInfo(this, dashCam, deviceId);
        Observable<DeviceVersionInfo> pluginObs;
        Observable<DeviceVersionInfo> rear4kObs;
        Observable<DeviceVersionInfo> edogObs;

        OtaConfig otaConfig = DashCamUtils.buildOtaConfig(dashCam);

        if (!TextUtils.isEmpty(otaConfig.ota4gFileName)) {
            // When the plugin detail has a positive channel but no device id, an id is built from
            // the channel and the plugin joined with a dash, and the current version is set to
            // "0.0.1". The fetched OTA info is then wrapped with that id and version.
            if (pluginDetail != null && pluginDetail.getPluginDeviceId() == null && pluginDetail.getPluginDeviceChannel() > 0 ) {
                pluginDetail.setPluginDeviceId(DeviceOtaRequests.joinWithDash(String.valueOf(pluginDetail.getPluginDeviceChannel()), dashCam.getPlugin()));
                pluginDetail.setPluginSoftWareVersion("0.0.1");
                pluginObs = DeviceOtaRequests.fetchPluginOtaInfo(DeviceUpgradeActivity.this, pluginDetail)
                    .map(new Function<DBDeviceOtaInfo, DeviceVersionInfo>() {
                        @Override
                        public DeviceVersionInfo apply(@NonNull DBDeviceOtaInfo dbDeviceOtaInfo) throws Exception {
                            DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                            deviceVersionInfo.currentVersion = pluginDetail.getPluginSoftWareVersion();
                            deviceVersionInfo.deviceId = pluginDetail.getPluginDeviceId();
                            deviceVersionInfo.info = dbDeviceOtaInfo;
                            return deviceVersionInfo;
                        }
                    });
            } else {
                // Used when the plugin detail is null, already has an id, or has no positive
                // channel.
                pluginObs = DeviceOtaRequests.getPluginVersionInfo(this, dashCam, deviceId, pluginDetail);
            }
        } else {
            // A placeholder whose info is never set here; with a null info, every flag computed in
            // updateOtaCards is false.
            pluginObs = Observable.just(new DeviceVersionInfo());
        }
        if (!TextUtils.isEmpty(otaConfig.otaRear4kCameraFileName)) {
            rear4kObs = DeviceOtaRequests.getRear4kVersionInfo(this, dashCam, deviceId);
        } else {
            rear4kObs = Observable.just(new DeviceVersionInfo());
        }

        if (!TextUtils.isEmpty(otaConfig.otaElectronicDogFileName)) {
            edogObs = DeviceOtaRequests.getEdogVersionInfo(this, dashCam, deviceId);
        } else {
            edogObs = Observable.just(new DeviceVersionInfo());
        }

        // Filled inside zip; the subscriber reads the values back from this list by position
        // rather than from its parameter, which is the same list.
        final List<DeviceVersionInfo> results = new ArrayList<DeviceVersionInfo>();

        // zip emits once, after all four sources have each emitted; an error from any of them goes
        // to the error consumer.
        addDisposable(Observable.zip(deviceObs, pluginObs, rear4kObs, edogObs, new Function4<DeviceVersionInfo, DeviceVersionInfo, DeviceVersionInfo, DeviceVersionInfo, List<DeviceVersionInfo>>() {
            @Override
            public List<DeviceVersionInfo> apply(DeviceVersionInfo t1, DeviceVersionInfo t2, DeviceVersionInfo t3, DeviceVersionInfo t4)
                    throws Exception {
                results.add(t1);
                results.add(t2);
                results.add(t3);
                results.add(t4);
                return results;
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Consumer<List<DeviceVersionInfo>>() {
            @Override
            public void accept(List<DeviceVersionInfo> deviceVersionInfos) throws Exception {
                // Positions follow the zip arguments: index 0 comes from the device request, 1
                // from the plugin/4G request, 2 from the rear camera and 3 from the electronic
                // dog.
                pluginVersion = results.get(0);
            fourGVersion = results.get(1);
                rearVersion = results.get(2);
                goFaVersion = results.get(3);

                // The spinner is hidden before the cards are built, so the state container does
                // not overlap the result.
                hideLoading();
                updateOtaCards();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // Replaces the spinner with the error state and makes the retry button visible.
                showCheckError();
                t.fillInStackTrace();
            }
        }));
    }

    /**
     * Derives the four flags, binds the overview and shows a card for each flagged component, then
     * builds the download state. The flags must be set here before refreshDownloadState or
     * startDownload read them.
     */
    private void updateOtaCards() {
        // The plugin flag has an extra case: an empty current version with a non-null file URL
        // counts as an update. For example, currentVersion "" with a URL set makes the flag true
        // whatever the server version is.
        hasPluginUpdate = (TextUtils.isEmpty(pluginVersion.currentVersion) && pluginVersion.info != null &&
                        pluginVersion.info.getFileUrl() != null)
                || (pluginVersion.info != null
                && VersionUtils.isOlderVersion(pluginVersion.currentVersion, pluginVersion.info.getVersion()));

        has4gUpdate = !TextUtils.isEmpty(fourGVersion.currentVersion)
                && fourGVersion.info != null
                && VersionUtils.isOlderVersion(fourGVersion.currentVersion, fourGVersion.info.getVersion());

        hasRearUpdate = !TextUtils.isEmpty(rearVersion.currentVersion)
                && rearVersion.info != null
                && VersionUtils.isOlderVersion(rearVersion.currentVersion, rearVersion.info.getVersion());

        hasGoFaUpdate = !TextUtils.isEmpty(goFaVersion.currentVersion)
                && goFaVersion.info != null
                && VersionUtils.isOlderVersion(goFaVersion.currentVersion, goFaVersion.info.getVersion());

        // The overview is bound before the no-update check, so it shows the current versions even
        // when nothing is available.
        overviewCard.bindVersions(pluginVersion.currentVersion, fourGVersion.currentVersion, rearVersion.currentVersion,
                goFaVersion.currentVersion);

        // When nothing is available the method returns early, so the download list and button are
        // not rebuilt.
        if (!hasPluginUpdate && !has4gUpdate && !hasRearUpdate && !hasGoFaUpdate) {
            showNoUpdate();
            return;
        }
        allNewsView.setVisibility(View.GONE);
        listCard.setVisibility(View.VISIBLE);
        // A card whose flag is false is not changed here.
        if (hasPluginUpdate) {
            if (pluginVersion != null) {
                pluginCard.setVisibility(View.VISIBLE);
                String desc = pluginVersion.info.getDesc();
                pluginCard.bindData(getString(R.string.dc_ota_overview_title1), formatReleaseTime(pluginVersion.info),
                        pluginVersion.info.getFileSize(), pluginVersion.info.getVersion(), desc);
            } else {
                pluginCard.setVisibility(View.GONE);
            }
        }
        if (has4gUpdate) {
            if (fourGVersion != null) {
                plugin4gCard.setVisibility(View.VISIBLE);
                plugin4gCard.bindData(getString(R.string.dc_device_detail_4g), formatReleaseTime(fourGVersion.info),
                        fourGVersion.info.getFileSize(), fourGVersion.info.getVersion(), fourGVersion.info.getDesc());
            } else {
                plugin4gCard.setVisibility(View.GONE);
            }
        }
        if (hasRearUpdate) {
            if (rearVersion != null) {
                rearCard.setVisibility(View.VISIBLE);
                rearCard.bindData(getString(R.string.dc_rear_camera), formatReleaseTime(rearVersion.info),
                        rearVersion.info.getFileSize(), rearVersion.info.getVersion(), rearVersion.info.getDesc());
            } else {
                rearCard.setVisibility(View.GONE);
            }
        }
        if (hasGoFaUpdate) {
            if (goFaVersion != null) {
                goFaCard.setVisibility(View.VISIBLE);
                goFaCard.bindData(getString(R.string.dc_traffic_warn_map), formatReleaseTime(goFaVersion.info),
                        goFaVersion.info.getFileSize(), goFaVersion.info.getVersion(), goFaVersion.info.getDesc());
            } else {
                goFaCard.setVisibility(View.GONE);
            }
        }

        // Runs only when at least one flag is true, so the download list built there is never
        // empty on this path.
        refreshDownloadState();
    }

    /**
     * Shows the info and bottom areas, rebuilds the download list from the flags and decides
     * between download mode and direct push. It is called after the cards are built, after a batch
     * download finishes, and after packages are deleted.
     */
    public void refreshDownloadState() {
        ImmersionBar.with(this).transparentStatusBar().init();
        applyTheme(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        infoContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        downloadList = new ArrayList<>();
        if (hasPluginUpdate) {
            String md5 = pluginVersion.info.getFileMd5();
            Long fileSize = pluginVersion.info.getFileSize();
            String url = pluginVersion.info.getFileUrl();

            // A null file size from the server becomes 0.
            DownloadInfo downloadInfo = new DownloadInfo(url, md5,
                    fileSize == null ? 0 : fileSize.longValue());
            downloadList.add(downloadInfo);
        }

        if (has4gUpdate) {
            String md5 = fourGVersion.info.getFileMd5();
            Long fileSize = fourGVersion.info.getFileSize();
            String url = fourGVersion.info.getFileUrl();

            DownloadInfo downloadInfo = new DownloadInfo(url, md5,
                    fileSize == null ? 0 : fileSize.longValue());
            downloadList.add(downloadInfo);
        }

        if (hasRearUpdate) {
            String md5 = rearVersion.info.getFileMd5();
            Long fileSize = rearVersion.info.getFileSize();
            String url = rearVersion.info.getFileUrl();

            DownloadInfo downloadInfo = new DownloadInfo(url, md5,
                    fileSize == null ? 0 : fileSize.longValue());
            downloadList.add(downloadInfo);
        }

        if (hasGoFaUpdate) {
            String md5 = goFaVersion.info.getFileMd5();
            Long fileSize = goFaVersion.info.getFileSize();
            String url = goFaVersion.info.getFileUrl();

            DownloadInfo downloadInfo = new DownloadInfo(url, md5,
                    fileSize == null ? 0 : fileSize.longValue());
            downloadList.add(downloadInfo);
        }

        // Download mode is chosen if any package is missing locally. For example, with two entries
        // where only the first file exists, needDownload becomes true; an empty list leaves it
        // false and leads to direct push.
        boolean needDownload = false;
        for (DownloadInfo info : downloadList) {
            File file = downloadHelper.getDownloadFile(info.url);
            if (file == null || !file.exists()) {
                needDownload = true;
            }
        }
        if (!needDownload) {
            // Every package is present, so the button switches to pushing them to the device.
            setupDirectPush(downloadList);
            return;
        }

        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(com.mibetro.midrive.base.R.string.downloada_now);
        // Replaces the listener from bindViews, so a retry from here calls startDownload without
        // requesting write permission again.
        downloadButton.setOnClickListener(this::onDownloadRetry);
        hideMore();
    }

    /**
     * Looks up the device once and binds it into the direct-push alert. It also adds a delete
     * action that removes the local packages and then rebuilds the state, which falls back to
     * download mode.
     */
    private void setupDirectPush(List<DownloadInfo> downloadList) {
        DBDevice device = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(getString(R.string.dc_device_ota_direct_push));
        downloadButton.setOnClickListener(v -> showDirectPushAlert(device, v));
        setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_nav_del, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
                dialog.setMessage(getString(com.mibetro.midrive.base.R.string.vesion_delete_confirm));
                dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A failed deletion is only printed, and refreshDownloadState still runs
                        // to reflect what remains on disk.
                        try {
                            for (DownloadInfo info : downloadList) {
                                File file = downloadHelper.getDownloadFile(info.url);
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshDownloadState();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Treats the release time as epoch milliseconds and falls back to today's date when it is
     * null.
     */
    public String formatReleaseTime(DBDeviceOtaInfo info) {
        return (info.getReleaseTime()) != null ? dateFormat.format(new Date(info.getReleaseTime())) :
                dateFormat.format(new Date());
    }

    /**
     * Hides the state container and stops the spinning icon started by showLoading.
     */
    public void hideLoading() {
        stateContainer.setVisibility(View.GONE);
        stateIcon.clearAnimation();
    }

    /**
     * Hides the update list and bottom bar and shows the up-to-date view with the info area.
     */
    public void showNoUpdate() {
        listCard.setVisibility(View.GONE);

        stateContainer.setVisibility(View.GONE);

        infoContainer.setVisibility(View.VISIBLE);

        bottomContainer.setVisibility(View.GONE);
        allNewsView.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the info and bottom areas, so only the error text and retry button remain.
     */
    public void showCheckError() {
        showSnackById(com.mibetro.midrive.base.R.string.net_error);
        stateContainer.setVisibility(View.VISIBLE);

        stateIcon.clearAnimation();
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);

        stateInfo.setText(R.string.dc_setting_device_ota_check_error);

        retryButton.setVisibility(View.VISIBLE);

        infoContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showLoading() {
        stateContainer.setVisibility(View.VISIBLE);

        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);

        stateInfo.setText(R.string.dc_setting_device_ota_checking);
        // The guard keeps repeated calls, such as a retry, from stacking a second animation. The
        // icon spins 0 to 360 degrees about its center once per second, indefinitely, until
        // clearAnimation is called.
        if (stateIcon.getAnimation() == null) {
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            stateIcon.startAnimation(rotate);
        }
    }

    private void onDownloadRetry(View v) {
        startDownload();
    }

    /**
     * Reports a "0" upgrade event for plugin updates, then starts the batch download. Any
     * exception from the lookup or report, for example a missing device row, is swallowed so the
     * download still starts.
     */
    private void startDownload() {
        try {
            DBDevice device = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
            if (hasPluginUpdate) {
                Analytics.reportUpgradeEvent(
                        "0",
                        pluginVersion.info.getVersion() ,
                        device.getType(),
                        device.getModule(),
                        device.getChannel());
            }
        } catch (Exception e) {
            //
        }
        downloadHelper.downloadBatch(downloadList, resultCallback);
    }

    /**
     * Passed to downloadBatch; it receives the batch's boolean result.
     */
    Consumer<Boolean> resultCallback = (value) -> onConnectResult(value);

    /**
     * On success it reports a "1" upgrade event for plugin updates. In every case it rebuilds the
     * state, so the button switches to direct push once all files exist.
     */
    private void onConnectResult(Boolean value) throws Exception {
        if (value) {
            try {
                // 结束够纪录
                DBDevice device = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
                if (hasPluginUpdate) {
                    Analytics.reportUpgradeEvent(
                            "1",
                            pluginVersion.info.getVersion() ,
                            device.getType(),
                            device.getModule(),
                            device.getChannel());
                }
            } catch (Exception e) {
                //
            }
        }
        refreshDownloadState();
    }

    /**
     * Below API 27 it requests coarse and fine location, and both grant and denial lead to
     * returnToDevice. From API 27 it uses the location-service request, with only a success
     * callback.
     */
    private void checkLocationAndConnect(DBDevice device) {
        if (Build.VERSION.SDK_INT < 27) {
            checkAndRequestPermissions(getResources().getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    () -> onConnectPermissionGranted(device),
                    () -> onConnectPermissionDenied(device),
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
        } else {
            requestLocationPermissions(getResources().getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    getResources().getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service),
                    getResources().getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect),
                    () -> this.onLocationServiceEnabled(device),
                    null
            );
        }
    }

    private void onConnectPermissionGranted(DBDevice device) throws Exception {
        returnToDevice(device);
    }

    private void onConnectPermissionDenied(DBDevice device) throws Exception {
        returnToDevice(device);
    }

    private void onLocationServiceEnabled(DBDevice device) throws Exception {
        returnToDevice(device);
    }

    /**
     * Sets RESULT_OK only for callers that used launchForResult, then opens the device's main
     * screen and finishes this one.
     */
    private void returnToDevice(DBDevice device) {
        if (getIntent().getBooleanExtra(EXTRA_FROM_FLUTTER, false)) {
            setResult(Activity.RESULT_OK);
        }
        DashCamUtils.startMainActivity(this, device.getDeviceId());
        finish();
    }

    /**
     * Ignores rapid repeated taps. BLE devices first get a quiet Bluetooth permission request
     * whose action is ConnectRunnable, so both branches end in checkLocationAndConnect.
     */
    private void connectViaBle(DBDevice device, View view) {
        if (ClickGuard.isRapidClick()) return;
        if (dashCam != null && dashCam.supportBLE()) {
            SystemUtils.requestBluetoothPermissionsQuietly(this, null, new ConnectRunnable(this, device));
        } else {
            checkLocationAndConnect(device);
        }
    }

    /**
     * Asks for confirmation before connecting, because pushing requires returning to the device.
     */
    private void showDirectPushAlert(DBDevice device, View view) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.dc_device_ota_direct_push_alert));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(getString(R.string.dc_connect_immediately), v -> {
            connectViaBle(device, v);
        });
        dialog.show();
    }

    /**
     * Reads the display name from the device database. No scheduler is applied, so the lookup runs
     * on the thread that subscribes.
     */
    private void loadDeviceName(String deviceId) {
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                DBDevice db = DeviceDatabase.getInstance(DeviceUpgradeActivity.this).getDeviceById(deviceId);
                e.onNext(DashCamUtils.getDeviceDisplayName(db));
                e.onComplete();
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String name) throws Exception {
                deviceName = name;

            }
        }));
    }

    /**
     * Action handed to the Bluetooth permission helper; it holds the activity and device so it can
     * continue to the location check.
     */
    private static class ConnectRunnable implements Action {

        final DeviceUpgradeActivity activity;
        final DBDevice device;

        ConnectRunnable(DeviceUpgradeActivity activity, DBDevice device) {
            this.activity = activity;
            this.device = device;
        }

        @Override
        public void run() throws Exception {
            activity.checkLocationAndConnect(device);
        }
    }
}
