/*
 * Base class for video player fragments. Subclasses override the empty player hooks and the
 * getters, whose defaults report not fullscreen, mode 0 and no subtitle. It rebuilds the media
 * item from JSON held in the fragment arguments or the saved state, and writes it back when state
 * is saved, so mediaItem survives recreation.
 */
package com.mibetro.midrive.app.gallery.video;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.ScreenSizeUtil;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

/**
 * Video Player Fragment Interface
 * */
public abstract class BaseVideoFragment extends BaseFragment {

    /**
     * Set in onCreate to the screen width that ScreenSizeUtil reports.
     */
    protected int displayMode;

    protected DBLocalMediaItem mediaItem;

    /**
     * Init player and set surface for player
     * */
    public void prepareVideo(){}

    /**
     * Bind Callback
     * */
    public void bindPlayer(final VideoPlayerCallback videoPlayerCallback){}

    /**
     * Pause player and can play again
     * */
    public void pauseVideo(){}

    public void setMuted(boolean isMuted){}

    public void stopRs(){}

    public void openRs(){}

    /**
     * Close player and release player
     * */
    public void releaseVideo(){}

    /**
     * @return boolean if is fullscreen
     */
    public boolean isFullscreen(){
        return false;
    }

    public int getDisplayMode() {
        return 0;
    }

    public String getSubtitle() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("nure", " onCreate " + this.hashCode());
        displayMode = ScreenSizeUtil.getScreenWidth(requireContext());
        // Arguments take priority over saved state even when both exist. With neither present, an
        // empty string is passed to JsonUtils.fromJson. The key must match the one written in
        // onSaveInstanceState.
        mediaItem = JsonUtils.fromJson(getArguments() != null ? getArguments().getString("key_param1") : savedInstanceState != null ? savedInstanceState.getString("key_param1") : "", DBLocalMediaItem.class);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialises mediaItem under the same key that onCreate reads, so a recreated fragment
        // without arguments can restore it from the saved state.
        outState.putString("key_param1", JsonUtils.toJson(mediaItem));
    }

}
