/*
 * Checks whether newer firmware exists for one tire-pressure device, shows the offered version's
 * details and downloads its file. onCreate resolves the device id, builds the downloader and binds
 * views before calling checkVersion. checkVersion's request callback, held back until at least 500
 * ms after the check began, chooses the error, up-to-date or upgrade-info state. showUpgradeInfo
 * and refreshDownloadState read otaInfo, so they only run after handleOtaInfo has stored it.
 * startDownload drives a progress dialog and a cancel-confirm dialog, and downloadCallback
 * refreshes the download state whichever way the download ends.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import callback.ResponseCallback2;
import callback.Consumer2;
import app.tirepressure.TirePressureHelper;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.BaseActivity;
import com.mibetro.tirepressure.ui.adapter.OtaRemarkAdapter;
import ota.DeviceOtaInfoRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUpgradeActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private final static String TAG = "DeviceUpgradeActivity";

    /**
     * Key for every database lookup, the plugin lookup and the version request; it is restored in
     * onCreate and saved in onSaveInstanceState so it survives recreation.
     */
    private String deviceId;
    /**
     * Shared by startDownload, refreshDownloadState and the dialogs, all of which address files by
     * otaInfo's file URL.
     */
    private CloudDownloadHelper downloader;
    /**
     * Null until handleOtaInfo stores a server answer flagged as a new version; every download and
     * display path dereferences it.
     */
    private DBDeviceOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;

    private View stateContainer;
    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView retryButton;
    private View infoView;
    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView otaDetailList;
    private View bottomContainer;
    private TextView downloadButton;
    private View downloadSuccess;
    /**
     * Replaced on each startDownload call; the confirm dialog's buttons read this field, so they
     * act on the most recently created dialog.
     */
    private HorizontalProgressDialog progressDialog;

    private MessageDialog cf;

    /**
     * Called by the downloader with the download result. On success it reports upgrade event "1"
     * and swallows any exception, so a missing device row cannot stop the refresh. The refresh
     * runs for both outcomes, so the buttons match what is actually on disk.
     */
    Consumer2<Boolean> downloadCallback = new Consumer2<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            if (aBoolean) {
                try {
                    DBDevice dbDevice = DatabaseService.getInstance(DeviceUpgradeActivity.this).getDevice(deviceId);
                    Analytics.reportUpgradeEvent("1", otaInfo.getVersion(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getChannel());
                } catch (Exception ex) {

                }
            }
            refreshDownloadState();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_device_upgrade);
        setTitle(com.mibetro.midrive.base.R.string.fw_version);

        // The saved state takes priority over the launching intent, so a recreated screen keeps
        // the same device.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));

        // Must exist before checkVersion, because a fast answer can lead into
        // refreshDownloadState, which uses the downloader.
        downloader = new CloudDownloadHelper(this, TirePressureHelper.getOtaDirectory(), 5);

        // Views must be bound before checkVersion, because showChecking touches stateIcon straight
        // away.
        initViews();

        checkVersion();
    }

    /**
     * Runs on first launch and on every retry. It sends the stored firmware version together with
     * the device's channel, type and module, and routes the answer to one of three display states.
     */
    private void checkVersion() {
        showChecking();
        retryButton.setVisibility(View.GONE);
        // Start time that both callbacks use to hold the result back for the 500 ms minimum.
        final long startTime = System.currentTimeMillis();
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(this).getDeviceInfo(deviceId);
        DBDevice dbDevice = DatabaseService.getInstance(this).getDevice(deviceId);
        // Fallback version, used when no device info row exists or its firmware version is empty.
        String version = "0.0.1";
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
            version = deviceInfo.getFWversion();
        }
        // Results are shown no earlier than 500 ms after the check started
        new DeviceOtaInfoRequest(this, new ResponseCallback2<DBDeviceOtaInfo>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                final long now = System.currentTimeMillis();
                // Remaining delay: an answer after 120 ms waits a further 380 ms; one after 700 ms
                // is posted at once with delay 0.
                final long dur = now - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCheckingState();
                        showCheckError();
                    }
                }, dur < 500 ? 500 - dur : 0);
            }

            @Override
            public void onResponse(final DBDeviceOtaInfo e) {
                final long now = System.currentTimeMillis();
                final long dur = now - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCheckingState();
                        // A null answer or one not flagged as a new version is treated as already
                        // up to date.
                        if (e != null && e.getNewVersion()) {
                            handleOtaInfo(e);
                        } else {
                            showLatestVersion();
                        }
                    }
                }, dur < 500 ? 500 - dur : 0);
            }
        }).requestNewRomCheck(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), deviceId, version, "a");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = findViewById(R.id.state_icon);
        stateInfo = findViewById(R.id.state_info);
        retryButton = findViewById(R.id.retry);
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        // Both recognised plugin names get the same OTA icon; any other name leaves the icon from
        // the layout.
        IPlatformPlugin plugin = TirePressureHelper.findPluginByDevice(this, deviceId);
        if ("MaiTirePressure".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        } else if ("MaiTirePressureExternal".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        }
        lastVersion = findViewById(R.id.last_version);
        lastVersionDate = findViewById(R.id.last_version_date);
        lastVersionSize = findViewById(R.id.last_version_size);
        otaDetailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = findViewById(R.id.download);
        downloadSuccess = findViewById(R.id.download_success);

        otaDetailList.setLayoutManager(new LinearLayoutManager(this));
        otaDetailList.setItemAnimator(new DefaultItemAnimator());
        otaDetailList.setHasFixedSize(true);

        // Retry repeats the whole check, including the spinner and the 500 ms minimum.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    /**
     * Rotates the icon about its centre once per second, and a repeat count of -1 repeats it
     * indefinitely.
     */
    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.tp_ic_connect_status_refresh);
        stateInfo.setText(R.string.tp_device_upgrade_checking);
        // Stops a second animation being attached while one is still running; hideCheckingState
        // clears it, so the next check can start a fresh one.
        if (stateIcon.getAnimation() != null) {
            return;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        stateIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Only stops the rotation; the show method called next replaces the icon and text.
     */
    public void hideCheckingState() {
        stateIcon.clearAnimation();
    }

    /**
     * Hides every upgrade view and shows retry, which is the only way out of this state.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
        stateInfo.setText(R.string.tp_device_upgrade_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Same layout as the error state but without retry, since there is nothing left to do.
     */
    public void showLatestVersion() {
        stateIcon.setImageResource(R.mipmap.tp_ic_connect_status_success);
        stateInfo.setText(com.mibetro.midrive.base.R.string.version_newer);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Checks the server's new-version flag again against the local database. The upgrade is shown
     * only when no device info exists or VersionUtils.isOlderVersion(current, offered) returns
     * true; otherwise the device counts as current.
     */
    public void handleOtaInfo(DBDeviceOtaInfo info) {
        this.otaInfo = info;
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(this).getDeviceInfo(deviceId);
        if (deviceInfo != null && !VersionUtils.isOlderVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
            showLatestVersion();
        } else {
            showUpgradeInfo();
        }
    }

    /**
     * Swaps the status area for the version details, then lets refreshDownloadState decide between
     * the download button and the already-downloaded state.
     */
    public void showUpgradeInfo() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        otaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        lastVersion.setText(getString(com.mibetro.midrive.base.R.string.version_new, otaInfo.getVersion()));
        // A missing release time shows today's date; a present one is read as epoch milliseconds.
        if (otaInfo.getReleaseTime() != null)
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        else
            lastVersionDate.setText(dateFormat.format(new Date()));
        // A missing size is shown as a formatted zero bytes rather than left blank.
        if (otaInfo.getFileSize() != null)
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(otaInfo.getFileSize(), "B", 1));
        else
            lastVersionSize.setText(FileUtil.formatSizeWithSuffix(0, "B", 1));
        otaDetailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));

        refreshDownloadState();
    }

    /**
     * Reports upgrade event "0" when a download starts, ignoring reporting failures, then opens a
     * progress dialog that the downloader updates.
     */
    private void startDownload() {
        try {
            DBDevice dbDevice = DatabaseService.getInstance(this).getDevice(deviceId);
            Analytics.reportUpgradeEvent("0", otaInfo.getVersion(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getChannel());
        } catch (Exception ex) {

        }
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tp_device_ota_downloading));
        progressDialog.setPercent("", 0);
        // Cancelling the dialog, including through the confirm button below, stops the transfer
        // for this URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // Closing the dialog stops the transfer at once and then asks for confirmation. Declining,
        // or dismissing the question, restarts the download with the same URL, MD5, dialog and
        // callback. Confirming cancels the progress dialog.
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancelDownload(otaInfo.getFileUrl());
                cf = new MessageDialog(DeviceUpgradeActivity.this);
                cf.setMessage(getString(com.mibetro.midrive.base.R.string.download_cancel_confirm));
                cf.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloader.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
                    }
                });
                cf.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                cf.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloader.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
                    }
                });
                cf.show();
            }
        });
        progressDialog.show();

        // Started after the dialog is shown, so the first progress update has a visible target.
        downloader.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
    }

    /**
     * Decides the state from whether the downloader's file for the current URL exists. If it does,
     * the download button is hidden, the success view is shown and a toolbar delete icon is
     * offered. If not, the download button returns and the delete icon is removed.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        File e = downloader.getDownloadFile(otaInfo.getFileUrl());
        if (e != null && e.exists()) {
            downloadButton.setVisibility(View.GONE);
            downloadSuccess.setVisibility(View.VISIBLE);
            setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dcf = new MessageDialog(DeviceUpgradeActivity.this);
                    dcf.setMessage(getString(com.mibetro.midrive.base.R.string.vesion_delete_confirm));
                    dcf.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    dcf.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The result of delete() is not checked; the refresh below reads
                                // the disk again, so the screen follows whatever the file system
                                // now holds.
                                e.delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showSnack(getString(com.mibetro.midrive.base.R.string.delete_fail));
                            }
                            refreshDownloadState();
                        }
                    });
                    dcf.show();
                }
            });
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(com.mibetro.midrive.base.R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            downloadSuccess.setVisibility(View.GONE);
            // Removes the toolbar delete icon that the downloaded state adds.
            hideMore();
        }
    }
}
