/*
 * Gates the start of a diagnosis behind a confirmation checkbox and a Bluetooth permission
 * request. Tapping the checkbox container toggles its selected state, swaps the checkbox image,
 * and enables Next only while the checkbox is selected. Next requests Bluetooth permissions, and
 * the second callback replaces this fragment with ActiveResetTipFragment when the activity reports
 * a major alert, or with DiagnosisCheckFragment otherwise.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.ui.activity.cellularnet.active.ActiveResetTipFragment;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.utils.SystemUtils;
import callback.ActionCallback;

public class DiagnosisStartFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private DiagnosisActivity getDiagnosisActivity() {
        return (DiagnosisActivity) getActivity();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.mibetro.dashcam.R.layout.dc_fragment_4g_diagnosis_start, container, true);
        ImageView checkboxView = rootView.findViewById(com.mibetro.dashcam.R.id.checkbox);
        TextView nextButton = rootView.findViewById(com.mibetro.dashcam.R.id.next);
        // Next starts disabled, so the permission request and navigation cannot run before the
        // checkbox is ticked.
        nextButton.setEnabled(false);
        rootView.findViewById(com.mibetro.dashcam.R.id.checkbox_container).setOnClickListener(v1 -> {
            // selecting the container also selects its child views, including the checkbox image
            v1.setSelected(!v1.isSelected());
            checkboxView.setImageResource(v1.isSelected() ? R.drawable.base_ic_circle_select_checked : R.drawable.base_ic_circle_select_uncheck);
            // Reads the checkbox's own selected state, which follows the container's through that
            // propagation, so Next tracks every toggle.
            nextButton.setEnabled(checkboxView.isSelected());
        });
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The first callback is empty, so whatever the helper runs it for leaves this screen as it
        // is; only the second callback navigates.
        SystemUtils.requestBluetoothPermissions(getDiagnosisActivity(), new ActionCallback() {
            @Override
            public void run() throws Exception {
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                SupportFragment fragment;
                if (getDiagnosisActivityOf(DiagnosisStartFragment.this).isMajorAlert()) {
                    fragment = new ActiveResetTipFragment();
                } else {
                    fragment = new DiagnosisCheckFragment();
                }
                // Both targets replace this fragment without a transition animation.
                fragment.getSupportDelegate().setAnimationEnabled(false);
                replaceFragment(fragment);
            }
        });
    }

    /**
     * Lets the anonymous callback reach the outer fragment's cast activity by passing the fragment
     * in explicitly.
     */
    private static DiagnosisActivity getDiagnosisActivityOf(DiagnosisStartFragment fragment) {
        return fragment.getDiagnosisActivity();
    }
}
