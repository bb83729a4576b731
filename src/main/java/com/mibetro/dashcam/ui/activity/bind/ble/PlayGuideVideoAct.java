/*
 * Plays a full-screen guide video after a device is bound, then moves on in the setup flow. The
 * device id comes from saved state or the intent, and the system bars are hidden. loadGuideVideo
 * checks the dash cam's config for a video address. With one, the video is downloaded into the
 * app's files directory behind a progress dialog, and every download outcome except onMD5 ends in
 * playVideo. playVideo plays the local file if it has content, otherwise the remote address, and
 * starts playback after 100 ms. When the video ends the begin-use button appears. That button, or
 * a missing address, calls proceedToNextStep, which opens either the device's main screen or
 * StepOneActivity.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

public class PlayGuideVideoAct extends GuideBaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String TAG = "PlayGuideVideoAct";
    private String deviceId;
    private DownloadTask downloader;
    private DashCam dashCam;
    private View topView;
    private View bottomView;
    private View beginUseView;
    private IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value comes first so deviceId survives recreation; onSaveInstanceState writes
        // it back under the same key.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        setContentViewRaw(R.layout.fragment_bindsuccess_video);
        initViews();
        loadGuideVideo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release(true);
    }

    /**
     * The arguments are ignored; it returns the application's files directory every time.
     */
    private File getFilesDirectory(String... strs) {
        return BaseApplication.getInstance().getFilesDir();
    }

    /**
     * A null param or a type of 0 goes to the main screen for deviceId. Any other type starts
     * StepOneActivity with the plugin and param. Both paths exit the guide, in a different order.
     */
    private void proceedToNextStep() {
        WifiConnectParam wifiConnectParam = getWifiConnectParam();
        if (wifiConnectParam == null || wifiConnectParam.getType() == 0) {
            exitGuide(false);
            DashCamUtils.startMainActivity(PlayGuideVideoAct.this, deviceId);
        } else {
            StepOneActivity.startWithParam(PlayGuideVideoAct.this, getPlugin(), wifiConnectParam);
            exitGuide(false);
        }
    }

    private void loadGuideVideo() {
        dashCam = DashCamRegistry.getInstance(PlayGuideVideoAct.this).getByPlugin(getPlugin());
        // A config with an empty or absent address skips the video and goes straight to the next
        // step.
        if (dashCam.getConfigModel() != null && !TextUtils.isEmpty(dashCam.getConfigModel().openTripVideoDownloadAddr)) {
            downloadVideo(dashCam.getConfigModel().openTripVideoDownloadAddr);
        } else {
            proceedToNextStep();
        }
        // This runs on both branches, including after proceedToNextStep has already started the
        // next screen.
        videoView.setRsData(null);
    }

    private void initDownloader() {
        // Built lazily once and then reused, so a second download shares the same directory and
        // file name generator.
        if (downloader == null) {
            downloader = new DownloadTask.DownloadManagerBuilder(BaseApplication.getInstance())
                    .setDownloadDir(getFilesDirectory())
                    .setFileNameGenerator(new FileNameGenerator()).build();
        }
    }

    private void initViews() {
        videoView = (IjkVideoView) findViewById(R.id.player_vv);
        videoView.setCurrentRender(2);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                onVideoCompleted(player);
            }
        });
        topView = findViewById(R.id.top);
        bottomView = findViewById(R.id.bottom);
        beginUseView = findViewById(R.id.begin_use_tv);
        beginUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBeginUseClick(v);
            }
        });
    }

    /**
     * Only reveals the button; playback ending never advances the flow on its own.
     */
    private void onVideoCompleted(IMediaPlayer player) {
        beginUseView.setVisibility(View.VISIBLE);
    }

    private void onBeginUseClick(View v) {
        proceedToNextStep();
    }

    private void startPlayback() {
        bottomView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        videoView.openVideo();
        videoView.start();
    }

    private void downloadVideo(final String url) {
        initDownloader();
        showProgressDialog();
        // On complete the downloaded file is played, and when already downloaded the cached file
        // for this url is played. Error, cancel and unavailable storage fall back to streaming by
        // passing null.
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onProgress(long downSize, long allSize) {
            }

            @Override
            public void onComplete(File ioFile) {
                Log.i(TAG, "onComplete: ");
                playVideo(ioFile);
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: ");
                playVideo(null);
            }

            @Override
            public void onCancelled() {
                Log.i(TAG, "onCancelled: ");
                playVideo(null);
            }

            @Override
            public void onMD5() {
                Log.i(TAG, "onMD5: ");
            }

            @Override
            public void onStorageUnavailable() {
                Log.i(TAG, "onStorageUnavailable: ");
                playVideo(null);
            }

            @Override
            public void alreadyDownload() {
                Log.i(TAG, "alreadyDownload: ");
                // getDownloadedFile gives the file stored for this same url, which playVideo
                // checks before use.
                playVideo(downloader.getDownloadedFile(url));
            }
        }, false);
    }

    private void playVideo(File videoFile) {
        hideProgressDialog();
        String videoPath;
        // A file that is missing or zero bytes long falls back to the remote address. For example,
        // an empty 0-byte download streams from the config URL.
        if (videoFile != null && videoFile.exists() && videoFile.length() > 0) {
            videoPath = videoFile.getAbsolutePath();
        } else {
            videoPath = dashCam.getConfigModel().openTripVideoDownloadAddr;
        }
        videoView.setVideoPath(videoPath);
        // handler comes from the base activity. Showing the overlays, opening and starting the
        // video waits 100 ms after the path is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 100);
    }
}
