/*
 * Fills the shared no-screen step-one layout with the text telling the user to jump to system
 * Wi-Fi settings. For category 5 on a CategoryGuideAcivity host, it also shows the dedicated-car
 * tip and swaps in a different device icon.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CategoryStepOneNoScreenFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_activity_guide_step_one_category_no_sreen, container);
        TextView textView = (TextView) view.findViewById(R.id.info);
        textView.setText(getString(R.string.dc_wifi_connect_guide_jump_system));

        // The instanceof check lets this fragment sit under other hosts as well; there it keeps
        // the default icon and hides no views.
        if (_mActivity instanceof CategoryGuideAcivity) {
            if (((CategoryGuideAcivity) _mActivity).getCategory() == 5) {
                ImageView deviceView = (ImageView) view.findViewById(R.id.device_view_no_screen_icon);
                View dedicatedCarTip = view.findViewById(R.id.dedicated_car_tip);
                // The null check tolerates layout variants that have no dedicated_car_tip view.
                // The icon view has no such check and must exist.
                if (dedicatedCarTip != null) {
                    dedicatedCarTip.setVisibility(View.VISIBLE);
                }
                deviceView.setImageResource(R.mipmap.dc_ic_6500_device_power);
            }
        }
    }
}
