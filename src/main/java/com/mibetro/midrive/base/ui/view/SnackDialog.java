/*
 * A bottom dialog that shows one text message; setMessageText must be called before initView fills
 * the view.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

/**
 * 自定义盒子 snack 显示
 *
 */
public class SnackDialog extends BaseBottomDialog {

    private String message;

    public SnackDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_snack_layout;
    }

    @Override
    public void initView(Window window) {
        TextView textView = (TextView) window.findViewById(R.id.message);
        textView.setText(message);
        // Touching outside the dialog does not cancel it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessageText(String message){
        this.message = message;
    }
}
