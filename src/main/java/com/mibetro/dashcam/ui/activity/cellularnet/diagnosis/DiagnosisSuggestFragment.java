/*
 * Shows a series of suggestion screens, one stage per fragment instance, chosen by the key_param1
 * argument. showStage fills the shared result layout with that stage's title, icon, texts, buttons
 * and click handlers. Next buttons open a new instance with stage + 1, so the stages run 0, 1, 2.
 * The last stage either calls showCustomerService or ends with showMajorAlert on
 * DiagnosisActivity.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;

public class DiagnosisSuggestFragment extends BaseFragment {

    /**
     * The values are consecutive on purpose: openNextStage reaches the next stage by adding 1.
     */
    public final static int STAGE_RECHARGE = 0;
    public final static int STAGE_REAL_NAME = 1;
    public final static int STAGE_SERVICE = 2;

    private View rootView;
    private ImageView iconView;
    private TextView info1Text;
    private TextView info2Text;
    private TextView info3Text;
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;
    /**
     * Used when no arguments are set; in that case showStage is never called and the layout stays
     * as inflated.
     */
    private int stage = STAGE_RECHARGE;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_result, container, true);
        iconView = rootView.findViewById(R.id.icon);
        info1Text = rootView.findViewById(R.id.info_1);
        info2Text = rootView.findViewById(R.id.info_2);
        info3Text = rootView.findViewById(R.id.info_3);
        leftButton = rootView.findViewById(R.id.left_btn);
        rightButton = rootView.findViewById(R.id.right_btn);
        singleButton = rootView.findViewById(R.id.btn_single);
        if (getArguments() != null) {
            stage = getArguments().getInt("key_param1");
            AppLogger.infoTag("DiagnosisSuggestFragment", " getArguments " + stage);
            showStage(stage);
        }
    }

    private void showStage(int mStage) {
        // A stage outside 0 to 2 matches no case and leaves the layout untouched. openNextStage
        // runs only from stages 0 and 1, so on its own it reaches at most 2.
        switch (mStage) {
            case STAGE_RECHARGE:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_suggest_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_one);
                info1Text.setText(R.string.dc_diagnosis_suggest_recharge_info_1);
                info2Text.setText(R.string.dc_diagnosis_suggest_recharge_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_next);
                singleButton.setOnClickListener(this::onRechargeNextClick);
                break;
            // Uses the left and right buttons; the single button's visibility is left as the
            // layout defines it.
            case STAGE_REAL_NAME:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_suggest_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_two);
                info1Text.setText(R.string.dc_diagnosis_suggest_one_info_1);
                info2Text.setText(R.string.dc_diagnosis_suggest_one_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_real_name);
                rightButton.setText(R.string.dc_diagnosis_next);
                leftButton.setOnClickListener(this::onRealNameClick);
                rightButton.setOnClickListener(this::onSuggestNextClick);
                break;
            case STAGE_SERVICE:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_suggest_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_three);
                info1Text.setText(R.string.dc_diagnosis_suggest_two_info_1);
                info2Text.setText(R.string.dc_diagnosis_suggest_two_info_2);
                info3Text.setVisibility(View.GONE);
                // With official SIM support the stage offers customer service and complete.
                // Without it, a single complete button replaces both.
                if (getDiagnosisActivity().getDashCam().supportOfficialSim()) {
                    leftButton.setText(R.string.dc_diagnosis_contact_customer_service);
                    rightButton.setText(com.mibetro.midrive.base.R.string.complete);
                    leftButton.setOnClickListener(this::onContactServiceClick);
                    rightButton.setOnClickListener(this::onCompleteClick);
                } else {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    singleButton.setVisibility(View.VISIBLE);
                    singleButton.setText(com.mibetro.midrive.base.R.string.complete);
                    singleButton.setOnClickListener(this::onSingleCompleteClick);
                }
                break;
        }
    }

    private void onRechargeNextClick(View v) {
        openNextStage();
    }

    private void onRealNameClick(View v) {
        getDiagnosisActivity().copyIccidAndRefresh();
    }

    private void onSuggestNextClick(View v) {
        openNextStage();
    }

    /**
     * Pushes a new instance with start, carrying the next stage number. For example, stage 0 opens
     * stage 1.
     */
    private void openNextStage() {
        DiagnosisSuggestFragment targetFragment = new DiagnosisSuggestFragment();
        Bundle result = new Bundle();
        result.putInt("key_param1", stage + 1);
        targetFragment.setArguments(result);
        start(targetFragment);
    }

    private void onContactServiceClick(View v) {
        getDiagnosisActivity().showCustomerService();
    }

    private void onCompleteClick(View v) {
        getDiagnosisActivity().showMajorAlert();
    }

    private void onSingleCompleteClick(View v) {
        getDiagnosisActivity().showMajorAlert();
    }

    private DiagnosisActivity getDiagnosisActivity() {
        return ((DiagnosisActivity) getActivity());
    }
}
