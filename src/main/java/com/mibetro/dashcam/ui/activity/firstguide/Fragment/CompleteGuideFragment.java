/*
 * Completion step of the device guide: it inflates the completion layout and fills text1 with the
 * plugin name that DashCamUtils resolves from the guide activity and this fragment's plugin name.
 * Tapping next records a successful guide result. CompleteBuilder creates the fragment with only
 * the arguments the shared GuideStep builds.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ClickGuard;

public class CompleteGuideFragment extends GuideFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_complete, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(v -> onNextClicked(v));
        ((TextView)view.findViewById(R.id.text1)).setText(getString(R.string.dc_70mai_device_guide_complete_info1, DashCamUtils.getPluginName(getGuideActivity(), getPluginName())));
    }

    private void onNextClicked(View v) {
        // Rapid repeated taps are ignored, so a double tap does not call saveGuideResult twice in
        // quick succession.
        if (ClickGuard.isRapidClick()) return;
        saveGuideResult(true);
    }

    public static class CompleteBuilder extends GuideStep<CompleteGuideFragment> {

        @NonNull
        @Override
        public CompleteGuideFragment createFragment() {
            // This fragment adds no keys of its own to the base arguments.
            Bundle bundle = buildArguments();
            CompleteGuideFragment fragment = new CompleteGuideFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CompleteBuilder setTitle4(String title) {
            // Overridden only to narrow the return type, so chained calls keep the CompleteBuilder
            // type.
            super.setTitle4(title);
            return this;
        }
    }
}
