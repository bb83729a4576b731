package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Park monitor enter-time screen.
 */
public interface EnterTimePresenter {
    void applyValue(String value);
}
