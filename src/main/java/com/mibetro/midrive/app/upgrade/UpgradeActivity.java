/*
 * Screen that asks the server for a newer app version, shows its notes, and downloads and installs
 * the APK. onCreate reads forceUpdate, sends the user to the store when self-renewal is not
 * supported, creates the download helper and starts checkForUpdate. Check results are delivered
 * through runnables posted so loading lasts at least 500 ms. handleOtaInfo then compares versions
 * and picks showUpdateInfo or showNoUpdate. refreshInstallState runs after the info is shown and
 * after each download; it switches the action button between download and install, and adds a
 * delete icon while the file exists.
 */
package com.mibetro.midrive.app.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.ota.OtaListAdapter;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpgradeActivity extends BaseActivity {

    private static final String TAG = "UpgradeActivity";
    private TextView newerVersionText;
    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;
    private TextView actionButton;
    private View newerView;
    private View infoView;
    private RecyclerView remarkList;
    /**
     * Set in handleOtaInfo; showDownloadDialog and refreshInstallState read its URL and MD5, so
     * they only work after update info has arrived.
     */
    private AppOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    private CloudDownloadHelper downloadHelper;
    /**
     * Survives activity recreation through onSaveInstanceState and is restored first in onCreate.
     */
    private boolean forceUpdate;
    private HorizontalProgressDialog downloadDialog;
    private MessageDialog confirmDialog;

    private String getCurrentVersion() {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Keeps the part before any "+", e.g. "2.3.1+45" gives "2.3.1"; an unknown package
            // yields "" instead.
            return packageInfo.versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initViews() {
        newerView = findViewById(R.id.newer);
        newerVersionText = findViewById(R.id.newer_version);

        infoView = findViewById(R.id.info);
        versionText = findViewById(R.id.version);
        versionDateText = findViewById(R.id.version_date);
        versionSizeText = findViewById(R.id.version_size);
        remarkList = findViewById(R.id.remark);
        actionButton = findViewById(R.id.btn);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Only a successful result announcing a new version is saved as JSON under saved.ota.info;
     * other results leave the stored value untouched.
     */
    private void onCheckSuccess(long startTime, MaiCommonResult result) throws Exception {
        if (result.isSuccess() && result.resultBodyObject != null
                && ((AppOtaInfo) result.resultBodyObject).getNewVersion()) {
            SharedPrefsUtil.putDefault(
                    UpgradeActivity.this,
                    "saved.ota.info",
                    JSON.toJSONString(result.resultBodyObject));
        }
        // Example: a reply after 120 ms is posted with a 380 ms delay so loading stays visible 500
        // ms; a reply after 700 ms is posted with no delay.
        long costTime = System.currentTimeMillis() - startTime;
        handler.postDelayed(
                new OtaCheckSuccessRunnable(UpgradeActivity.this, result),
                costTime < 500
                        ? 500 - costTime
                        : 0);
    }

    private void onCheckFailure(long startTime, Throwable throwable) throws Exception {
        long costTime = System.currentTimeMillis() - startTime;
        handler.postDelayed(
                new OtaCheckFailureRunnable(UpgradeActivity.this),
                costTime < 500
                        ? 500 - costTime
                        : 0);
    }

    private void showDownloadDialog() {
        // A fresh dialog per download; cancelling it (back or outside) stops the download for this
        // URL.
        downloadDialog = new HorizontalProgressDialog(this);

        downloadDialog.setMessage(getString(com.mibetro.midrive.base.R.string.downloading));
        downloadDialog.setPercent("", 0);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadHelper.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // The close button stops the download and asks for confirmation. The left button, or
        // cancelling the prompt, calls checkAndDownloadSingle again into the same dialog. The
        // right button cancels the progress dialog, whose cancel listener stops the download.
        downloadDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloadHelper.cancelDownload(otaInfo.getFileUrl());
                confirmDialog = new MessageDialog(UpgradeActivity.this);
                confirmDialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                confirmDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                confirmDialog.show();
            }
        });
        downloadDialog.show();
        // Started after the dialog is shown, so the helper can report progress into it;
        // downloadCallback runs on completion.
        downloadHelper.checkAndDownloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }

    /**
     * The Boolean is ignored: completion only triggers a re-read of whether the file now exists.
     */
    callback.Consumer<Boolean> downloadCallback = new callback.Consumer<Boolean>() {
        @Override
        public void accept(Boolean result) throws Exception {
            refreshInstallState();
        }
    };

    public void refreshInstallState() {
        // Whether the downloaded file exists decides the mode: install plus a delete icon, or
        // download without it.
        File downloadedFile = downloadHelper.getDownloadFile(otaInfo.getFileUrl());
        if (downloadedFile != null && downloadedFile.exists()) {
            actionButton.setText(com.mibetro.midrive.base.R.string.install_now);
            setRightIcon(com.mibetro.midrive.base.R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog messageDialog = new MessageDialog(UpgradeActivity.this);
                    messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.vesion_delete_confirm));
                    messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                downloadedFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The re-check calls exists() again, so if deletion did not remove the
                            // file the screen stays in install mode.
                            refreshInstallState();
                            showSnack(getString(com.mibetro.midrive.base.R.string.delete_success));
                        }
                    });
                    messageDialog.show();
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    Logger2.debugTag(TAG, "com.mibetro.midrive.app.intl.fileprovider  " + downloadedFile.getAbsolutePath());
                    Uri apkUri = null;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // Only a NullPointerException is caught here; it ends the click with an
                        // install-failure snack and no installer is opened.
                        apkUri = FileProvider.getUriForFile(UpgradeActivity.this, "com.mibetro.midrive.app.intl.fileprovider", downloadedFile);
                    } catch (NullPointerException e) {
                        showSnack(getString(R.string.install_fail));
                        return;
                    }
                    // The APK is exposed as a content URI, so the installer needs this read grant
                    // to open it.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 设置临时权限
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
        } else {
            // hideRightIcon removes a delete icon left from an earlier install state, e.g. after
            // the file was deleted.
            actionButton.setText(com.mibetro.midrive.base.R.string.downloada_now);
            hideRightIcon();
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadDialog();
                }
            });
        }
    }

    public void checkForUpdate() {
        showLoading();
        final long startTime = System.currentTimeMillis();
        // The subscription is registered through addDisposable; both outcomes are handed to
        // onCheckSuccess or onCheckFailure with the same start time.
        addDisposable(MiDriveApi.getOtaInfo(getCurrentVersion()).subscribe(new io.reactivex.functions.Consumer<MaiCommonResult>() {
            @Override
            public void accept(MaiCommonResult result) throws Exception {
                onCheckSuccess(startTime, result);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onCheckFailure(startTime, throwable);
            }
        }));
    }

    public void showEmptyState() {
        showState(0);
    }

    /**
     * Reports the installed version as the newest and hides the info block, notes and action
     * button.
     */
    public void showNoUpdate() {
        newerView.setVisibility(View.VISIBLE);
        newerVersionText.setText(getString(com.mibetro.midrive.base.R.string.version_new, getCurrentVersion()));

        infoView.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public void showUpdateInfo() {
        newerView.setVisibility(View.GONE);

        infoView.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        versionText.setText(getString(com.mibetro.midrive.base.R.string.version_new, otaInfo.getVersion()));
        if (otaInfo.getReleaseTime() != null) {
            // releaseTime is used as epoch milliseconds; when absent, today's date is shown
            // instead.
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            // Size is formatted with a "B" suffix and two decimals; with no size the view keeps
            // whatever text it already had.
            versionSizeText.setText(FileUtil.formatSizeWithSuffix(otaInfo.getFileSize(), "B", 2));
        }

        //update list
        remarkList.setAdapter(new OtaListAdapter() {

            @Override
            protected boolean shouldShowDot() {
                return false;
            }

            @Override
            protected List<OtaListAdapter.OtaItem> getItems() {
                List<OtaListAdapter.OtaItem> items = new ArrayList<>();
                List<String> remarks = new ArrayList<>();
                // Each line of the description becomes one remark row, e.g. "Fix A\nFix B" gives a
                // label plus two rows; an empty description gives no rows and no label.
                if (!TextUtils.isEmpty(otaInfo.getDesc())) {
                    String[] remarks2 = otaInfo.getDesc().split("\\n");
                    if (remarks2.length > 0) {
                        remarks = Arrays.asList(remarks2);
                    }
                }
                if (remarks.size() > 0) {
                    items.add(new OtaListAdapter.LabelItem(getString(com.mibetro.midrive.base.R.string.upgrade_remark_laber)));
                }
                for (String remark : remarks) {
                    items.add(new OtaListAdapter.RemarkItem(remark));
                }
                return items;
            }
        });

        // Runs last so the button reflects whether this APK was already downloaded.
        refreshInstallState();
    }

    public void handleOtaInfo(AppOtaInfo info) {
        this.otaInfo = info;
        // The server's new-version flag is not enough: update info is shown only when
        // VersionUtils.isOlderVersion reports the installed version older than the offered one.
        if (VersionUtils.isOlderVersion(getCurrentVersion(), info.getVersion())) {
            showUpdateInfo();
        } else {
            showNoUpdate();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // During a forced update, back presses are swallowed.
        if (!forceUpdate) {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ota);
        setTitle(R.string.app_upgrade);
        // Locale.ENGLISH keeps digits and month names independent of the device locale; the
        // pattern comes from resources.
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.ENGLISH);

        // Saved state wins so a recreated activity keeps the flag; a fresh start reads the intent
        // extra, default false.
        if (savedInstanceState != null) {
            forceUpdate = savedInstanceState.getBoolean("forceUpdate", false);
        } else {
            forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        }

        // Without self-renewal support, the store listing is opened through the market: scheme,
        // with a web store page as fallback if that fails; finish() is called in both cases.
        if (!MiDrive.getInstanceFrom(this).isSupportedPlatform("self-renewal")) {
            try {
                String packageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    String packageName = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            finish();
        }

        // APKs go under "ota/app"; downloadDialog and the install state both work through this
        // helper.
        downloadHelper = new CloudDownloadHelper(this, "ota" + File.separator + "app", 1);

        if (forceUpdate) {
            showForceUpdateDialog();
        }

        initViews();
        checkForUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses the prompt and cancels the progress dialog, whose cancel
        // listener also stops the running download.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    /**
     * A forced update has no way back (back is swallowed in onBackPressedSupport): the return
     * arrow goes, and a prompt that can't be cancelled says why before the update info shows.
     */
    private void showForceUpdateDialog() {
        hideReturnButton();
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setDialogTitle(getString(R.string.app_force_update_title));
        messageDialog.setMessage(getString(R.string.app_force_update_msg));
        messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate before the intent extra, so recreation does not lose a forced
        // update.
        outState.putBoolean("forceUpdate", forceUpdate);
    }
}
