/*
 * Runs a guide step with three mutually exclusive option rows and a next button. onViewCreated
 * wires every row and the button to onClick and preselects the first row. onClick toggles the
 * tapped view, then either redraws the three checkbox images and clears the other rows, or handles
 * next. With the first row selected, next advances at once; otherwise a two-button dialog appears,
 * and each answer calls setParkMonitorEnabled on the presenter before advancing. The next button's
 * enabled state is recomputed from the three rows after each click.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class CigaretteLighterGuideFragment extends GuideFragment implements View.OnClickListener{

    private View container1;
    private View container2;
    private View container3;
    private ImageView checkbox1Image;
    private ImageView checkbox2Image;
    private ImageView checkbox3Image;
    private View nextButton;

    /**
     * Kept so a second tap on next cannot stack a new dialog on one that is still showing; a fresh
     * dialog replaces it on each later prompt.
     */
    private MessageDialog confirmDialog;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_cigarette_lighter,container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container1 = view.findViewById(R.id.checkbox_container1);
        checkbox1Image = view.findViewById(R.id.checkbox1);
        container1.setOnClickListener(this);

        container2 = view.findViewById(R.id.checkbox_container2);
        checkbox2Image = view.findViewById(R.id.checkbox2);
        container2.setOnClickListener(this);

        container3 = view.findViewById(R.id.checkbox_container3);
        checkbox3Image = view.findViewById(R.id.checkbox3);
        container3.setOnClickListener(this);

        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // The first row starts selected with its image checked, so next works without any row tap.
        container1.setSelected(true);
        checkbox1Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked);
    }

    @Override
    public void onClick(View v){
        // Toggling first means a tap on an already selected row deselects it, so all three rows
        // can end up unselected; the next branch reads this selected flag, not the image.
        boolean selected = v.isSelected();
        v.setSelected(!selected);
        // the three options behave like radio buttons; any other view is the next button
        if(v.getId() == R.id.checkbox_container1){
            // Example: row 1 is selected and the user taps row 1. It becomes unselected, image 1
            // shows unchecked, rows 2 and 3 stay cleared, and the final line disables next.
            checkbox1Image.setImageResource(v.isSelected()?com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked:com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            checkbox2Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            checkbox3Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            container2.setSelected(false);
            container3.setSelected(false);
        }else if(v.getId() == R.id.checkbox_container2){
            checkbox1Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            checkbox2Image.setImageResource(v.isSelected()?com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked:com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            checkbox3Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            container1.setSelected(false);
            container3.setSelected(false);
        }else if(v.getId() == R.id.checkbox_container3){
            checkbox1Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            checkbox2Image.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            checkbox3Image.setImageResource(v.isSelected()?com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked:com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            container1.setSelected(false);
            container2.setSelected(false);
        }else{
            // A rapid repeat tap returns here, before the dialog or step change and before the
            // enabled update at the end.
            if (ClickGuard.isRapidClick()) {
                return;
            }

            // Only the first row skips the dialog; rows 2 and 3 both lead to the prompt.
            if (!container1.isSelected()) {
                if (null != confirmDialog && confirmDialog.isShowing()) {
                    return;
                }
                confirmDialog = new MessageDialog(_mActivity);
                confirmDialog.setMessage(getString(R.string.dc_cigarett_ligher_dailog));
                // Either answer goes through setCigaretteLighter, which shows progress and
                // advances only when the presenter call finishes.
                confirmDialog.setLeftButton(getString(R.string.dc_not_open), (view) -> onNotOpenClick(view));
                confirmDialog.setRightButton(getString(R.string.dc_open), (view) -> onOpenClick(view));
                confirmDialog.show();
            } else {
                showStep(CigaretteLighterGuideBuilder.class);
            }
        }
        // Runs after every branch that does not return, so a row tap enables next while any row
        // stays selected and disables it when none does.
        nextButton.setEnabled(container1.isSelected()||container2.isSelected()||container3.isSelected());
    }


    private void onNotOpenClick(View view){
        setCigaretteLighter(false);
    }

    private void onOpenClick(View view){
        setCigaretteLighter(true);
    }

    /**
     * Success and error both hide progress and move to the next step; the result is not read, so a
     * failed request does not block the guide.
     */
    private void onCheckSuccess(Boolean b) throws Exception {
        hideCircleProgress();
        showStep(CigaretteLighterGuideBuilder.class);
    }

    private void onCheckError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showStep(CigaretteLighterGuideBuilder.class);
    }

    private void setCigaretteLighter(boolean isEnabled){
        showCircleProgress();
        addDisposable(getPresenter().setParkMonitorEnabled(isEnabled).subscribe((b)->onCheckSuccess(b),(e)->onCheckError(e)));
    }

    /**
     * Step descriptor for this screen; createFragment gives the fragment only the shared arguments
     * from buildArguments.
     */
    public static class CigaretteLighterGuideBuilder extends GuideFragment.GuideStep<CigaretteLighterGuideFragment> {

        @NonNull
        @Override
        public CigaretteLighterGuideFragment createFragment() {
            Bundle bundle = buildArguments();
            CigaretteLighterGuideFragment fragment = new CigaretteLighterGuideFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * Overridden only to return this subtype, so chained calls keep the builder type.
         */
        @Override
        public CigaretteLighterGuideBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }
    }

}
