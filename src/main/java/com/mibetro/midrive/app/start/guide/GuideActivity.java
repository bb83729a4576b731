/*
 * Shows a three-page swipeable guide with a dot indicator and a view that leads on to the main
 * screen. onCreate inflates the layout, fills the shared SparseArray with the page fragments and
 * then wires the pager, adapter and indicator. initFragments must run before initViews, or the
 * adapter would report zero pages. The indicator is not attached to the pager, so a page-change
 * callback forwards each scroll and selection event to it by hand. Tapping user_now routes to the
 * main screen with a bundle built from the launching intent, and records that the guide has been
 * shown.
 */
package com.mibetro.midrive.app.start.guide;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.MainRouter;
import com.mibetro.midrive.app.utils.AppSettings;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * app 引导界面
 */
@Route(path = "/app/guide")
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager2 viewPager;
    private CircleIndicator indicator;
    private View userNowView;
    /**
     * Keyed by page position 0 to 2, and the adapter keeps this same array, so its size is the
     * page count.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private GuideAdapter adapter;

    private void initFragments() {
        fragments.put(0, GuideFragment1.newInstance());
        fragments.put(1, GuideFragment2.newInstance());
        fragments.put(2, GuideFragment3.newInstance());
    }

    private void configureIndicator() {
        IndicatorConfig indicatorConfig = indicator.getIndicatorConfig();
        indicatorConfig.setAttachToBanner(false);//指示器放到banner外层容器
        // dp values are converted to pixels and truncated to int. At a density of 3.0, the 8dp
        // spacing becomes 24px and each 6dp dot becomes 18px wide.
        indicatorConfig.setIndicatorSpace((int) DensityUtils.dp2px(getResources(), 8f));
        indicatorConfig.setNormalWidth((int) DensityUtils.dp2px(getResources(), 6f));
        indicatorConfig.setSelectedWidth((int) DensityUtils.dp2px(getResources(), 6f));
        indicatorConfig.setNormalColor(getResources().getColor(R.color.bg_e5e5e5));
        indicatorConfig.setSelectedColor(getResources().getColor(com.mibetro.midrive.base.R.color.lightseagreen));
    }

    private void initViews() {
        viewPager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        userNowView = findViewById(R.id.user_now);

        adapter = new GuideAdapter(this,
                fragments);
        viewPager.setAdapter(adapter);

        configureIndicator();

        // The indicator sits outside a banner, so without these forwards its dots would not follow
        // the user's swipes.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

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
            }
        });
        // Seeds the indicator with the page count, 3, and page 0 as selected, because no selection
        // event is forwarded for the page shown first.
        indicator.onPageChanged(fragments.size(), 0);

        userNowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A repeated tap inside ClickGuard's window returns here, so the main screen is not
        // requested twice.
        if (ClickGuard.isRapidClick()) {
            return;
        }

        if (v.getId() == R.id.user_now) {
            MainRouter.navigateFromActivity(this, MainActivity.buildMainBundle(getIntent()));
            // Written only after navigation has been requested, and only for a tap that got past
            // the guard and matched user_now.
            AppSettings.getInstance().setAppGuideShown(Boolean.TRUE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        setupWindowStyle();

        initFragments();

        initViews();
    }

    public static class GuideAdapter extends FragmentStateAdapter {

        private final SparseArray<Fragment> fragments;

        public GuideAdapter(@NonNull FragmentActivity fragmentActivity, SparseArray<Fragment> fragmentSparseArray) {
            super(fragmentActivity);
            this.fragments = fragmentSparseArray;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in initFragments for this position instead of
            // constructing a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            // A null array counts as zero pages; with the activity's array this returns 3.
            return fragments != null ? fragments.size() : 0;
        }
    }
}
