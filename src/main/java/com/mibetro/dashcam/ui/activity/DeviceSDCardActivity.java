/*
 * Lists SD card actions and runs the format flow as a small state machine over handler messages.
 * Confirming format starts a status request with retries; a true reply schedules a status poll at
 * 2 s and a hard timeout at 10 s. Each poll fetches a status string. READY ends with a success
 * snack, ERROR or the timeout ends with the failure dialog, and any other reply or a request error
 * polls again 2 s later. formatPolling guards every poll reply, and the progress dialog and
 * keep-screen-on flag set at the start are cleared at each end.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.RetryStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.ValueStringRequest;
import com.mibetro.dashcam.ui.adapter.SdCardAdapter;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ResponseCallback2;

public class DeviceSDCardActivity extends BaseDeviceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_sdcard);
        setTitle(getString(R.string.dc_sd));

        setupList();
    }

    private RecyclerView list;
    private SdCardAdapter adapter;

    private void setupList() {
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setHasFixedSize(true);
        // The format action asks for confirmation first, and only the Format button starts it; the
        // status action opens DeviceSDStatusActivity with the device intent.
        adapter = new SdCardAdapter(new SdCardAdapter.SdCardActionListener() {
            @Override
            public void format() {
                MessageDialog dialog = new MessageDialog(DeviceSDCardActivity.this);
                dialog.setMessage(DeviceSDCardActivity.this.getString(R.string.dc_sd_format_msg));
                dialog.setLeftButton(DeviceSDCardActivity.this.getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.setRightButton(DeviceSDCardActivity.this.getString(R.string.dc_format), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFormat();
                    }
                });
                dialog.show();
            }

            @Override
            public void onStatusClick() {
                Intent intent = DeviceSDCardActivity.this.createDeviceIntent(DeviceSDStatusActivity.class);
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
    }

    private void startFormat() {
        showProgressDialog(getString(R.string.dc_sd_formating));
        // The screen stays awake until the READY branch or showFormatFailed clears the flag.
        list.setKeepScreenOn(true);
        formatPolling = true;
        RetryStatusRequest formatRequest = new RetryStatusRequest(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                showFormatFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                // A false reply is handled like an error.
                if (response) {
                    // Each poll is scheduled 2 s after the previous reply, and the timeout is
                    // fixed at 10 s from here. For example, with 1 s replies, polls go out at
                    // about 2, 5 and 8 s before the timeout fires at 10 s.
                    DeviceSDCardActivity.this.handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 2000);
                    DeviceSDCardActivity.this.handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
                } else {
                    showFormatFailed();
                }
            }
        });
        formatRequest.checkStatusWithRetry();
    }

    /**
     * Handler message codes: one status poll, and the overall format timeout.
     */
    private static final int MSG_POLL_STATUS = 0x1;
    private static final int MSG_FORMAT_TIMEOUT = 0x2;

    /**
     * True while the format flow is waiting for a final status. Replies that arrive after it ends
     * are ignored.
     */
    private boolean formatPolling;

    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case MSG_POLL_STATUS:
                ValueStringRequest request = new ValueStringRequest(this, new ResponseCallback2<String>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A reply that arrives after READY, ERROR or the timeout has ended the
                        // flow is dropped, so it starts no extra poll.
                        if (!formatPolling) {
                            return;
                        }
                        DeviceSDCardActivity.this.handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 2000);
                    }

                    @Override
                    public void onResponse(String status) {
                        if (!formatPolling) {
                            return;
                        }
                        // Statuses are matched exactly and case-sensitively; any other string,
                        // including null, means formatting is still in progress.
                        if ("READY".equals(status)) {
                            formatPolling = false;
                            // Cancels the pending timeout so it cannot show the failure dialog
                            // after success.
                            DeviceSDCardActivity.this.handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            hideProgressDialog();
                            list.setKeepScreenOn(false);
                            showSnack(DeviceSDCardActivity.this.getString(R.string.dc_sd_format_success));
                        } else if ("ERROR".equals(status)) {
                            formatPolling = false;
                            DeviceSDCardActivity.this.handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            showFormatFailed();
                        } else {
                            DeviceSDCardActivity.this.handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 2000);
                        }
                    }
                });
                request.fetchString();
                break;
            case MSG_FORMAT_TIMEOUT:
                // Clearing the flag turns any poll reply still in flight into a no-op, and
                // removing pending polls stops further requests.
                formatPolling = false;
                handler.removeMessages(MSG_POLL_STATUS);
                handler.removeMessages(MSG_FORMAT_TIMEOUT);
                showFormatFailed();
                break;
        }
    }

    /**
     * Shared failure end: dismisses the progress dialog, releases keep-screen-on and shows a
     * one-button dialog.
     */
    private void showFormatFailed() {
        hideProgressDialog();
        list.setKeepScreenOn(false);
        MessageDialog dialog = new MessageDialog(DeviceSDCardActivity.this);
        dialog.setMessage(DeviceSDCardActivity.this.getString(R.string.dc_sd_format_fail));
        dialog.setSingleButton(DeviceSDCardActivity.this.getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

}
