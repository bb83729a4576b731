/*
 * Hosts the message screen. ARouter first fills the mode and count fields from the launch intent,
 * and onCreate then places either the message list fragment or the message center fragment into
 * the container. Only the center fragment receives the count. onClick either hides the permission
 * tip layout or opens this app's system details page, depending on the clicked view's id.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.center.MessageCenterFragment;
import com.mibetro.midrive.app.mine.notifymsg.list.MessageListFragment;
import com.mibetro.midrive.base.utils.RouterUtils;

/**
 * msg_mode 为1时显示消息列表，否则显示消息中心
 */
@Route(group = "app_second", path = "/app_second/message", extras = 1)
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys must match the names the generated injector reads from the intent.
     */
    public static final String EXTRA_MSG_MODE = "msg_mode";
    public static final String EXTRA_MSG_COUNT = "msg_count";
    @Autowired(name = EXTRA_MSG_MODE)
    public int messageMode;

    @Autowired(name = EXTRA_MSG_COUNT)
    public int messageCount = 0;

    private ConstraintLayout permissionTipLayout;
    private ImageView closeIcon;
    private TextView tipText;

    private void initView() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_permission_root) {
            permissionTipLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tvOpen) {
            Intent intent = new Intent();
            // The new-task flag together with the package URI below opens the settings page for
            // this app's own package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // This must run before the mode check. Without it, messageMode would still be 0 and the
        // center would be chosen even when the intent asked for mode 1.
        RouterUtils.inject(this);

        if (messageMode == 1) {
            showFragment(R.id.container, MessageListFragment.newInstance());
        } else {
            showFragment(R.id.container, MessageCenterFragment.newInstance(messageCount));
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
