/*
 * Plays the live stream by giving a preview player fragment a stream URL over TCP, rather than
 * piping frames from a P2P connection. setRenderView creates and attaches the player, and
 * startPlayback then loads AppConstants.getLiveStreamUrl() into it. The connection, channel,
 * pause, resume, status and prepared-listener calls are accepted but do nothing here.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.mibetro.p2pmanager.P2PManager;

import callback.ActionCallback;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class CellularOverTcpPlayer implements CellularPlayerController {

    private AbstractPreviewPlayer player;
    private final P2PMonitorFragmentBase host;

    public CellularOverTcpPlayer(P2PMonitorFragmentBase host) {
        this.host = host;
    }

    @Override
    public void startStream(P2PManager connection, int channel, Consumer<Boolean> startStreamCallback) {

    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        if (player != null)
            player.setMediaController(mediaController);
    }

    @Override
    public void setRenderView(@IdRes int videoPlayerResId, IRenderViewMeasureListener listener) {
        // Each call creates a new player and adds it to the container with add, not replace.
        player = VideoPlayerFactory.createPreviewPlayer();
        player.setOverTcp();
        player.setVideoPalyerActivity(host);
        player.setOnRenderViewMeasureListener(listener);

        FragmentTransaction transaction = host.getChildFragmentManager().beginTransaction();
        transaction.add(videoPlayerResId, player);
        transaction.commit();
    }

    @Override
    public void setLowLatency(boolean isLowLatency) {
    }

    @Override
    public void pauseStream() {

    }

    @Override
    public void pausePlayback() {
    }

    /**
     * Reports success as soon as loading is requested, without waiting for the player. It also
     * reports success when no player exists because setRenderView has not run.
     */
    @Override
    public void startPlayback(P2PManager connection, int channel, Consumer<Boolean> startStreamCallback) {
        if (player != null) {
            player.setMediaUrl(AppConstants.getLiveStreamUrl());
            player.load();
        }
        startStreamCallback.accept(true);
    }

    @Override
    public void setStatusListener(Consumer<Boolean> startStreamStatusCallback) {

    }

    @Override
    public void resumePlayback() {

    }

    @Override
    public void setPreparedListener(ActionCallback action) {
    }

    @Override
    public boolean onBackPressed() {
        if (player != null)
            return player.onBackPressed();
        return false;
    }
}
