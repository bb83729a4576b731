/*
 * Runs a paged activation guide for a cellular plugin. The host activity's camera decides whether
 * three or four step pages are built, and a ViewPager2 shows one step per page through the inner
 * adapter. A circle indicator is not tied to a banner, so it is fed by hand from the pager's page
 * callbacks. The button advances one page after a Bluetooth permission request, and past the last
 * page it swaps in the activation fragment. On the last page the button label changes and a tip
 * appears that opens a help web page taken from the camera's config. The steps list is shared by
 * the builder, the adapter and the page callback, so buildSteps must run before the adapter is
 * set.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.SimPluginActiveStep;
import com.mibetro.dashcam.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveGuideFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ViewPager2 pager;
    private CircleIndicator indicator;
    private TextView nextButton;
    private TextView tipsView;

    /**
     * Filled by buildSteps in createView. The adapter indexes it by page position, and the page
     * callback treats steps.size() - 1 as the last page.
     */
    private final List<SimPluginActiveStep> steps = new ArrayList<>();

    /**
     * Casts the host, so this fragment must be hosted by ActivePluginActivity or the cast throws
     * ClassCastException.
     */
    private ActivePluginActivity getActiveActivity() {
        return (ActivePluginActivity) getActivity();
    }

    /**
     * With attachToBanner false, the indicator gets its position only from the pager callbacks
     * registered in createView. dp values are converted to pixels and truncated by the int cast: 8
     * dp spacing and 6 dp dots in both states, so the selected dot differs only by color.
     */
    private void configureIndicator() {
        IndicatorConfig config = indicator.getIndicatorConfig();

        config.setAttachToBanner(false);
        config.setIndicatorSpace((int) (DensityUtils.dpToPx(getResources(), 8.0F)));
        config.setNormalWidth((int) (DensityUtils.dpToPx(getResources(), 6.0F)));
        config.setSelectedWidth((int) (DensityUtils.dpToPx(getResources(), 6.0F)));
        config.setNormalColor(getResources().getColor(com.mibetro.midrive.base.R.color.black_10_transparent));
        config.setSelectedColor(getResources().getColor(com.mibetro.dashcam.R.color.colorAccent));
    }

    /**
     * Example with three steps: from page 1, next is 2, which is below 3, so the pager moves on.
     * From page 2, next is 3, which is not below 3, so the title is set and the guide is replaced
     * by CellularActiveFragment.
     */
    private void nextStep() {
        int currentItem = pager.getCurrentItem();
        int next = currentItem + 1;
        if (next < steps.size()) {
            pager.setCurrentItem(next);
        } else {
            _mActivity.setTitle(com.mibetro.dashcam.R.string.dc_4g_active);
            replaceFragment(new CellularActiveFragment());
        }
    }

    /**
     * Steps two to four take their icons from indexes 0, 1 and 2 of the camera's
     * simPluginActiveStepRes() array, so it needs at least three entries. Only step one sets
     * text2; the others leave it unset, and the adapter hides text2 unless it is positive.
     */
    public void buildSteps(DashCam cam) {
        SimPluginActiveStep s1 = new SimPluginActiveStep();
        s1.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_one;
        s1.text1 = com.mibetro.dashcam.R.string.dc_4g_active_guide_one_info_new_1;
        s1.text2 = com.mibetro.dashcam.R.string.dc_4g_active_guide_one_info_new_2;
        s1.icon = com.mibetro.dashcam.R.mipmap.dc_ic_4g_active_guide_common_1;
        SimPluginActiveStep s2 = new SimPluginActiveStep();
        s2.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_two;
        s2.text1 = com.mibetro.dashcam.R.string.dc_4g_active_guide_two_info_new_1;
        s2.icon = cam.simPluginActiveStepRes()[0];
        SimPluginActiveStep s3 = new SimPluginActiveStep();
        s3.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_three;
        s3.text1 = com.mibetro.dashcam.R.string.dc_4g_active_guide_three_info_new_1;
        s3.icon = cam.simPluginActiveStepRes()[1];
        SimPluginActiveStep s4 = new SimPluginActiveStep();
        s4.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_four;
        s4.text1 = com.mibetro.dashcam.R.string.dc_4g_active_guide_four_info_new_1;
        s4.icon = cam.simPluginActiveStepRes()[2];

        if (cam.supportOfficialSim()) {
            steps.add(s1);
            steps.add(s2);
            steps.add(s3);
            steps.add(s4);
        } else {
            // Without official SIM support the first step is skipped and the step titles move up by one.
            s2.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_one;
            s3.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_two;
            s4.title = com.mibetro.dashcam.R.string.dc_4g_active_text_step_three;
            steps.add(s2);
            steps.add(s3);
            steps.add(s4);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null camera finishes the host and returns before any view is inflated or any step is
        // built. The host activity leaves its camera null when the registry has no match for the
        // device.
        DashCam cam = getActiveActivity().getCam();
        if (cam == null) {
            _mActivity.finish();
            return;
        }
        buildSteps(cam);

        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container.
        rootView = inflater.inflate(com.mibetro.dashcam.R.layout.dc_fragment_4g_active_one, container, true);
        pager = rootView.findViewById(com.mibetro.dashcam.R.id.pager);
        indicator = rootView.findViewById(com.mibetro.dashcam.R.id.indicator);
        tipsView = rootView.findViewById(com.mibetro.dashcam.R.id.tvTips);

        // The adapter is set after buildSteps, so it sees the full step count from the start.
        pager.setAdapter(new GuidePagerAdapter());
        configureIndicator();
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // The help link comes from the camera's config model; with no model, tapping the tip
            // does nothing.
            private void openHelp(DashCam cam, View view) {
                if (cam.getDashCamConfigModel() == null) {
                    return;
                }
                WebViewActivity.launch(_mActivity,
                        cam.getDashCamConfigModel().h5IndicatorLight4GHelp,
                        getString(com.mibetro.dashcam.R.string.dc_4g_active_help_title));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
                // On the last page the button gets the final label and the tip is shown. On any
                // other page the label returns to the plain next text and the tip is GONE, so its
                // click listener cannot fire there.
                nextButton.setText(position == steps.size() - 1 ? com.mibetro.dashcam.R.string.dc_4g_active_guide_next : R.string.next);
                tipsView.setVisibility(position == steps.size() - 1 ? View.VISIBLE : View.GONE);
                if (position == steps.size() - 1) {
                    tipsView.setText(com.mibetro.dashcam.R.string.dc_4g_active_guide_four_info_new_2);
                    tipsView.setOnClickListener(view -> openHelp(cam, view));
                }
            }
        });
        // Gives the indicator the page count and starts it at position 0; the callbacks keep it in
        // step after this.
        indicator.onPageChanged(steps.size(), 0);

        // nextButton is assigned only here, after the callback that writes its label has been
        // registered.
        nextButton = rootView.findViewById(com.mibetro.dashcam.R.id.next);
        // Starting label; onPageSelected replaces it on the last page.
        nextButton.setText(com.mibetro.midrive.base.R.string.next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // nextStep runs only from the lambda passed as the last argument of the Bluetooth
        // permission request, not directly on the click.
        SystemUtils.requestBluetoothPermissions(getActiveActivity(), null, () ->
                nextStep());
    }

    /**
     * Caches the four views of one guide page so binding does not look them up again.
     */
    static class GuidePageViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView stepLabel;
        TextView text1;
        TextView text2;

        public GuidePageViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.mibetro.dashcam.R.id.icon);
            text1 = itemView.findViewById(com.mibetro.dashcam.R.id.text1);
            text2 = itemView.findViewById(com.mibetro.dashcam.R.id.text2);
            stepLabel = itemView.findViewById(com.mibetro.dashcam.R.id.tvStep);
        }
    }

    /**
     * Serves one page per entry of the outer steps list.
     */
    class GuidePagerAdapter extends RecyclerView.Adapter<GuidePageViewHolder> {


        @NonNull
        @Override
        public GuidePageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GuidePageViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(com.mibetro.dashcam.R.layout.dc_fragment_4g_active_one_page, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GuidePageViewHolder holder, int position) {
            SimPluginActiveStep step = steps.get(position);
            holder.stepLabel.setText(step.title);
            holder.icon.setImageResource(step.icon);
            holder.text1.setText(step.text1);
            // A resource id of 0 or below means the step has no second text. The view is cleared
            // and hidden, so a recycled holder does not keep an earlier page's text.
            if (step.text2 > 0) {
                holder.text2.setText(step.text2);
                holder.text2.setVisibility(View.VISIBLE);
            } else {
                holder.text2.setText("");
                holder.text2.setVisibility(View.GONE);
            }
            // Set on every bind, so a recycled holder always takes the current step's listener,
            // even when that is none.
            holder.text2.setOnClickListener(step.clickListener);
        }


        @Override
        public int getItemCount() {
            return steps != null ? steps.size() : 0;
        }
    }
}
