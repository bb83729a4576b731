/*
 * Runs one path sync for an activity or fragment and turns the sync callbacks into spinners,
 * dialogs and toasts. The caller builds a helper, sets the source with one of the two setters,
 * then calls startSync. That sends a local cancel broadcast tagged with the helper's own hash
 * code, so other live helpers stop their task and close their dialogs. It then starts the task
 * with a callback that moves the UI from the host spinner to a preparing dialog, then a progress
 * dialog, and ends in a toast, a retry dialog or a success dialog. Each callback returns early
 * once the host lifecycle is destroyed.
 */
package com.mibetro.dashcam.manager.synchronizedPath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.FileUtil;
import callback.ActionCallback;

public class SyncHelper implements LifecycleObserver {

    private final LocalBroadcastManager broadcastManager;
    private final Lifecycle lifecycle;
    private final Context context;

    /**
     * These run the host's own spinner, so the callbacks work the same for an activity or a
     * fragment host. They run only when showProgress is true.
     */
    private final Runnable showProgressAction;
    private final Runnable hideProgressAction;
    /**
     * Each dialog field holds the last instance created by its show method, so dismissAll can
     * close whatever is still on screen.
     */
    private HorizontalProgressDialog progressDialog;
    private ProgressDialog preparingDialog;
    private MessageDialog noNewDataDialog;
    private MessageDialog failDialog;
    private MessageDialog successDialog;
    private MessageDialog cancelConfirmDialog;

    /**
     * Created on the first startSync and reused by every later start and retry, so setter calls
     * after that do not change the source of the running task.
     */
    private SyncPathManager syncTask;
    /**
     * Stays false until a setter runs. setSource always sets it to true.
     */
    private boolean showProgress;

    private String syncPath;
    private String syncName;
    private long totalSize;
    private static final String CANCEL_ACTION = "com.mibetro.dashcam.manager.synchronizedPath.cancel";

