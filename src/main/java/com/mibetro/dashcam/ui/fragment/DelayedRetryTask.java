/*
 * Runnable posted after a failed Wi-Fi join that sends the host connect activity back to its first
 * step.
 */
package com.mibetro.dashcam.ui.fragment;

class DelayedRetryTask implements Runnable {
    final WifiConnectingFragment fragment;
    DelayedRetryTask(WifiConnectingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getWifiConnectActivity().goToStepOne();
    }
}
