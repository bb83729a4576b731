/*
 * Plays an RTSP stream on a debug screen by embedding a preview player fragment and acting as its
 * VideoPlayerCallback. createView adds the player to the camera_preview container and reads the
 * stream URL from the arguments, falling back to a fixed one. It then starts loading after a
 * delay. The player reports back through onPlayError and onLoadingStart, and each of these closes
 * the player through onBackPressed and shows a short toast.
 */
package com.mibetro.midrive.app.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

@Route(path = "/app_second/app/debug/rtsp")
public class RtspPlayerFragment extends MiDriveBaseActivity implements VideoPlayerCallback {

    private String url;

    public static final String URL_KEY = "url";

    private AbstractPreviewPlayer player;

    @Override
    public String translate(String resName) {
        return null;
    }

    @Override
    public void showSnack(String msg) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayError() {
        if (player != null) player.onBackPressed();
        showSnack("fail");
    }



    @Override
    public void createView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        inflater.inflate(R.layout.debug_player, rootView);

        player = VideoPlayerFactory.createPreviewPlayer();
        player.setOverTcp();
        player.setVideoPalyerActivity(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.camera_preview, player);
        transaction.commit();

        if (null != getArguments()) {
            url = getArguments().getString(URL_KEY);
        }
        // When there are no arguments, or the url entry is null or empty, a fixed default RTSP URL
        // is used.
        if (TextUtils.isEmpty(url)) url = "rtsp://192.168.0.1:554/livestream/12";
        // commit() only schedules the transaction, so the 500 delay gives the player fragment time
        // to be attached before setMediaUrl and load run on it.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.setMediaUrl(url);
                player.load();
            }
        }, 500);
    }

    @Override
    public void onLoadingStart() {
        if (player != null) player.onBackPressed();
        showSnack("complete");
    }

    @Override
    public void setLoadingVisible(boolean visible) {

    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

}
