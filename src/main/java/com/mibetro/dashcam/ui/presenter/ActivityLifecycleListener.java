/*
 * Callbacks an activity forwards to its presenter on resume, pause, back press and destroy.
 */
package com.mibetro.dashcam.ui.presenter;

public interface ActivityLifecycleListener {
    void onResume();

    void onPause();

    void onBackPressed();
    void onDestroy();
}
