/*
 * Builds the bottom tab bar from MainTab and keeps the array of root fragments the tabs switch
 * between. setup must run before the other methods, because they need the tab layout it stores.
 * setup adds one custom-view tab per enum constant. It then either creates every fragment and
 * loads them into the container, or, when the selected tab's fragment is already attached,
 * recovers the existing ones by class. showNormalTab and showAnimatedTab switch a tab between a
 * static mipmap and a one-shot APNG, which is decoded once and cached by tab position.
 */
package com.mibetro.midrive.app.maintab.v4;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.maintab.offline.MainTabLayout;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.apng.ApngDrawable;
import com.linecorp.apng.decoder.ApngException;

import java.io.IOException;
import java.util.Map;

public class MainTabController {
    private final int selectedIndex;
    /**
     * Sized to the enum count and filled only in setup, so getFragments returns an array of nulls
     * before then.
     */
    private SupportFragment[] fragments = new SupportFragment[MainTab.values().length];
    private MainTabLayout tabLayout;
    private TabLayout.OnTabSelectedListener listener;
    private MainActivity activity;
    /**
     * Indexed by tab position, so tabIconRes and tabApngRes must keep the same order and length as
     * MainTab.values().
     */
    public static int[] tabIconRes = {
            R.mipmap.main_tab_device_normal,
            R.mipmap.main_tab_help_normal,
            R.mipmap.main_tab_me_normal,
    };
    public static int[] tabApngRes = {
            R.raw.ic_device,
            R.raw.ic_help,
            R.raw.ic_me,
    };

    public MainTabController(MainActivity activity, int selectedIndex, TabLayout.OnTabSelectedListener listener) {
        this.selectedIndex = selectedIndex;
        this.activity = activity;
        this.listener = listener;
    }

    private View createTabView(Context context, TabLayout.TabView parent, MainTab tab) {
        View cusView = LayoutInflater.from(context).inflate(R.layout.main_tab_indicator, parent, false);
        ImageView tabImg = cusView.findViewById(R.id.tab_item_imgv);
        TextView tabTitle = cusView.findViewById(R.id.tab_item_tv);
        tabImg.setImageResource(tab.getIconRes());
        if (tabTitle != null) {
            tabTitle.setText(tab.getTitleRes());
        }
        cusView.setEnabled(false);
        return cusView;
    }

    private int indexOf(MainTab tab) {
        return tab.getIndex();
    }

    /**
     * The tag keeps the MainTab on the Tab so selection listeners can get it back.
     */
    private TabLayout.Tab newTab(Activity context, MainTab tab) {
        TabLayout.Tab tabView = tabLayout.newTab();
        tabView.setTag(tab);
        tabView.setCustomView(createTabView(context, tabView.view, tab));
        return tabView;
    }

    /**
     * Maps a tab position to its decoded drawable. A failed decode stores null, so the key exists
     * and later calls neither retry nor animate.
     */
    private Map<Integer, ApngDrawable> apngCache = new ArrayMap<>();

    public SupportFragment[] getFragments() {
        return fragments;
    }

    /**
     * Matches by fragment class name and takes the position from enum order. Each constant has a
     * distinct class, so at most one tab matches. If nothing matches, the current selection is
     * left as it is.
     */
    public void selectTab(MainTab tab) {
        int index = -1;
        MainTab[] values = MainTab.values();
        for (int i = 0; i < values.length; i++) {
            MainTab r = values[i];
            if (r.getFragmentClass().getName().equals(tab.getFragmentClass().getName())) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        tabLayout.getTabAt(index).select();


    }

    public void setup(MainTabLayout tabLayout) {
        this.tabLayout = tabLayout;

        for (MainTab item : MainTab.values()) {
            TabLayout.Tab tab = newTab(activity, item);
            this.tabLayout.addTab(tab);
        }
        // A non-null result means the fragments survived in the activity, for example after
        // recreation, so they are reused instead of created again.
        SupportFragment home = (SupportFragment) activity.findFragment(MainTab.values()[selectedIndex].getFragmentClass());
        if (home == null) {
            for (int i = 0; i < MainTab.values().length; i++) {
                // Passes getIndex() rather than i; this gives the same tab only while the indices
                // equal the ordinals.
                fragments[i] = MainTab.createFragment(MainTab.values()[i].getIndex());
            }
            activity.loadMultipleRootFragment(R.id.fl_container, selectedIndex, fragments);
        } else {
            for (int i = 0; i < MainTab.values().length; i++) {
                // The tabs other than the selected one come from findFragment and may be null if
                // they were never attached.
                fragments[i] = i == selectedIndex ? home : (SupportFragment) activity.findFragment(MainTab.values()[i].getFragmentClass());
            }
        }
        // The listener is attached after the tabs are added, so TabLayout's automatic selection of
        // the first added tab is not reported. Only the explicit selectTab below reaches it, as a
        // reselect when selectedIndex is 0.
        this.tabLayout.addOnTabSelectedListener(listener);
        TabLayout.Tab tab = this.tabLayout.getTabAt(selectedIndex);
        showAnimatedTab(tab);
        this.tabLayout.selectTab(tab);
    }

    public void showNormalTab(TabLayout.Tab tab) {
        View tabItem = tab.getCustomView().findViewById(R.id.tab_item);
        ImageView tabImg = tab.getCustomView().findViewById(R.id.tab_item_imgv);
        View communityTabItem = tab.getCustomView().findViewById(R.id.tab_community);
        // Position 0 shows tabIconRes[0], so the position must stay within the icon array.
        tabImg.setImageResource(tabIconRes[tab.getPosition()]);
        tabItem.setVisibility(View.VISIBLE);
        communityTabItem.setVisibility(View.GONE);

    }

    public void showAnimatedTab(TabLayout.Tab tab) {
        View tabItem = tab.getCustomView().findViewById(R.id.tab_item);
        ImageView tabImg = tab.getCustomView().findViewById(R.id.tab_item_imgv);
        View communityTabItem = tab.getCustomView().findViewById(R.id.tab_community);
        ImageView communityTabImg = tab.getCustomView().findViewById(R.id.tab_community_imgv);

        communityTabItem.setVisibility(View.GONE);
        tabItem.setVisibility(View.VISIBLE);
        // The first call for a position decodes its raw APNG with the activity's resources.
        if (!apngCache.containsKey(tab.getPosition())) {
            ApngDrawable apngDrawable = null;
            try {
                apngDrawable = ApngDrawable.Companion.decode(activity.getResources(), tabApngRes[tab.getPosition()], null, null);
            } catch (ApngException | IOException e) {
                AppLogger.debug("===> apng parse error " + e.getMessage());
                e.printStackTrace();
            }
            apngCache.put(tab.getPosition(), apngDrawable);
        }
        ApngDrawable apngDrawable = apngCache.get(tab.getPosition());
        if (apngDrawable != null) {
            // A single loop, rewound to frame 0, makes each selection play the animation once from
            // the start, even when the drawable comes from the cache.
            apngDrawable.setLoopCount(1);
            apngDrawable.seekTo(0L);
            tabImg.setImageDrawable(apngDrawable);
            apngDrawable.start();
        }
    }

}
