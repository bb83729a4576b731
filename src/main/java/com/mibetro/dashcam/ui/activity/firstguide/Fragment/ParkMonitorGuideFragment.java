/*
 * Shows the parking-monitor guide screen in one of two states chosen by an async check.
 * onViewCreated shows progress and subscribes to the presenter's checkConnection; true selects the
 * usable state, and false or an error selects the unused state. The unused state offers one text
 * that advances directly. The usable state shows a layout with two choices that call
 * setRearCameraEnabled with false or true, then advance once that call ends either way.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.midrive.base.utils.DensityUtils;

public class ParkMonitorGuideFragment extends GuideFragment {

    private ImageView iconView;
    private TextView titleView;
    private TextView text4gView;
    private TextView yesParkNextText;
    private TextView noAbortText;
    private TextView noNextText;
    private LinearLayout noParkLayout;

    private View circle1View;
    private View circle2View;
    private View circle3View;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_prak_monitor, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.text);
        text4gView = view.findViewById(R.id.text_4g_tv);
        yesParkNextText = view.findViewById(R.id.yes_park_next);
        noAbortText = view.findViewById(R.id.no_abort);
        noNextText = view.findViewById(R.id.no_next);
        noParkLayout = view.findViewById(R.id.no_park);
        circle1View = view.findViewById(R.id.dffuse_circle_1);
        circle2View = view.findViewById(R.id.dffuse_circle_2);
        circle3View = view.findViewById(R.id.dffuse_circle_3);

        view.findViewById(R.id.yes_park_next).setOnClickListener(v -> onYesParkNextClick(v));
        view.findViewById(R.id.no_abort).setOnClickListener(v -> onNoAbortClick(v));
        view.findViewById(R.id.no_next).setOnClickListener(v -> onNoNextClick(v));

        // Progress stays up until onParkCheckSuccess or onParkCheckError hides it.
        showCircleProgress();
        addDisposable(getPresenter().checkConnection().subscribe((b)->onParkCheckSuccess(b),(e)->onParkCheckError(e)));
    }


    private void onYesParkNextClick(View view){
        showStep(ParkMonitorGuideBuilder.class);
    }

    private void onNoAbortClick(View view){
        setParkMonitor(false);
    }

    private void onNoNextClick(View view){
        setParkMonitor(true);
    }

    private void onParkCheckSuccess(Boolean b) throws Exception {
        hideCircleProgress();
        if(b){
            showUsableState();
        }else{
            showUnusedState();
        }
    }

    /**
     * A failed check is handled like a false result, so the user still gets the single advance
     * option.
     */
    private void onParkCheckError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showUnusedState();
    }

    /**
     * The emitted value is ignored, so whether the setting was accepted does not change the flow.
     */
    private void onParkEnableSuccess(Boolean b) throws Exception {
        hideCircleProgress();
        showStep(ParkMonitorGuideBuilder.class);
    }

    private void onParkEnableError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showStep(ParkMonitorGuideBuilder.class);
    }

    private void setParkMonitor(boolean isEnabled) {
        showCircleProgress();
        // The subscription is registered through addDisposable, and the step change happens inside
        // its callbacks, not here.
        addDisposable(getPresenter().setRearCameraEnabled(isEnabled).subscribe((b) -> {
            onParkEnableSuccess(b);
        }, (e) -> {
            onParkEnableError(e);
        }));
    }

    /**
     * Uses the unused icon with a 40 dp bottom margin, against 20 dp in showUsableState; the float
     * from dpToPx is truncated by the int cast.
     */
    public void showUnusedState() {
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_unuse);
        // The cast requires the icon's layout params to be FrameLayout.LayoutParams; any other
        // type throws ClassCastException here and in showUsableState.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)iconView.getLayoutParams();
        layoutParams.bottomMargin = (int)DensityUtils.dpToPx(getResources(),40f);
        iconView.setLayoutParams(layoutParams);
        titleView.setText(getString(R.string.dc_guide_park_monitor_unuse_tip));
        // The two states swap visibility: here the single advance text shows and the two-choice
        // layout is hidden; showUsableState does the reverse.
        yesParkNextText.setVisibility(View.VISIBLE);
        noParkLayout.setVisibility(View.GONE);
    }


    public void showUsableState() {
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_canuse);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)iconView.getLayoutParams();
        layoutParams.bottomMargin = (int)DensityUtils.dpToPx(getResources(),20f);
        iconView.setLayoutParams(layoutParams);
        titleView.setText(getString(R.string.dc_guide_park_monitor_use_tip));
        yesParkNextText.setVisibility(View.GONE);
        noParkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Step descriptor for this screen; createFragment gives the fragment only the shared
     * arguments.
     */
    public static class ParkMonitorGuideBuilder extends GuideFragment.GuideStep<ParkMonitorGuideFragment> {

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            presenter.queryPowerState(consumer);
        }

        @NonNull
        @Override
        public ParkMonitorGuideFragment createFragment() {
            Bundle bundle = buildArguments();
            ParkMonitorGuideFragment fragment = new ParkMonitorGuideFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public ParkMonitorGuideBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }
    }

}
