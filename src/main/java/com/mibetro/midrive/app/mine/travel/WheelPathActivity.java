/*
 * A screen with two tabbed pages of wheel-path data. Outside overseas regions it also has a
 * drop-down menu for choosing which device type the pages show. onCreate runs initData, initViews
 * and bindListeners in that order. The menu list and selected index built by initData feed the
 * adapter and titles in initViews, and bindListeners hooks up views and the adapter that initViews
 * created. Picking a menu item updates both titles, stores the position in DeviceSelectionStore
 * and posts the item's device type on the wheel_path_deviceType LiveDataBus channel. In overseas
 * regions menuItems stays null and only the overlay of the menu is looked up.
 */
package com.mibetro.midrive.app.mine.travel;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.FragmentTitlePagerAdapter;
import com.mibetro.midrive.app.model.MenuData;
import com.mibetro.midrive.app.utils.DeviceSelectionStore;
import com.mibetro.midrive.app.utils.RegionUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.analytics.AnalyticsTracker;
import com.mibetro.midrive.base.utils.ScreenUtils;
import com.mibetro.midrive.base.ui.ClickUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@Route(extras = 1, group = "app_second", path = "/app_second/wheelPath")
public class WheelPathActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTitlePagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private String[] tabTitles;
    /**
     * Index of the page last selected in the ViewPager, kept up to date by onPageSelected.
     */
    private int currentPage = 0;

    private TextView titleView;
    private TextView menuTitleView;

    private ImageView backButton;
    private ImageView filterButton;
    private FrameLayout menuOverlay;
    private LinearLayout menuLayout;
    private RecyclerView menuRecycler;
    private List<MenuData> menuItems;
    /**
     * Position in menuItems of the chosen device; it is set only outside overseas regions.
     */
    private int selectedMenuIndex;

    /**
     * Fades the overlay out and slides the menu up by half its own height, both over the platform
     * short animation time. Clearing running animations first lets a hide interrupt a show that is
     * still in progress.
     */
    private void hideMenu() {
        menuOverlay.clearAnimation();
        menuLayout.clearAnimation();
        AlphaAnimation hide = new AlphaAnimation(1.0f, 0f);
        hide.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        menuOverlay.startAnimation(hide);
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0 , Animation.RELATIVE_TO_SELF, -0.5f);
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        menuLayout.startAnimation(animation);
        // The overlay is hidden at once, and onBackPressedSupport reads this visibility to tell
        // whether the menu is open.
        menuOverlay.setVisibility(View.GONE);
    }

    private void initData() {
        tabTitles = new String[]{
                getString(R.string.wheel_path_total_data),
                getString(R.string.wheel_path_lastest_days)
        };

        // The menu exists only outside overseas regions. With the "wheel-path" feature it offers
        // three device entries, and without it two.
        if (!RegionUtils.isOverseas()) {
            menuItems = new ArrayList<>();
            if (BaseApplication.getInstance(this).hasFeature("wheel-path")) {
                menuItems.add(new MenuData(getString(R.string.automobile_data_recorder), false, 1));
                menuItems.add(new MenuData(getString(R.string.smart_electrocar), false, 2));
                menuItems.add(new MenuData(getString(R.string.smart_vehicle_mounted), false, 3));
            } else {
                menuItems.add(new MenuData(getString(R.string.smart_electrocar), false, 2));
                menuItems.add(new MenuData(getString(R.string.smart_vehicle_mounted), false, 3));
            }
            // The stored index may come from a longer list. For example, index 2 saved when three
            // entries existed becomes 1 when only two are built, which keeps get() in range.
            selectedMenuIndex = DeviceSelectionStore.getInstance().getSelectedIndex();
            if (selectedMenuIndex > menuItems.size() - 1) {
                selectedMenuIndex = menuItems.size() - 1;
            }
            menuItems.get(selectedMenuIndex).setSelect(true);
        }

        fragments = new ArrayList<>();
        // Both pages start with the selected entry's device type, or 1 when there is no menu.
        fragments.add(WheelPathFragmentFactory.newInstance(1, menuItems == null ? 1 : menuItems.get(selectedMenuIndex).getDeviceType()));
        fragments.add(WheelPathFragmentFactory.newInstance(2, menuItems == null ? 1 : menuItems.get(selectedMenuIndex).getDeviceType()));
    }

    /**
     * Must run after initViews, because the tab listener reads each tab's custom view and the item
     * listener is set on menuAdapter, and both are created there.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's text turns white and the unselected one grey, the same colors
                // createTabView gives the first state.
                final TextView text = tab.getCustomView().findViewById(R.id.tab_item_tv);
                text.setTextColor(Color.WHITE);
                // Selecting the second tab sends an analytics event.
                if (tab.getPosition() == 1) {
                    AnalyticsTracker.trackEvent("0");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                final TextView text = tab.getCustomView().findViewById(R.id.tab_item_tv);
                text.setTextColor(Color.parseColor("#A9ADB2"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (!RegionUtils.isOverseas()) {
            // A touch-down anywhere on the overlay closes the menu and consumes the event; other
            // actions are not consumed.
            menuOverlay.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideMenu();
                    return true;
                }
                return false;
            });

            menuAdapter.setOnItemClickListener((title, position) -> {
                menuTitleView.setText(title);
                titleView.setText(title);

                hideMenu();
                // Posting the new device type lets observers of this channel react. Storing the
                // position makes the next initData preselect it.
                LiveDataBus.getInstance().with("wheel_path_deviceType", Integer.class).postValue(menuItems.get(position).getDeviceType());
                DeviceSelectionStore.getInstance().setSelectedIndex(position);
            });
        }
    }

    /**
     * Needs initData to have run first. Outside overseas regions it reads menuItems and
     * selectedMenuIndex, and the pager adapter takes fragments and tabTitles.
     */
    private void initViews() {
        RelativeLayout topBar = findViewById(R.id.topBar);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.ivBack);
        filterButton = findViewById(R.id.ivFilter);
        menuOverlay = findViewById(R.id.menuContainer);

        if (RegionUtils.isOverseas()) {
            titleView.setVisibility(View.GONE);
        } else {
            menuLayout = findViewById(R.id.menu);
            menuTitleView = findViewById(R.id.menuTitle);
            menuRecycler = findViewById(R.id.menuRecycler);

            menuRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            menuAdapter = new MenuAdapter(menuItems);
            menuRecycler.setAdapter(menuAdapter);
            titleView.setText(menuItems.get(selectedMenuIndex).getPluginName());
            menuTitleView.setText(menuItems.get(selectedMenuIndex).getPluginName());
            // Top padding of the status bar height keeps the menu content below the bar; topBar
            // gets the same offset as a margin further down.
            menuLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }

        pagerAdapter = new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Custom tab views replace the ones setupWithViewPager created. Asking for tabs 0 and 1
        // relies on the two fragments added in initData.
        tabLayout.getTabAt(0).setCustomView(createTabView(0));
        tabLayout.getTabAt(1).setCustomView(createTabView(1));

        // 设置 topBar 的顶部间距
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
    }

    private MenuAdapter menuAdapter;

    /**
     * Shows the overlay and fades it in over 200 ms, while the menu slides down from half its
     * height above into place.
     */
    private void showMenu() {
        menuOverlay.setVisibility(View.VISIBLE);
        menuOverlay.setFocusable(true);
        menuOverlay.clearAnimation();
        menuLayout.clearAnimation();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(menuOverlay, "alpha", 0f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.start();
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        menuLayout.startAnimation(animation);
    }

    private View createTabView(int position) {
        // Inflated without a parent. Position 0 starts white as the selected tab and the others
        // grey, matching the colors the tab listener sets.
        View tabView = LayoutInflater.from(this).inflate(R.layout.community_tab_indicator, null);
        TextView tabItemTv = tabView.findViewById(R.id.tab_item_tv);
        tabItemTv.setTextSize(17);
        if (position == 0) {
            tabItemTv.setTextColor(Color.WHITE);
        } else {
            tabItemTv.setTextColor(Color.parseColor("#A9ADB2"));
        }
        tabItemTv.setText(tabTitles[position]);
        return tabView;
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes an open menu; only the next press leaves the screen.
        if (menuOverlay.getVisibility() == View.VISIBLE) {
            hideMenu();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils judges too close to the previous one are ignored, so a double tap
        // cannot open two search screens or run showMenu twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            // Tapping the title opens the device menu; the title is hidden overseas.
            case R.id.tvTitle:
                showMenu();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivFilter:
                startActivity(WheelPathSearchActivity.createIntent(this));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarLightMode(this, false);
        // The layout must be set before the findViewById calls in initViews.
        setContentViewRaw(R.layout.activity_wheel_path_redesign);
        setupTitleBar();

        initData();
        initViews();
        bindListeners();
    }
}
