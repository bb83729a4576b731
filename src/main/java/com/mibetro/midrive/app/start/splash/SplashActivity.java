/*
 * Splash screen that waits for start-up work and then routes the user to the next page. On first
 * launch it shows an agreement dialog that cannot be dismissed. Accepting saves a flag, sends a
 * local broadcast and starts the preload. Rejecting closes every activity and kills the process
 * 500 ms later. The preload waits for three conditions: a 2000 ms delay, config completion and app
 * initialization. The last two are seeded from MiDrive and then updated through LiveDataBus
 * events. Each of the three callbacks, and onResume, re-checks the other flags, so whichever
 * finishes last calls goNextPage, and only while the activity is resumed.
 */
package com.mibetro.midrive.app.start.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.MainRouter;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.PermissionActivity;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.app.view.AgreementDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.Set;

/**
 * start activity
 */

public class SplashActivity extends CustomActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Set only by the 2000 ms runnable in startPreload; together with configReady and initReady it
     * gates navigation.
     */
    private boolean delayFinished;
    private boolean configReady;
    private boolean initReady;

    private void initStartup() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), true);
        StatusBarUtil.setMiuiDarkIcons(getWindow(), true);
        StatusBarUtil.setMeizuDarkIcons(getWindow(), true);

        // When other activities already exist, the splash closes and forwards its launch intent
        // straight to goNextPage without the wait.
        if (ActivityManager.getInstance().hasActivities()) {
            finish();
            goNextPage(getIntent());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        LanguageManager languageManager = LanguageManager.INSTANCE;


        Logger2.debug("===> appLanguage:" + languageManager.getAppLanguage().toString());


        languageManager.switchLanguage(this);

        initStartup();

        // True once the user has accepted (written in onAgreementAccepted), so false means the
        // agreement dialog must be shown.
        boolean showAgreement = (boolean) SharedPrefsUtil.getDefault(this,
                "saved.local.agreement", false);
        Logger2.debugTag(TAG, " app start up  onCreate " + showAgreement);

        // One-time unit update: the key_setting_unit flag is written before updateUnit, so it runs
        // once per stored preferences, and only when the update_unit feature is supported.
        if (!(boolean) SharedPrefsUtil.getDefault(this,
                "key_setting_unit", false) && AppUtils.isFeatureSupported(this, "update_unit")) {
            SharedPrefsUtil.putDefault(this, "key_setting_unit", true);
            languageManager.updateUnit();
        }
        if (!showAgreement) {
            AgreementDialog agreementDialog = new AgreementDialog(SplashActivity.this);
            agreementDialog.setConfirmListener(this::onAgreementAccepted);
            agreementDialog.setDenyListener(this::onAgreementRejected);
            // Not cancellable, so the user must pick confirm or deny; the preload never starts
            // until confirm.
            agreementDialog.setCancelable(false);
            agreementDialog.show();
        } else {
            startPreload();
        }

    }

    private void onAgreementAccepted(View view) {
        SharedPrefsUtil.putDefault(SplashActivity.this,
                "saved.local.agreement", true);

        // Lets in-process receivers registered for this action know the agreement was just
        // accepted.
        LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(new Intent("com.mibetro.midrive.local.agreement"));
        startPreload();
    }

    private static void killApp() {
        Process.killProcess(Process.myPid());

    }

    private void onAgreementRejected(View view) {
        ActivityManager.getInstance().finishAll();
        // Activities are asked to finish first, and the process is killed 500 ms later, giving
        // them that window to close.
        this.handler.postDelayed(() -> killApp(), 500L);
    }

    private void onConfigComplete(Boolean booleanEvent) {
        configReady = true;
        // If config completes while the activity is not resumed, nothing happens here; onResume
        // navigates later, once all three flags are true.
        if (this.delayFinished && this.initReady && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            goNextPage(getIntent());
        }
    }

    private void onAppInitialized(Boolean booleanEvent) {
        initReady = true;
        if (this.delayFinished && this.configReady && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            goNextPage(getIntent());
        }
    }

    private void startPreload() {
        // Seeding from MiDrive's current state covers work that finished before the splash
        // observed the bus, so it isn't waited for again.
        configReady = MiDrive.getInstanceFrom(this).isConfigComplete();
        LiveDataBus.getInstance()
                .with("app_config_complete", Boolean.class)
                .observe(SplashActivity.this, booleanEvent -> onConfigComplete(booleanEvent));

        initReady = MiDrive.getInstanceFrom(this).isAppInitialized();
        LiveDataBus.getInstance()
                .with("app_initialized", Boolean.class)
                .observe(SplashActivity.this, booleanEvent -> onAppInitialized(booleanEvent));
        // the next page opens only once the delay is over and config and init are both done
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                SplashActivity.this.delayFinished = true;
                // Example: config done at 800 ms, init at 2500 ms; here at 2000 ms initReady is
                // still false, so onAppInitialized navigates at 2500 ms instead.
                if (SplashActivity.this.configReady && SplashActivity.this.initReady && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    goNextPage(getIntent());
                }
            }
        }, 2000L);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers the case where all three conditions completed while the activity was paused;
        // navigation happens on return.
        if (this.delayFinished && SplashActivity.this.configReady && SplashActivity.this.initReady) {
            goNextPage(getIntent());
        }
    }

    public void goNextPage(Intent intent) {
        boolean disabledLogin = MiDrive.getInstanceFrom(this).isLoginDisabled();
        if (intent.getExtras() != null) {
            Set<String> keys = intent.getExtras().keySet();
            for (String key : keys) {
                Logger2.infoTag(TAG, "goNextPageKey: " + key + " Value: " + intent.getExtras().get(key));
            }
        }
        Bundle extras = MainActivity.buildMainBundle(intent);
        // Login disabled goes to the guide until it has been shown, then to main. Otherwise a
        // logged-in user goes to main. A logged-out user goes to login if the permission page was
        // passed before, else to the permission page.
        if (disabledLogin) {
            if (!AppSettings.getInstance().isAppGuideShown()) {
                RouterUtils.navigate("/app/guide", this, extras, true);
            } else {
                MainRouter.navigateWithFlag(this, extras, true);
            }
        } else {
            if (LoginManager2.getInstance().isLoggedIn()) {
                // Records that the permission step is behind this user, so a later logged-out
                // start goes to login instead of the permission page.
                SharedPrefsUtil.putDefault(SplashActivity.this, "saved.app.enter.permission.page", true);
                MainRouter.navigateWithFlag(this, extras, true);
            } else {
                if ((Boolean) SharedPrefsUtil.getDefault(SplashActivity.this, "saved.app.enter.permission.page", false)) {
                    RouterUtils.navigate("/app/login", this, extras, true);
                } else {
                    PermissionActivity.Launcher.start(this);
                }
            }
        }
        // Closes the splash so it does not stay in the back stack behind the page just opened.
        finish();
    }
}
