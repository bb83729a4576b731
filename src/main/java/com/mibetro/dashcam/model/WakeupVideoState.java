/*
 * Both values stay as text and are never parsed here, so callers compare rec_state as a string and
 * must convert time_progress themselves.
 */
package com.mibetro.dashcam.model;

/**
 * Recording state ("0"/"1") and progress of the wake-up video.
 */
public class WakeupVideoState {
    private String rec_state;
    private String time_progress;

    public String getRec_state() {
        return rec_state;
    }

    public void setRec_state(String rec_state) {
        this.rec_state = rec_state;
    }

    public String getTime_progress() {
        return time_progress;
    }

    public void setTime_progress(String time_progress) {
        this.time_progress = time_progress;
    }
}
