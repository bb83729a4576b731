/*
 * Shows a centered dialog with deny and agree buttons, each of which forwards its click to a
 * listener given by the caller. The caller sets both listeners before the dialog can be tapped,
 * since onClick invokes them directly.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.AppLogger;

public class MailMarketingDialog extends BaseBottomDialog implements View.OnClickListener {

    private View.OnClickListener agreeListener;
    private View.OnClickListener denyListener;


    public MailMarketingDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_mail_marketing;
    }

    @Override
    public void initView(Window window) {
        window.setGravity(Gravity.CENTER);
        window.findViewById(R.id.tvDeny).setOnClickListener(this);
        window.findViewById(R.id.tvAgree).setOnClickListener(this);
    }

    public void setAgreeListener(View.OnClickListener listener) {
        agreeListener = listener;
    }

    public void setDenyListener(View.OnClickListener listener) {
        denyListener = listener;
    }

    /**
     * A deny or agree tap calls its listener first and then logs the choice; a tap on either
     * button, or any other view routed here, ends by dismissing the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvDeny) {
            denyListener.onClick(v);
            AppLogger.errorTag("888", "onClick: tvDeny");
        } else if (v.getId() == R.id.tvAgree) {
            agreeListener.onClick(v);
            AppLogger.errorTag("888", "onClick: tvAgree");

        }
        dismiss();
    }
}
