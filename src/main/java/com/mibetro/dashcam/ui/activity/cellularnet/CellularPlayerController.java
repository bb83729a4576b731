/*
 * Common contract for the live players, so a host can drive either implementation the same way.
 * The host places the player with setRenderView, then starts video through startStream or
 * startPlayback with a connection and channel, and learns the result through a Consumer<Boolean>.
 * onBackPressed returns whether the player handled the key.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.core.util.Consumer;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.p2pmanager.P2PManager;

import callback.ActionCallback;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public interface CellularPlayerController {
    void startStream(P2PManager connection, final int channel, final Consumer<Boolean> startStreamCallback);

    void setMediaController(IMediaController mediaController);

    void setRenderView(@IdRes int videoPlayerResId, IRenderViewMeasureListener listener);

    void setLowLatency(boolean isLowLatency);

    void pauseStream();
    void pausePlayback();

    void startPlayback(P2PManager connection, final int channel, Consumer<Boolean> startStreamCallback);

    void setStatusListener(Consumer<Boolean> startStreamStatusCallback);

    void resumePlayback();

    void setPreparedListener(ActionCallback action);

    boolean onBackPressed();
}
