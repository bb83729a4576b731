/*
 * Abstract fragment contract for a recorded-video player. Subclasses must implement playing by URL
 * and name, pause and resume, setting the media URL, back handling, reading the current position,
 * seeking, binding a media controller and the enableMediacodechevc switch. Every other member has
 * an empty default, so a subclass opts only into what it supports. These defaults cover listeners,
 * speed, buffer size, live mode, render target, snapshots, touch and gesture control, GPS display,
 * and the Rs, plate, AST and Vst setters.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;

import com.mibetro.midrive.base.model.AiplateData;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.io.IOException;
import java.util.List;

import callback.ActionCallback;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;
import tv.danmaku.ijk.media.viewer.IRsViewOpenListener;
import tv.danmaku.ijk.media.viewer.IVideoSnapshotListener;
import tv.danmaku.ijk.media.viewer.RsData;

public abstract class AbstractVideoPlayer extends BaseFragment {
    public abstract void setVideoPalyerActivity(VideoPlayerCallback videoPlayerCallback);

    public abstract void play(String url, String name);
    /**
     * Unlike pauseVideo, which every subclass must implement, stop is optional and does nothing by
     * default.
     */
    public void stop() {
    }
    public abstract void pauseVideo();

    public abstract void resumeVideo();

    public abstract void setMediaUrl(String url, String name);

    public abstract boolean onBackPressed();

    public void setOnPreparedListener(ActionCallback listener) {
    }

    public void setOnCompletionListener(ActionCallback listener) {
    }
    public void setOnStartListener(ActionCallback listener) {
    }
    public void setMaxBufferSize(long bufferSizeInMb) {
    }

    public void setNativeLogLevel(int level) {
    }

    public abstract int getCurrentPosition();

    public abstract void setMediaController(IMediaController controller);

    public abstract void enableMediacodechevc(boolean enable);

    public void codecLowDelay() {
    }


    public void setSpeed(float speed) {
    }

    public void setLiveVideo() {
    }

    /**
     * Returns null unless overridden, so callers must check for null before writing piped input.
     * The IOException in the signature is there only for overriding subclasses that open a real
     * stream.
     */
    public PipedOutputStream genPipedOutputStream(Context context) throws IOException {
        return null;
    }

    public void enableMpegTsPipeInput(boolean enable) {
    }

    public abstract void seekto(int time);
    public void setNewTextureViewRender(){

    }
    public void setRenderToTextureView(){

    }
    public void setRenderToSurfaceView(){

    }
    public void showGpsInfo(boolean show){

    }

    public void setOnSnapshotListener(IVideoSnapshotListener videoSnapshotListener){

    }

    public void enableSnapshot(boolean enable){

    }
    public void enableTouchScale(boolean enable){

    }
    public void gestureEnable(boolean enable){

    }
    public void openRs(){

    }
    public void destroyRs(){

    }
    public void enableRs(boolean enable){

    }
    public void setRsData(List<RsData> data){

    }
    public void enableSpeedAction(boolean enable){

    }

    public void setPlateData(AiplateData plateData,String filename){

    }



    public void setAST(String ast){

    }

    public void setVst(String vst){

    }



    public void setRsViewOpenListener(IRsViewOpenListener listener){

    }

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener){

    }

    public void stopRs(){

    }
}
