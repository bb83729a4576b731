/*
 * Callback for a session that drops or whose authorization is rejected; P2PManager implements it
 * and forwards both events to its own listener.
 */
package com.mibetro.p2pmanager;

public interface P2PStateListener {


    void onDisconnected();

    void onAuthFailed();
}
