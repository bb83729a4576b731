/*
 * Shows a bottom sheet of three share targets and a cancel button. A tap on a target icon reports
 * one of the TARGET constants to the ShareListener and dismisses, so setListener has to be called
 * before the icons are tapped. Cancel only dismisses.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

public class ShareDialog extends BaseBottomDialog {


    /**
     * Values passed to onTargetSelected, one for each icon.
     */
    public static final int TARGET_WECHAT_TIMELINE = 0;
    public static final int TARGET_WECHAT = 1;
    public static final int TARGET_WEIBO = 2;

    private ShareListener listener;

    private ImageView wechatTimelineIcon;
    private ImageView wechatIcon;
    private ImageView weiboIcon;

    public ShareDialog(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_share;
    }
    @Override
    public void initView(Window window) {
        // The icons are looked up through the dialog's findViewById, while the cancel button below
        // goes through the window; both search the same inflated layout.
        wechatTimelineIcon = findViewById(R.id.wx_timeline_icon);
        wechatIcon = findViewById(R.id.wx_icon);
        weiboIcon = findViewById(R.id.wb_icon);

        wechatTimelineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTargetSelected(TARGET_WECHAT_TIMELINE);
                dismiss();
            }
        });

        wechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTargetSelected(TARGET_WECHAT);
                dismiss();
            }
        });

        weiboIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTargetSelected(TARGET_WEIBO);
                dismiss();
            }
        });

        // The cancel label is set in code from the base module's string resources, not taken from
        // this layout.
        Button cancelButton = window.findViewById(R.id.btn_single);
        cancelButton.setText(com.mibetro.midrive.base.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {

        void onTargetSelected(int target);

    }
}
