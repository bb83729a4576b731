package com.mibetro.dashcam.model;

import androidx.fragment.app.Fragment;

/**
 * One page of a tabbed pager: its title and fragment.
 */
public class TabInfo {
    private final String title;
    private final Fragment fragment;

    public TabInfo(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
