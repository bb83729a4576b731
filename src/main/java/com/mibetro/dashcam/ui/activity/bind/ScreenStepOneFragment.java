/*
 * Step-one content for cameras with a screen: inflates the layout into the container and sets the
 * second info line with a Wi-Fi icon, using StepOneActivity's helper.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class ScreenStepOneFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_step_one_screen, container, true);
        TextView textView = (TextView) view.findViewById(R.id.info_2);
        // Same helper and string that MirrorStepOneFragment uses for its default text.
        StepOneActivity.setTextWithWifiIcon(textView, getString(R.string.dc_category_guide_step_one_info_2));
    }
}
