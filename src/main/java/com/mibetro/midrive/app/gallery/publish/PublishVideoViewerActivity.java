/*
 * Plays one video in a player fragment and offers a confirmed delete that is announced through a
 * local broadcast. The URL, HEVC flag and playback rate come from the launching intent, or from
 * saved state after recreation, and configure the player before it is added to the layout. Player
 * callbacks handle load errors and switch the window between a portrait layout with system bars
 * and a landscape full-screen one.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;

public class PublishVideoViewerActivity extends BaseActivity implements View.OnClickListener, VideoPlayerCallback {

    private static final String TAG = "PublishVideoViewerActivity";

    /**
     * Keys shared by the launching intent and the saved instance state.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HEVC = "hevc";
    public static final String EXTRA_PLAYBACK_RATE = "playback_rate";

    private RelativeLayout rootLayout;
    private String videoUrl;
    private boolean hevcEnabled;
    private float playbackRate;

    private TextView titleView;
    private View returnView;
    private View deleteView;

    private AbstractVideoPlayer player;

    /**
     * Returns the same fixed counter text that initViews puts in the title.
     */
    @Override
    public String translate(String objectName) {
        return "1/1";
    }

    /**
     * The action string is the publish activity's class name plus .delete.file, and the extra
     * named file carries the video URL; the activity finishes right after sending.
     */
    private void sendDeleteBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.mibetro.midrive.app.gallery.publish.PublishActivity" + ".delete" + ".file");
        intent.putExtra("file", videoUrl);
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }

    /**
     * Passes the parsed data to the player and opens it; any exception goes back to the
     * parseRsData callback.
     */
    private void loadRsData(List data) throws Exception {
        player.setRsData(data);
        player.openRs();
    }

    /**
     * Adds the hide-navigation and sticky-immersive flags to the current visibility bits and
     * leaves the other bits as they are; showSystemBars clears only these two.
     */
    public void hideSystemBars() {

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void initViews() {
        titleView = findViewById(R.id.page_title);
        returnView = findViewById(R.id.page_return);

        returnView.setOnClickListener(this);

        deleteView = findViewById(R.id.page_del);
        deleteView.setOnClickListener(this);
        titleView.setText("1/1");
    }

    public void showSystemBars() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 初始化播放控件
     */
    public void initPlayer() {
        AppLogger.verboseTag(TAG, videoUrl);
        // The player is fully configured before the fragment transaction adds it to the
        // video_player container.
        player = VideoPlayerFactory.create();
        player.enableMediacodechevc(hevcEnabled);
        player.setMediaUrl(videoUrl, null);
        player.setVideoPalyerActivity(this);
        player.setSpeed(playbackRate);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.video_player, player);
        ft.commit();
    }

    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onPlayerReady() {
        finish();
    }

    @Override
    public void onPlayError() {
        // Shows an error dialog that cannot be cancelled, then finishes the activity 3 seconds
        // later through the inherited handler.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.player_load_error));
        messageDialog.setCancelable(false);
        messageDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               finish();
            }
        }, 3000L);
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the back press first; the activity handles it only when the player does
        // not consume it or has been released.
        if (player != null && player.onBackPressed()) return;
        super.onBackPressedSupport();

    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_return) {
            onBackPressed();
        } else if (view.getId() == R.id.page_del) {
            final MessageDialog messageDialog = new MessageDialog(PublishVideoViewerActivity.this);
            messageDialog.setMessage(getString(com.mibetro.midrive.base.R.string.delete_video_reminder));
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendDeleteBroadcast();
                }
            });
            messageDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video_player);

        // Saved state takes priority over the intent. Only the URL is saved, so after recreation
        // hevcEnabled reads false and playbackRate falls back to 1.0.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString(EXTRA_URL);
            hevcEnabled = savedInstanceState.getBoolean(EXTRA_HEVC);
            playbackRate = savedInstanceState.getFloat(EXTRA_PLAYBACK_RATE, 1.0F);
        } else {
            videoUrl = getIntent().getStringExtra(EXTRA_URL);
            hevcEnabled = getIntent().getBooleanExtra(EXTRA_HEVC, false);
            playbackRate = getIntent().getFloatExtra(EXTRA_PLAYBACK_RATE, 1.0F);
        }
        rootLayout = findViewById(com.mibetro.midrive.base.R.id.root);
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        StatusBarUtil.setTranslucentStatus(this, true);
        StatusBarUtil.setTranslucentStatus(this, true);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        hideTitleContainer();
        initViews();
        initPlayer();
        // Parses data for the URL and hands it to loadRsData through the callback; it runs after
        // initPlayer because loadRsData uses the player.
        RsData.parseRsData(videoUrl, data->{this.loadRsData(data);});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that onBackPressedSupport skips the released player.
        player = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, videoUrl);
    }

    @Override
    public void setLoadingVisible(boolean isFullsCreen) {
        // A true argument switches to portrait, clears full-screen and no-limits layout and shows
        // the system bars; false switches to landscape, sets full-screen and no-limits layout and
        // hides the bars.
        if (isFullsCreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemBars();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemBars();
        }
    }
}
