/*
 * Displays a centred, title-less dialog with a round progress bar, a message line and a status
 * icon for a download. Callers update it with showProgress while the download runs and finish with
 * showResult, which fills the bar and shows a success or failure icon. Both update methods use
 * views looked up in onCreate, so they depend on the dialog having been shown first.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class DownloadProgressDialog extends Dialog {

    private Context context;
    private RoundProgressBar progressBar;
    private TextView messageView;
    private ImageView statusIcon;

    public DownloadProgressDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    private int getLayoutId() {
        return com.mibetro.midrive.app.R.layout.feed_dialog_download;
    }

    private void bindViews(Window window) {
        progressBar = window.findViewById(com.mibetro.midrive.app.R.id.progress);
        messageView = window.findViewById(com.mibetro.midrive.app.R.id.text);
        statusIcon = window.findViewById(com.mibetro.midrive.app.R.id.status);
    }

    /**
     * Sets the bar to 100 whatever the last progress was, so a failure also shows a full bar next
     * to the failure icon.
     */
    public void showResult(boolean success, String result) {
        progressBar.setProgress(100);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(success ? com.mibetro.midrive.app.R.mipmap.ic_dailog_download_success : com.mibetro.midrive.app.R.mipmap.ic_dialog_download_fail);
        messageView.setText(result);
    }

    public void showProgress(int progress, String msg) {
        // Hides the status icon so an icon from an earlier showResult does not stay visible once
        // progress resumes.
        statusIcon.setVisibility(View.GONE);
        progressBar.setProgress(progress);
        messageView.setText(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView on a window, and the calls here keep
        // that order.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(getLayoutId());
        bindViews(getWindow());
    }

    public DownloadProgressDialog(Context context, int dialogId) {
        // Passes the fixed values 80 and 0 to the four-argument constructor, which hands only the
        // context and theme to Dialog.
        this(context, dialogId, 80, 0);
    }

    public DownloadProgressDialog(Context $context, int themeResId, int message, int title) {
        super($context, themeResId);
    }

    public DownloadProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Uses the ProgressDialog style, the same one the one-argument constructor uses.
        super(context, R.style.ProgressDialog);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
        this.context = context;
    }
}
