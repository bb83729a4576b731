/*
 * A centered bottom-style dialog with a round progress bar and a message line. initView binds both
 * views from the window, so setMessage and setProgress do nothing until it has run. setProgress
 * moves the bar and rewrites the message as a formatted progress string.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class DownloadProgressDialog extends BaseBottomDialog {
    private TextView messageView;
    private RoundProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_progress_dialog;
    }

    @Override
    public void initView(Window window) {
        progressBar = window.findViewById(R.id.progress_bar);
        messageView = window.findViewById(R.id.tv_message);
        // The dialog cannot be dismissed by tapping outside it, so it stays up until code closes
        // it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        if(null != messageView)
            messageView.setText(message);
    }

    public void setProgress(int value) {
        if(null != messageView && null != progressBar) {
            progressBar.setProgress(value);
            // The value is passed as text into the file_download_progress format string, so 40 is
            // inserted as "40".
            messageView.setText(getContext().getString(com.mibetro.midrive.base.R.string.file_download_progress, String.valueOf(value)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), when the window's decor view exists; clearing its background
        // leaves only the layout's own drawing visible.
        getWindow().getDecorView().setBackground(null);
    }
}
