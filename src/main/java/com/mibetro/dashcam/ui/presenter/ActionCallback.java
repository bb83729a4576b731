/*
 * Hooks that are called when an action starts and when it finishes.
 */
package com.mibetro.dashcam.ui.presenter;

public interface ActionCallback {

    void onStart();

    void onFinish();

}
