/*
 * Forwards connectivity changes from NetworkCallbackRegistrar to a cloud time sync in
 * AppConfigManager; MainActivity creates and registers it.
 */
package com.mibetro.midrive.app.maintab;

import android.net.Network;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.NetworkCallbackRegistrar;

class NetworkStateListener implements NetworkCallbackRegistrar.NetworkListener {

    final MainActivity mainActivity;

    NetworkStateListener(MainActivity mainActivity1) {
        mainActivity = mainActivity1;
    }

    @Override
    public void onInternetLost() {
        Logger2.debugTag(MainActivity.getTag(), "onInternetLost  ");
        // After internet is lost, time is synced only if mobile data still reports connected; when
        // internet becomes available it always syncs.
        if (NetworkUtils.isMobileDataConnected()) {
            AppConfigManager.getInstance().syncCloudTime(null);
        }
    }

    @Override
    public void onInternetAvailable(Network network) {
        Logger2.debugTag(MainActivity.getTag(), "onInternetAvailable ok " + network.toString());
        AppConfigManager.getInstance().syncCloudTime(null);
    }
}
