/*
 * Static builders for the dialogs around a track sync: a progress dialog, a cancel confirmation,
 * and failure, no-new-data and success notices. The progress dialog's close button runs
 * cancelCallback and then opens the confirmation, whose choices either run closeAction or cancel
 * the progress dialog. Every caller-supplied ActionCallback is invoked through a small wrapper
 * that prints and swallows exceptions, so a failing callback does not stop the dialog flow.
 */
package com.mibetro.dashcam.manager.synchronizedPath.deprecated;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ActionCallback;

/**
 * 轨迹同步提示工具类
 */
@Deprecated
public class SyncDialogs {

    /**
     * Returns the dialog without showing it, starting with speed text "0 MB/s" and value 0.
     * cancelAction runs when the dialog is cancelled, while the close button goes through
     * onSyncCancelRequested.
     */
    public static HorizontalProgressDialog createSyncProgressDialog(Context context,
            ActionCallback cancelAction,
            ActionCallback cancelCallback,
            ActionCallback closeAction) {
        HorizontalProgressDialog mSyncPathDialog=new HorizontalProgressDialog(context);
        mSyncPathDialog.setMessage(context.getString(R.string.wheel_path_synchronizing));
        mSyncPathDialog.setPercent("0 MB/s" , 0);
        mSyncPathDialog.setOnCancelListener(dialog -> runCancelAction(cancelAction, dialog));
        mSyncPathDialog.setCloseListener(
                () -> onSyncCancelRequested(cancelCallback,mSyncPathDialog, context, closeAction));
        return mSyncPathDialog;
    }

    private static void runCancelAction(ActionCallback cancelAction, DialogInterface dialog) {
        try {
            cancelAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelCallback runs first, and the confirmation is shown even if it throws, so a close press
     * is always followed by the confirm dialog.
     */
    private static void onSyncCancelRequested(
            ActionCallback cancelCallback, HorizontalProgressDialog mSyncPathDialog,
            Context context, ActionCallback closeAction) {
        try {
            cancelCallback.run();
        } catch (Exception e) {
            e.printStackTrace();
        }

        showCancelConfirmDialog(mSyncPathDialog,context,  closeAction);
    }


    private static void onCancelChosen(ActionCallback closeAction, View v) {
        try {
            closeAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming closes the progress dialog with cancel(); closeAction is not run on this path.
     */
    private static void dismissSyncDialog(HorizontalProgressDialog mSyncPathDialog, View v) {
        mSyncPathDialog.cancel();
    }

    private static void runDismissAction(ActionCallback closeAction, DialogInterface dialog) {
        try {
            closeAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onRetryClicked(ActionCallback retryAction, View v) {
        try {
            retryAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The confirmation opens on top of the progress dialog without closing it. The left button and
     * backing out both run closeAction and do not touch the progress dialog, while the right
     * button cancels it.
     */
    private static void showCancelConfirmDialog(HorizontalProgressDialog mSyncPathDialog, Context context,
            ActionCallback closeAction) {
        MessageDialog mCancelSyncConfirmDialog = new MessageDialog(context);
        mCancelSyncConfirmDialog.setMessage(context.getString(R.string.wheel_path_sure_cancel_synchronize));
        mCancelSyncConfirmDialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), (View v) ->
                onCancelChosen(closeAction, v));
        mCancelSyncConfirmDialog.setRightButton(context.getString(com.mibetro.midrive.base.R.string.confirm), (View v) ->
                dismissSyncDialog(mSyncPathDialog, v));
        mCancelSyncConfirmDialog.setOnCancelListener(dialog -> runDismissAction(closeAction, dialog));
        mCancelSyncConfirmDialog.show();
    }

    /**
     * Retry only runs retryAction; the left button has no listener of its own.
     */
    public static void showSyncFailDialog(Context context,ActionCallback retryAction) {
        MessageDialog mSyncFailDialog = new MessageDialog(context);
        mSyncFailDialog.setMessage(context.getString(R.string.wheel_path_synchronize_fail_tips));
        mSyncFailDialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        mSyncFailDialog.setRightButton(context.getString(com.mibetro.midrive.base.R.string.retry), (View v) ->
                onRetryClicked(retryAction, v));
        mSyncFailDialog.show();


    }

    /**
     * Informational only: one button, no callback.
     */
    public static void showNoNewDataDialog(Context context) {
        MessageDialog mNoNewDataDialog = new MessageDialog(context);
        mNoNewDataDialog.setMessage(context.getString(R.string.wheel_path_no_new_data));
        mNoNewDataDialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        mNoNewDataDialog.show();
    }

    /**
     * Same shape as the no-new-data notice, with a success message and the dc_i_know label.
     */
    public static void showSyncSuccessDialog(Context context) {
        MessageDialog mSyncSuccessDialog = new MessageDialog(context);
        mSyncSuccessDialog.setMessage(context.getString(R.string.wheel_path_synchronize_success_message));
        mSyncSuccessDialog.setSingleButton(context.getString(R.string.dc_i_know), null);
        mSyncSuccessDialog.show();
    }
}
