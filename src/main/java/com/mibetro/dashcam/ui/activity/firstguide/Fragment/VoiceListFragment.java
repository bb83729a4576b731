/*
 * Shows the dash cam's voice commands split into ViewPager pages, with a dot indicator that
 * appears only when there is more than one page. Paging depends on the pager's size, so
 * onViewCreated delays setupPager by 500 ms. setupPager then measures items into pages with
 * paginateVoices, binds the adapter, styles the indicator and links it to the pager through
 * PagerIndicatorListener. Next saves the guide result as true.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.adapter.VoiceOperatePagerAdapter;
import com.mibetro.dashcam.ui.view.FlowLayout;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceListFragment extends GuideFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device4800_guide_voice, parent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title bar colour is applied again when the user returns to
        // this step; the cast needs the host activity to be a BaseProjectActivity.
        BaseProjectActivity activity = (BaseProjectActivity) _mActivity;
        activity.setTitleBarColors(getResources().getColor(R.color.dc_bg_color_f7f7f7));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this::onNextClicked);
        ViewPager pager = view.findViewById(R.id.viewPager);
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        List<String> voiceList = getVoiceList();
        // Before layout the pager's width and height are zero, and then any item with a non-zero
        // measured height overflows, so each item would get a page of its own.
        pager.postDelayed(() -> {
            setupPager(voiceList, pager, indicator);
        }, 500);
    }

    private List<String> getVoiceList() {
        String[] voiceArr = getDashCam().getVoiceArr();
        // Copies the array into a list that can be changed.
        return new ArrayList<>(Arrays.asList(voiceArr));
    }

    /**
     * Fills pages greedily: each item is added to a FlowLayout measured at the page's exact inner
     * width with open height, and an item that makes the layout taller than the inner height
     * starts a new page.
     */
    private List<List<String>> paginateVoices(List<String> rawList, ViewPager pager) {
        List<List<String>> pages = new ArrayList<>();
        List<String> page = new ArrayList<>();
        int pageContentWidth = pager.getWidth() - pager.getPaddingStart() - pager.getPaddingEnd();
        int pageContentHeight = pager.getHeight() - pager.getPaddingTop() - pager.getPaddingBottom();
        LayoutInflater inflater = LayoutInflater.from(_mActivity);
        FlowLayout measureLayout = new FlowLayout(_mActivity);
        for (String item : rawList) {
            View child = inflater.inflate(R.layout.item_voice_operate, null, false);
            ((TextView) child.findViewById(R.id.tvName)).setText(item);
            measureLayout.addView(child);
            int fixedWidth = View.MeasureSpec.makeMeasureSpec(pageContentWidth, View.MeasureSpec.EXACTLY);
            // Mode 0 is UNSPECIFIED, so the layout reports its full wrapped height.
            measureLayout.measure(fixedWidth, View.MeasureSpec.makeMeasureSpec(0, 0));
            if (measureLayout.getMeasuredHeight() <= pageContentHeight) {
                page.add(item);
                continue;
            }

            // With 300 px of height, if A and B measure 250 px and adding C gives 320 px, C is
            // taken out, [A, B] is closed, and C starts a fresh layout and page. An item taller
            // than a page still gets a page of its own.
            measureLayout.removeView(child);
            if (!page.isEmpty()) {
                pages.add(page);
            }
            page = new ArrayList<>();

            measureLayout = new FlowLayout(_mActivity);
            measureLayout.addView(child);
            measureLayout.measure(fixedWidth, View.MeasureSpec.makeMeasureSpec(0, 0));
            page.add(item);
        }

        // Adds the last partly filled page; an empty input list returns no pages.
        if (!page.isEmpty()) {
            pages.add(page);
        }

        return pages;
    }

    private void styleIndicator(CircleIndicator indicator) {
        IndicatorConfig indicatorConfig = indicator.getIndicatorConfig();
        // Not attached to a banner, so the indicator moves only through the forwarded pager
        // callbacks; normal and selected dots are both 6 dp wide and differ only in colour.
        indicatorConfig.setAttachToBanner(false);
        indicatorConfig.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(), 8.0f));
        indicatorConfig.setNormalWidth((int) DensityUtils.dpToPx(getResources(), 6.0f));
        indicatorConfig.setSelectedWidth((int) DensityUtils.dpToPx(getResources(), 6.0f));
        indicatorConfig.setNormalColor(getResources().getColor(com.mibetro.midrive.base.R.color.black_10_transparent));
        indicatorConfig.setSelectedColor(getResources().getColor(R.color.colorAccent));
    }

    private void onNextClicked(View view) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        saveGuideResult(true);
    }

    /** 分页依赖 pager 的宽高，需在 pager 完成布局后调用 */
    private void setupPager(List<String> voiceList, ViewPager pager, CircleIndicator indicator) {
        List<List<String>> pagedVoiceList = paginateVoices(voiceList, pager);
        VoiceOperatePagerAdapter adapter = new VoiceOperatePagerAdapter(_mActivity, pagedVoiceList);
        pager.setAdapter(adapter);
        styleIndicator(indicator);
        pager.addOnPageChangeListener(new PagerIndicatorListener(this, indicator));
        // Sets the dot count and marks the first page before any scroll; zero or one page hides
        // the indicator.
        indicator.onPageChanged(pagedVoiceList.size(), 0);
        if (pagedVoiceList.size() <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds no arguments beyond buildArguments and runs the same monitor-state query as
     * VoiceGuideBuilder.
     */
    public static class VoiceListBuilder extends GuideStep<VoiceListFragment> {
        @Override
        public VoiceListBuilder setTitle4(String title4) {
            super.setTitle4(title4);
            return this;
        }

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            presenter.queryMonitorState(consumer);
        }

        @NonNull
        @Override
        public VoiceListFragment createFragment() {
            Bundle bundle = buildArguments();
            VoiceListFragment fragment = new VoiceListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
