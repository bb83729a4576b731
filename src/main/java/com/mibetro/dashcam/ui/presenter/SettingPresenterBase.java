/*
 * Hooks that a settings presenter provides; onPrepare is optional and does nothing unless
 * overridden, while the other two must be implemented.
 */
package com.mibetro.dashcam.ui.presenter;

import android.content.Intent;

public interface SettingPresenterBase {
    default void onPrepare() {
    }

    void onRefresh();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
