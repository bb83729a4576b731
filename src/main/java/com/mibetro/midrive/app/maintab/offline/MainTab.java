/*
 * Defines the four bottom tabs in display order, each with its position, title string, icon
 * selector and fragment class. fromIndex maps a position back to its constant, and createFragment
 * builds a tab's fragment from a position. The tab helper adds one tab per constant in declaration
 * order, so each tabIndex also equals that tab's position in the layout.
 */
package com.mibetro.midrive.app.maintab.offline;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.app.device.DeviceFragment;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.ui.BaseFragment;

public enum MainTab {
    Community(0, R.string.main_tab_community_name, R.drawable.selector_main_community, CommunityFragment.class),
    Discovery(1, R.string.main_tab_discovery, R.drawable.selector_main_discovery, CommunityFragment.class),
    Device(2, R.string.main_tab_device_name, R.drawable.selector_main_device, DeviceFragment.class),
    Me(3, R.string.main_tab_me_name, R.drawable.selector_main_me, DeviceFragment.class),
    ;

    private int tabIndex;
    private int titleRes;
    private int iconRes;
    Class fragmentClass;

    MainTab(int tabIndex, int titleRes, int iconRes, Class fragmentClass) {
        this.tabIndex = tabIndex;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
    }

    /**
     * Unknown positions, such as -1 or 4, return null rather than throwing.
     */
    public static MainTab fromIndex(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return Community;
            case 1:
                return Discovery;
            case 2:
                return Device;
            case 3:
                return Me;
            default:
                return null;
        }
    }

    /**
     * Builds a fresh fragment for the tab at position: 0 gives a community fragment and 2 a device
     * fragment, while every other position, including 1 and 3, returns null and leaves that slot
     * empty in the caller's array.
     */
    public static BaseFragment createFragment(int position) {
        switch (position) {
            case 0:
                return CommunityFragment.newInstance();
            case 1: {

                if (AppConfigManager.getInstance().getAppConfigs().mYzParam != null) {
                    String yzUrl = AppConfigManager.getInstance().getAppConfigs().mYzParam.homepage;
                }
                return null;
            }
            case 2:
                return DeviceFragment.newInstance();
        }
        return null;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * The helper's indexOf and the icon arrays treat this value as the layout position, so a new
     * value no longer matches where the tab sits.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
