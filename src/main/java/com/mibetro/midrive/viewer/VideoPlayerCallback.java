/*
 * Callbacks a player uses to report errors, readiness and loading state, ask about fullscreen,
 * show messages and translate keys.
 */
package com.mibetro.midrive.viewer;

public interface VideoPlayerCallback {
    void onPlayError();
    void onPlayerReady();
    void setLoadingVisible(boolean visible);
    void onLoadingStart();

    boolean isPlayingFullScreen();

    void showSnack(String text);

    String translate(String key);
}
