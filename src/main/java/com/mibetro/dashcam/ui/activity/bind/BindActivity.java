/*
 * Runs the binding step of the dash-cam setup guide as a small state machine driven by messages on
 * the inherited handler. onCreate builds the views and picks a presenter by model category. It
 * then queues a PROGRESS_IDLE message, whose ticks call presenter.onConnecting() and move a
 * progress ring and a seconds counter forward every 300 ms. Other messages, whose what codes are
 * the STATE_ constants, switch the screen through showState: STATE_CONNECTING calls
 * presenter.connect() and animates a short bar, and STATE_SUCCESS is shown once that bar finishes.
 * The handler and the view code share currentState, bindCancelled and bindSucceeded, and after
 * stopBinding this class ignores every later message and view update.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.ui.presenter.ConnectionPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiBindPresenter;
import com.mibetro.dashcam.ui.presenter.impl.BindPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

/**
 * 绑定
 */

public class BindActivity extends GuideBaseActivity {

    /**
     * Box of troubleshooting tips, shown after an auth timeout or a connect failure; showState
     * fills its two tip lines differently for each of those states.
     */
    private View authFailContainer;
    private TextView authFailDes;
    private TextView authFailTip1;
    private TextView authFailTip2;

    private static final int MODE_LEGACY = 2;

    private static final int MODE_WPA = 3;

    private static final int MODE_HOTSPOT = 4;

    private static final int MODE_BLE = 5;

    private static final int MODE_CLOUD = 6;

    private static final int MODE_DIRECT = 7;

    private static final int MODE_QR = 8;

    /**
     * Screen states, used both as currentState values and as handler message what codes;
     * STATE_PROGRESS has the same value 0 as PROGRESS_IDLE, so a what of 0 is always handled as a
     * progress tick.
     */
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_AUTH_WARN = 1;
    public static final int STATE_AUTH_DENY = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECT_FAIL = 4;
    public static final int STATE_CHANNEL_ERROR = 5;
    public static final int STATE_NO_DID = 6;
    public static final int STATE_ILLEGAL_DID = 7;
    public static final int STATE_SUCCESS = 8;

    /**
     * Message what code for countdown ticks; arg1 carries the step number, and an arg1 of 0 or
     * less means start over.
     */
    private static final int PROGRESS_IDLE = 0;
    /**
     * arg1 of the first tick after a reset, so the countdown goes on from step 1.
     */
    private static final int PROGRESS_START = 1;

    /**
     * Last state passed to showState; it starts at 0, which is STATE_PROGRESS, so isProgressState
     * is true even before the first tick.
     */
    private int currentState = PROGRESS_IDLE;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusWarn;
    private View connectingView;
    private View authInfoContainer;
    private View connectTip;
    private View enterButton;
    private View buttonContainer;
    private TextView cancelButton;
    private TextView retryButton;


    /**
     * Set only by stopBinding and never cleared in this class; once it is true,
     * handleCustomMessage and showState do nothing.
     */
    private boolean bindCancelled;
    /**
     * Records that STATE_SUCCESS has arrived, so the connecting animation can show the success
     * screen when it reaches its end.
     */
    private boolean bindSucceeded;

    /**
     * Assigned in onCreate; the handler paths and checkWifiAndBind read it without a null check.
     */
    private ConnectionPresenter presenter;

