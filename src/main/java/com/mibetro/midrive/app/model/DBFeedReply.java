/*
 * Mutable draft record keyed by a String id, holding the feed id it belongs to and the typed text.
 */
package com.mibetro.midrive.app.model;

/**
 * An unsent reply draft, kept per target.
 */
public class DBFeedReply {
    private String id;
    private String feedId;
    private String text;

    public DBFeedReply() {
    }

    /**
     * Sets only the id; feedId and text stay null until set.
     */
    public DBFeedReply(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
