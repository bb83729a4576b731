/*
 * Lets the user type a sensor id by hand and posts it, uppercased, on the "sensor_id" bus. After
 * posting it sends a finish broadcast naming QRCodeActivity and this screen. The confirm button is
 * enabled only when the input box reports full content that passes the format check, and it is
 * disabled whenever the content becomes incomplete again. A global layout listener recomputes the
 * button's bottom margin on every layout pass, so the button moves above the soft keyboard when
 * the keyboard opens. onDestroy removes that listener.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.view.VerifyEditText;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.fragmentation.KeyboardUtils;

import java.lang.ref.WeakReference;

public class InputSensorIdActivity extends BaseActivity {
    /**
     * The anchors and the + mean the whole string must be one or more hex digits in either case.
     */
    private static final String HEX_PATTERN = "^[A-Fa-f0-9]+$";

    private ConstraintLayout rootLayout;
    private TextView sureButton;
    private ImageView backgroundImage;
    /**
     * The full display height in pixels, read once in onCreate. The visible frame's bottom is
     * subtracted from it to estimate the keyboard height.
     */
    private int screenHeight;
    private KeyboardLayoutListener layoutListener;

    /**
     * Holds the activity weakly and skips destroyed activities, because a layout pass can arrive
     * after the activity has been torn down.
     */
    private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<InputSensorIdActivity> activityRef;

        public KeyboardLayoutListener(InputSensorIdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            InputSensorIdActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.updateSureButtonMargin();
            }
        }
    }

    private void readScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
    }

    private void registerLayoutListener() {
        layoutListener = new KeyboardLayoutListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void initViews() {
        VerifyEditText editText = findViewById(R.id.etSensorId);
        editText.onAttachedToWindow();
        sureButton = findViewById(R.id.tvSure);
        backgroundImage = findViewById(R.id.ivBg);
        backgroundImage.setImageResource(DashCamUtils.getAddSensorIcon());
        editText.setContentListener(new VerifyEditText.OnContentChangeListener() {
            @Override
            public void onContentFull(String content) {
                // Accepts hex only, starting with "a9" in either case or with "93". For example,
                // "a91B2C3D" passes and is later submitted as "A91B2C3D". An empty string fails
                // the pattern. This is the only place that enables the button; onContentIncomplete() disables it.
                if (content.matches(HEX_PATTERN) && (content.toLowerCase().startsWith("a9") || content.startsWith("93"))) {
                    sureButton.setEnabled(true);
                } else {
                    showSnackById(R.string.dc_the_format_of_the_sensor_ID_is_incorrect);
                }

                // 更新输入框后刷新一下键盘状态
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            }

            @Override
            public void onContentIncomplete() {
                // Without this, a button enabled for a full valid id would stay enabled after the
                // user deletes characters.
                sureButton.setEnabled(false);
            }
        });
        // The content is read when the button is clicked, not when the listener is set, so the
        // text submitted is whatever the box holds at that moment.
        sureButton.setOnClickListener(v ->  onSubmitSensorId(editText, v));
        rootLayout = findViewById(R.id.rootView);
    }

    private void onSubmitSensorId(VerifyEditText editText, View view) {
        String sensorId = editText.getContent();
        // Uppercasing makes hand-typed ids match the scanned ones. For example, "93ab01cd" is
        // posted as "93AB01CD".
        LiveDataBus.getInstance().with("sensor_id", String.class).postValue(sensorId.toUpperCase());
        BaseProjectActivity.sendFinishBroadcast(this, true, QRCodeActivity.class.getName(), InputSensorIdActivity.class.getName());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, InputSensorIdActivity.class);
    }

    private void updateSureButtonMargin() {
        Rect visibleFrame = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
        // For example, a screen height of 2400 px with a visible bottom of 1500 px gives a
        // keyboard height of 900 px. With no keyboard, the result is 0 or a small gap.
        int keyboardHeight = screenHeight - visibleFrame.bottom;

        // The cast requires the button's layout params to be ConstraintLayout params, so the
        // button must sit directly inside a ConstraintLayout.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)sureButton.getLayoutParams();
        // A height above 160 dp counts as an open keyboard, and the button is lifted 40 dp above
        // it. Otherwise the margin is 20 dp. For example, at 3 px per dp, 900 px > 480 px gives
        // 900 + 120 = 1020 px, and a closed keyboard gives 60 px.
        int bottomMargin = keyboardHeight > DashCamUtils.dpToPx(160) ? keyboardHeight + DashCamUtils.dpToPx(40) : DashCamUtils.dpToPx(20);
        // Set only on a change: setting the params asks for another layout pass, which calls this again.
        if (params.bottomMargin != bottomMargin) {
            params.bottomMargin = bottomMargin;
            sureButton.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_input_sensor_id);
        setTitle(getString(R.string.dc_input_sensor_id));
        readScreenHeight();
        initViews();
        // Registered last because the callback reads screenHeight, rootLayout and sureButton.
        // Those are set by the two calls above, and a layout pass before them would dereference
        // null views.
        registerLayoutListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same instance that was added, so the decor view's observer no longer calls
        // into this activity.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
