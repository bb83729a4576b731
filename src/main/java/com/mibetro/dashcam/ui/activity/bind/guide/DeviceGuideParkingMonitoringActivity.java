/*
 * Runs the parking-monitoring guide page. onCreate binds the views, chooses a basic or advanced
 * presenter by plugin name and starts it. The presenter then drives the screen through the public
 * methods, which switch between two states. The unusable state shows one next button, and the
 * usable state shows an abort/next pair. Button clicks are not handled here but forwarded back to
 * the presenter, so the activity owns the views while the presenter owns the decisions.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.guide.presenter.ParkingMonitorAdvancedPresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.presenter.ParkingMonitorBasicPresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.presenter.ParkingMonitorPresenter;

/**
 * 绑定设备 停车监控页
 */
public class DeviceGuideParkingMonitoringActivity extends DeviceGuideBaseActivity implements View.OnClickListener {

    private ImageView icon;
    private TextView textView;
    private TextView text4gView;
    private TextView yesParkNextView;
    private TextView noAbortView;
    private TextView noNextView;
    private LinearLayout noParkLayout;
    /**
     * This field is set in onCreate from the plugin name.
     */
    private ParkingMonitorPresenter parkingMonitorPresenter;
    private View diffuseCircle1;
    private View diffuseCircle2;
    private View diffuseCircle3;

    private void initViews() {
        icon = (ImageView) findViewById(R.id.icon);
        textView = (TextView) findViewById(R.id.text);
        text4gView = (TextView) findViewById(R.id.text_4g_tv);
        yesParkNextView = (TextView) findViewById(R.id.yes_park_next);
        noAbortView = (TextView) findViewById(R.id.no_abort);
        noNextView = (TextView) findViewById(R.id.no_next);
        noParkLayout = (LinearLayout) findViewById(R.id.no_park);
        yesParkNextView.setOnClickListener(this);
        noNextView.setOnClickListener(this);
        noAbortView.setOnClickListener(this);
        diffuseCircle1 = findViewById(R.id.dffuse_circle_1);
        diffuseCircle2 = findViewById(R.id.dffuse_circle_2);
        diffuseCircle3 = findViewById(R.id.dffuse_circle_3);
    }

    /**
     * connectDeviceWifi does the same as resetUnusable. It shows the unusable icon with a 40dp
     * bottom margin and the unusable tip, shows the single next button and hides the two-button
     * row.
     */
    public void connectDeviceWifi() {
        icon.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_unuse);
        // The cast requires the icon's parent to be a FrameLayout. The changed margin takes effect
        // only once setLayoutParams is called again.
        ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams)icon.getLayoutParams();
        // The margin is given in dp and converted to pixels for the screen density.
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
        icon.setLayoutParams(layoutParams);
        textView.setText(getString(R.string.dc_guide_park_monitor_unuse_tip));
        yesParkNextView.setVisibility(View.VISIBLE);
        noParkLayout.setVisibility(View.GONE);
    }

    public void resetUnusable() {
        icon.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_unuse);
        ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams)icon.getLayoutParams();
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
        icon.setLayoutParams(layoutParams);
        textView.setText(getString(R.string.dc_guide_park_monitor_unuse_tip));
        yesParkNextView.setVisibility(View.VISIBLE);
        noParkLayout.setVisibility(View.GONE);
    }

    /**
     * This is the inverse of resetUnusable: usable icon, a 20dp margin, the usable tip, the
     * abort/next row visible and the single next button hidden.
     */
    public void showUsable() {
        icon.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_canuse);
        ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams)icon.getLayoutParams();
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 20);
        icon.setLayoutParams(layoutParams);
        textView.setText(getString(R.string.dc_guide_park_monitor_use_tip));
        yesParkNextView.setVisibility(View.GONE);
        noParkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The guard drops rapid repeat taps before anything reaches the presenter.
        if (ClickGuard.isRapidClick())
            return;
        if (v.getId() == R.id.yes_park_next) {
            // The single next button passes 0, and the presenter decides what that argument means.
            parkingMonitorPresenter.onParkNext(0);
        } else if (v.getId() == R.id.no_abort) {
            parkingMonitorPresenter.onAbort();
        } else if (v.getId() == R.id.no_next) {
            parkingMonitorPresenter.onNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device_guide_prak_monitor);
        setTitle(getString(R.string.dc_70mai_device_guide_prak_monitor_title));

        initViews();
        // Three plugin names get the basic presenter and two get the advanced one.
        if ("MAIDashCam1s".equals(getPluginName()) || "MAIDashCam".equals(getPluginName()) || "Mai2800HisiDashCam".equals(getPluginName())) {
            parkingMonitorPresenter = new ParkingMonitorBasicPresenter(this);
        } else if ("MAIHisiDashCam2".equals(getPluginName()) || "Mai1300HisDashCam".equals(getPluginName())) {
            parkingMonitorPresenter = new ParkingMonitorAdvancedPresenter(this);
        }
        // start runs after initViews, so any view method the presenter calls finds its views
        // already bound.
        parkingMonitorPresenter.start();
    }
}
