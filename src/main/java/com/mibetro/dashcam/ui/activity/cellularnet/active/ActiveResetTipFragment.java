/*
 * Shows a reset or mode-switch hint before the next activation or diagnosis step, choosing its
 * icon and texts by the device type read from the host activity. createView stores that type in
 * deviceModel, and the same value later decides which help screen the tip link opens. The next
 * button replaces this fragment with a step that depends on whether the host is
 * ActivePluginActivity or DiagnosisActivity.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.cellularnet.BleModelSwitchTipActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.BleResetTipActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisCheckFragment;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

public class ActiveResetTipFragment extends BaseFragment {
    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;

    /**
     * Stays -1 when the host is neither of the two known activities, which sends both createView
     * and onTipClick down the non-47 branch.
     */
    private int deviceModel = -1;

    private void onTipClick(View v) {
        if (47 == deviceModel) {
            startActivity(new Intent(getContext(), BleModelSwitchTipActivity.class));
        } else {
            startActivity(new Intent(getContext(), BleResetTipActivity.class));
        }
    }

    private void onNextStepClick(View v) {
        SupportFragment fragment = null;
        // If there is no activity, or the host is of another type, no fragment is chosen and the
        // click does nothing.
        if (getActivity() != null) {
            if (getActivity() instanceof ActivePluginActivity) {
                fragment = new ActiveGuideFragment();
            } else if (getActivity() instanceof DiagnosisActivity) {
                fragment = new DiagnosisCheckFragment();
            }
            if (fragment != null) {
                // Animation is turned off on the incoming fragment before the replace, so the
                // switch happens without a transition.
                fragment.getSupportDelegate().setAnimationEnabled(false);
                replaceFragment(fragment);
            }
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_reset_alert, container, true);
        iconView = rootView.findViewById(R.id.icon);
        titleView = rootView.findViewById(R.id.text1);
        subtitleView = rootView.findViewById(R.id.text2);
        detailView = rootView.findViewById(R.id.text3);
        if (getActivity() instanceof ActivePluginActivity) {
            ActivePluginActivity activity = (ActivePluginActivity) getActivity();
            deviceModel = activity.getDeviceType();
        } else if (getActivity() instanceof DiagnosisActivity) {
            DiagnosisActivity activity = (DiagnosisActivity) getActivity();
            deviceModel = activity.getDeviceType();
        }
        TextView tipView = rootView.findViewById(R.id.tip);
        // Type 47 gets the mode-switch texts with start-aligned lines; every other value,
        // including -1, gets the reset texts with the subtitle hidden. detailView's text is never
        // set by this code, only its gravity.
        if (47 == deviceModel) {
            iconView.setImageResource(R.mipmap.dc_ic_2200_power);
            titleView.setText(R.string.dc_ble_model_switch_info_1);
            subtitleView.setText(R.string.dc_ble_model_switch_info_2);
            tipView.setText(R.string.dc_ble_model_switch_tip);
            titleView.setGravity(Gravity.START);
            subtitleView.setGravity(Gravity.START);
            detailView.setGravity(Gravity.START);
        } else {
            iconView.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
            titleView.setText(R.string.dc_ble_reset);
            subtitleView.setVisibility(View.GONE);
            tipView.setText(R.string.dc_ble_reset_tip);
        }
        tipView.setOnClickListener(this::onTipClick);
        rootView.findViewById(R.id.next).setOnClickListener(this::onNextStepClick);
    }
}
