/*
 * Shows an SD card status page inside a flow dialog and runs the format and optimize operations
 * that the status calls for. createView must run first: it stores the owning dialog, binds the
 * views and calls refreshStatus. refreshStatus picks the message, notifies the main fragment and
 * wires the single button. Formatting goes through the presenter's onSelectGroup and is then
 * polled with onSelectItem, while optimizing polls onSelectHeader. Both loops are chains of
 * messages on one Handler, each racing a timeout message, and all of them update the same views,
 * the optimizing flag and the status field.
 */
package com.mibetro.dashcam.ui.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.StateListener;
import com.mibetro.dashcam.ui.presenter.ViewItemCallbacks;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SdStatusDialog implements FlowContainerDialog.Page {

    private BaseDeviceActivity activity;
    private FlowContainerDialog flowDialog;
    /**
     * Filled by buildStatusMessages with string resources for ERROR and UNUSE; which set of
     * strings is used depends on the device plugin.
     */
    private Map<SDSTATUS, Integer> statusMessages = new HashMap<>();
    private SDSTATUS status;
    private TextView messageView;
    private TextView button;
    private ImageView icon;
    private String title;
    private Handler handler;
    /**
     * True only while an optimize poll chain is live; callbacks from onSelectHeader that arrive
     * after a result, the timeout or the dismiss button has cleared it do nothing.
     */
    private boolean optimizing;
    private final ViewItemCallbacks presenter;
    private DialogInterface.OnShowListener showListener;

    private static final int MSG_POLL_FORMAT = 0x01;
    private static final int MSG_POLL_OPTIMIZE = 0x02;
    private static final int MSG_FORMAT_TIMEOUT = 0x03;
    private static final int MSG_OPTIMIZE_TIMEOUT = 0x04;

    /**
     * Product ids compared against activity.getType2(); membership selects the alternate LOWCLASS
     * message in refreshStatus.
     */
    private static final Set<Integer> U3_PRODUCT_IDS = SetUtils.setOf(86, 87, 95);

    /**
     * Product ids for which a LOWCAP message is filled with "32" instead of "16".
     */
    private static final Set<Integer> CAP_32_PRODUCT_IDS = SetOfTwo.of(87, 95);

    public SdStatusDialog(final BaseDeviceActivity activity, SDSTATUS status, ViewItemCallbacks presenter) {
        this.activity = activity;
        this.status = status;
        // Handler() binds to the Looper of the constructing thread, so the dialog must be built on
        // a thread that has one; the poll and timeout messages then run on that thread and touch
        // the views there.
        this.handler = new StatusHandler();
        this.presenter = presenter;
    }

    private boolean isLowClassModel() {
        return U3_PRODUCT_IDS.contains(activity.getType2());
    }

    // Drives the polling and timeouts of the format and optimize operations.
    private class StatusHandler extends Handler {
        /**
         * Each poll message makes one presenter request, and its callback decides whether to queue
         * the next poll; each timeout message cancels its poll and shows the failure. Example:
         * formatting queues a poll at 2 s and a timeout at 10 s, so after about four pending
         * answers the timeout fires and removes the poll.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL_FORMAT) {
                presenter.onSelectItem(new OptimizeCallback() {
                    @Override
                    public void onPending() {
                        // Re-polling only while the timeout is still queued keeps the chain from
                        // outliving it: an answer that arrives after the timeout has fired stops
                        // here.
                        if (!handler.hasMessages(MSG_FORMAT_TIMEOUT)) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT, 2000);
                    }

                    @Override
                    public void onSuccess() {
                        // Removing the timeout prevents a failure screen from following the
                        // success.
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        onFormatSuccess();
                    }

                    @Override
                    public void onFailed() {
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        showFormatFailed();
                    }
                });
            } else if (msg.what == MSG_FORMAT_TIMEOUT) {
                handler.removeMessages(MSG_POLL_FORMAT);
                handler.removeMessages(MSG_FORMAT_TIMEOUT);
                showFormatFailed();
            } else if (msg.what == MSG_POLL_OPTIMIZE) {
                presenter.onSelectHeader(new StatusCallback() {
                    @Override
                    public void onPending() {
                        // A cleared flag means a result, the timeout or the dismiss button has
                        // already ended this chain.
                        if (!optimizing) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE, 1000);
                    }

                    @Override
                    public void onStatus(SDSTATUS status) {
                        if (!optimizing) {
                            return;
                        }
                        optimizing = false;
                        SdStatusDialog.this.status = status;
                        handler.removeMessages(MSG_OPTIMIZE_TIMEOUT);
                        // OK closes the page; any other status is rendered again, and a CHECKING
                        // result restarts optimizing through refreshStatus.
                        if (SDSTATUS.OK.equals(status)) {
                            flowDialog.setCancelable(true);
                            flowDialog.dismiss();
                        } else {
                            button.setEnabled(true);
                            refreshStatus();
                        }
                    }
                });
            } else if (msg.what == MSG_OPTIMIZE_TIMEOUT) {
                optimizing = false;
                handler.removeMessages(MSG_POLL_OPTIMIZE);
                handler.removeMessages(MSG_OPTIMIZE_TIMEOUT);
                showOptimizeFailed();
            }
        }
    }

    /**
     * Switches the page to a spinning icon with the button disabled and asks the presenter to
     * format. Polling and the 10 s timeout start only when onStarted reports that formatting has
     * begun; an immediate success or failure skips polling.
     */
    private void showFormatting() {
        messageView.setText(R.string.dc_sd_formating);
        button.setEnabled(false);
        icon.setVisibility(View.VISIBLE);
        Animation formating = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        formating.setDuration(3000);
        formating.setRepeatCount(Animation.INFINITE);
        icon.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_circle_progress_circle);
        icon.startAnimation(formating);

        presenter.onSelectGroup(new FormatCallback() {
            @Override
            public void onStarted() {
                handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT, 2000);
                handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
            }

            @Override
            public void onSuccess() {
                onFormatSuccess();
            }

            @Override
            public void onFailed() {
                showFormatFailed();
            }
        });
    }

    /**
     * Leaves a failure message and an acknowledge button as the only way out, since the dialog is
     * made non-cancelable.
     */
    private void showFormatFailed() {
        messageView.setText(R.string.dc_sd_format_fail);
        button.setText(com.mibetro.midrive.base.R.string.know);
        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowDialog.setCancelable(true);
                flowDialog.dismiss();
            }
        });
        icon.setVisibility(View.GONE);
        icon.clearAnimation();
        flowDialog.setCancelable(false);
    }

    /**
     * Does nothing unless the activity is a MainActivity whose main fragment implements
     * StateListener.
     */
    private void updateMainFragment(boolean enableView) {
        if (activity instanceof MainActivity &&
                ((MainActivity) activity).getMainFragment() instanceof StateListener) {
            ((StateListener) ((MainActivity) activity).getMainFragment())
                    .onSettingChanged(enableView);
        }
    }

    private void onFormatSuccess() {
        flowDialog.dismiss();
        activity.showSnack(activity.getString(R.string.dc_sd_format_success));
        updateMainFragment(true);
    }

    /**
     * For example, a getType2() of 87 gives "32" and one of 86 gives "16".
     */
    private String getCapacityBits() {
        return CAP_32_PRODUCT_IDS.contains(activity.getType2()) ? "32" : "16";
    }

    private void buildStatusMessages() {
        if (DashCamUtils.isHisiLegacyModel(activity.getPluginName())) {
            statusMessages.put(SDSTATUS.ERROR, R.string.dc_sd_status_error_info_emmc);
            statusMessages.put(SDSTATUS.UNUSE, R.string.dc_sd_status_not_ready_info_emmc);
        } else {
            statusMessages.put(SDSTATUS.ERROR, R.string.dc_sd_status_error_info);
            statusMessages.put(SDSTATUS.UNUSE, R.string.dc_sd_status_not_ready_info);
        }
    }

    private void bindViews(View rootView) {
        messageView = (TextView) rootView.findViewById(R.id.message);
        button = (TextView) rootView.findViewById(R.id.btn_single);
        icon = (ImageView) rootView.findViewById(R.id.icon);
    }

    /**
     * Shows the same spinner as formatting, then queues a 1 s poll and a 30 s timeout; optimizing
     * is set first so that the first poll's callback is accepted.
     */
    private void showOptimizing() {
        messageView.setText(R.string.dc_sd_status_optimizing_info);
        button.setEnabled(false);
        icon.setVisibility(View.VISIBLE);
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        icon.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_circle_progress_circle);
        icon.startAnimation(animation);
        optimizing = true;
        handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE, 1000);
        handler.sendEmptyMessageDelayed(MSG_OPTIMIZE_TIMEOUT, 30000);
    }

    private void showOptimizeFailed() {
        messageView.setText(R.string.dc_sd_optimiz_fail);
        button.setText(com.mibetro.midrive.base.R.string.know);
        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowDialog.setCancelable(true);
                flowDialog.dismiss();
            }
        });
        icon.setVisibility(View.GONE);
        icon.clearAnimation();
        flowDialog.setCancelable(false);
    }

    /**
     * Renders the current status. LOWCAP and LOWCAP_32 fill a capacity into their description.
     * Other statuses use their description resource, unless it is 0, in which case the previous
     * text stays. The main fragment is then told whether views may be enabled, CHECKING starts
     * optimizing, and the button either formats or closes, depending on ismNeedFormat.
     */
    private void refreshStatus() {
        icon.setVisibility(View.GONE);
        icon.clearAnimation();
        if (SDSTATUS.LOWCAP.equals(status)) {
            messageView.setText(activity.getString(status.getmDescRes(),
                    getCapacityBits()));
        } else if (SDSTATUS.LOWCAP_32 == status) {
            messageView.setText(activity.getString(status.getmDescRes(),
                    "32"));
        } else if (status.getmDescRes() != 0) {
            // LOWCLASS on a product id listed in U3_PRODUCT_IDS gets a different text.
            if (status == SDSTATUS.LOWCLASS && isLowClassModel()) {
                messageView.setText(R.string.dc_sd_status_lowclass_moren_than_U3_info);
            } else {
                messageView.setText(status.getmDescRes());
            }
        }
        updateMainFragment(SDSTATUS.isEnableView(status));
        // Optimizing starts before the button is wired, so for CHECKING the button is disabled
        // while its listener is still set below.
        if (SDSTATUS.CHECKING.equals(status)) {
            showOptimizing();
        }
        if (status.ismNeedFormat()) {
            button.setText(R.string.dc_format);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFormatting();
                }
            });
        } else {
            button.setText(com.mibetro.midrive.base.R.string.know);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag and the queued polls keeps pending callbacks from acting
                    // on the dismissed page.
                    optimizing = false;
                    handler.removeMessages(MSG_POLL_OPTIMIZE);
                    flowDialog.setCancelable(true);
                    flowDialog.dismiss();
                }
            });
        }
        // The page stays non-cancelable until the user presses the button, whose handlers restore
        // cancelable before dismissing.
        flowDialog.setCancelable(false);
    }

    @Override
    public View createView(FlowContainerDialog owner) {
        // The owner must be stored before anything else, because every button handler and callback
        // dismisses through it.
        this.flowDialog = owner;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dc_dialog_flow_sdstatus, null);
        bindViews(rootView);
        buildStatusMessages();
        refreshStatus();
        return rootView;
    }

    @Override
    public DialogInterface.OnShowListener getOnShowListener() {
        return showListener;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onDismiss() {

    }

    public SdStatusDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Passed to presenter.onSelectGroup; onStarted means formatting began and its result must be
     * polled.
     */
    public interface FormatCallback {
        void onStarted();

        void onSuccess();

        void onFailed();
    }

    /**
     * Result of one format poll; onPending means the format is still running.
     */
    public interface OptimizeCallback {
        void onPending();

        void onSuccess();

        void onFailed();
    }

    /**
     * Result of one optimize poll; onStatus delivers the card status that ends the chain.
     */
    public interface StatusCallback {
        void onPending();

        void onStatus(SDSTATUS sdstatus);
    }

}
