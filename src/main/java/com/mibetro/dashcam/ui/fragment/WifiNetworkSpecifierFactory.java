/*
 * Returns a fresh, unconfigured WifiNetworkSpecifier.Builder from a static method.
 */
package com.mibetro.dashcam.ui.fragment;

import android.net.wifi.WifiNetworkSpecifier;

public final class WifiNetworkSpecifierFactory {
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
