/*
 * Builds the custom tab views for every MainTab, creates or recovers the matching fragments and
 * drives the animated tab icons. A host calls setup once with the layout: setup adds the tabs,
 * fills the fragments array, registers the host's listener and selects the starting position. The
 * other public methods read tabLayout and so assume setup has already run. Animated icons are APNG
 * files decoded on first use and cached per position in tabDrawables, while the static icons in
 * tabIconRes are what resetTabView restores.
 */
package com.mibetro.midrive.app.maintab.offline;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.apng.decoder.ApngException;

import com.linecorp.apng.ApngDrawable;

import java.io.IOException;
import java.util.Map;

public class MainTabHelper {
    /**
     * Both arrays are indexed by tab position and hold four entries in MainTab declaration order,
     * one per constant.
     */
    public static int[] tabApngRes = new int[]{R.raw.ic_commuity, R.raw.ic_trip, R.raw.ic_device, R.raw.ic_me};
    public static int[] tabIconRes = new int[]{R.mipmap.main_tab_community_normal, R.mipmap.main_tab_discovery_normal, R.mipmap.main_tab_device_normal, R.mipmap.main_tab_me_normal};
    /**
     * One slot per MainTab, indexed by position; slots stay null until setup fills them, and a
     * slot stays null where no fragment was built or found.
     */
    private BaseFragment[] fragments = new BaseFragment[MainTab.values().length];
    private MainTabLayout tabLayout;

    private MainTabFragment host;
    /**
     * Starting tab position from the host; setup uses it to choose which fragment to look up and
     * which tab to select.
     */
    private final int position;
    private TabLayout.OnTabSelectedListener tabListener;

    /**
     * Community-tab transition animations, decoded on first need by playRocketTransition and
     * reused afterwards.
     */
    ApngDrawable bearToRocketDrawable = null;
    ApngDrawable rocketToBearDrawable = null;

    public MainTabHelper(MainTabFragment host, int position, TabLayout.OnTabSelectedListener tabListener) {
        this.position = position;
        this.host = host;
        this.tabListener = tabListener;
    }

    /**
     * Inflates one indicator with the static icon for the tab's index and its title; the null
     * check lets an indicator without a text view still be built.
     */
    private View createTabView(Context ctx, TabLayout.TabView container, MainTab tab) {
        View tabView = LayoutInflater.from(ctx).inflate(R.layout.main_tab_indicator, container, false);
        ImageView iconImgv = tabView.findViewById(R.id.tab_item_imgv);
        TextView tv = tabView.findViewById(R.id.tab_item_tv);
        iconImgv.setImageResource(tabIconRes[tab.getTabIndex()]);

        if (tv != null) {
            tv.setText(tab.getTitleRes());
        }
        tabView.setEnabled(false);
        return tabView;
    }

