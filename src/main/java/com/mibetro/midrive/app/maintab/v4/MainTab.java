/*
 * Lists the three bottom tabs. Each tab pairs a position index with a title string, an icon
 * selector and the class of the fragment it shows. createFragment builds a new root fragment for
 * an index. getFragmentClass lets callers find a fragment that is already attached. The index
 * values 0–2 match the declaration order, and callers rely on that.
 */
package com.mibetro.midrive.app.maintab.v4;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceFragment;
import com.mibetro.midrive.app.device.HelpCenterContainer;
import com.mibetro.midrive.app.maintab.BottomDrawerFragment;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

public enum MainTab {
    Device(0, R.string.main_tab_device_name, R.drawable.selector_main_device, DeviceFragment.class),
    Help(1, R.string.main_tab_help, R.drawable.selector_main_help, HelpCenterContainer.class),
    Me(2, R.string.main_tab_me_name,R.drawable.selector_main_me, BottomDrawerFragment.class);
    private int index;
    private int iconRes;
    private int titleRes;
    Class fragmentClass;

    MainTab(int index, int titleRes , int iconRes, Class fragment) {
        this.index = index;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.fragmentClass = fragment;
    }

    // Only the Device and Me tabs are resolved here; any other index yields null.
    public static MainTab fromIndex(int index) {
        if (index == 0) {
            return Device;
        }
        if (index == 2) {
            return Me;
        }
        return null;
    }

    /**
     * The switch maps indices 0, 1 and 2 to the Device, Help and Me factories and returns null for
     * any other value. Callers can pass getIndex() only while those indices stay equal to the
     * ordinals.
     */
    public static SupportFragment createFragment(int index) {
        switch (index){
            case 0:
                return DeviceFragment.newInstance();
            case 1:
                return HelpCenterContainer.Companion.newInstance();
            case 2:
                return BottomDrawerFragment.newInstance();
        }
return null;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getIndex() {
        return index;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Enum constants are process-wide singletons, so a new index is seen by every user, including
     * createFragment lookups and the controller's indexOf.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
