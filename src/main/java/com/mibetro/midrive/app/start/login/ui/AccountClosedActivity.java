/*
 * Shows the screen for an account scheduled for deletion, with the deletion date in both the title
 * and the message, and offers two actions. Cancel calls CloseAccountCancelService. On success it
 * clears the removed flag in LoginManager2, logs out and finishes; a 5003001 error opens a
 * blocking alert instead of a snackbar. Quit calls LogOutRequest and logs out locally on success.
 * deleteTime comes from the launching intent or from saved state, and onSaveInstanceState writes
 * it back under the same key. The back handler does nothing, so the user leaves through these
 * actions or the alert's button.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.LoginManager2;

import app.account.request.LogOutRequest;
import account.service.CloseAccountCancelService;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AccountClosedActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_DELETE_TIME = "delete_time";
    /**
     * Epoch milliseconds of the scheduled deletion, formatted by dateFormat for display.
     */
    private long deleteTime;
    private SimpleDateFormat dateFormat;

    /**
     * Shows loading, then sends the cancel request; each callback path dismisses the loading
     * before acting.
     */
    private void cancelAccountClosure() {
        showDefaultLoading();
        new CloseAccountCancelService(this,
                new callback.ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        // 5003001: the account closure is already being processed
                        if (code == 5003001) {
                            // The dialog's only button logs out, so this code ends the session
                            // rather than leaving the user on this screen.
                            showDoingAlert();
                            return;
                        }
                        showSnack(msg);
                    }

                    @Override
                    public void onResponse(Boolean data) {
                        dismissLoading();
                        // The removed flag is reset before logout so the stored account state no
                        // longer marks the account as removed.
                        LoginManager2.getInstance().setAccountRemoved(false);
                        LoginManager2.getInstance().logout();
                        finish();
                    }
                }).requestCloseAccountCancel();
    }

    private void initViews() {
        TextView title = findViewById(R.id.title);
        TextView msg = findViewById(R.id.message);
        // Both strings take the same formatted date as their argument; dateFormat and deleteTime
        // must be set first, which onCreate does before calling initViews.
        title.setText(getString(R.string.account_closed_title, dateFormat.format(deleteTime)));
        msg.setText(getString(R.string.account_closed_message, dateFormat.format(deleteTime)));
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    private void quitAccountClosure() {
        showDefaultLoading();
        new LogOutRequest(this, new callback.ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean data) {
                dismissLoading();
                // Unlike the cancel path, this does not call finish.
                LoginManager2.getInstance().logout();
            }
        }).logOut();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_closed);
        setTitle(R.string.account_closed);
        hideReturnButton();
        // The pattern comes from a resource; Locale.ENGLISH fixes the formatting locale regardless
        // of device settings.
        dateFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.ENGLISH);
        // Saved state takes priority so a recreated activity keeps its value; a missing extra
        // falls back to the current time, so the screen then shows today's date.
        if (savedInstanceState != null) {
            deleteTime = savedInstanceState.getLong(KEY_DELETE_TIME);
        } else {
            deleteTime = getIntent().getLongExtra(KEY_DELETE_TIME, System.currentTimeMillis());
        }
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored time, which the next onSaveInstanceState persists.
        deleteTime = intent.getLongExtra(KEY_DELETE_TIME, System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any other view is ignored.
        if (v.getId() == R.id.cancel) {
            cancelAccountClosure();
        } else if (v.getId() == R.id.quit) {
            quitAccountClosure();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_DELETE_TIME, deleteTime);
    }

    @Override
    public void onBackPressedSupport() {
        // back navigation is blocked on this screen
    }

    /**
     * Kept so repeated errors reuse the check below instead of stacking dialogs.
     */
    private MessageDialog doingAlertDialog;

    private void showDoingAlert() {
        // If the alert is already visible, a second 5003001 error shows nothing new.
        if (doingAlertDialog != null && doingAlertDialog.isShowing()) {
            return;
        }
        doingAlertDialog = new MessageDialog(this);
        doingAlertDialog.setDialogTitle(getString(R.string.account_closed_doing_alert_title));
        doingAlertDialog.setMessage(getString(R.string.account_closed_doing_alert_message), Gravity.TOP | Gravity.START);
        doingAlertDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager2.getInstance().logout();
            }
        });
        // Not cancelable, so the only way out of the alert is its button, which logs out.
        doingAlertDialog.setCancelable(false);
        doingAlertDialog.show();
    }
}
