package com.mibetro.midrive.app.model;

/**
 * Cached feeds of one board page; content is the JSON of the feed list.
 */
public class DBFeeds {
    private String id;
    private String content;

    public DBFeeds() {
    }

    public DBFeeds(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
