/*
 * Hosts the bottom tab bar and its per-tab fragments, keeping the selected position in
 * currentIndex. onCreate restores that index from saved state or arguments before createView
 * inflates the layout and hands the index to a MainTabHelper as its starting position. The
 * helper's selection callback keeps currentIndex and currentFragment in step with the tab bar.
 * onSaveInstanceState writes the index back so a recreated instance reopens on the same tab.
 */
package com.mibetro.midrive.app.maintab.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.Logger2;
import com.google.android.material.tabs.TabLayout;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

public class MainTabFragment extends MiDriveBaseActivity {
    private static final String TAG = "d";
    private static final String KEY_INDEX = "index";

    private int currentIndex = 0;
    private BaseFragment currentFragment;
    private MainTabHelper tabHelper;
    private MainTabLayout tabLayout;

    private void initTabs(View view) {
        tabLayout = (MainTabLayout) view.findViewById(R.id.main_tablayout);
        // The helper registers this listener in setup, only after the tabs have been added.
        tabHelper = new MainTabHelper(this, currentIndex, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentIndex = tab.getPosition();
                currentFragment = tabHelper.getFragments()[tab.getPosition()];
                showHideFragment(currentFragment);
                // Each switch releases the shared player registered under "feed", so video does
                // not keep playing after the tab changes.
                VideoView videoPlayer = VideoViewManager.instance().get("feed");
                if (videoPlayer != null) {
                    videoPlayer.release();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A second tap on the selected tab is broadcast on the "community_reselected"
                // channel only when that slot holds a CommunityFragment; the null checks cover
                // slots without a fragment.
                if (tabHelper.getFragments() != null && tabHelper.getFragments()[currentIndex] != null && tabHelper.getFragments()[currentIndex] instanceof CommunityFragment) {
                    LiveDataBus.getInstance().with("community_reselected", String.class).postValue("community_reselected");
                }
            }

        });

        currentFragment = tabHelper.getFragments()[currentIndex];

    }

    public static MainTabFragment newInstance() {
        Bundle args = new Bundle();
        MainTabFragment fragment = new MainTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the helper load every tab fragment into the fl_container view in one call, with
     * position marking the starting tab.
     */
    public void showTabFragments(int position, BaseFragment[] fragments) {
        loadMultipleRootFragment(R.id.fl_container, position, fragments);
    }

    public void onTabsInitialized() {

    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_off, container);
        initTabs(view);

    }

    @Override
    public void lazyInit() {
        super.lazyInit();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state wins over arguments so a recreated screen keeps its tab; the current
            // value is the fallback if the key is missing.
            currentIndex = savedInstanceState.getInt(KEY_INDEX, currentIndex);
            Logger2.debugTag(TAG, " savedInstanceState " + currentIndex);
        } else {
            // newInstance stores an empty bundle, so this yields 0, the first tab, unless a caller
            // puts an index in the arguments.
            currentIndex = getArguments().getInt(KEY_INDEX, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, currentIndex);
    }
}
