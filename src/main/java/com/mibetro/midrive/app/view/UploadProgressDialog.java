/*
 * Shows upload progress as a round progress bar with a message, in a dialog the back key cannot
 * close. onCreate installs the layout, centres the window and binds both views, so updateProgress
 * works only once the dialog has been created.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class UploadProgressDialog extends Dialog {
    private RoundProgressBar progressBar;
    private TextView messageView;

    public UploadProgressDialog(Context context) {
        this(context, R.style.FeedDownloadProgress);
    }

    public UploadProgressDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    public UploadProgressDialog(Context context, int theme, int gravity, int animId) {
        super(context, theme);
    }

    private int getLayoutRes() {
        return R.layout.dialog_path_uploading;
    }

    private void bindViews(Window window) {
        progressBar = window.findViewById(R.id.progress);
        messageView = window.findViewById(R.id.text);
    }

    /**
     * Both views stay null until onCreate has run bindViews, so this needs the dialog to be
     * created first.
     */
    public void updateProgress(int progress, String text) {
        progressBar.setProgress(progress);
        messageView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(getLayoutRes());
        bindViews(getWindow());
        // swallow the back key so the dialog cannot be cancelled
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
                // Returning true consumes the key, while any other key returns false and keeps its
                // default handling.
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }
}
