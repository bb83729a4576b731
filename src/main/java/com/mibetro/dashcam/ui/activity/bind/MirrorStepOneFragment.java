/*
 * Shows step-one content for mirror-type cameras, in either a normal or a touchscreen variant. The
 * variant travels in the fragment arguments under "key_param1" and is read in createView before
 * initView adjusts the layout. For touchscreen, the Wi-Fi area is replaced by a device icon, the
 * text changes, and text4_ll is shown. Normal keeps the layout defaults.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class MirrorStepOneFragment extends BaseFragment {
    private static final String TAG = "StepOneMirrorFragment";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_TOUCHSCREEN = 2;

    public int type = TYPE_NONE;
    private TextView infoView;

    /**
     * Create instances through this method: the type is kept in the arguments and so survives
     * recreation. A fragment built with the plain constructor stays TYPE_NONE.
     */
    public static MirrorStepOneFragment newInstance(int type) {
        MirrorStepOneFragment fragment = new MirrorStepOneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_param1", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_step_one_mirror, container, true);
        infoView = (TextView) view.findViewById(R.id.info_2);
        // Default text is set first. initView overwrites it only for the touchscreen variant.
        StepOneActivity.setTextWithWifiIcon(infoView, getString(R.string.dc_category_guide_step_one_info_2));
        if (getArguments() != null) {
            type = getArguments().getInt("key_param1");
        }
        initView(view);
    }

    private void showDeviceIcon(View view) {
        view.findViewById(R.id.iv_device_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.device_wifi_rl).setVisibility(View.GONE);
    }

    private void initView(View view) {
        // TYPE_NORMAL takes neither branch and keeps the layout defaults and the text set above.
        // TYPE_NONE only logs a debug line.
        if (type == TYPE_TOUCHSCREEN) {
            showDeviceIcon(view);
            StepOneActivity.setTextWithWifiIcon(infoView, getString(R.string.dc_category_guide_step_one_info_2_touchscreen));
            view.findViewById(R.id.text4_ll).setVisibility(View.VISIBLE);
        }else if (type == TYPE_NONE) {
            Log.d(TAG, "initView: you should deliver type param");
        }
    }
}
