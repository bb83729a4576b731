/*
 * Passes each ViewPager page-change callback unchanged to a CircleIndicator, so an indicator that
 * is not attached to a banner still follows drags and page selection. VoiceListFragment registers
 * it once its pager has an adapter.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.indicator.CircleIndicator;

class PagerIndicatorListener implements ViewPager.OnPageChangeListener {
    final VoiceListFragment fragment;
    final CircleIndicator indicator;

    PagerIndicatorListener(VoiceListFragment fragment, CircleIndicator indicator) {
        this.fragment = fragment;
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
    }
}