    /**
     * Runs through the observer added in the constructor. This is the only place the receiver is
     * unregistered, so a helper keeps reacting to cancel broadcasts until its host is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (syncTask != null) {
            syncTask.stop();
        }
        broadcastManager.unregisterReceiver(cancelReceiver);
    }

    public SyncHelper(BaseProjectActivity activity) {
        this.context = activity;
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        lifecycle = activity.getLifecycle();
        lifecycle.addObserver(this);
        showProgressAction = () -> activity.showProgressDialog();
        hideProgressAction = () -> activity.hideProgressDialog();
        broadcastManager.registerReceiver(cancelReceiver, new IntentFilter(CANCEL_ACTION));
    }

    public SyncHelper(BaseFragment fragment) {
        // The fragment must be attached here, because getContext supplies the context used for the
        // broadcast manager and for every dialog.
        context = fragment.getContext();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        lifecycle = fragment.getLifecycle();
        lifecycle.addObserver(this);
        showProgressAction = () -> fragment.showCircleProgress();
        hideProgressAction = () -> fragment.hideCircleProgress();
        broadcastManager.registerReceiver(cancelReceiver, new IntentFilter(CANCEL_ACTION));
    }

    public SyncHelper setSource(String sourceFolder, String containerFilePrefix, long totalSize) {
        syncPath = sourceFolder;
        syncName = containerFilePrefix;
        this.totalSize = totalSize;
        showProgress = true;
        return this;
    }

    public SyncHelper setSourceWithProgress(String sourceFolder, String containerFilePrefix, long totalSize, boolean showProgress) {
        syncPath = sourceFolder;
        syncName = containerFilePrefix;
        this.totalSize = totalSize;
        this.showProgress = showProgress;
        return this;
    }

    /**
     * LocalBroadcastManager.sendBroadcast queues delivery on the main thread, so other helpers
     * close their dialogs after this method returns. This helper also receives the broadcast but
     * ignores it because the hash codes match.
     */
    public void startSync() {
        // Other helper instances stop their sync and close their dialogs on this broadcast
        Intent intent = new Intent(CANCEL_ACTION);
        intent.putExtra("hashcode", hashCode());
        broadcastManager.sendBroadcast(intent);
        if (syncTask == null) {
            syncTask = new SyncPathManager(syncPath, syncName, totalSize);
        }
        // Each start passes a new callback, and a retry calls startSync again, which broadcasts
        // again and restarts the same task.
        syncTask.start(new SyncCallback() {
            @Override
            public void onFailure() {
                if (isDestroyed()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (preparingDialog != null) {
                    preparingDialog.dismiss();
                }
                // Both progress dialogs are closed before the fail dialog opens, and Retry goes
                // back through startSync.
                showFailDialog(context, () -> restartSync());
            }

            private void restartSync() throws Exception {
                startSync();
            }

            @Override
            public void onNoNewData() {
                if (isDestroyed()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (preparingDialog != null) {
                    preparingDialog.dismiss();
                }
                // No new data is reported as a toast, not as a dialog.
                if (context != null) {
                    ToastManager.makePlainToast(context, context.getString(R.string.wheel_path_no_new_data)).show();
                }
            }

            @Override
            public void onProgress(int i, long l) {
                if (isDestroyed()) {
                    return;
                }
                // A progress dialog is created on the first progress event, and again whenever the
                // last one is no longer showing. Switching to it closes the preparing dialog.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    if (preparingDialog != null) {
                        preparingDialog.dismiss();
                    }
                    showProgressDialog(context, () -> cancelTask(), () -> pauseTask(), () -> resumeTask());
                }
                if (progressDialog != null) {
                    // l is a speed in bytes per second. For example i=40, l=0 calls
                    // setProgress(40) and keeps the old speed label, while a positive l rewrites
                    // the label as the formatted size plus "/s" along with 40.
                    if (l > 0) {
                        progressDialog.setPercent(FileUtil.formatSizeWithSuffix(l, "B", 1) + "/s", i);
                    } else {
                        progressDialog.setProgress(i);
                    }
                }
            }

            @Override
            public void onConnecting() {
                if (isDestroyed()) {
                    return;
                }
                // Connecting hides the spinner shown in onPrepare and replaces it with the
                // preparing dialog.
                if (showProgress) {
                    hideProgressAction.run();
                }
                showPreparingDialog(context, () -> cancelTask(), () -> pauseTask(), () -> resumeTask());
            }

            // These read syncTask when a button is pressed, not when the dialog is built.
            private void cancelTask() throws Exception {
                syncTask.stop();
            }

            private void pauseTask() throws Exception {
                syncTask.pause();
            }

            private void resumeTask() throws Exception {
                syncTask.resume();
            }

            @Override
            public void onError() {
                if (isDestroyed()) {
                    return;
                }
                // Unlike onFailure, this hides only the host spinner before showing the fail
                // dialog.
                if (showProgress) {
                    hideProgressAction.run();
                }
                showFailDialog(context, () -> restartSyncAfterFail());
            }

            private void restartSyncAfterFail() throws Exception {
                startSync();
            }

            @Override
            public void onPrepare() {
                if (isDestroyed()) {
                    return;
                }
                if (showProgress) {
                    showProgressAction.run();
                }
            }

            @Override
            public void onSuccess() {
                if (isDestroyed()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (preparingDialog != null) {
                    preparingDialog.dismiss();
                }
                showSuccessDialog(context);
            }
        });
    }

    /**
     * True once the host has reached ON_DESTROY. Callbacks that arrive after that touch no UI.
     */
    private boolean isDestroyed() {
        return lifecycle.getCurrentState() == Lifecycle.State.DESTROYED;
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CANCEL_ACTION.equals(intent.getAction())) {
                // A missing extra reads as 0, so such an intent dismisses every helper whose hash
                // code is not 0.
                if (intent.getIntExtra("hashcode", 0) != SyncHelper.this.hashCode()) {
                    dismissAll();
                }
            }
        }
    };

    /**
     * Stops the task first, then closes only the dialogs that are currently showing.
     */
    private void dismissAll() {
        if (syncTask != null) {
            syncTask.stop();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (preparingDialog != null && preparingDialog.isShowing()) {
            preparingDialog.dismiss();
        }
        if (noNewDataDialog != null && noNewDataDialog.isShowing()) {
            noNewDataDialog.dismiss();
        }
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }
    }

    /**
     * cancelDialog is the resume action. Both the left button and cancelling this dialog resume
     * the paused task.
     */
    private void showCancelConfirm(Context context, ActionCallback cancelDialog) {
        cancelConfirmDialog = new MessageDialog(context);
        cancelConfirmDialog.setMessage(context.getString(R.string.wheel_path_sure_cancel_synchronize));
        cancelConfirmDialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), v -> {
            try {
                cancelDialog.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Confirm calls cancel() on the progress dialogs. Dialog.cancel fires their cancel
        // listeners, which stop the task.
        cancelConfirmDialog.setRightButton(context.getString(com.mibetro.midrive.base.R.string.confirm), v -> {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (preparingDialog != null) {
                preparingDialog.cancel();
            }
        });
        cancelConfirmDialog.setOnCancelListener(dialogInterface -> {
            try {
                cancelDialog.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        cancelConfirmDialog.show();
    }

    /**
     * The close button pauses the task before asking for confirmation. The transfer then continues
     * only if the user declines.
     */
    private void showProgressDialog(Context context, ActionCallback cancelTask, ActionCallback pauseTask, ActionCallback resumeTask) {
        progressDialog = new HorizontalProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.wheel_path_synchronizing));
        // Starts from a zero label and zero percent until the first speed update arrives.
        progressDialog.setPercent("0 MB/s", 0);
        progressDialog.setOnCancelListener(dialogInterface -> {
            try {
                cancelTask.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        progressDialog.setCloseListener(() -> {
            try {
                pauseTask.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showCancelConfirm(context, resumeTask);
        });
        progressDialog.show();
    }

    private void showPreparingDialog(Context context, ActionCallback cancelTask, ActionCallback pauseTask, ActionCallback resumeTask) {
        // Closing works as in the progress dialog: pause first, then ask whether to cancel.
        preparingDialog = new ProgressDialog.ProgressBuilder()
                .setIndeterminate(true)
                .setCloseVisible(true)
                .setCloseListener(view -> {
                    try {
                        pauseTask.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showCancelConfirm(context, resumeTask);
                })
                .build(context);
        preparingDialog.setMessage(context.getString(R.string.dc_setting_synchronizing_wheelpath));
        // With back and outside taps unable to cancel it, only the Confirm path's cancel() reaches
        // the listener that stops the task.
        preparingDialog.setCancelable(false);
        preparingDialog.setOnCancelListener(dialogInterface -> {
            try {
                cancelTask.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        preparingDialog.show();
    }

    private void showFailDialog(Context context, ActionCallback callback) {
        failDialog = new MessageDialog(context);
        failDialog.setMessage(context.getString(R.string.wheel_path_synchronize_fail_tips));
        // Cancel has no listener, so it only closes the dialog and leaves the task as it is.
        failDialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        // Retry runs the supplied action. Any exception is printed and not rethrown.
        failDialog.setRightButton(context.getString(com.mibetro.midrive.base.R.string.retry), view -> {
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        failDialog.show();
    }

    private void showNoNewDataDialog(Context context) {
        noNewDataDialog = new MessageDialog(context);
        noNewDataDialog.setMessage(context.getString(R.string.wheel_path_no_new_data));
        noNewDataDialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        noNewDataDialog.show();
    }

    /**
     * The success dialog has a single acknowledge button with no listener.
     */
    private void showSuccessDialog(Context context) {
        successDialog = new MessageDialog(context);
        successDialog.setMessage(context.getString(R.string.wheel_path_synchronize_success_message));
        successDialog.setSingleButton(context.getString(R.string.dc_know), null);
        successDialog.show();
    }
}
