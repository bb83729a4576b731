/*
 * A dialog fragment that shows a fixed guide layout whose know button closes it. The dialog is
 * built as an AlertDialog with its own style, can be closed by a touch outside, and is placed near
 * the top of the screen in onStart. Every dismissal, by the button or by an outside touch, runs
 * the optional callback from setOnDismissCallback.
 */
package com.mibetro.dashcam.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class GuideRebindSensorDialog extends DialogFragment {

    private DisplayMetrics displayMetrics;
    private int screenHeight;
    private View.OnClickListener dismissCallback;

    private void setupKnowButton(View view){
        TextView tvKnow = (TextView) view.findViewById(R.id.tvKnow);
        // The know button only dismisses; the callback runs later through onDismiss.
        tvKnow.setOnClickListener(this::onKnowClicked);
    }

    private void onKnowClicked(View view) {
        dismiss();
    }

    public void setOnDismissCallback(View.OnClickListener callback){
        dismissCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, com.mibetro.midrive.base.R.style.AlertDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), com.mibetro.midrive.base.R.style.AlertDialog);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dc_dialog_guide_rebind_sensor_id, null);
        builder.setView(view);
        setupKnowButton(view);
        Dialog dialog = builder.create();
        // The fragment itself is the dismiss listener, which routes every close to onDismiss
        // below.
        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissCallback != null){
            // The callback is a click listener used as a plain hook, and it always receives a null
            // view.
            dismissCallback.onClick(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;

        Window window = getDialog().getWindow();
        // A transparent background lets the inflated layout draw its own background instead of the
        // default window frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With TOP gravity this offset counts from the top edge: 180dp plus 64dp puts the dialog
        // 244dp down.
        layoutParams.y = (int)(DensityUtils.dpToPx(getResources(), 180) + DensityUtils.dpToPx(getResources(), 64));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(layoutParams);
    }
}
