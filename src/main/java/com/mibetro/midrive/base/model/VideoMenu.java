/*
 * Holds either a playback speed or a grade with its video URL, depending on the constructor used.
 * The speed constructor leaves the strings null; the other leaves speed 0 and p null.
 */
package com.mibetro.midrive.base.model;

public class VideoMenu {
    public String grade;
    public String p;
    public String videoUrl;
    public float speed;

    public VideoMenu(float speed) {
        this.speed = speed;
    }

    public VideoMenu(String grade, String videoUrl) {
        this.grade = grade;
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoMenu{" +
                "grade='" + grade + '\'' +
                ", p='" + p + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
