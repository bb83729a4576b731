package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

/**
 * Centred in-app notice for a push message: title, text, one action button and a close icon. The
 * action runs its listener and then closes the dialog; the close icon only closes it.
 */
public class NotificationDialog extends BaseBottomDialog implements View.OnClickListener {

    private CharSequence titleText;
    private CharSequence contentText;
    private CharSequence actionText;
    private View.OnClickListener positiveListener;

    public NotificationDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notification_layout;
    }

    @Override
    public void initView(Window window) {
        window.setGravity(Gravity.CENTER);
        ((TextView) window.findViewById(R.id.notify_title)).setText(titleText);
        ((TextView) window.findViewById(R.id.notify_content)).setText(contentText);
        TextView action = window.findViewById(R.id.action);
        // Without an action text the button keeps the text of the layout.
        if (!TextUtils.isEmpty(actionText)) {
            action.setText(actionText);
        }
        action.setOnClickListener(this);
        window.findViewById(R.id.close).setOnClickListener(this);
    }

    public void setTitleText(CharSequence title) {
        titleText = title;
    }

    public void setContentText(CharSequence content) {
        contentText = content;
    }

    public void setPositiveAction(View.OnClickListener listener, CharSequence text) {
        positiveListener = listener;
        actionText = text;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action && positiveListener != null) {
            positiveListener.onClick(v);
        }
        dismiss();
    }
}
