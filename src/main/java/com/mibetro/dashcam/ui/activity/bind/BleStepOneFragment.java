/*
 * Shows the Bluetooth pairing step inside the category guide. It inflates its layout, hides the
 * dot and the tip, and sets a Wi-Fi power icon. When the user taps Next, it sets the guide
 * activity's resultsPaused flag and asks for Bluetooth permissions through SystemUtils. Of the two
 * callbacks it passes, the first finishes the host activity and the second starts BleScanActivity
 * with an intent that the guide activity builds.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.SystemUtils;
import callback.ActionCallback;

public class BleStepOneFragment extends BaseFragment {
    private ImageView icon;
    private ImageView iconAnim;
    private View tipView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // With a non-null root, inflate(int, ViewGroup) attaches the layout to container. That is
        // why bindViews can find the child views by searching container itself.
        inflater.inflate(R.layout.dc_activity_70mai_guide_ble_step_one, container);
        bindViews(container);
    }

    /**
     * The cast throws ClassCastException if this fragment is hosted by any other activity type.
     */
    private CategoryGuideAcivity getGuideActivity() {
        return (CategoryGuideAcivity) _mActivity;
    }

    private void bindViews(View view) {
        icon = (ImageView) view.findViewById(R.id.icon);
        iconAnim = (ImageView) view.findViewById(R.id.icon_anim);
        tipView = view.findViewById(R.id.text3);
        ImageView ivDot = (ImageView) view.findViewById(R.id.ivDot);
        TextView info2 = (TextView) view.findViewById(R.id.info_2);
        ivDot.setVisibility(View.GONE);
        info2.setGravity(Gravity.CENTER);
        icon.setImageResource(R.mipmap.dc_ic_2200_wifi_power);
        tipView.setVisibility(View.GONE);

        view.findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));
    }

    private void onNextClick(View v) {
        // The flag is set before the permission request starts, so it is already in place when
        // either callback runs.
        getGuideActivity().resultsPaused = true;
        showBleConnectDialog();
    }

    /**
     * Fades iconAnim from transparent to opaque over 1000 ms, then reverses. The infinite repeat
     * count means the fade keeps cycling until another animation replaces it.
     */
    private void startIconAnimation(@DrawableRes int res) {
        iconAnim.setImageResource(res);
        Animation mAnimation = new AlphaAnimation(0f, 1f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(Animation.INFINITE);
        iconAnim.startAnimation(mAnimation);
    }

    private void showBleConnectDialog() {
        // Order matters here: the first ActionCallback finishes the whole guide activity, and the
        // second opens the BLE scan screen.
        SystemUtils.requestBluetoothPermissions(getGuideActivity(), new ActionCallback() {
            @Override
            public void run() throws Exception {
                _mActivity.finish();
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                startActivity(getGuideActivity().createIntent(BleScanActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the guide title each time this step becomes visible, because other steps may have
        // set their own title.
        getGuideActivity().setTitle("");
    }
}
