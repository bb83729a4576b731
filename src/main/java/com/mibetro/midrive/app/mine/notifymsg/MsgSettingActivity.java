/*
 * Lets a logged-in user see and change two push switches, and shows whether system notifications
 * are on for the app. onCreate binds the views, then loads the switch state from the server and
 * reveals the switch group once it arrives. Touches never toggle a switch locally. Each
 * ACTION_DOWN sends an update request, and the switch flips only when the server answers with
 * success and a true body. Every request is registered through addDisposable, and onStart
 * refreshes the notification status text each time the screen becomes visible.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.view.SwitchButton;

@Route(group = "app_third", path = "/app_third/msg_setting", extras = 1)
public class MsgSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView statusText;
    private RelativeLayout notificationRow;
    private SwitchButton likeSwitch;
    private SwitchButton messageSwitch;
    private Group switchGroup;

    /**
     * Called only after a successful load. The message switch shows the server's do-not-disturb
     * flag.
     */
    private void applySwitchState(AccountUserPushSwitch pushSwitch) {
        switchGroup.setVisibility(View.VISIBLE);
        likeSwitch.setChecked(pushSwitch.isLikeSwitch());
        messageSwitch.setChecked(pushSwitch.isDontDisturbedSwitch());
    }

    private void loadPushSwitch() {
        // Logged-out users send no request, so the switches keep whatever state the layout gave
        // them.
        if (!LoginManager2.getInstance().isLoggedIn()) {
            return;
        }
        // Both the result handler and the error handler call hideLoading first, so the indicator
        // is cleared on either outcome.
        showLoading();
        addDisposable(MiDriveApi.getPushSwitch()
                .subscribe(result -> handleLoadResult(result),
                        e -> handleLoadError(e)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_msg_setting);
        setTitle(getString(R.string.notify_setting));

        initViews();
        loadPushSwitch();
    }

    private void initViews() {
        notificationRow = findViewById(R.id.rlMsgNotification);
        notificationRow.setOnClickListener(this);
        statusText = findViewById(R.id.tvStatus);
        switchGroup = findViewById(R.id.groupSwitch);
        likeSwitch = findViewById(R.id.sb_LikeSwitch);
        messageSwitch = findViewById(R.id.sb_MessageSwitch);
        // Touch listeners are used instead of change listeners so that the switch state is driven
        // only by server replies.
        likeSwitch.setOnTouchListener((v, event) -> onLikeSwitchTouch(v, event));
        messageSwitch.setOnTouchListener((v, event) -> onMessageSwitchTouch(v, event));
    }

    private void handleLoadResult(MaiCommonResult result) throws Exception {
        hideLoading();
        if (!result.isSuccess()) {
            return;
        }

        // An unsuccessful result returns before this line, leaving the switch group in its layout
        // state. A successful body is cast to AccountUserPushSwitch.
        AccountUserPushSwitch pushSwitch = (AccountUserPushSwitch) result.resultBodyObject;
        applySwitchState(pushSwitch);
    }

    private void handleLoadError(Throwable throwable) throws Exception {
        hideLoading();
        showToast(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
    }

    /**
     * Returning true consumes every touch event, so the SwitchButton never flips itself. Only
     * ACTION_DOWN sends a request, which means one tap sends one update.
     */
    private boolean onLikeSwitchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateLikeSwitch();
        }
        return true;
    }

    /**
     * This follows the same rule as the like switch: every event is consumed and one request is
     * sent per ACTION_DOWN.
     */
    private boolean onMessageSwitchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateMessageSwitch();
        }
        return true;
    }

    /**
     * The switch flips only on success with a Boolean true body. For example: the switch is
     * unchecked, true is sent, the server returns true, and the switch becomes checked. A false
     * body leaves it unchanged.
     */
    private void handleLikeUpdateResult(MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        if ((Boolean) result.resultBodyObject) {
            likeSwitch.setChecked(!likeSwitch.isChecked());
        }
    }

    /**
     * Update failures only show the network hint and leave the switch as it was. No loading
     * indicator is involved here.
     */
    private void handleLikeUpdateError(Throwable throwable) throws Exception {
        showToast(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
    }

    private void handleMessageUpdateResult(MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        if ((Boolean) result.resultBodyObject) {
            messageSwitch.setChecked(!messageSwitch.isChecked());
        }
    }

    private void handleMessageUpdateError(Throwable throwable) throws Exception {
        showToast(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
    }

    private void updateLikeSwitch() {
        // Sends only the like value, inverted from the shown state, in the first position; the
        // other two positions are null.
        addDisposable(MiDriveApi.updateNotifySwitches(!likeSwitch.isChecked(), null, null)
                .subscribe(result -> handleLikeUpdateResult(result),
                        e -> handleLikeUpdateError(e)));
    }

    private void updateMessageSwitch() {
        // Sends the inverted message state in the third position, with the first two null.
        addDisposable(MiDriveApi.updateNotifySwitches(null, null, !messageSwitch.isChecked())
                .subscribe(result -> handleMessageUpdateResult(result),
                        e -> handleMessageUpdateError(e)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlMsgNotification) {
            // Opens this app's system details page, where notification permission can be changed.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This check lives in onStart rather than onCreate, so the text updates when the user
        // comes back from the settings page opened in onClick.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()){
            statusText.setText(R.string.already_open);
        } else {
            statusText.setText("");
        }
    }
}