    /**
     * Acts only while the box is visible, so repeated calls from showState do not restart the
     * fade; it hides the box at once and sets a 100 ms fade from full alpha to 0.2 on it.
     */
    private void hideAuthInfo() {
        if (authInfoContainer.getVisibility() == View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.GONE);
            AlphaAnimation animation = new AlphaAnimation(1, 0.2f);
            animation.setDuration(100);
            authInfoContainer.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * Looks up every view that showState uses and picks the auth picture from the plugin name; it
     * must run before any showState call, because these fields start out null.
     */
    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusWarn = (TextView) findViewById(R.id.status_warn);

        connectingView = findViewById(R.id.status_connecting);
        authInfoContainer = findViewById(R.id.auth_info_container);
        // Local only: its image is set here and is not changed anywhere else.
        ImageView auth_icon = (ImageView) findViewById(R.id.auth_icon);
        connectTip = findViewById(R.id.connect_tip);
        enterButton = findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = (TextView) findViewById(R.id.cancel);
        retryButton = (TextView) findViewById(R.id.retry);
        authFailContainer = findViewById(R.id.auth_fail_container);
        authFailTip1 = findViewById(R.id.auth_fail_tip1_tv);
        authFailTip2 = findViewById(R.id.auth_fail_tip2_tv);
        authFailDes = findViewById(R.id.auth_fail_des_tv);
        String plugin = getPlugin();
        // With an empty plugin, neither the icon nor the auth_info4 text is touched, and the
        // layout defaults stay.
        if (!TextUtils.isEmpty(plugin)) {
            int resId = 0;
            // Guide modes 1, 4 and 5 show the auth_info4 text instead of a device picture; each
            // getGuideType call repeats the registry lookup.
            if (getGuideType() != 1 && getGuideType() != 4 && getGuideType() != 5) {
                switch (plugin) {
                    case "MJMirrorDashCam":
                    case "MJDashCam1s":
                    case "MAIHisiMirrorDashCam":
                        resId = R.mipmap.dc_ic_hisi_mirror_device_auth;
                        break;
                    case "Mai10A04MstarDashCam":
                    case "Mai2500HisiDashCam":
                    case "MAIHisiDashCam":
                    case "Mai2400HisiDashCam":
                    case "Mai2401HisiDashCam":
                    case "Mai2500HisiDashCamIntl":
                    case "Mai16HisDashCam":
                    case "MaiDashCamLowCostDown":
                        resId = R.mipmap.dc_ic_mailowcost_device_auth;
                        break;
                    case "MAIStreamMediaDashCam":
                        resId = R.mipmap.dc_hisi_stream_media_device_auth;
                        break;
                    case "MJDashCam":
                        resId = R.mipmap.dc_ic_device_auth;
                        break;
                    default:
                        resId = 0;
                        break;
                }
                // A plugin that no case matches leaves resId at 0, so the icon keeps the
                // visibility and image it has in the layout.
                if (resId != 0) {
                    auth_icon.setVisibility(View.VISIBLE);
                    auth_icon.setImageResource(resId);
                }
            } else {
                ((TextView) findViewById(R.id.auth_info4)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of hideAuthInfo: it runs only when the box is not visible and fades it in from 0.2 to
     * full alpha over 100 ms.
     */
    private void showAuthInfo() {
        if (authInfoContainer.getVisibility() != View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.2f, 1);
            animation.setDuration(100);
            authInfoContainer.setAnimation(animation);
            animation.start();
        }
    }

    /**
     * Sets all the views for one screen state; only STATE_PROGRESS and STATE_CONNECTING read
     * progress. The states that show the cancel and retry buttons rebind their listeners each
     * time, so a retry does what the screen last shown offers.
     */
    private void showState(int state, int progress) {
        // After stopBinding nothing changes, not even currentState.
        if (bindCancelled)
            return;
        // Updated before drawing, so the PROGRESS_IDLE tick loop, which checks currentState, stops
        // as soon as any other state is shown.
        currentState = state;
        switch (state) {
            case STATE_PROGRESS:
                setTitle(R.string.dc_guide_bind_title);

                authFailContainer.setVisibility(View.GONE);

                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);

                connectingView.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);

                showAuthInfo();

                progressBar.setProgress(progress);
                // Progress runs from 0 to 100 in ticks of 300 ms, so this shows elapsed seconds:
                // step 50 gives 50 * 30 / 100 = 15, and step 33 gives 990 / 100 = 9 by integer
                // division.
                timerText.setText((progress * 30 / 100) + "");
                break;

            // Both auth outcomes share one layout: a timeout (warn) shows the tips box and hides
            // the warning line, while a deny shows the warning line and hides the tips box.
            case STATE_AUTH_WARN:
            case STATE_AUTH_DENY:
                setTitle(R.string.dc_guide_bind_title);

                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(state == STATE_AUTH_DENY ? View.VISIBLE : View.GONE);
                statusWarn.setText(getString(R.string.dc_guide_bind_auth_warn));

                connectingView.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);

                buttonContainer.setVisibility(View.VISIBLE);

                authFailTip1.setText(getString(R.string.dc_retry_auth_after_device_confirm));
                authFailTip2.setText(getString(R.string.dc_close_wifi_vpn_assist));
                authFailContainer.setVisibility(state == STATE_AUTH_DENY ? View.GONE : View.VISIBLE);
                authFailDes.setText(R.string.dc_try_following_actions);

                hideAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(state == STATE_AUTH_DENY ? R.string.dc_guide_bind_auth_deny : R.string.dc_guide_bind_auth_timeout);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends arg1 0, which re-runs presenter.onConnecting() and restarts the
                        // 30-second countdown from zero.
                        handler.sendEmptyMessage(PROGRESS_IDLE);
                    }
                });
                break;

            // Shown while presenter.connect() runs; progress here comes from the connecting
            // animation's steps of 5 in handleCustomMessage, not from the countdown.
            case STATE_CONNECTING:
                authFailContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                connectingView.setVisibility(View.VISIBLE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                hideAuthInfo();
                progressBar.setProgress(progress);
                statusInfo.setText(R.string.dc_guide_bind_connecting);
                break;

            case STATE_CONNECT_FAIL:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                hideAuthInfo();
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                authFailTip1.setText(getString(R.string.dc_do_not_turn_off_device));
                authFailTip2.setText(getString(R.string.dc_keep_phone_closer_device));
                authFailContainer.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryButton.setText(com.mibetro.midrive.base.R.string.retry);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A STATE_CONNECTING message with arg1 0 calls presenter.connect() again
                        // and restarts the connecting bar from 0.
                        handler.sendEmptyMessage(STATE_CONNECTING);
                    }
                });
                break;

            // Shows the enter button, whose click listener is set from outside through
            // setEnterListener.
            case STATE_SUCCESS:
                setTitle(R.string.dc_guide_bind_title);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                authFailContainer.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);

                hideAuthInfo();

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                break;

            // Ends on an info message with a changed title and the button row hidden, so this
            // screen offers no retry.
            case STATE_CHANNEL_ERROR:
                setTitle(com.mibetro.midrive.base.R.string.device_guide_bind_channel_err);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);

                hideAuthInfo();
                authFailContainer.setVisibility(View.GONE);

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(com.mibetro.midrive.base.R.string.device_guide_bind_channel_err_info);
                break;
            // Its retry works like the auth retry: it restarts the whole countdown and calls
            // presenter.onConnecting() again.
            case STATE_NO_DID:
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.VISIBLE);
                statusWarn.setText(getString(R.string.dc_guide_bind_no_did_des));

                connectingView.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);

                buttonContainer.setVisibility(View.VISIBLE);

                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(getString(R.string.dc_guide_bind_no_did));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(PROGRESS_IDLE);
                    }
                });
                break;
            // Offers no retry: the retry button is hidden, and cancel, relabeled, leaves through
            // onBackPressed.
            case STATE_ILLEGAL_DID:
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.VISIBLE);
                statusWarn.setText(getString(R.string.dc_guide_bind_illegal_did_des));

                connectingView.setVisibility(View.GONE);
                connectTip.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);

                retryButton.setVisibility(View.GONE);

                buttonContainer.setVisibility(View.VISIBLE);

                cancelButton.setText(R.string.dc_i_know);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(getString(R.string.dc_guide_bind_illegal_did));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                break;
        }
    }

    /**
     * Sets the flag before telling the presenter, so handleCustomMessage drops both the messages
     * already queued and any that the cancel itself posts.
     */
    public void stopBinding() {
        bindCancelled = true;
        presenter.cancel();
    }

    /**
     * Compares with PROGRESS_IDLE, whose value 0 equals STATE_PROGRESS, so this is true while the
     * countdown screen is the last state shown.
     */
    public boolean isProgressState() {
        return currentState == PROGRESS_IDLE;
    }

    /**
     * The plugin's guide work mode.
     */
    private int getGuideType() {
        return DashCamRegistry.getInstance(this).getByPlugin(getPlugin()).getGuideWorkMode();
    }

    public boolean isConnectingState() {
        return currentState == STATE_CONNECTING;
    }

    /**
     * enterButton is assigned in initViews, so this must be called after onCreate; the button is
     * visible only in STATE_SUCCESS.
     */
    public void setEnterListener(View.OnClickListener listener) {
        enterButton.setOnClickListener(listener);
    }

    /**
     * Returns true only when the phone is on a Wi-Fi network whose SSID the plugin accepts and
     * whose BSSID is a valid MAC, after filling the presenter's device and device-info records
     * from it. When it returns false, it has already shown the next step: a permission dialog for
     * an unreadable MAC, or otherwise the Wi-Fi help page or the error screen.
     */
    public boolean checkWifiAndBind() {
        if (NetworkUtils.hasConnectedWifi(this)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(this);
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            // Lowercased so that the MAC stored as wifi MAC, as BSSID and as fallback device ID
            // has one form.
            String wifiMac = (wifiInfo != null && wifiInfo.getBSSID() != null) ? wifiInfo.getBSSID().toLowerCase() : null;

            // Android returns the SSID wrapped in double quotes when it decodes as text; the
            // quotes are removed before the plugin compares it.
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            if (DashCamRegistry.getInstance(this).getByPlugin(getPlugin()).compareWifiSSid(ssid)) {
                if (!DashCamUtils.isInvalidMac(wifiMac)) {
                    // The nickname is the plugin name plus the last two MAC octets: for
                    // aa:bb:cc:dd:ee:ff, substring(12, 14) gives ee and substring(15) gives ff, so
                    // the result is Name-eeff. This relies on the 17-character colon-separated
                    // form.
                    String nickName = DashCamUtils.getPluginName(this, getPlugin())
                            + "-" + wifiMac.substring(wifiMac.length() - 5, wifiMac.length() - 3)
                            + wifiMac.substring(wifiMac.length() - 2);
                    // A device ID that is already set is kept; the MAC is only a fallback, here
                    // and for the device info below.
                    if (presenter.getDevice().getDeviceId() == null) {
                        presenter.getDevice().setDeviceId(wifiMac);
                    }
                    presenter.getDevice().setWifiMac(wifiMac);
                    presenter.getDevice().setSsid(ssid);
                    presenter.getDevice().setNickName(nickName);

                    presenter.getDeviceInfo().setBssid(wifiMac);
                    if (presenter.getDeviceInfo().getDeviceId() == null) {
                        presenter.getDeviceInfo().setDeviceId(wifiMac);
                    }
                    return true;
                } else {
                    // The BSSID cannot be read, most likely because location permission is missing
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(com.mibetro.midrive.base.R.string.cont_get_mac_may_no_location_permission));
                    dialog.setCancelable(false);
                    dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.permission_denied_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitGuide(true);
                        }
                    });
                    dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.goto_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtils.openAppDetailsSettings(BindActivity.this);
                            exitGuide(true);
                        }
                    });
                    dialog.show();
                    return false;
                }
            }
        }

        // Reached when there is no Wi-Fi or the SSID does not match the plugin: supported models
        // get the Wi-Fi help page, and all others get the connect error screen.
        if (DashCamUtils.isSupportedSize(getCategory(), getDeviceModule())) {
            DashCamUtils.openWifiHelpPage(this, getCategory(), getDeviceModule(), null, null);
        } else {
            startActivity(createIntent(ConectErrorActivity.class));
        }
        return false;
    }

    /**
     * All timing runs through messages this class posts to itself: the countdown, the connecting
     * animation and the delayed success screen. super runs first, even after binding has been
     * cancelled.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        if (bindCancelled)
            return;
        switch (msg.what) {
            case PROGRESS_IDLE:
                // arg1 0 comes from onCreate and from the retry buttons; pending ticks are removed
                // first so that two countdowns never run at once.
                if (msg.arg1 <= 0) {
                    handler.removeMessages(PROGRESS_IDLE);
                    showState(STATE_PROGRESS, 0);
                    presenter.onConnecting();
                    // Each tick posts the next step in arg1 after 300 ms; the chain ends after
                    // step 100, or as soon as another state has replaced STATE_PROGRESS.
                    handler.sendMessageDelayed(handler.obtainMessage(PROGRESS_IDLE, PROGRESS_START, 0), 300);
                } else if (msg.arg1 <= 100 && currentState == STATE_PROGRESS) {
                    showState(STATE_PROGRESS, msg.arg1);
                    handler.sendMessageDelayed(handler.obtainMessage(PROGRESS_IDLE, msg.arg1 + 1, 0), 300);
                }
                break;

            case STATE_AUTH_WARN:
                showState(STATE_AUTH_WARN, 0);
                break;

            case STATE_AUTH_DENY:
                showState(STATE_AUTH_DENY, 0);
                break;

            case STATE_CONNECTING:
                // Starts a connect attempt, then animates the bar in steps of 5: one tick after 60
                // ms, then one every 50 ms, so going from 0 to 100 takes about a second.
                if (msg.arg1 <= 0) {
                    showState(STATE_CONNECTING, 0);
                    presenter.connect();
                    handler.sendMessageDelayed(handler.obtainMessage(STATE_CONNECTING, 5, 0), 60);
                } else if (msg.arg1 <= 100) {
                    showState(STATE_CONNECTING, msg.arg1);
                    handler.sendMessageDelayed(handler.obtainMessage(STATE_CONNECTING, msg.arg1 + 5, 0), 50);
                } else if (bindSucceeded) {
                    showState(STATE_SUCCESS, 0);
                }
                break;

            case STATE_CONNECT_FAIL:
                showState(STATE_CONNECT_FAIL, 0);
                break;

            case STATE_CHANNEL_ERROR:
                showState(STATE_CHANNEL_ERROR, 0);
                break;

            case STATE_NO_DID:
                showState(STATE_NO_DID, 0);
                break;
            case STATE_ILLEGAL_DID:
                showState(STATE_ILLEGAL_DID, 0);
                break;
            // presenter.success() runs at once, but while a connecting animation is still running
            // the screen change waits for its last tick, which sees bindSucceeded.
            case STATE_SUCCESS:
                bindSucceeded = true;
                presenter.success();
                if (!handler.hasMessages(STATE_CONNECTING)) {
                    showState(STATE_SUCCESS, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_guide_bind);

        setTitle(R.string.dc_guide_bind_title);

        // Must come after setContentView, because every findViewById in it searches this layout.
        initViews();
        // Model category 1 uses the Hisi presenter; any other value gets the default presenter.
        if (DashCamUtils.getModelCategory(getPlugin()) == 1) {
            presenter = new HisiBindPresenter(this);
        } else {
            presenter = new BindPresenter(this);
        }
        // The presenter must be created before this message, because the first PROGRESS_IDLE (arg1
        // 0) calls presenter.onConnecting().
        handler.sendEmptyMessageDelayed(PROGRESS_IDLE, 300);
    }
}
