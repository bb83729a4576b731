/*
 * Single object handed to each control component. Playback calls (start, pause, seek, duration,
 * mute, speed, replay) go to the VideoView, while show, hide, fade-out, progress, lock and cutout
 * queries go to the StandardVideoController. Its own logic is limited to togglePlay,
 * toggleFullScreen and back, which combine the two sides. Both references are fixed at
 * construction, and the controller builds a new wrapper each time setMediaPlayer is called.
 */
package tv.danmaku.ijk.media.videoplayer.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;

/**
 * What a control component may do: the player's calls and the controller's, in one object.
 */
public class ControlWrapper {
    private final VideoView mPlayerControl;
    /**
     * Package access to the controller's getActivity is what lets back find an activity without
     * one being passed in.
     */
    private final StandardVideoController mController;

    public ControlWrapper(VideoView playerControl, StandardVideoController controller) {
        mPlayerControl = playerControl;
        mController = controller;
    }

    public void start() {
        mPlayerControl.start();
    }

    public void pause() {
        mPlayerControl.pause();
    }

    public long getDuration() {
        return mPlayerControl.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayerControl.getCurrentPosition();
    }

    public void seekTo(long pos) {
        mPlayerControl.seekTo(pos);
    }

    public boolean isPlaying() {
        return mPlayerControl.isPlaying();
    }

    public int getBufferedPercentage() {
        return mPlayerControl.getBufferedPercentage();
    }

    public boolean isFullScreen() {
        return mPlayerControl.isFullScreen();
    }

    public boolean isMute() {
        return mPlayerControl.isMute();
    }

    public void setMute(boolean isMute) {
        mPlayerControl.setMute(isMute);
    }

    public float getSpeed() {
        return mPlayerControl.getSpeed();
    }

    public void replay(boolean resetPosition) {
        mPlayerControl.replay(resetPosition);
    }

    public void togglePlay() {
        // Decides from isPlaying at the moment of the call; for example, a double tap while paused
        // calls start.
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Enters or leaves full screen, turning the activity to landscape or back to portrait.
     */
    public void toggleFullScreen(Activity activity) {
        // A missing or finishing activity makes the call a no-op, leaving both the player's mode
        // and the orientation untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The branch follows the player's current mode, so repeated calls alternate between
        // entering and leaving; each side requests the orientation before changing the player's
        // mode.
        if (isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPlayerControl.stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mPlayerControl.startFullScreen();
        }
    }

    /**
     * The back button of the controls: leaves full screen, else goes back in the activity.
     */
    public void back() {
        // Looked up on each call from the controller's context; it may be null.
        Activity activity = mController.getActivity();
        if (isFullScreen()) {
            // In full screen, back only leaves full screen and does not pass the back press to the
            // activity.
            toggleFullScreen(activity);
        } else if (activity != null) {
            // Reached only outside full screen; if no activity was found, the call does nothing.
            activity.onBackPressed();
        }
    }

    public boolean isShowing() {
        return mController.isShowing();
    }

    public void show() {
        mController.show();
    }

    public void hide() {
        mController.hide();
    }

    public void startFadeOut() {
        mController.startFadeOut();
    }

    public void stopFadeOut() {
        mController.stopFadeOut();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }

    public boolean isLocked() {
        return mController.isLocked();
    }

    public boolean hasCutout() {
        // True when the largest cutout inset computed by the controller is positive.
        return mController.hasCutout();
    }

    public int getCutoutHeight() {
        return mController.getCutoutHeight();
    }
}
