/*
 * Shows a dash cam's SD card status and free space, and lets the user format the card.
 * loadSettings fetches the menu settings, parses the card status, fills the status fragment and
 * shows or hides the format button; a CHECKING status starts a poll every 2 seconds until the card
 * reports something else. Formatting first sends a status request with retry, then polls a string
 * value every 2 seconds until READY or ERROR, with a 10 second timeout. The polling and
 * formatPolling flags let late callbacks be dropped once a poll has ended, and every poll step is
 * driven by messages on the inherited handler, handled in handleCustomMessage.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.RetryStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.ValueStringRequest;
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.dashcam.interactor.cardvapi.KeyValueStringRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.SDSpace;
import com.mibetro.dashcam.ui.fragment.FragmentDeviceSDStatus;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ResponseCallback2;

public class DeviceSDStatusActivity extends BaseDeviceActivity {

    /**
     * Message codes for handleCustomMessage: the format progress poll, the format timeout, and the
     * card optimizing poll.
     */
    private static final int MSG_POLL_FORMAT = 1;
    private static final int MSG_FORMAT_TIMEOUT = 2;
    private static final int MSG_POLL_OPTIMIZE = 3;
    private FragmentDeviceSDStatus statusFragment;
    /**
     * Status parsed by the latest successful loadSettings response.
     */
    private SDSTATUS sdStatus;
    private TextView formatButton;
    /**
     * Set while the optimizing poll runs; cleared when the device reports any value other than
     * "Optimizing", after which pending callbacks stop rescheduling.
     */
    private boolean polling;
    /**
     * Set only while a format is polled. Once cleared, late callbacks from status checks already in
     * flight are ignored.
     */
    private boolean formatPolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_sdcard_status);
        setTitle(getString(R.string.dc_sd_status));

        formatButton = (TextView) findViewById(R.id.sdcard_format);
        // The click only opens a confirmation dialog; the format starts from its right button,
        // while cancel has no listener and just closes it.
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(DeviceSDStatusActivity.this);
                dialog.setMessage(DeviceSDStatusActivity.this.getString(R.string.dc_sd_format_msg));
                dialog.setLeftButton(DeviceSDStatusActivity.this.getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.setRightButton(DeviceSDStatusActivity.this.getString(R.string.dc_format), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formatSdCard();
                    }
                });
                dialog.show();
            }
        });

        statusFragment = (FragmentDeviceSDStatus) getSupportFragmentManager().findFragmentById(R.id.fragment_content);

        // First load shows the progress dialog; the reload after a successful format passes false
        // instead.
        loadSettings(true);
    }

    /**
     * Keeps the screen on for the whole format; it is switched off again in showFormatFailure or
     * when loadSettings gets its answer.
     */
    private void formatSdCard() {
        showProgressDialog(getString(R.string.dc_sd_formating));
        formatButton.setKeepScreenOn(true);

        new RetryStatusRequest(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String desc) {
                showFormatFailure();
            }

            @Override
            public void onResponse(Boolean response) {
                // A false response is handled the same as a request error.
                if (response) {
                    formatPolling = true;
                    // First progress poll after 2 s and a timeout at 10 s, so roughly four polls
                    // (near 2, 4, 6 and 8 s) run before the timeout, fewer if requests are slow.
                    handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT, 2000);
                    handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
                } else {
                    showFormatFailure();
                }
            }
        }).checkStatusWithRetry();
    }

    /**
     * Ends the format state (progress dialog, keep-screen-on) and shows a one-button failure
     * dialog.
     */
    private void showFormatFailure() {
        hideProgressDialog();
        formatButton.setKeepScreenOn(false);
        MessageDialog messageDialog = new MessageDialog(DeviceSDStatusActivity.this);
        messageDialog.setMessage(getString(R.string.dc_sd_format_fail));
        messageDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know),null);
        messageDialog.show();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        // Each poll sends one request and schedules the next one only from its callback, so the
        // next poll never starts before the previous answer arrives.
        if (msg.what == MSG_POLL_FORMAT) {
            new ValueStringRequest(this, new ResponseCallback2<String>() {
                @Override
                public void onError(int code, String desc) {
                    // Errors do not end the format; polling keeps going until a final value or the
                    // timeout.
                    if (!formatPolling) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT, 2000);
                }

                @Override
                public void onResponse(String str) {
                    if (!formatPolling) {
                        return;
                    }
                    // READY stops polling, cancels the timeout, and reloads the settings 100 ms
                    // later without a new loading dialog; the progress dialog from formatSdCard is
                    // hidden when that load answers.
                    if("READY".equals(str)) {
                        formatPolling = false;
                        showSnack(getString(R.string.dc_sd_format_success));
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadSettings(false);
                            }
                        }, 100);
                    } else if("ERROR".equals(str)) {
                        // ERROR ends polling like a timeout and shows the same failure dialog.
                        formatPolling = false;
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        showFormatFailure();
                    } else {
                        // Any other value means the format is still running.
                        handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT, 2000);
                    }
                }
            }).fetchString();
        } else if (msg.what == MSG_FORMAT_TIMEOUT) {
            // The flag is cleared first so a poll request already in flight is ignored when it
            // returns, and the queued poll and timeout are dropped.
            formatPolling = false;
            handler.removeMessages(MSG_POLL_FORMAT);
            handler.removeMessages(MSG_FORMAT_TIMEOUT);
            showFormatFailure();
        } else if (msg.what == MSG_POLL_OPTIMIZE) {
            new KeyValueStringRequest(this, new ResponseCallback2<String>() {
                @Override
                public void onError(int code, String desc) {
                    if (!polling) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE, 2000);
                }

                @Override
                public void onResponse(String str) {
                    if (!polling) {
                        return;
                    }
                    // Any value other than "Optimizing" is taken as final and passed to the
                    // fragment; the format button visibility is not updated on this path.
                    if (!"Optimizing".equals(str)) {
                        polling = false;
                        statusFragment.updateStatusView(DashCamUtils.parseSdStatus(str));
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE, 2000);
                    }
                }
            }).fetchValue();
        }
    }

    /**
     * Both failure paths (a request error or a null response) show an error view whose retry calls
     * loadSettings(true) again.
     */
    public void loadSettings(boolean loadingDialog) {
        if (loadingDialog)
            showProgressDialog();

        GetMenuSettings action = new GetMenuSettings(this, new ResponseCallback2<MenuSettings>() {
            @Override
            public void onError(int code, String desc) {
                hideProgressDialog();
                formatButton.setKeepScreenOn(false);
                showError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error),
                        getString(R.string.dc_connect_device_error),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadSettings(true);
                            }
                        });
            }

            @Override
            public void onResponse(MenuSettings response) {
                hideProgressDialog();
                formatButton.setKeepScreenOn(false);
                // A null response gets the same error view as a request error.
                if (response != null) {
                    hideErrorView();
                    sdStatus = DashCamUtils.parseSdStatus(response.getApkTFStatus());
                    SDSpace sdSpace = new SDSpace();
                    sdSpace.setTotalSpace(response.getApkStorage());
                    sdSpace.setPhotoSpace(response.getApkPhotoStorageAvailable());
                    sdSpace.setEventSpace(response.getApkEventStorageAvailable());
                    sdSpace.setNormalSpace(response.getApkNormalStorageAvailable());
                    sdSpace.setParkSpace(response.getApkParkStorageAvailable());
                    // The minimum space text is "16" only for the plugin name "MAIDashCam1s" and
                    // "8" for every other plugin.
                    statusFragment.setMinSpaceText("MAIDashCam1s".equals(getPluginName()) ? "16" : "8");
                    statusFragment.showSpace(sdSpace, sdStatus);

                    updateFormatButtonVisibility(sdStatus);

                    // The card is still being optimized; poll until it reports a final status.
                    if (SDSTATUS.CHECKING == sdStatus) {
                        polling = true;
                        handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE, 2000);
                    }

                } else {
                    showError(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_base_net_error),
                            getString(R.string.dc_connect_device_error),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadSettings(true);
                                }
                            });
                }
            }
        });
        action.request();
    }

    /**
     * Hides the button for the six listed statuses; any other status, including null (equals on a
     * constant returns false for null), shows it.
     */
    public void updateFormatButtonVisibility(SDSTATUS status) {
        if (SDSTATUS.NONO.equals(status) || SDSTATUS.CHECKING.equals(status) || SDSTATUS.LOWCAP.equals(status)
                || SDSTATUS.BREAKEN.equals(status) || SDSTATUS.LOWCLASS.equals(status)
                || SDSTATUS.AGED.equals(status)) {
            formatButton.setVisibility(View.GONE);
        } else {
            formatButton.setVisibility(View.VISIBLE);
        }
    }
}
