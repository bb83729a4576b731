/*
 * Plain holder of a share request: an int type, a title, a description, a url and a thumbnail url,
 * each with a getter and setter and no checks.
 */
package com.mibetro.midrive.app.model;

/**
 * What a web page asks to share.
 */
public class WebViewShareData {
    /**
     * A primitive int, so a type that is never set reads as 0.
     */
    private int type;
    private String title;
    private String descruption;
    private String url;
    /**
     * Stored as a string only; nothing here loads or checks it.
     */
    private String thumbUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescruption() {
        return descruption;
    }

    public void setDescruption(String descruption) {
        this.descruption = descruption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
