/*
 * Pages a fixed list of fragments, showing the title at the same position in the titles array as
 * each page's tab label.
 */
package com.mibetro.midrive.app.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    private String[] titles;

    public TabPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String... titles) {
        // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page is resumed.
        super(fm, 1);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // Titles match fragments by position, so the array needs one entry per fragment.
        return titles[position];
    }

}
