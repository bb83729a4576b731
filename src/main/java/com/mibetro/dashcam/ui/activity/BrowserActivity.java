/*
 * Shows one BrowserFragment page per MediaSourcesNode in a swipeable pager with tabs, taking the
 * node list from the launch intent or from saved state. onCreate builds fragmentMap, keyed by
 * node, before the adapter exists. MediaPagerAdapter only hands those fragments out, recording
 * their tags in fragmentTags so a recreated activity can reuse them. Page changes update
 * currentIndex, which onSelectionChanged and refreshOtherFragments read to find the visible page.
 * selectMode and the selected state of the filter button held in firstTabView decide whether
 * swiping is locked, and REFRESH_PAGE_KEY events from LiveDataBus stop loading on every page but
 * the current one.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends BaseDeviceActivity implements BrowserFragment.SelectionListener {

    public static final String MEDIA_SOURCES_KEY = "meidia_sources";
    public static final String REFRESH_PAGE_KEY = "refresh_page";

    private TextView filterTitleView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * The view passed to the first onFilterClick call; its selected state is read elsewhere as
     * whether the filter is open.
     */
    private View firstTabView;
    private View tabLayoutContainer;

    private ArrayList<MediaSourcesNode> mediaSources = new ArrayList<>();
    private final Map<MediaSourcesNode, BrowserFragment> fragmentMap = new HashMap<>();
    /**
     * Position of the visible page, kept in step by onPageSelected and saved across recreation.
     */
    private int currentIndex;
    private boolean selectMode;
    private DashCam dashCam;

    private final View.OnClickListener editClickListener = this::onEditClick;
    /**
     * Fragment tag per page position, filled by MediaPagerAdapter.instantiateItem and saved in
     * onSaveInstanceState so onCreate can look the same fragments up again.
     */
    private ArrayList<String> fragmentTags = new ArrayList<>();

    private View createTabView(int position) {
        View tab = LayoutInflater.from(this).inflate(R.layout.common_tab_layout, null);
        TextView tabTv = tab.findViewById(com.mibetro.dashcam.R.id.tab_item_tv);
        MediaSourcesNode sources = mediaSources.get(position);
        String tabName;
        // A single source shows its node's own name instead of a camera label.
        if (isSingleSource()) {
            tabName = sources.name;
        } else {
            // With an inside camera, positions 0, 1 and 2 are front, inner and rear and any
            // further position gets an empty name; without one, position 0 is the main camera and
            // every other position the extension camera.
            if (getDashCam().supportInsideCamera()) {
                switch (position) {
                    case 0:
                        tabName = getString(R.string.dc_front_cam);
                        break;
                    case 1:
                        tabName = getString(R.string.dc_inner_cam);
                        break;
                    case 2:
                        tabName = getString(R.string.dc_rear_cam);
                        break;
                    default:
                        tabName = "";
                        break;
                }
            } else {
                tabName = getString(position == 0 ? R.string.dc_main_camera : R.string.dc_extension_camera);
            }
        }
        tabTv.setText(tabName);
        return tab;
    }

    private void onEditClick(View view) {
        startSelection();
    }

    private void onRefreshPage(Boolean b) {
        refreshOtherFragments();
    }

    /**
     * Enables or disables the three more-menu actions together; onCreate starts them disabled
     * until onSelectionChanged finds data on the visible page.
     */
    private void updateControls(boolean enabled) {
        setMoreItem1Enable(enabled);
        setMoreItem2Enabled(enabled);
        setMoreEnabled(enabled);
    }

    /**
     * Colors the selected tab black and all others 60%-transparent black; it relies on every tab
     * carrying the custom view set from createTabView in onCreate.
     */
    private void updateTabColors(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_item_tv);
            if (i == position) {
                textView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.black));
            } else {
                textView.setTextColor(getResources().getColor(com.mibetro.midrive.base.R.color.black_60_transparent));
            }
        }
    }

    public void updateTitle() {
        // Always uses the first source's name, whichever page is showing.
        setTitle(mediaSources.get(0).name);
    }

    private void onFilterClick(View filterView) {
        // Keeps the first view this listener receives so updateScrollLock and onSelectionChanged
        // can read its selected state later.
        if (firstTabView == null) {
            firstTabView = filterView;
        }
        // The filter does nothing while selection mode is on.
        if (selectMode) {
            return;
        }
        MediaSourcesNode node = mediaSources.get(viewPager.getCurrentItem());
        BrowserFragment fragment = fragmentMap.get(node);
        fragment.onFilterClick(filterView);
        // When the fragment has just closed the filter (view no longer selected) and there are
        // several sources, the tab bar and base title come back.
        if (!isSingleSource() && !filterView.isSelected()) {
            setTopBarVisible(true);
            updateTitle();
        }
    }

    /**
     * Serves the fragments prebuilt in onCreate instead of creating new ones: getItem returns
     * whatever fragmentMap holds for the node at that position.
     */
    public class MediaPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager fragmentManager;

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager=fm;
        }

        @Override
        public int getCount() {
            return mediaSources.size();
        }

        // Remembers the tag of every instantiated fragment so it can be found again after recreation
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container,position);
            String fragmentTag =  fragment.getTag();
            // Pads the list with nulls up to the page count so set() stays in range; with three
            // pages and an empty list, instantiating position 2 first gives [null, null, tag].
            while (fragmentTags.size() < getCount()) {
                fragmentTags.add(null);
            }
            fragmentTags.set(position, fragmentTag);
            return fragment;
        }

        @Override
        public Fragment getItem(int i) {
            MediaSourcesNode node = mediaSources.get(i);
            return fragmentMap.get(node);
        }
    }

    public void refreshOtherFragments(){
        for (int i = 0; i < mediaSources.size(); i++) {
            // Every page except currentIndex stops loading; nodes without a fragment are skipped.
            if(i != currentIndex){
                BrowserFragment fragment = fragmentMap.get(mediaSources.get(i));
                if (fragment != null) {
                    fragment.stopLoading();
                }
            }
        }
    }

    public void setScrollEnabled(boolean enable) {
        // A single-source pager has nothing to swipe to, so the lock is left alone.
        if(mediaSources.size()>1) {
            viewPager.setNoScroll(!enable);
        }
    }

    public BrowserFragment getFragmentFor(MediaSourcesNode mediaSourcesNode) {
        return fragmentMap.get(mediaSourcesNode);
    }

    public void hideFilterTitle() {
        filterTitleView.setVisibility(View.GONE);
    }

    public void updateScrollLock() {
        if (firstTabView != null) {
            // Swiping is locked while the filter button is selected; before the filter was ever
            // clicked this does nothing.
            viewPager.setNoScroll(firstTabView.isSelected());
        }
    }

    public boolean isSingleSource() {
        return mediaSources.size() == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_browser);
        // Restored state takes priority over the intent; fragmentTags is only replaced on restore,
        // so a fresh launch keeps it empty and builds new fragments.
        if (savedInstanceState != null) {
            if (mediaSources != null) {
                mediaSources.clear();
            }
            mediaSources = savedInstanceState.getParcelableArrayList(MEDIA_SOURCES_KEY);
            fragmentTags = savedInstanceState.getStringArrayList("fragment_tag");
            currentIndex = savedInstanceState.getInt("current");
        } else {
            if (mediaSources != null) {
                mediaSources.clear();
            }
            mediaSources = getIntent().getParcelableArrayListExtra(MEDIA_SOURCES_KEY);
            currentIndex = 0;
        }
        fragmentMap.clear();


        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < mediaSources.size(); i++) {
            BrowserFragment fragment = null;
            // Saved fragments are reused only when there is exactly one tag per source; any
            // mismatch creates a new fragment for every page.
            if(fragmentTags.size()==mediaSources.size()) {
                fragment = (BrowserFragment) fragmentManager.findFragmentByTag(fragmentTags.get(i));
            }
            if (fragment == null) {
                fragment = new BrowserFragment();
            }
            // Arguments and the selection listener are set on reused fragments too, so each page
            // gets the current node and plugin name.
            Bundle bundle = new Bundle();
            bundle.putParcelable("sources", mediaSources.get(i));
            bundle.putString("plugin", getPluginName());
            fragment.setArguments(bundle);
            fragment.setSelectionListener(BrowserActivity.this);
            fragmentMap.put(mediaSources.get(i), fragment);
        }
        // Must run before the filter check below, which reads dashCam.
        dashCam = DashCamRegistry.getInstance(BrowserActivity.this).getByPlugin(getPluginName());

        MediaPagerAdapter mediaAdapter = new MediaPagerAdapter(fragmentManager);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(mediaAdapter);
        tabLayoutContainer = findViewById(R.id.include_browser_tablayout);
        // With one source the tab strip is hidden, and the filter title and tab layout come from
        // the custom title bar instead of the activity layout.
        if (isSingleSource()) {
            tabLayoutContainer.setVisibility(View.GONE);
            View titleBarView = setTitleBarContent(R.layout.dc_browser_custom_title);
            filterTitleView = titleBarView.findViewById(R.id.tv_filter_title);
            tabLayout = titleBarView.findViewById(R.id.topTabLayout);
        } else {
            filterTitleView = findViewById(R.id.tv_filter_title);
            tabLayout = findViewById(R.id.topTabLayout);
        }
        updateTitle();
        // Devices with album filtering get separate filter and edit actions; others get only the
        // edit action.
        if (dashCam.supportFilterModeInDeviceAlbum()) {
            setMoreItem1Icon(com.mibetro.dashcam.R.drawable.dc_ic_filter, v -> onFilterClick(v));
            setMoreItem2Icon(com.mibetro.midrive.base.R.drawable.ic_home_edit, editClickListener);
        } else {
            setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_edit, editClickListener);
        }
        updateControls(false);

        // setupWithViewPager creates one tab per adapter page, which the custom-view loop below
        // depends on when it calls getTabAt.
        tabLayout.setupWithViewPager(viewPager);

        if (getDashCam().supportInsideCamera()) {
            // With front, inner and rear pages, a limit of 2 keeps all three fragments alive from
            // any page.
            viewPager.setOffscreenPageLimit(2);
        }

        // A lone tab gets no indicator and fills the strip.
        if (mediaSources.size() <= 1) {
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        for (int i = 0; i < mediaSources.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(i));
        }
        updateTabColors(currentIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentIndex is set first because onSelectionChanged reads it.
                currentIndex = position;
                onSelectionChanged();
                updateTabColors(currentIndex);
            }
        });
        viewPager.setKeepScreenOn(true);

        // Observing with this activity as lifecycle owner ties the subscription to its lifecycle.
        LiveDataBus.getInstance()
                .with(REFRESH_PAGE_KEY, Boolean.class)
                .observe(this, this::onRefreshPage);

        setupWindowInsets(getRootView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.setKeepScreenOn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("recreate", true);
        // These three entries are what onCreate reads back when restoring.
        outState.putInt("current", currentIndex);
        outState.putParcelableArrayList(MEDIA_SOURCES_KEY, mediaSources);
        outState.putStringArrayList("fragment_tag", fragmentTags);
    }

    public void setEditMode(boolean selectMode) {
        this.selectMode = selectMode;
        // With several sources, selection mode disables tab clicks and swiping; updateScrollLock
        // runs last, so once the filter button is known its selected state sets the final swipe
        // lock.
        if(mediaSources.size()>1) {
            tabLayout.setEnabled(!selectMode);
            viewPager.setNoScroll(selectMode);
        }
        updateScrollLock();
    }

    public void setTopBarVisible(boolean visible) {
        if (tabLayoutContainer != null) {
            tabLayoutContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showFilterTitle(String title) {
        filterTitleView.setVisibility(View.VISIBLE);
        filterTitleView.setText(title);
    }

    @Override
    public void onSelectionChanged() {
        // Looks at the visible page only, and changes nothing while its fragment or that
        // fragment's presenter is missing.
        MediaSourcesNode node = mediaSources.get(currentIndex);
        BrowserFragment fragment = fragmentMap.get(node);
        if (fragment != null && fragment.getPresenter() != null) {
            updateControls(fragment.hasData());

            // An open filter keeps the filter action enabled even on a page without data, so it
            // can still be closed.
            if (firstTabView != null && firstTabView.isSelected()) {
                setMoreItem1Enable(true);
            }
        }
    }

    public void startSelection() {
        // A request while already selecting is ignored; otherwise the current page's fragment is
        // put into select mode.
        if (selectMode) {
            return;
        }
        MediaSourcesNode node = mediaSources.get(viewPager.getCurrentItem());
        BrowserFragment fragment = fragmentMap.get(node);
        fragment.enterSelectMode();
    }
}
