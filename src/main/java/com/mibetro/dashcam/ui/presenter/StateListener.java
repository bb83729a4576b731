/*
 * Receives the boolean result whenever a setting change is reported.
 */
package com.mibetro.dashcam.ui.presenter;

public interface StateListener {

    void onSettingChanged(boolean result);
}