    /**
     * A width of zero means the image has not been laid out yet, so a global layout listener waits
     * for the first pass that gives it a width and then removes itself.
     */
    private void waitForLayout(final ImageView imageView, String badgeName) {
        int measuredWidth = imageView.getWidth();
        if (measuredWidth == 0) {
            ViewTreeObserver observer = imageView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int measuredWidth = imageView.getWidth();
                    if (measuredWidth == 0) {
                        return;
                    }
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Usable as a layout position because setup adds tabs in declaration order, so the tab with
     * index 2 sits at position 2.
     */
    private int indexOf(MainTab tab) {
        return tab.getTabIndex();
    }

    private TabLayout.Tab createTab(MiDriveBaseActivity aty, MainTab tab) {
        TabLayout.Tab tabView = tabLayout.newTab();
        tabView.setTag(tab);
        View view = createTabView(aty.getContext(), tabView.view, tab);
        tabView.setCustomView(view);
        return tabView;
    }

    /**
     * true plays the bear-to-rocket animation once on the community tab and false plays the
     * reverse. Each drawable is decoded only when first needed, and if decoding failed the method
     * returns without touching the view.
     */
    public void playRocketTransition(boolean isTransAnim) {
        if (isTransAnim) {
            if (bearToRocketDrawable == null) {
                try {
                    bearToRocketDrawable = ApngDrawable.Companion.decode(host.getResources(), R.raw.ic_bear_to_rocket, null, null);
                } catch (ApngException | IOException e) {
                    e.printStackTrace();
                }
            }
            if (bearToRocketDrawable == null) {
                return;
            }
            bearToRocketDrawable.setLoopCount(1);
            // A single loop from the first frame makes every call replay the whole transition
            // instead of resuming it.
            bearToRocketDrawable.seekTo(0L);
        } else {
            if (rocketToBearDrawable == null) {
                try {
                    rocketToBearDrawable = ApngDrawable.Companion.decode(host.getResources(), R.raw.ic_rocket_to_bear, null, null);
                    rocketToBearDrawable.setLoopCount(1);
                } catch (ApngException | IOException e) {
                    e.printStackTrace();
                }
            }
            if (rocketToBearDrawable == null) {
                return;
            }
            rocketToBearDrawable.setLoopCount(1);
            rocketToBearDrawable.seekTo(0L);
        }

        int index = indexOf(MainTab.Community);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // Before setup has added the tabs there is no tab at this index, so nothing is animated.
        if (tab == null) {
            return;
        }
        ImageView tabCommunityImgv = tab.getCustomView().findViewById(R.id.tab_community_imgv);
        if (isTransAnim) {
            tabCommunityImgv.setImageDrawable(bearToRocketDrawable);
            bearToRocketDrawable.start();
        } else {
            tabCommunityImgv.setImageDrawable(rocketToBearDrawable);
            rocketToBearDrawable.start();
        }
    }

    public BaseFragment[] getFragments() {
        return fragments;
    }

    public void setMeMarkVisible(boolean visible) {

        int index = indexOf(MainTab.Me);
        View markView = tabLayout.getTabAt(index).getCustomView();
        if (markView != null) {
            markView = markView.findViewById(R.id.tab_mark);
            if (markView == null)
                return;

            markView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Matches by fragment class name rather than by constant, selecting the first tab in
     * declaration order whose class name is the same.
     */
    public void selectTab(MainTab tab) {
        int i = -1;
        for (int j = 0; j < MainTab.values().length; j++) {
            if (MainTab.values()[j].fragmentClass.getName().equals(tab.fragmentClass.getName())) {
                i = j;
                break;
            }
        }
        if (i < 0)
            return;
        tabLayout.getTabAt(i).select();
    }

    /**
     * Must run before the other methods that touch the layout, since it stores tabLayout and adds
     * one tab per MainTab.
     */
    public void setup(MainTabLayout tabLayout) {
        this.tabLayout = tabLayout;

        for (MainTab tab : MainTab.values()) {
            TabLayout.Tab tabView = createTab(host, tab);
            this.tabLayout.addTab(tabView);
        }
        // If the host already holds a child fragment of the starting tab's class, every slot is
        // filled from the host's existing fragments instead of creating and loading a second set.
        BaseFragment fragmentByIndex = (BaseFragment) host.findChildFragment(MainTab.values()[position].getFragmentClass());
        if (null == fragmentByIndex) {
            for (int i = 0; i < MainTab.values().length; ++i) {
                MainTab mainTab = MainTab.values()[i];
                fragments[i] = MainTab.createFragment(mainTab.getTabIndex());
            }
            host.showTabFragments(position, fragments);
        } else {
            for (int i = 0; i < MainTab.values().length; ++i) {
                if (i == position) {
                    fragments[i] = fragmentByIndex;
                } else {
                    fragments[i] = (BaseFragment) host.findChildFragment(MainTab.values()[i].getFragmentClass());
                }
            }
        }

        // Registered after the tabs are added, so the automatic selection TabLayout makes when the
        // first tab is added never reaches the host's listener.
        this.tabLayout.addOnTabSelectedListener(tabListener);

        TabLayout.Tab tabVieww = this.tabLayout.getTabAt(position);
        updateTabIcon(tabVieww);

        this.tabLayout.selectTab(tabVieww);
    }

    /**
     * Reverses updateTabIcon for one tab: the static icon for its position comes back and the
     * community container is hidden, even on the community tab.
     */
    public void resetTabView(TabLayout.Tab tabVieww) {
        View tabItemTabRoot = tabVieww.getCustomView().findViewById(R.id.tab_item);
        final ImageView tabItemTabImgv = (ImageView) tabVieww.getCustomView().findViewById(R.id.tab_item_imgv);
        View tabCommunityRoot = tabVieww.getCustomView().findViewById(R.id.tab_community);
        tabItemTabImgv.setImageResource(tabIconRes[tabVieww.getPosition()]);
        tabItemTabRoot.setVisibility(View.VISIBLE);
        tabCommunityRoot.setVisibility(View.GONE);
    }

    /**
     * Null or empty names are ignored, and so is a Me tab without a custom view or icon.
     */
    public void setMeBadge(String markName) {
        if (TextUtils.isEmpty(markName)) {
            return;
        }
        int index = indexOf(MainTab.Me);
        View meTabItemView = tabLayout.getTabAt(index).getCustomView();
        if (meTabItemView == null)
            return;

        ImageView meImgv = meTabItemView.findViewById(R.id.tab_item_imgv);
        if (meImgv == null)
            return;

        waitForLayout(meImgv, markName);
    }

    /**
     * Only the community tab shows its separate community container; every other tab uses the
     * standard item container. The position's APNG is decoded once and cached. A failed decode is
     * cached as null, so it is not retried and that tab keeps its previous image.
     */
    public void updateTabIcon(TabLayout.Tab tabItem) {
        boolean showCommunityTab = tabItem.getPosition() == MainTab.Community.getTabIndex();
        View tabItemTabRoot = tabItem.getCustomView().findViewById(R.id.tab_item);
        final ImageView itemTabImgv = (ImageView) tabItem.getCustomView().findViewById(R.id.tab_item_imgv);
        View tabCommunityRoot = tabItem.getCustomView().findViewById(R.id.tab_community);
        final ImageView communityTabImgv = (ImageView) tabItem.getCustomView().findViewById(R.id.tab_community_imgv);

        if (showCommunityTab) {
            tabCommunityRoot.setVisibility(View.VISIBLE);
            tabItemTabRoot.setVisibility(View.GONE);
        } else {
            tabCommunityRoot.setVisibility(View.GONE);
            tabItemTabRoot.setVisibility(View.VISIBLE);
        }
        if (!tabDrawables.containsKey(tabItem.getPosition())) {
            ApngDrawable tabApngDrawable = null;
            try {
                tabApngDrawable = ApngDrawable.Companion.decode(host.getResources(), tabApngRes[tabItem.getPosition()], null, null);
            } catch (ApngException | IOException e) {
                e.printStackTrace();
            }
            tabDrawables.put(tabItem.getPosition(), tabApngDrawable);
        }
        ApngDrawable apngDrawable = tabDrawables.get(tabItem.getPosition());
        if (apngDrawable != null) {
            // One loop from frame zero replays the selection animation from the start every time a
            // tab is updated.
            apngDrawable.setLoopCount(1);
            apngDrawable.seekTo(0L);
            if (showCommunityTab) {
                communityTabImgv.setImageDrawable(apngDrawable);
            } else {
                itemTabImgv.setImageDrawable(apngDrawable);
            }
            apngDrawable.start();
        }
    }

    /**
     * Keyed by tab position; ArrayMap accepts the null values stored after failed decodes.
     */
    public Map<Integer, ApngDrawable> tabDrawables = new ArrayMap<>();
}
