/*
 * Shows the outcome of a cellular diagnosis as one screen, chosen by an integer state passed under
 * "key_param1" in the fragment arguments. createView inflates the layout and caches its views,
 * then showResultForState sets the activity title, icon, up to three info lines and either a
 * left/right button pair or a single button, wiring each button to a click handler. The handlers
 * either call back into the hosting DiagnosisActivity (alerts, saving the device, plugin
 * activation, customer service) or navigate: startStepFragment opens DiagnosisSuggestFragment, and
 * openRetryFragment replaces this screen with DiagnosisCheckFragment. The view fields must be
 * filled before showResultForState runs, which createView guarantees by doing the lookups first.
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
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class DiagnosisResultFragment extends BaseFragment {
    /**
     * View references are cached once in createView and read by showResultForState and the
     * handlers; they stay null until createView has run.
     */
    private View rootView;
    private ImageView iconView;
    private TextView info1Text;
    private TextView info2Text;
    private TextView info3Text;
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;

    /**
     * Casts the host activity, so this fragment works only inside a DiagnosisActivity: any other
     * host throws ClassCastException, and a detached fragment gets null here.
     */
    private DiagnosisActivity getDiagnosisActivity() {
        return (DiagnosisActivity) getActivity();
    }

    /**
     * Each listed case sets the title, the icon and the first info line. It either sets or hides
     * with GONE the second and third lines and the buttons. A state not listed, such as 0 or 12,
     * matches no case, so the layout keeps its default content and no click listeners are
     * attached.
     */
    private void showResultForState(int state) {
        switch (state) {
            // Left retries the check and right finishes through the activity's major alert; all
            // three info lines are used.
            case 1:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_no_plugin_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_active);
                info1Text.setText(R.string.dc_diagnosis_result_no_plugin_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_no_plugin_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_no_plugin_info_3);
                leftButton.setText(com.mibetro.midrive.base.R.string.retry);
                rightButton.setText(com.mibetro.midrive.base.R.string.complete);
                leftButton.setOnClickListener(this::onNoPluginRetryClick);
                rightButton.setOnClickListener(this::onNoPluginCompleteClick);
                break;
            case 2:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_no_sim_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_no_sim);
                info1Text.setText(R.string.dc_diagnosis_result_no_sim_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_no_sim_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_no_sim_info_3);
                leftButton.setText(com.mibetro.midrive.base.R.string.retry);
                rightButton.setText(com.mibetro.midrive.base.R.string.complete);
                leftButton.setOnClickListener(this::onNoSimRetryClick);
                rightButton.setOnClickListener(this::onNoSimCompleteClick);
                break;
            case 3:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_not_official_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_official);
                info1Text.setText(R.string.dc_diagnosis_result_sim_not_official_info_1);
                // Only one info line applies, so the other two are removed from the layout instead
                // of being left blank.
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(com.mibetro.midrive.base.R.string.complete);
                leftButton.setOnClickListener(this::onNotOfficialSuggestClick);
                rightButton.setOnClickListener(this::onNotOfficialCompleteClick);
                break;
            // Pay paths differ: here the device is saved as soon as Pay is pressed, while state 5
            // first shows an alert and saves only from that alert's button.
            case 4:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_overdue_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_overdue);
                info1Text.setText(R.string.dc_diagnosis_result_sim_overdue_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_overdue_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.dc_diagnosis_pay);
                leftButton.setOnClickListener(this::onOverdueSuggestClick);
                rightButton.setOnClickListener(this::onOverduePayClick);
                break;
            case 5:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_not_first_card_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_first_card);
                info1Text.setText(R.string.dc_diagnosis_result_sim_not_first_card_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_not_first_card_info_2);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.dc_diagnosis_pay);
                leftButton.setOnClickListener(this::onNotFirstCardSuggestClick);
                rightButton.setOnClickListener(this::showNotFirstCardPayAlert);
                break;
            case 6:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_bind_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_bind);
                info1Text.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_3);
                // Switches to the single-button layout: the pair is hidden, and btn_single is made
                // visible and given the screen's only action.
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(com.mibetro.midrive.base.R.string.complete);
                singleButton.setOnClickListener(this::onBindCompleteClick);
                break;
            // States 7 and 10 share one success screen, just as 8 and 11 share the failure screen
            // below.
            case 7:
            case 10:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_auto_recover_success_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_auto_recover_success);
                info1Text.setText(R.string.dc_diagnosis_result_sim_auto_recover_success_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(com.mibetro.midrive.base.R.string.complete);
                leftButton.setOnClickListener(this::onRecoverSuccessSuggestClick);
                rightButton.setOnClickListener(this::onRecoverSuccessCompleteClick);
                break;
            case 8:
            case 11:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_auto_recover_fail_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_auto_recover_fail);
                info1Text.setText(R.string.dc_diagnosis_result_sim_auto_recover_fail_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_contact_customer_service);
                singleButton.setOnClickListener(this::onRecoverFailServiceClick);
                break;
            // Uses the same title and icon as state 6 but different text, and its button asks for
            // confirmation before running the check again.
            case 9:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_bind_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_bind);
                info1Text.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_1);
                info2Text.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_2);
                info3Text.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_3);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_allready_reset);
                singleButton.setOnClickListener(this::showResetConfirmDialog);
                break;
            case 21:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_4g_plugin_not_match_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_plugin_not_mactch);
                info1Text.setText(R.string.dc_diagnosis_result_4g_plugin_not_match_info_1);
                info2Text.setVisibility(View.GONE);
                info3Text.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_4g_active);
                rightButton.setText(com.mibetro.midrive.base.R.string.complete);
                leftButton.setOnClickListener(this::onPluginMismatchActiveClick);
                rightButton.setOnClickListener(this::onPluginMismatchCompleteClick);
                break;
            // Only a single suggestion button remains, and it passes false, so the suggestion
            // screen receives 2.
            case 22:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_not_official_intl_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_official);
                info1Text.setText(R.string.dc_diagnosis_result_sim_not_official_info_1_intl);
                info2Text.setText(R.string.dc_diagnosis_result_sim_not_official_info_2_intl);
                info3Text.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_other_suggest);
                singleButton.setOnClickListener(this::onIntlSuggestClick);
                break;
        }
    }

    /**
     * Each handler only forwards to the activity or to one of the two navigation helpers, so a
     * state's behaviour depends entirely on which handler the switch attached.
     */
    private void onPluginMismatchActiveClick(View view) {
        getDiagnosisActivity().openActivePlugin();
    }

    private void onPluginMismatchCompleteClick(View view) {
        getDiagnosisActivity().showMajorAlert();
    }

    private void onIntlSuggestClick(View view) {
        startStepFragment(false);
    }

    private void onNoPluginRetryClick(View view) {
        openRetryFragment();
    }

    private void onNoPluginCompleteClick(View view) {
        getDiagnosisActivity().showMajorAlert();
    }

    private void onNoSimRetryClick(View view) {
        openRetryFragment();
    }

    private void onNoSimCompleteClick(View view) {
        getDiagnosisActivity().showMajorAlert();
    }

    private void onNotOfficialSuggestClick(View view) {
        startStepFragment(false);
    }

    private void onOverdueSuggestClick(View view) {
        startStepFragment(true);
    }

    private void onOverduePayClick(View view) {
        getDiagnosisActivity().saveDevice();
    }

    private void onNotFirstCardSuggestClick(View view) {
        startStepFragment(true);
    }

    /**
     * Shows a notice with one button; the device is saved only through that button's callback,
     * onNotFirstCardOkClick.
     */
    private void showNotFirstCardPayAlert(View view) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle(R.string.dc_diagnosis_alert_title);
        dialog.setMessage(getString(R.string.dc_diagnosis_result_sim_not_first_card_pay_alert), 3);
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onNotFirstCardOkClick);
        dialog.show();
    }

    private void onNotFirstCardOkClick(View view) {
        getDiagnosisActivity().saveDevice();
    }

    private void onNotOfficialCompleteClick(View view) {
        getDiagnosisActivity().showMajorAlert();
    }

    private void onRecoverSuccessSuggestClick(View view) {
        startStepFragment(false);
    }

    private void onRecoverSuccessCompleteClick(View view) {
        getDiagnosisActivity().showMajorAlert();
    }

    private void onRecoverFailServiceClick(View view) {
        getDiagnosisActivity().showCustomerService();
    }

    private void onBindCompleteClick(View view) {
        startStepFragment(true);
    }

    /**
     * The left button gets a null listener, so choosing it runs no code from this fragment; only
     * the right button leads back to the check through openRetryFragment.
     */
    private void showResetConfirmDialog(View view) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString(R.string.dc_diagnosis_allready_reset_alert));
        dialog.setLeftButton(getString(R.string.dc_diagnosis_allready_reset_undo), null);
        dialog.setRightButton(getString(R.string.dc_diagnosis_allready_reset_done), this::onResetDoneClick);
        dialog.show();
    }

    private void onResetDoneClick(View view) {
        openRetryFragment();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container rather than the inflated layout,
        // so rootView is the container and findViewById searches all of it.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_result, container, true);
        iconView = rootView.findViewById(R.id.icon);
        info1Text = rootView.findViewById(R.id.info_1);
        info2Text = rootView.findViewById(R.id.info_2);
        info3Text = rootView.findViewById(R.id.info_3);
        leftButton = rootView.findViewById(R.id.left_btn);
        rightButton = rootView.findViewById(R.id.right_btn);
        singleButton = rootView.findViewById(R.id.btn_single);
        // Without arguments no state is shown and the views keep their layout defaults. Arguments
        // that lack the key make getInt return 0, which no case matches, so the result is the
        // same.
        if(getArguments() != null){
            showResultForState(getArguments().getInt("key_param1"));
        }
    }

    /**
     * Maps the flag to the suggestion screen's "key_param1": true gives 0 and false gives 2. For
     * example, the overdue Suggest button passes true and so sends 0. The screen is opened with
     * start, whereas openRetryFragment replaces this fragment.
     */
    private void startStepFragment(boolean majorAlert) {
        DiagnosisSuggestFragment fragment = new DiagnosisSuggestFragment();
        Bundle args = new Bundle();
        if(majorAlert){
            args.putInt("key_param1", 0);
        }else {
            args.putInt("key_param1", 2);
        }
        fragment.setArguments(args);
        start(fragment);
    }

    /**
     * Opens a fresh check with empty arguments and no transition animation, replacing this result
     * screen so the diagnosis runs again. Both Retry buttons and the reset confirmation use it.
     */
    private void openRetryFragment() {
        DiagnosisCheckFragment bindInfoFragment = new DiagnosisCheckFragment();
        Bundle args = new Bundle();
        bindInfoFragment.setArguments(args);
        bindInfoFragment.getSupportDelegate().setAnimationEnabled(false);
        replaceFragment(bindInfoFragment);
    }
}
