/*
 * Lets the user request an export of their account data, see whether that export is still being
 * created or has a download URL, copy the URL, and close the account. onCreate wires the views,
 * then refreshData loads the current state. Each server request shows the loading dialog, and its
 * callbacks hide it again. On success the returned AccountDataDownload goes to updateViews, which
 * stores it in the shared field and switches the layout by status. The next refreshData reads that
 * stored record to choose which service to call. Deletion runs only after the user confirms in a
 * dialog.
 */
package com.mibetro.midrive.app.mine.right;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import account.service.AccountDataDownloadService;
import account.service.CloseAccountService;
import account.service.CreateAccountDataDownloadService;
import account.service.RefreshDownloadUrlService;
import callback.ResponseCallback2;

@Route(
        path = "/app_third/user_right",
        group = "app_third",
        extras = 1
)
public class UserRightCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The last record passed to updateViews, which may be null. It stays null until the first
     * response arrives, and refreshData reads it to pick a service.
     */
    private AccountDataDownload accountDataDownload;

    private TextView downloadButton;
    private TextView deleteButton;
    private View currentDataView;
    private TextView dataDetailText;
    private View refreshView;
    private View dataTipView;

    /**
     * Asks the server to create a new data export. The returned record redraws the screen straight
     * away, and an error is shown as a snack with the server message.
     */
    private void requestDownload() {
        showLoadingDialog();
        CreateAccountDataDownloadService downloadService = new CreateAccountDataDownloadService(this, new ResponseCallback2<AccountDataDownload>() {
            @Override
            public void onError(int code, String msg) {
                hideLoadingDialog();
                showSnack(msg);
            }

            @Override
            public void onResponse(AccountDataDownload response) {
                hideLoadingDialog();
                updateViews(response);
            }
        });
        downloadService.requestCreateDataDownload();
    }

    /**
     * Reached only from the confirm button of the delete dialog. On success it hands control to
     * the application's onAppResume instead of updating this screen.
     */
    private void requestDeleteData() {
        showLoadingDialog();
        CloseAccountService closeAccountService = new CloseAccountService(this, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                hideLoadingDialog();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean response) {
                hideLoadingDialog();
                BaseApplication.fromContext(UserRightCenterActivity.this).onAppResume();
            }
        });
        closeAccountService.requestCloseAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_right_center);
        setTitle(R.string.user_right_center);

        initViews();
        // On this first call accountDataDownload is still null, so refreshData always goes through
        // RefreshDownloadUrlService here.
        refreshData();
    }

    private void initViews(){
        downloadButton = (TextView)findViewById(R.id.download);
        deleteButton = (TextView)findViewById(R.id.delete);
        currentDataView = findViewById(R.id.current_data);
        dataDetailText = (TextView)findViewById(R.id.data_detail);
        dataTipView = findViewById(R.id.data_tip);
        refreshView = findViewById(R.id.refresh);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    private void refreshData(){
        showLoadingDialog();
        // Both services below share this callback, so either request ends in updateViews on
        // success.
        ResponseCallback2 callback = new ResponseCallback2<AccountDataDownload>() {
            @Override
            public void onError(int code, String msg) {
                hideLoadingDialog();
                showSnack(msg);
            }

            @Override
            public void onResponse(AccountDataDownload response) {
                hideLoadingDialog();
                updateViews(response);
            }
        };
        // Chooses the service from the previous response. For example, no record, a null status or
        // status 1 (the creating state) uses RefreshDownloadUrlService. A stored status of 2 or 3
        // uses AccountDataDownloadService.
        boolean p = accountDataDownload == null ||
                accountDataDownload.getStatus() == null
                || accountDataDownload.getStatus() == 1;
        showLoadingDialog();
        if(p){
            RefreshDownloadUrlService refreshDownloadUrlService = new RefreshDownloadUrlService(this, callback);
            refreshDownloadUrlService.requestRefreshDownloadUrl();
        }else{
            AccountDataDownloadService accountDataDownloadService = new AccountDataDownloadService(this, callback);
            accountDataDownloadService.requestAccountDataDownload();
        }
    }

    /**
     * Called with null, a null status or status 3, it hides the data section and the refresh link
     * and enables download at wrap-content width. Any other status shows the section, and the
     * button width is then set to 0. Both branches rewrite the layout params, so switching states
     * never keeps the width from an earlier state.
     */
    public void updateViews(AccountDataDownload accountDataDownload){
        this.accountDataDownload = accountDataDownload;
        if(accountDataDownload == null || accountDataDownload.getStatus() == null || accountDataDownload.getStatus().intValue() == 3){
            currentDataView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            ViewGroup.LayoutParams layoutParams = downloadButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            downloadButton.setLayoutParams(layoutParams);
        }else{
            currentDataView.setVisibility(View.VISIBLE);
            // Status 1 centers the creating text, removes the copy-on-long-press and hides the
            // tip. It also disables download, so no second export can be requested until a refresh
            // reports a different status.
            if (accountDataDownload.getStatus().intValue() == 1) {
                dataDetailText.setText(R.string.user_right_center_creating);
                dataDetailText.setGravity(Gravity.CENTER);
                dataDetailText.setOnLongClickListener(null);
                refreshView.setVisibility(View.VISIBLE);
                dataTipView.setVisibility(View.GONE);
                downloadButton.setEnabled(false);
            } else {
                dataDetailText.setGravity(Gravity.CENTER_VERTICAL);
                dataDetailText.setText(accountDataDownload.getDownloadUrl());
                dataDetailText.setOnLongClickListener(copyLongClickListener);
                refreshView.setVisibility(View.VISIBLE);
                dataTipView.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(true);
            }
            ViewGroup.LayoutParams layoutParams = downloadButton.getLayoutParams();
            layoutParams.width = 0;
            downloadButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Download and refresh act at once, while delete
        // first builds a confirmation dialog.
        if(v.getId() == R.id.download){
            requestDownload();
        }else if(v.getId() == R.id.delete){
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setDialogTitle(getString(R.string.user_right_center_del_alert_title));
            messageDialog.setMessage(getString(R.string.user_right_center_del_alert_message), Gravity.START | Gravity.TOP);
            // Only this right button leads to requestDeleteData; the cancel button below is given
            // no listener.
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.delete), R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDeleteData();
                }
            });
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), R.color.black_70, null);
            messageDialog.show();
        }else if(v.getId() == R.id.refresh){
            refreshData();
        }
    }

    /**
     * Copies whatever dataDetailText shows at that moment. It is attached only in the URL branch
     * of updateViews, so the text is the download URL. Returning true consumes the long press.
     */
    View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label",  dataDetailText.getText());
            cm.setPrimaryClip(clipData);
            showSnack(getString(R.string.user_right_center_copied));
            return true;
        }
    };
}
