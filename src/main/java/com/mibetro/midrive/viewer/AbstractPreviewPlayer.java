/*
 * Abstract fragment contract for a live preview player. Subclasses must supply loading and
 * reloading, stop, pause and resume, the setOverTcp switch, back handling, the loading indicator,
 * the default preview, the ratio, orientation and controller visibility. Log level, low-delay
 * decoding, render-measure listening and the network cache are optional hooks whose defaults do
 * nothing.
 */
package com.mibetro.midrive.viewer;

import com.mibetro.midrive.base.ui.BaseFragment;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public abstract class AbstractPreviewPlayer extends BaseFragment {
    public abstract void setVideoPalyerActivity(VideoPlayerCallback videoPlayerCallback);

    public abstract void setMediaController(IMediaController controller);

    /**
     * Optional hook: the base ignores the level, so calling it on a subclass that does not
     * override it has no effect.
     */
    public void setNativeLogLevel(int level) {
    }

    public abstract void setMediaUrl(String url);

    public abstract void load();
    public abstract void reLoad();
    public abstract void stop();
    public abstract void pauseVideo();
    public abstract void resumeVideo();
    public abstract void setOverTcp();
    public abstract boolean onBackPressed();
    public abstract void disableLoading();
    public abstract void showLoading(boolean show);
    public void codecLowDelay() {
    }

    public abstract void showDefaultPreview();

    public abstract void setDefaultRatio(double ratio);

    public abstract void setOrientation(boolean portrait);


    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
    }

    public abstract void showController(boolean show);


    public void setNetCache(int cacheSize){

    }
}
