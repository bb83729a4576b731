/*
 * Shows a medal-award popup as a DialogFragment. The caller sets the bitmap, texts, listeners and
 * dismiss flags and then calls showIn, and onCreateDialog reads those fields to build an
 * AlertDialog from the dialog_get_medal layout. bindViews fills the views and, when a bitmap is
 * present, spins the light-ray image without end, while startEntryAnimation grows the whole layout
 * from 60% to full size. onStart then pins the window near the top of the screen, and
 * onDestroyView cancels any animators still running. The texts, bitmap and dismiss flags are read
 * only while the dialog is built, so setting them after that does not change the dialog on screen.
 */
package com.mibetro.midrive.app.mine.medal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class MedalGetDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private DisplayMetrics displayMetrics;
    private ImageView closeView;
    private TextView descView;
    private TextView dateView;
    private ImageView lightRayView;
    private ImageView medalView;
    private ImageView starView;
    private TextView checkView;
    /**
     * Optional callback that onDismiss forwards to; when it is null, nothing is notified.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private Bitmap medalBitmap;
    private String description;
    private String date;
    /**
     * Read once in onCreateDialog; when true, a touch outside the dialog cancels it.
     */
    private boolean cancelOnOutsideTouch = true;
    /**
     * When false, onCreateDialog installs a key listener that swallows the back key; like the flag
     * above, it is read only when the dialog is created.
     */
    private boolean backKeyDismiss = true;
    /**
     * Called when the check view is tapped, just before dismiss; if it is null, tapping check
     * neither calls anything nor dismisses.
     */
    private View.OnClickListener confirmListener;
    private int screenHeight;

    /**
     * Built lazily in bindViews and reused on later builds; cancelAnimations clears the reference
     * only if the animator was still running.
     */
    private ObjectAnimator rotateAnimator;
    private Animator scaleXAnimator, scaleYAnimator;
    private AnimatorSet scaleAnimatorSet;

    /**
     * Looks up the layout's views and wires both clickable ones to onClick. Texts are set only
     * when non-empty, so otherwise the layout's own text stays. The rotation starts only when a
     * medal bitmap was set: one full 0–360° turn every 10,000 ms at constant speed, restarting
     * forever.
     */
    private void bindViews(View view) {
        closeView = view.findViewById(R.id.ivClose);
        lightRayView = view.findViewById(R.id.ivLightRay);
        starView = view.findViewById(R.id.ivStar);
        medalView = view.findViewById(R.id.ivMedal);
        descView = view.findViewById(R.id.tvDesc);
        dateView = view.findViewById(R.id.tvDate);
        checkView = view.findViewById(R.id.tvCheck);
        closeView.setOnClickListener(this);
        checkView.setOnClickListener(this);
        if (!TextUtils.isEmpty(date)) {
            dateView.setText(date);
        }
        if (!TextUtils.isEmpty(description)) {
            descView.setText(description);
        }
        if (null != medalBitmap) {
            medalView.setImageBitmap(medalBitmap);
            lightRayView.clearAnimation();
            if (null == rotateAnimator) {
                rotateAnimator = ObjectAnimator.ofFloat(lightRayView, "rotation", 0f, 360f);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setDuration(10000);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            }
            rotateAnimator.start();
        }
    }

    public boolean isCancelOnOutsideTouch() {
        return cancelOnOutsideTouch;
    }

    public boolean isBackKeyDismiss() {
        return backKeyDismiss;
    }

    public void setMedalBitmap(Bitmap medalBitmap) {
        this.medalBitmap = medalBitmap;
    }

    public void setOutsideCancelable(boolean cancelable) {
        this.cancelOnOutsideTouch = cancelable;
    }

    public void setBackKeyDismissible(boolean dismissible) {
        this.backKeyDismiss = dismissible;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDismissListener(@Nullable DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Shows with a null tag; texts, bitmap and flags must be set before this for them to take
     * effect.
     */
    public void showIn(FragmentManager manager) {
        show(manager, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for onCreateDialog, which runs after onAttach and uses this context for the builder
        // and the inflater.
        this.context = context;
    }

    /**
     * Close always dismisses. Check forwards the click to confirmListener first and only then
     * dismisses, so the listener runs while the dialog is still showing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            dismiss();
        } else if (v.getId() == R.id.tvCheck) {
            if (null != confirmListener) {
                confirmListener.onClick(v);
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, com.mibetro.midrive.base.R.style.AlertDialog);
        displayMetrics = new DisplayMetrics();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the same style that onCreate set. Views are bound and the entry animation is
        // started before create, so both are in place when the dialog first appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.mibetro.midrive.base.R.style.AlertDialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_medal, null);
        builder.setView(view);
        bindViews(view);
        startEntryAnimation(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnOutsideTouch);
        if (!backKeyDismiss) {
            // 拦截返回键事件
            dialog.setOnKeyListener((d, keyCode, e) -> isBackKey(dialog, d, keyCode, e));
        }
        return dialog;
    }

    /**
     * Returns true, which consumes the event, only for the back key while the dialog is showing;
     * every other key passes through unhandled.
     */
    private static boolean isBackKey(AlertDialog dialog, DialogInterface d, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Scales the whole inflated layout from 0.6 to 1 on both axes together over 1000 ms at
     * constant speed; the animators are built once and restarted on later calls.
     */
    private void startEntryAnimation(View view) {
        if (null == scaleXAnimator) {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1);
        }

        if (null == scaleYAnimator){
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1);
        }

        if (null == scaleAnimatorSet) {
            scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            scaleAnimatorSet.setDuration(1000);
            scaleAnimatorSet.setInterpolator(new LinearInterpolator());
        }
        scaleAnimatorSet.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAnimations();
    }

    /**
     * Cancels and drops each animator only if it is running; one that has already ended keeps its
     * reference, and the lazy checks reuse it.
     */
    private void cancelAnimations() {
        if (null != rotateAnimator && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        if (null != scaleAnimatorSet && scaleAnimatorSet.isRunning()) {
            scaleAnimatorSet.cancel();
            scaleAnimatorSet = null;
        }
    }

    /**
     * Runs the base dismiss handling first, then notifies the optional listener with the same
     * dialog.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != this.dismissListener) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // 上端空 1/3
        wlp.y = (int) ((screenHeight - DensityUtils.dpToPx(getResources(), 240.f)) / 3.f - DensityUtils.dpToPx(getResources(), 60.f));
        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(wlp);
    }
}
