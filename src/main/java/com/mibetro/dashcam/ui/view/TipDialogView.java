/*
 * Builds one page for FlowContainerDialog from fields filled in by setters. createView stores the
 * dialog, inflates the layout and calls bindViews, which reads those fields once. Setters called
 * after createView therefore do not change the shown view. Every button click goes through
 * onClick, which runs the matching listener and then dismisses the dialog. Dismissal is reported
 * through the optional dismiss listener. An optional tip row can carry a checkbox whose state
 * lives in tipChecked.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.AppLogger;

public class TipDialogView implements FlowContainerDialog.Page, View.OnClickListener {

    private static final String TAG = "TipDialogView";
    private OnTipCheckedListener tipCheckListener;
    private FlowContainerDialog dialog;
    private Context context;
    private String leftText;
    private int leftTextColor;
    private View.OnClickListener leftListener;
    private String rightText;
    private int rightTextColor;
    private View.OnClickListener rightListener;
    private String singleText;
    private int singleTextColor;
    private View.OnClickListener singleListener;
    private String titleText;
    private String messageText;
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;
    private String tipText;
    /**
     * Initial checkbox state. Each tip-row tap toggles it and reports the new value.
     */
    private boolean tipChecked;
    /**
     * Kept as a field so the layout listener can read its line count after layout.
     */
    private TextView messageView;

    public TipDialogView(Context context) {
        this.context = context;
    }

    private void bindViews(View view) {

        if (!TextUtils.isEmpty(titleText)) {
            ((TextView) view.findViewById(R.id.title)).setText(titleText);
        } else {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }

        messageView = (TextView) view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        } else {
            messageView.setVisibility(View.GONE);
        }

        TextView singleBtn = (TextView) view.findViewById(R.id.btn_single);
        TextView leftBtn = (TextView) view.findViewById(R.id.btn_left);
        TextView rightBtn = (TextView) view.findViewById(R.id.btn_right);
        if (!TextUtils.isEmpty(singleText)) {
            singleBtn.setText(singleText);
            // A color of 0, the value when only a plain setter was used, keeps the layout's text
            // color. Otherwise the id is resolved as a color resource.
            if (singleTextColor > 0) {
                singleBtn.setTextColor(context.getResources().getColor(singleTextColor));
            }
            singleBtn.setOnClickListener(this);
            // Any non-empty single text takes precedence: the left/right container is hidden and
            // their texts are ignored.
            view.findViewById(R.id.btn_container).setVisibility(View.GONE);
        } else {
            singleBtn.setVisibility(View.GONE);
            // Left and right are shown independently; each is hidden when its text is empty.
            if (!TextUtils.isEmpty(leftText)) {
                leftBtn.setText(leftText);
                if (leftTextColor > 0) {
                    leftBtn.setTextColor(context.getResources().getColor(leftTextColor));
                }
                leftBtn.setOnClickListener(this);
            } else {
                leftBtn.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rightText)) {
                rightBtn.setText(rightText);
                if (rightTextColor > 0) {
                    rightBtn.setTextColor(context.getResources().getColor(rightTextColor));
                }
                rightBtn.setOnClickListener(this);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        }

        View tipContainer = view.findViewById(R.id.tip_container);
        // An empty tip hides the whole row, checkbox included.
        if (TextUtils.isEmpty(tipText)) {
            tipContainer.setVisibility(View.GONE);
        } else {
            TextView tipTv = (TextView) view.findViewById(R.id.tip);
            final ImageView checkbox = view.findViewById(R.id.checkbox);
            tipTv.setText(tipText);
            // Without a listener, the tip text shows but the checkbox is hidden and the row is not
            // clickable.
            if (tipCheckListener == null) {
                checkbox.setVisibility(View.GONE);
            } else {
                checkbox.setImageResource(tipChecked ? com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked : com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
                tipContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipChecked = !tipChecked;
                        checkbox.setImageResource(tipChecked ? com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked : com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
                        if (tipCheckListener != null) {
                            tipCheckListener.onCheckedChanged(tipChecked);
                        }
                    }
                });
            }
        }
        // Line count is 0 until the message is laid out, so the listener waits for a positive
        // count. It then sets gravity: start-aligned for two or more lines, centred for one.
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = messageView.getLineCount();
                AppLogger.debugTag(TAG, "行数" + lineCount);
                if (lineCount > 0) {
                    // 防止重复布局
                    messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    messageView.setGravity(lineCount > 1 ? Gravity.START : Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    @Override
    public View createView(FlowContainerDialog dialog) {
        // dialog stays null until this runs, and onClick and onDismiss both use it.
        this.dialog = dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dc_dialog_flow_tip, null);
        bindViews(view);
        return view;
    }

    @Override
    public DialogInterface.OnShowListener getOnShowListener() {
        return showListener;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * textColor is a color resource id, resolved only when the views are bound.
     */
    public void setLeftButtonColored(String text, @ColorRes int textColor, View.OnClickListener listener) {
        leftText = text;
        leftTextColor = textColor;
        leftListener = listener;
    }

    /**
     * Leaves any color set earlier unchanged; the same holds for setRightButton and
     * setSingleButtonText.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setRightButtonColored(String text, @ColorRes int textColor, View.OnClickListener listener) {
        rightText = text;
        rightTextColor = textColor;
        rightListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
    }

    public void setSingleButtonColored(String text, @ColorRes int textColor,View.OnClickListener listener) {
        singleText = text;
        singleTextColor = textColor;
        singleListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. A button without a listener still closes the dialog.
        if (v.getId() == R.id.btn_left && leftListener != null) {
            leftListener.onClick(v);
        } else if (v.getId() == R.id.btn_right && rightListener != null) {
            rightListener.onClick(v);
        } else if (v.getId() == R.id.btn_single && singleListener != null) {
            singleListener.onClick(v);
        }
        // Runs after every click on any of the three buttons, after the listener has been called.
        dialog.dismiss();
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            // Passes the stored dialog as the DialogInterface argument.
            dismissListener.onDismiss(dialog);
        }
    }

    public void setSingleButtonText(String text, View.OnClickListener listener) {
        singleText = text;
        singleListener = listener;
    }

    public void setTipCheckbox(boolean checked, String text, OnTipCheckedListener listener) {
        // A null listener hides the checkbox when the views are bound.
        tipCheckListener = listener;
        this.tipChecked = checked;
        this.tipText = text;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    public interface OnTipCheckedListener {
        void onCheckedChanged(boolean checked);
    }
}
