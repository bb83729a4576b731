/*
 * Hosts the app's home screen at route "/app/main" and handles deep links and notifications passed
 * as extras. onCreate sets up the layout and loads an offline or online home fragment. It then
 * forwards the launch intent's schema URI and notification to their handlers, schedules a
 * privacy-agreement check one second later for logged-in users, and uploads the push token.
 * onNewIntent forwards the same two extras when the running activity is reused. Back presses pop
 * fragments, or need a second press within two seconds to send the task to the background.
 */
package com.mibetro.midrive.app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.HomeFragment;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.main.offline.OfflineMainFragment;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.repository.CloudRepository;
import com.mibetro.midrive.app.scheme.SchemeHandler;
import com.mibetro.midrive.app.notification.NotificationHandler;
import com.mibetro.midrive.app.util.html.HtmlUtils;
import com.mibetro.midrive.app.service.AppManager;
import com.mibetro.midrive.app.service.PushManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.ScreenUtils;
import com.mibetro.midrive.base.utils.Logger;
import com.mibetro.midrive.base.utils.RxUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.ui.view.CommonDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

@Route(path = "/app/main")
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    public static final String EXTRA_SCHEMA_URI = "schema_uri";
    public static final String EXTRA_NOTIFICATION_DES = "notification_des";

    private HomeFragment currentFragment;

    /**
     * A start value of zero means the first back press at the root always falls into the toast
     * branch.
     */
    private long lastBackPressTime = 0;
    private static final long PRESS_BACK_INTERVAL = 2000;//2秒后重置两次点击的间隔

    /**
     * Kept so that a repeated check can dispose the previous subscription before starting a new
     * one.
     */
    private Disposable checkAgreementDisposable;
    private CommonDialog agreementDialog;

    private Disposable checkAgreement() {
        return CloudRepository.getAgreementVersion().subscribe(new Consumer<MaiCommonResult<Integer>>() {
            @Override
            public void accept(MaiCommonResult<Integer> result) throws Exception {
                AppConfigs configs = AppManager.getInstance().getAppConfigs();
                // The dialog appears only when the request succeeded, returned a version, app
                // configs are loaded, and the returned version is below configs.agreementVersion;
                // for example 3 against 4 shows it, while 4 or 5 does nothing.
                if (!result.isSuccess() || null == result.resultBodyObject || null == configs || result.resultBodyObject >= configs.agreementVersion) {
                    return;
                }

                // The message is filled with the protocol and policy pages from the app config and
                // passed through HtmlUtils.fromHtml into the dialog's link content.
                String message = getString(R.string.privacy_protocol_and_policy,configs.appParamList.h5protocol , configs.appParamList.h5policy);
                agreementDialog = new CommonDialog(MainActivity.this);
                agreementDialog.setTitleText(getString(R.string.privacy_upgrade));
                agreementDialog.setLinkContent(HtmlUtils.fromHtml(message), true);
                agreementDialog.setLeftButton(getString(R.string.deny), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.getInstance(MainActivity.this).exitApp();
                    }
                });//暂不使用
                agreementDialog.setRightButton(getString(R.string.agree), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManager.getInstance().acceptAgreement();
                    }
                });//确定
                // The dialog cannot be cancelled, so the user must choose deny, which exits the
                // app, or agree, which records acceptance through AppManager.
                agreementDialog.setCancelable(false);
                agreementDialog.show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Errors are only logged; no dialog is shown and the check is not retried.
                Logger.error(TAG, "checkAgreement", e);
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
         // With more than one fragment on the back stack the top one is popped; the root fragment
         // is never popped here.
         if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
             if (System.currentTimeMillis() - lastBackPressTime < PRESS_BACK_INTERVAL) {//2秒内按两次，将应用移到后台
                 moveTaskToBack(true);
            } else {
                 // Example: a press at t=0 shows the toast, a press at t=1500 ms backgrounds the
                 // task, and a press at t=2500 ms would toast again and restart the window.
                 lastBackPressTime = System.currentTimeMillis();
                 Toast.makeText(this, R.string.app_exit_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.setStatusBarMode(this, true);

        setContentLayout(R.layout.activity_main);

        showHomeFragment();

        // getIntent() is checked, so a missing intent passes null to both handlers instead of
        // failing.
        SchemeHandler.handle(this, getIntent() != null ? (Uri) getIntent().getParcelableExtra(EXTRA_SCHEMA_URI) : null);
        NotificationHandler.handle(this, getIntent() != null ? (CloudNotification) getIntent().getParcelableExtra(EXTRA_NOTIFICATION_DES) : null);

        // The check waits one second and runs only for logged-in users; a still-running earlier
        // check is disposed first, so only one agreement subscription is active.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PushManager.getInstance().isLoggedIn()) {
                    if (checkAgreementDisposable != null && !checkAgreementDisposable.isDisposed()) {
                        checkAgreementDisposable.dispose();
                    }
                    checkAgreementDisposable = checkAgreement();
                    MainActivity.this.addDisposable(checkAgreementDisposable);
                }
            }
        }, 1000L);
        uploadPushToken();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The running activity is reused for a new deep link or notification, and each extra, or
        // null if it is absent, goes to the same handlers as in onCreate.
        SchemeHandler.handle(this, (Uri) intent.getParcelableExtra(EXTRA_SCHEMA_URI));
        CloudNotification des = intent.getParcelableExtra(EXTRA_NOTIFICATION_DES);
        Logger.debug(TAG, "onNewIntent " + des);
        NotificationHandler.handle(this, des);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult " + requestCode + "  " + data + "   ");
    }


    private void showHomeFragment() {

        // In offline mode OfflineMainFragment is loaded; otherwise MainFragment becomes the root
        // in fl_container.
        if (MiDrive.getInstance(this).isOfflineMode()) {
            currentFragment = OfflineMainFragment.newInstance();
        } else {
            currentFragment = MainFragment.newInstance();
        }
        loadRootFragment(R.id.fl_container, currentFragment);
    }


    public void uploadPushToken() {
        IPusher pusher = MiDrive.getInstance(this).getPusher();
        // The token is sent only when the user is logged in, a pusher exists and its token is
        // non-empty. Success is ignored, errors go to RxUtils.ERROR_CONSUMER, and the subscription
        // is tracked through addDisposable.
        if (PushManager.getInstance().isLoggedIn() && pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
            addDisposable(CloudRepository.reportPushToken(pusher.getDeviceToken())
                    .subscribe(Functions.emptyConsumer(), RxUtils.ERROR_CONSUMER));
        }
    }


}
