/*
 * Shows the about screen with the installed version, an update badge and the official website
 * host. onCreate reads the website URL from the app config, then loadOtaInfo restores the cached
 * update record from shared preferences before initViews fills the views. That order matters
 * because initViews compares the installed version with the cached one to decide whether the badge
 * shows. Tapping the version row opens the upgrade screen. Tapping the website row opens the web
 * view with the configured URL.
 */
package com.mibetro.midrive.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.net.URI;
import java.net.URISyntaxException;

@Route(group = "app_third", path = "/app_third/about")
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutActivity";

    private ConstraintLayout versionLayout;
    private ConstraintLayout officialWebsiteLayout;
    private ConstraintLayout emailLayout;
    private TextView versionText;
    private ImageView newBadge;
    private TextView officialUrlText;
    private AppOtaInfo otaInfo;
    private String websiteUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config value is read before any view exists, so both the host label and the website
        // click use this one string.
        websiteUrl = AppConfigManager.getInstance().getAppConfigs().webSit;

        setContentView(R.layout.activity_about);
        setTitle("");
        // loadOtaInfo must run before initViews, since initViews reads otaInfo for the badge;
        // swapping them would always hide the badge.
        loadOtaInfo();
        initViews();
    }

    private void initViews() {
        versionLayout = findViewById(R.id.clVersion);
        officialWebsiteLayout = findViewById(R.id.clOfficialWebsite);
        emailLayout = findViewById(R.id.clEmail);
        versionLayout.setOnClickListener(this);
        officialWebsiteLayout.setOnClickListener(this);

        versionText = findViewById(R.id.tvVersion);
        newBadge = findViewById(R.id.ivNew);
        officialUrlText = findViewById(R.id.tvOfficialUrl);
        try {
            URI uri = new URI(websiteUrl);
            String host = uri.getHost();
            officialUrlText.setText(host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        versionText.setText(String.format(getString(R.string.version_current), MiDrive.getAppVersionName(this)));
        // The badge is shown only when a cached record exists and VersionUtils reports the
        // installed version as older than the cached one; with no cached record it stays gone.
        if (otaInfo != null && VersionUtils.isOlderVersion(MiDrive.getAppVersionName(this), otaInfo.getVersion())) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
    }

    private void loadOtaInfo() {
        // An empty default means nothing is cached, so otaInfo stays null and the badge is hidden.
        String otaInfoJson = (String) SharedPrefsUtil.getDefault(this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(otaInfoJson)) {
            otaInfo = JSON.parseObject(otaInfoJson, AppOtaInfo.class);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the version and website rows get this listener, so these are the only two ids
        // handled.
        if (v.getId() == R.id.clVersion) {
            SystemUtils.openActivity(this, UpgradeActivity.class, null);
        } else if (v.getId() == R.id.clOfficialWebsite) {


            //启动webViewActivity
            Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
            //官方网站链接
            intent.putExtra("url",websiteUrl);

            startActivity(intent);
        }
    }
}
