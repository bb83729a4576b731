/*
 * Runs the PTZ rotation page: it inflates its layout, creates a PtzRotatePresenter and hands the
 * presenter's two control listeners both to its own PTZControlView and to the host MainActivity's
 * ptzControlView. The PTZSlidingView lives in the host activity and is shown or hidden through its
 * hide callbacks, with the activity's control view joining it in landscape. Layout bias and
 * margins follow the width given to setScreenWidthDp, orientation changes switch the presenter's
 * full-screen mode, and setEnabledState and the playing_state bus both toggle the same three
 * controls. The host must be a MainActivity, since it is cast without a check.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.BooleanReceiver;
import com.mibetro.dashcam.ui.presenter.impl.PtzRotatePresenter;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;

import com.mibetro.midrive.base.bus.LiveDataBus;

/**
 * 云台旋转控制页面
 */
public class RotateCamFragment extends BaseFragment implements View.OnClickListener, BooleanReceiver, View.OnTouchListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View ptzAdjustButton;
    private PTZSlidingView ptzSlidingView;
    private PtzRotatePresenter ptzPresenter;
    private PTZControlView ptzControl;
    private boolean ptzVisibleFlag = false;
    private boolean ptzEnabledFlag = false;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    BaseDeviceActivity deviceActivity;

    /**
     * Starts at Integer.MAX_VALUE so that, until setScreenWidthDp is called, the layout uses the
     * widest branch: bias 0.3 and a 30 dp bottom margin.
     */
    private int screenWidthDp = Integer.MAX_VALUE;

    public RotateCamFragment() {
    }

    public static RotateCamFragment newInstance() {
        return new RotateCamFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rotate_cam, container, true);
        // setupView comes first because bindViews creates ptzPresenter, whose listeners initPtz
        // reads.
        setupView(root);
        initPtz();
    }

    private void initPtz() {
        if (_mActivity instanceof BaseDeviceActivity) {
            deviceActivity = ((BaseDeviceActivity) _mActivity);
        }
        ptzAdjustButton.setOnClickListener(this);
        ptzControl.setControlListeners(ptzPresenter.primaryControlListener, ptzPresenter.secondaryControlListener);
        ((MainActivity) _mActivity).ptzControlView.setControlListeners(ptzPresenter.primaryControlListener, ptzPresenter.secondaryControlListener);

        // Both callbacks return early once the host activity is gone, finishing or destroyed, so a
        // late callback does not touch its views. The start callback makes the sliding view
        // visible, plus the activity's control view in landscape; the end callback hides both.
        ptzSlidingView.setOnHideViewCallback(new PTZSlidingView.OnHideViewCallback() {
            @Override
            public void onHideStart() {
                if (_mActivity == null || _mActivity.isFinishing() || _mActivity.isDestroyed()) {
                    return;
                }
                ptzSlidingView.setVisibility(View.VISIBLE);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((MainActivity) _mActivity).ptzControlView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideEnd() {
                if (_mActivity == null || _mActivity.isFinishing() || _mActivity.isDestroyed()) {
                    return;
                }
                ptzSlidingView.setVisibility(View.GONE);
                ((MainActivity) _mActivity).ptzControlView.setVisibility(View.GONE);
            }
        });
        // The observer is bound to the fragment view's lifecycle. It drives
        // the same views as setEnabledState, and the last call wins.
        LiveDataBus.getInstance().with("playing_state", Boolean.class).observe(getViewLifecycleOwner(), aBoolean -> {
            applyEnabled(aBoolean);
        });
    }

    private void setupView(View rootView) {
        bindViews(rootView);
        // Since the layout was attached, the root here is the container when one was given;
        // onTouch returns true, so touches that reach it are consumed and not handled further up
        // the hierarchy.
        rootView.setOnTouchListener(this);
        updateLayoutMargins();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ptzAdjust) {
            ptzPresenter.startCalibrate();
        }
    }

    private void bindViews(View rootView) {
        ptzAdjustButton = rootView.findViewById(R.id.ptzAdjust);
        ptzSlidingView = ((MainActivity) _mActivity).findViewById(R.id.ptzSlidingView);
        ptzControl = rootView.findViewById(R.id.ptzControl);
        ptzPresenter = new PtzRotatePresenter(((MainActivity) _mActivity), rootView);
    }

    private void updateLayoutMargins() {
        if (ptzControl != null && ptzControl.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ptzControl.getLayoutParams();

            // Width thresholds in dp: up to 300 puts the control at the top (bias 0), up to 400
            // uses 0.1, and wider uses 0.3; a width of 360, for example, gives bias 0.1 and a 16
            // dp button margin below.
            if (screenWidthDp <= 300) {
                params.verticalBias = 0.0f;
            } else if (screenWidthDp <= 400) {
                params.verticalBias = 0.1f;
            } else {
                params.verticalBias = 0.3f;
            }

            ptzControl.setLayoutParams(params);
        }

        if (ptzAdjustButton != null && ptzAdjustButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ptzAdjustButton.getLayoutParams();

            if (screenWidthDp <= 300) {
                // dpToPx converts the dp margins for the current density; the button margin steps
                // through 14, 16 and 30 dp on the same thresholds as the bias.
                params.bottomMargin = DensityUtils.dpToPx(14);
            }else if (screenWidthDp <= 400) {
                params.bottomMargin = DensityUtils.dpToPx(16);
            } else {
                params.bottomMargin = DensityUtils.dpToPx(30);
            }

            ptzAdjustButton.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources rather than newConfig and always reapplies it,
        // unlike onOrientationChanged, which skips an unchanged value.
        setOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void setAdjustButtonEnabled(boolean enabled) {
        if (ptzAdjustButton != null) {
            ptzAdjustButton.setEnabled(enabled);
        }
    }

    private void setSlidingViewEnabled(boolean enabled) {
        if (ptzSlidingView != null) {
            ptzSlidingView.setEnabled(enabled);
        }
    }

    private void setPtzControlEnabled(boolean enabled) {
        if (ptzControl != null) {
            ptzControl.setEnabled(enabled);
        }
    }

    public void onOrientationChanged(int currentOrientation) {
        if (orientation != currentOrientation) {
            setOrientation(currentOrientation);
        }
    }

    /**
     * The presenter runs in full-screen mode only for landscape; the stored orientation also
     * decides whether onHideStart shows the activity's control view.
     */
    private void setOrientation(int currentOrientation) {
        orientation = currentOrientation;
        ptzPresenter.setFullScreen(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setScreenWidthDp(int screenWidthDp) {
        this.screenWidthDp = screenWidthDp;
        updateLayoutMargins();
    }

    /**
     * Covers the calibrate button, the activity's sliding view and the control view; each one
     * still null is skipped.
     */
    private void applyEnabled(boolean enabled) {
        setAdjustButtonEnabled(enabled);
        setSlidingViewEnabled(enabled);
        setPtzControlEnabled(enabled);
    }

    private void applyEnabledAll(boolean enabled) {
        applyEnabled(enabled);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        ptzEnabledFlag = enabled;
        applyEnabledAll(enabled);
    }

}
