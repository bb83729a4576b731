package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Wi-Fi password screen. The screen calls prepare only while isReady is false.
 */
public interface ChangePwdView {
    boolean isReady();

    default void prepare() {
    }

    void changePassword(String password);
}
