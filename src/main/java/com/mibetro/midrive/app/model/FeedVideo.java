/*
 * Holds a video's id, url, cover url and duration as boxed fields with getters and setters.
 */
package com.mibetro.midrive.app.model;

/**
 * A published video.
 */
public class FeedVideo {
    private String videoId;
    private String videoUrl;
    private String coverUrl;
    /**
     * Boxed Long, so it is null when absent; no unit is stated here.
     */
    private Long duration;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
