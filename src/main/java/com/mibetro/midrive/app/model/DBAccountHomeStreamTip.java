/*
 * Mutable record for one home-stream tip card: its id and type, a title, an image and a link, plus
 * optional advertisement and shortcut ids. The one-argument constructor sets only the id.
 */
package com.mibetro.midrive.app.model;

/**
 * A tip card of the home stream.
 */
public class DBAccountHomeStreamTip {
    private Long tipId;
    private Integer type;
    private String title;
    private String picUrl;
    private String linkUrl;
    /**
     * advertisementId is a String while shortcutId is a Long, and either may be null.
     */
    private String advertisementId;
    private Long shortcutId;

    public DBAccountHomeStreamTip() {
    }

    /**
     * Builds a record holding only tipId; the type, title, both URLs and the other two ids stay
     * null until set.
     */
    public DBAccountHomeStreamTip(Long tipId) {
        this.tipId = tipId;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public Long getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(Long shortcutId) {
        this.shortcutId = shortcutId;
    }
}
