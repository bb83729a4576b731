package com.mibetro.midrive.app.model;

/**
 * A playable quality of a feed video.
 */
public class VideoQuality {
    public String grade;
    public String videoUrl;

    public VideoQuality(String grade, String videoUrl) {
        this.grade = grade;
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return grade + " " + videoUrl;
    }
}
